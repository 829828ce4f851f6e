/*
 * Turns one alarm-event record of the cloud account into an IEventMsg, which the event screens
 * read through the interface getters. parse fills every field from the JSON once, and nothing
 * changes the fields afterwards.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

/**
 * One alarm event of a cloud-account device (an item of the 3002 answer): "am_id", "device_id",
 * "device_name", "type", "create_time" (ms) and "pic".
 */
public class EventMsgInfo implements IEventMsg {
    private static final long serialVersionUID = 1L;

    private String am_id = "";
    private String device_id = "";
    private String device_name = "";
    private String type = "";
    private String create_time = "";
    private String pic = "";

    /** Returns null for null. */
    public static EventMsgInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Each key missing from the record becomes "" through optString, so the getters never
        // return null.
        EventMsgInfo info = new EventMsgInfo();
        info.am_id = json.optString("am_id");
        info.device_id = json.optString("device_id");
        info.device_name = json.optString("device_name");
        info.type = json.optString("type");
        info.create_time = json.optString("create_time");
        info.pic = json.optString("pic");
        return info;
    }

    /**
     * am_id serves as the event's id, so paging and deletion work with this value.
     */
    @Override
    public String getIdPos() {
        return am_id;
    }

    /**
     * device_id is not part of IEventMsg, so callers need the concrete type to reach it.
     */
    public String getDevice_id() {
        return device_id;
    }

    @Override
    public String getCreate_time() {
        return create_time;
    }

    @Override
    public String getDevice_name() {
        return device_name;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Always false here, which tells the event screens that this event came from the cloud account
     * and not the IoT cloud.
     */
    @Override
    public boolean isIotDevice() {
        return false;
    }

    @Override
    public String toString() {
        return "EventMsgInfo{am_id=" + am_id + ", device_id=" + device_id + ", type=" + type + '}';
    }
}
