/*
 * Read-only description of a demo device, built from one JSON entry by parse. There are no
 * setters, so an instance changes only by parsing a new one. The defaults make a missing key read
 * as a one-channel "IPC" that is not VR and has been played zero times.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A demo device of the demo list (cmd 2040): the name that asks for its stream (cmd 2041), its
 * type and whether it is a fisheye (VR) device.
 */
public class DemoInfo implements Serializable {
    private static final long serialVersionUID = 8004723316604915275L;

    private String deviceId = "";
    private String deviceName = "";
    /**
     * "IPC" both here and in parse's fallback, so the type is "IPC" even for an instance not made
     * by parse.
     */
    private String deviceType = "IPC";
    private boolean vr;
    private int channelNum = 1;
    private int playCount;

    /** {"device_id", "device_name", "device_type", "is_vr", "channel_num", "play_count"}; null for null. */
    public static DemoInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DemoInfo info = new DemoInfo();
        info.deviceId = json.optString("device_id");
        info.deviceName = json.optString("device_name");
        // Only a missing key gives "IPC". The value is kept as sent and is not upper-cased, unlike
        // in EqupInfo.parse.
        info.deviceType = json.optString("device_type", "IPC");
        info.vr = json.optBoolean("is_vr");
        // A missing or non-numeric channel_num gives 1; a 0 or negative value is kept as sent.
        info.channelNum = json.optInt("channel_num", 1);
        info.playCount = json.optInt("play_count");
        return info;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isVR() {
        return vr;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public int getPlayCount() {
        return playCount;
    }

    @Override
    public String toString() {
        return "DemoInfo{deviceId='" + deviceId + "', deviceName='" + deviceName + "', vr=" + vr + '}';
    }
}
