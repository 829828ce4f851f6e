/*
 * Parses one JSON message string into typed fields for the player layer. getPaserResponse keeps
 * the raw text, then copies each recognised key into its field; wherever a key is absent, the
 * preset default (mostly -1) stays. Three face message types also build face data, scaling
 * rectangle corners to the current NativeMediaPlayer width and height. deviceInfo and channelInfo
 * re-parse the stored raw text on demand, so they only return data once getPaserResponse has run.
 */
package com.fenlenia.lsplat.btv.player.bean;

import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are filled by getPaserResponse. If an instance is reused, each call overwrites only the
 * keys present in the new message, except stream_id, which is always reset.
 */
public class JniResponseBean {

    private String type;

    public String getType() {
        return type;
    }

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String deviceId;

    /**
     * -1 means no code key was seen; the three face message types force this to 0.
     */
    private int responseCode = -1;

    private int dev_liveplay_code = -1;

    /**
     * Never set by getPaserResponse, so it stays 0 unless a caller sets it.
     */
    private int playerId;

    private int channelId;

    private int HD = -1;

    private int BD = -1;

    private int fluent = -1;

    private int percent = -1;

    private int connType = -1;

    private int stream_id = -1;

    private int high_ppd_ch = -1;

    /**
     * appNat and devNat hold the JSON objects from app_nat and dev_nat; optJSONObject yields null
     * when the value is not an object.
     */
    private Object appNat;

    private Object devNat;

    /**
     * Starts empty rather than null, and is replaced whole when a message carries data.
     */
    private List<RecordTimeBean> recordTimes = new ArrayList<>();

    /**
     * Null until a face_framework_point message is parsed.
     */
    private List<FaceParseInfo> faceInfos;

    private FaceAttrInfo faceAttrInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDev_liveplay_code() {
        return dev_liveplay_code;
    }

