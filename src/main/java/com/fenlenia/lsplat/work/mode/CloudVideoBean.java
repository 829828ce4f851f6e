/*
 * Immutable record of one cloud recording: all four fields are final, the constructor is the only
 * place they are set, and there are no setters. toString leaves out the video address.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * One recording kept in the cloud for a device: its id (vl_id), when it was made (seconds since
 * 1970, as text) and the address it plays and downloads from.
 */
public class CloudVideoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String device_id;
    private final String vl_id;
    private final String create_time;
    private final String video_url;

    /**
     * Arguments are stored as given, with no null or format checks, so getters can return null.
     */
    public CloudVideoBean(String deviceId, String vlId, String createTime, String videoUrl) {
        this.device_id = deviceId;
        this.vl_id = vlId;
        this.create_time = createTime;
        this.video_url = videoUrl;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getVl_id() {
        return vl_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    @Override
    public String toString() {
        // The video URL is not printed.
        return "CloudVideoBean{device_id=" + device_id + ", vl_id=" + vl_id + ", create_time=" + create_time + '}';
    }
}
