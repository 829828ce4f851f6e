/*
 * Turns one IoT-cloud push message into an object that serves two roles at once: an event for the
 * event screens and an alarm-device entry. parse fills the message fields and then the
 * alarm-device fields from the same data, so both views agree on id, name and time. The picture,
 * thumbnail, paging token and recorder ids arrive later through the setters, and getPic and
 * getNvrIotIds choose among them at read time.
 */
package com.fenlenia.lsplat.work.mode;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push message of the IoT cloud ("/message/center/query/push/message"): an alarm event of an
 * IoT device. It is shown both as an event (IEventMsg) and, for the newest event of each device
 * (command 2081), as an alarm device entry (AlarmDeviceInfo). Its picture is fetched separately
 * (command 2083) and set with setPicUrl / setThumbUrl.
 */
public class IotEventMsgInfo extends AlarmDeviceInfo implements IEventMsg {
    private static final long serialVersionUID = 1L;
    /** How many days of messages the IoT screens look back (the same 7 days as command 2081). */
    private static final String IOT_LIMIT_DAYS = "7";

    /**
     * 0 when the record has no "id"; getIdPos then returns "0".
     */
    private long id;
    private String iotId = "";
    private String eventId = "";
    private String type = "";
    private String deviceName2 = "";
    private long createTime;
    private int nextToken;
    private String nvrIotId = "";
    private String nvrIotIds = "";
    private String pictureTime = "";
    private String pictureTimeUTC = "";
    private String picUrl = "";
    private String thumbUrl = "";

    /**
     * Reads a message record: "id", "iotId", "eventId", "deviceName", "gmtCreate" (ms) and
     * "extData" ({"nickName", "extParam": JSON text that may carry "eventId" and "alarmType"}).
     * Returns null for null.
     */
    public static IotEventMsgInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotEventMsgInfo info = new IotEventMsgInfo();
        info.id = json.optLong("id");
        info.iotId = json.optString("iotId");
        info.eventId = json.optString("eventId");
        info.createTime = json.optLong("gmtCreate");
        String name = json.optString("deviceName");
        JSONObject extData = json.optJSONObject("extData");
        if (extData != null) {
            // Both checks are needed: with Android's org.json, a JSON null reads back from
            // optString as the text "null", which must not replace the device name.
            if (!TextUtils.isEmpty(extData.optString("nickName")) && !extData.isNull("nickName")) {
                name = extData.optString("nickName");
            }
            // extParam arrives as JSON text inside the object, so it is parsed a second time;
            // readObject returns null for empty or malformed text, which skips this block.
            JSONObject extParam = readObject(extData.optString("extParam"));
            if (extParam != null) {
                // A top-level eventId wins; extParam only fills it when the record had none.
                if (TextUtils.isEmpty(info.eventId)) {
                    info.eventId = extParam.optString("eventId");
                }
                info.type = extParam.optString("alarmType");
            }
        }
        info.deviceName2 = name;
        // The alarm-device view uses the IoT id as its device id and the same name as the event
        // view.
        info.device_id = info.iotId;
        info.device_name = name;
        // last_time is in seconds while createTime is in ms, and integer division drops the rest:
        // 90500 ms becomes "90".
        info.last_time = String.valueOf(info.createTime / 1000L);
        info.limit_days = IOT_LIMIT_DAYS;
        return info;
    }

    private static JSONObject readObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getIdPos() {
        return String.valueOf(id);
    }

    @Override
    public String getCreate_time() {
        return String.valueOf(createTime);
    }

    @Override
    public String getType() {
        return type;
    }

    /** The thumbnail when there is one, else the picture, else "" (also as an alarm device). */
    @Override
    public String getPic() {
        // Checked in this order on every call, so setting a thumbnail later switches the picture
        // without rebuilding the object.
        return !TextUtils.isEmpty(thumbUrl) ? thumbUrl : picUrl;
    }

    @Override
    public boolean isIotDevice() {
        return true;
    }

    public String getIotId() {
        return iotId;
    }

    public String getEventId() {
        return eventId;
    }

    /** The name of the device (or recorder channel) that raised the message. */
    public String getDevice_name2() {
        return deviceName2;
    }

    public int getNextToken() {
        return nextToken;
    }

    public void setNextToken(int nextToken) {
        this.nextToken = nextToken;
    }

    public String getNvrIotId() {
        return nvrIotId;
    }

    public void setNvrIotId(String nvrIotId) {
        // A null argument is stored as "", as setNvrIotIds, setPicUrl and setThumbUrl also do, so
        // the getters and the empty checks in getPic and getNvrIotIds never see null.
        this.nvrIotId = nvrIotId == null ? "" : nvrIotId;
    }

    /**
     * The ids the event list asks for: the recorder's id list (a JSON array as text) for a
     * recorder's messages, else the device's own iotId.
     */
    public String getNvrIotIds() {
        // An empty list falls back to the device's own iotId, so a plain device message needs no
        // setNvrIotIds call.
        return TextUtils.isEmpty(nvrIotIds) ? iotId : nvrIotIds;
    }

    public void setNvrIotIds(String nvrIotIds) {
        this.nvrIotIds = nvrIotIds == null ? "" : nvrIotIds;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public String getPictureTimeUTC() {
        return pictureTimeUTC;
    }

    public void setPictureTimeUTC(String pictureTimeUTC) {
        this.pictureTimeUTC = pictureTimeUTC;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl == null ? "" : picUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl == null ? "" : thumbUrl;
    }

    @Override
    public String toString() {
        return "IotEventMsgInfo{id=" + id + ", iotId=" + iotId + ", eventId=" + eventId + '}';
    }
}