    public void setDev_liveplay_code(int dev_liveplay_code) {
        this.dev_liveplay_code = dev_liveplay_code;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getHD() {
        return HD;
    }

    public void setHD(int HD) {
        this.HD = HD;
    }

    public int getBD() {
        return BD;
    }

    public void setBD(int BD) {
        this.BD = BD;
    }

    public int getFluent() {
        return fluent;
    }

    public void setFluent(int fluent) {
        this.fluent = fluent;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public int getHighPpdCh() {
        return high_ppd_ch;
    }

    public void setHighPpdCh(int high_ppd_ch) {
        this.high_ppd_ch = high_ppd_ch;
    }

    public Object getAppNat() {
        return appNat;
    }

    public void setAppNat(Object appNat) {
        this.appNat = appNat;
    }

    public Object getDevNat() {
        return devNat;
    }

    public void setDevNat(Object devNat) {
        this.devNat = devNat;
    }

    public List<RecordTimeBean> getRecordTimes() {
        return recordTimes;
    }

    public List<FaceParseInfo> getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(List<FaceParseInfo> faceInfos) {
        this.faceInfos = faceInfos;
    }

    public FaceAttrInfo getFaceAttrInfo() {
        return faceAttrInfo;
    }

    public void setFaceAttrInfo(FaceAttrInfo faceAttrInfo) {
        this.faceAttrInfo = faceAttrInfo;
    }

    public void setRecordTimes(List<RecordTimeBean> recordTimes) {
        this.recordTimes = recordTimes;
    }

    private String jsonData;

    public String getJsonData() {
        return jsonData;
    }

    public int getHigh_ppd_ch() {
        return high_ppd_ch;
    }

    public void getPaserResponse(String josn) {
        // Stored before parsing, so deviceInfo and channelInfo still see the text even when
        // parsing below throws.
        jsonData = josn;
        try {
            JSONObject jsonObject = new JSONObject(josn);
            // optString gives an empty string when type is missing, so the equals checks below do
            // not throw on a null type.
            setType(jsonObject.optString("type"));
            // Each field changes only when its key is present; otherwise it keeps its previous or
            // default value.
            if (jsonObject.has("code"))
                setResponseCode(jsonObject.optInt("code"));

            if (jsonObject.has("device_id"))
                setDeviceId(jsonObject.optString("device_id"));

            if (jsonObject.has("channel_id"))
                setChannelId(jsonObject.optInt("channel_id"));

            if (jsonObject.has("HD"))
                setHD(jsonObject.optInt("HD"));

            if (jsonObject.has("BD"))
                setBD(jsonObject.optInt("BD"));

            if (jsonObject.has("fluent"))
                setFluent(jsonObject.optInt("fluent"));

            if (jsonObject.has("high_ppd_ch"))
                setHighPpdCh(jsonObject.optInt("high_ppd_ch"));

            if (jsonObject.has("percent"))
                setPercent(jsonObject.optInt("percent"));

            // Forces responseCode to 0, overriding any code read above, and parses face attributes
            // from the whole object.
            if (getType().equals("face_compare_result")) {
                setResponseCode(0);
                FaceAttrInfo faceAttrInfo = FaceAttrInfo.prease(jsonObject);
                setFaceAttrInfo(faceAttrInfo);
            }

            if (getType().equals("face_capture_attr")) {
                setResponseCode(0);
                FaceAttrInfo faceAttrInfo = FaceAttrInfo.prease(jsonObject);
                setFaceAttrInfo(faceAttrInfo);
            }

            if (getType().equals("face_framework_point")) {
                setResponseCode(0);

                // getJSONArray throws if face_points_info is missing or not an array; the catch
                // then skips every later step, so data, connType, dev_liveplay_code, stream_id and
                // the NAT fields keep their old values.
                JSONArray arr = jsonObject.getJSONArray("face_points_info");
                List<FaceParseInfo> faceParseInfoList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    FaceParseInfo faceInfo = new FaceParseInfo();

                    JSONObject item = arr.getJSONObject(i);
                    // Y values scale by player height and X values by width; top and left come
                    // from the top-left corner, bottom and right from the bottom-right.
                    faceInfo.setTop(changeDataPoint(item.optInt("leftTopY"), false));
                    faceInfo.setBottom(changeDataPoint(item.optInt("rightBotY"), false));
                    faceInfo.setLeft(changeDataPoint(item.optInt("leftTopX"), true));
                    faceInfo.setRight(changeDataPoint(item.optInt("rightBotX"), true));
                    faceParseInfoList.add(faceInfo);
                }
                setFaceInfos(faceParseInfoList);
            }

            // data is passed as a string to RecordTimeBean.SyncRecordTime, and its result replaces
            // the whole list.
            if (jsonObject.has("data"))
                setRecordTimes(RecordTimeBean.SyncRecordTime(jsonObject.optString("data")));

            if (jsonObject.has("connType"))
                setConnType(jsonObject.optInt("connType"));

            if (jsonObject.has("dev_liveplay_code"))
                setDev_liveplay_code(jsonObject.optInt("dev_liveplay_code"));

            // Unlike the other keys, stream_id is set on every call and goes back to -1 when
            // absent.
            setStream_id(jsonObject.optInt("stream_id", -1));

            if (jsonObject.has("app_nat"))
                setAppNat(jsonObject.optJSONObject("app_nat"));

            if (jsonObject.has("dev_nat"))
                setDevNat(jsonObject.optJSONObject("dev_nat"));


        } catch (Exception e) {
            // A parse error is only printed; fields set before the failure stay set and the method
            // returns normally.
            e.printStackTrace();

        }
    }

    public DeviceNativeInfo deviceInfo() {
        // Re-parses the raw text from the last getPaserResponse call; before any call it passes
        // null.
        return DeviceNativeInfo.parse(jsonData);
    }

    public NvrChannelInfo channelInfo() {
        return NvrChannelInfo.parse(jsonData);
    }


    // Scales a point given in 1/10000 units to the player's width or height
    private int changeDataPoint(int point, boolean isWidth) {
        // Example: width 1920 and point 2500 give 1920 / 10000 * 2500 = 480; the int cast drops
        // any fractional part.
        return (int) ((isWidth ? NativeMediaPlayer.width : NativeMediaPlayer.height) / 10000f * point);
    }

    @Override
    public String toString() {
        // Omits playerId, high_ppd_ch, appNat, devNat and jsonData.
        return "JniResponseBean{" +
                "type='" + type + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", responseCode=" + responseCode +
                ", dev_liveplay_code=" + dev_liveplay_code +
                ", channelId=" + channelId +
                ", HD=" + HD +
                ", BD=" + BD +
                ", fluent=" + fluent +
                ", percent=" + percent +
                ", connType=" + connType +
                ", stream_id=" + stream_id +
                ", recordTimes=" + recordTimes +
                ", faceInfos=" + faceInfos +
                ", faceAttrInfo=" + faceAttrInfo +
                '}';
    }
}
