/*
 * Holds one device from the cloud's alarm device list, read from JSON by parse and exposed through
 * plain getters. Every value is kept as text, exactly as optString gives it.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A device that has alarm events (the answer of command 3001): its id and name, the time of its
 * newest event (seconds since 1970, as text), how many days of events the cloud keeps for it and
 * the picture of the newest event.
 */
public class AlarmDeviceInfo implements Serializable {
    /**
     * Fixed so instances serialized by one build can be read by another while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields start as empty strings, so a default instance never returns null from its getters.
     */
    protected String device_id = "";
    protected String device_name = "";
    protected String last_time = "";
    protected String limit_days = "";
    protected String pic = "";

    /**
     * Reads one entry of the cloud's alarm device list: "device_id", "device_name", "last_time",
     * "limit_days", "pic". Returns null for null.
     */
    public static AlarmDeviceInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AlarmDeviceInfo info = new AlarmDeviceInfo();
        // optString returns an empty string for a missing key and turns a number such as 30 into
        // "30", so every field is text.
        info.device_id = json.optString("device_id");
        info.device_name = json.optString("device_name");
        info.last_time = json.optString("last_time");
        info.limit_days = json.optString("limit_days");
        info.pic = json.optString("pic");
        return info;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getLimit_days() {
        return limit_days;
    }

    public String getPic() {
        return pic;
    }

    /** Devices of the IoT cloud are IotEventMsgInfo; these come from the cloud account. */
    public boolean isIotDevice() {
        return false;
    }

    @Override
    public String toString() {
        // Only the id and the newest event time are printed.
        return "AlarmDeviceInfo{device_id=" + device_id + ", last_time=" + last_time + '}';
    }
}
