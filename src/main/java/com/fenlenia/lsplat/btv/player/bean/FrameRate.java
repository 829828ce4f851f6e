/*
 * Serializable frame-rate pair held by DeviceStream; parse never returns null, so a stream always
 * has one.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Frame rate of one stream: the highest rate the stream allows (totle_rate) and the rate it runs
 * at now (now_rate), both in frames per second.
 */
public class FrameRate implements Serializable {
    private int totle_rate;
    private int now_rate;

    public FrameRate(int totle_rate, int now_rate) {
        this.totle_rate = totle_rate;
        this.now_rate = now_rate;
    }

    /** Reads {"totle_rate", "now_rate"}; a missing object gives 0/0. */
    static FrameRate parse(JSONObject json) {
        if (json == null) {
            // Zeros rather than null, so DeviceStream can apply a set_param's now_rate through
            // setNow_rate without a null check.
            return new FrameRate(0, 0);
        }
        // Each key defaults on its own: {"totle_rate": 25} gives 25 and 0.
        return new FrameRate(json.optInt("totle_rate"), json.optInt("now_rate"));
    }

    public int getTotle_rate() {
        return totle_rate;
    }

    public void setTotle_rate(int totle_rate) {
        this.totle_rate = totle_rate;
    }

    public int getNow_rate() {
        return now_rate;
    }

    /**
     * Not checked against totle_rate, so a caller can store a rate above the stream's maximum.
     */
    public void setNow_rate(int now_rate) {
        this.now_rate = now_rate;
    }
}
