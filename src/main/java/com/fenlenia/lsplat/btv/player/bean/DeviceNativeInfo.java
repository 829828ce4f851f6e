/*
 * Serializable device-parameter bean built only by parse from the JSON text of a get_param or
 * set_param answer. Every field is read with an opt call, so a missing key gives a default instead
 * of an exception. Nested parts are read by the static helpers of Motdata, Smartdata,
 * DeviceStream, StreamEnable and Diskinfo. The sibling beans share the strings and ints helpers. A
 * few setters let a screen edit the copy it holds before sending settings back.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a whole device (camera or recorder) as its get_param / set_param answer reports
 * them: identity and firmware, motion alarm (one switch for a camera, one per channel for a
 * recorder) with its weekly schedules, video streams and coding type, picture push, storage, AI
 * face settings and whether the account may use the device.
 */
public class DeviceNativeInfo implements Serializable {
    private String serialNum;
    /**
     * -1 stands for "key absent", so callers can tell it apart from a rate that was actually
     * reported.
     */
    private int inputSampleRate = -1;
    private boolean allow;
    private boolean supportMotDetOn;
    private boolean motDetOn;
    /**
     * Set only when "motDetOn" is an array; in that case motDetOn stays false.
     */
    private List<Boolean> motNVRDetOn;
    private List<Motdata> motdata;
    private List<Smartdata> smartdata;
    private List<Integer> areaAlarm;
    private List<DeviceStream> stream;
    private StreamEnable enable;
    private boolean hasDeviceUpdate;
    private int checkStatus;
    private String currentVersion;
    private String newVersion;
    private boolean issmart;
    private boolean reStart;
    /**
     * -1 when the answer has no such key; 0 and 1 pick the push form described in parse.
     */
    private int supportPushImage = -1;
    private boolean pushImage;
    private List<Integer> pushTimes;
    /**
     * Index into pushTimes; getCurrentPushTime checks it against the list bounds.
     */
    private int pushTimeSubscript;
    private int tfCardTotalCap;
    private int tfCardAvlCap;
    private List<Diskinfo> diskinfo;
    private List<Integer> faceModes;
    /**
     * Index into faceModes, not a mode code.
     */
    private int currentFaceMode;
    private int smartDeviceType;
    private List<String> faceAttrLibrary;

    /**
     * Reads a get_param / set_param answer. Keys: "serial_num", "input_sample_rate" (-1 when
     * absent), "allow" (true when absent), "support_mot_det_on", "motDetOn" (a boolean for a
     * camera, an array of booleans, one per channel, for a recorder), "motdata" / "smartdata"
     * (see Motdata, Smartdata), "area_alarm", "streams" (see DeviceStream), the coding type keys of
     * StreamEnable, "has_device_update", "check_status", "current_version", "new_version",
     * "issmart", "restart", "support_push_image" (0 on/off switch, 1 push intervals, -1 none),
     * "push_image", "push_times", "push_time_subscript", "tf_card_total_cap", "tf_card_avl_cap"
     * (GB), "diskinfo" (see Diskinfo), "face_modes", "face_mode" (index into face_modes),
     * "smart_device_type" and "face_attr_library", to which a set_param's
     * "add_face_attr_library" / "delete_face_attr_library" name is applied. Null for null or
     * malformed text.
     */
    public static DeviceNativeInfo parse(String json) {
        // Null text gives null without any parsing.
        if (json == null) {
            return null;
        }
        JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        DeviceNativeInfo info = new DeviceNativeInfo();
        info.serialNum = params.optString("serial_num");
        info.inputSampleRate = params.optInt("input_sample_rate", -1);
        info.allow = params.optBoolean("allow", true);
        info.supportMotDetOn = params.optBoolean("support_mot_det_on");
        // optJSONArray returns null when the key is missing or not an array. Example: a camera's
        // "motDetOn": true falls to the else branch and sets motDetOn; a recorder's [true, false]
        // sets motNVRDetOn to [true, false] and leaves motDetOn false.
        JSONArray perChannel = params.optJSONArray("motDetOn");
        if (perChannel != null) {
            info.motNVRDetOn = new ArrayList<>();
            for (int i = 0; i < perChannel.length(); i++) {
                // An entry that cannot be read as a boolean counts as false, so the list keeps one
                // slot per channel.
                info.motNVRDetOn.add(perChannel.optBoolean(i));
            }
        } else {
            info.motDetOn = params.optBoolean("motDetOn");
        }
        // Motdata and Smartdata are given the whole object and read their own keys from it.
        info.motdata = Motdata.parseWeek(params);
        info.smartdata = Smartdata.parseWeek(params);
        info.areaAlarm = ints(params.optJSONArray("area_alarm"));
        // Streams also get the whole object, not just the array, so they can apply a set_param's
        // change to one stream.
        info.stream = DeviceStream.parseList(params);
        info.enable = StreamEnable.parse(params);
        info.hasDeviceUpdate = params.optBoolean("has_device_update");
        info.checkStatus = params.optInt("check_status");
        info.currentVersion = params.optString("current_version");
        info.newVersion = params.optString("new_version");
        info.issmart = params.optBoolean("issmart");
        info.reStart = params.optBoolean("restart");
        info.supportPushImage = params.optInt("support_push_image", -1);
        info.pushImage = params.optBoolean("push_image");
        // When push_times is missing, pushTimes stays null, and getCurrentPushTime then reports 0.
        info.pushTimes = ints(params.optJSONArray("push_times"));
        info.pushTimeSubscript = params.optInt("push_time_subscript");
        info.tfCardTotalCap = params.optInt("tf_card_total_cap");
        info.tfCardAvlCap = params.optInt("tf_card_avl_cap");
        info.diskinfo = Diskinfo.parseList(params.optJSONArray("diskinfo"));
        info.faceModes = ints(params.optJSONArray("face_modes"));
        info.currentFaceMode = params.optInt("face_mode");
        info.smartDeviceType = params.optInt("smart_device_type");
        info.faceAttrLibrary = strings(params.optJSONArray("face_attr_library"));
        // Edits are applied only when the answer carries the list itself; without it,
        // faceAttrLibrary stays null and any add or delete name is ignored.
        if (info.faceAttrLibrary != null) {
            String added = params.optString("add_face_attr_library");
            // optString gives an empty name for a missing key, so nothing is added then; the
            // contains check keeps names unique. Example: list ["a"], add "b", delete "a" gives
            // ["b"].
            if (!added.isEmpty() && !info.faceAttrLibrary.contains(added)) {
                info.faceAttrLibrary.add(added);
            }
            // Removal by value drops the first equal entry; a name not in the list leaves it
            // unchanged.
            info.faceAttrLibrary.remove(params.optString("delete_face_attr_library"));
        }
        return info;
    }

    /** The array's items as text, or null for a missing array. */
    static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // Each entry is converted to text with optString, so numbers in the array come out as
        // their text form.
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The array's items as ints, or null for a missing array. */
    static List<Integer> ints(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optInt gives 0 for an entry that is not a number, so the list keeps its length.
            list.add(array.optInt(i));
        }
        return list;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public int getInputSampleRate() {
        return inputSampleRate;
    }

    public boolean isAllow() {
        return allow;
    }

    public boolean isSupportMotDetOn() {
        return supportMotDetOn;
    }

    public boolean isMotDetOn() {
        // For a recorder this stays false; its switches are in getMotNVRDetOn.
        return motDetOn;
    }

    public void setMotDetOn(boolean motDetOn) {
        this.motDetOn = motDetOn;
    }

    /** One motion switch per channel (recorders only; null for a camera). */
    public List<Boolean> getMotNVRDetOn() {
        return motNVRDetOn;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    public void setMotdata(List<Motdata> motdata) {
        this.motdata = motdata;
    }

    public List<Smartdata> getSmartdata() {
        return smartdata;
    }

    /** Motion detection area: one bit mask of selected cells per grid row (null: no area setting). */
    public List<Integer> getAreaAlarm() {
        return areaAlarm;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public void setStream(List<DeviceStream> stream) {
        this.stream = stream;
    }

    public StreamEnable getEnable() {
        return enable;
    }

    public void setEnable(StreamEnable enable) {
        this.enable = enable;
    }

    public boolean isHasDeviceUpdate() {
        return hasDeviceUpdate;
    }

    /** 1: a newer firmware is available; 2: the device must be updated first; else up to date. */
    public int getCheckStatus() {
        return checkStatus;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public boolean isIssmart() {
        return issmart;
    }

    public boolean isReStart() {
        return reStart;
    }

    /**
     * Despite the "is" prefix, this returns the int form code (-1, 0 or 1) read in parse.
     */
    public int isSupportPushImage() {
        return supportPushImage;
    }

    public boolean isPushImage() {
        return pushImage;
    }

    /** Push intervals offered, in minutes; 0 stands for "off". */
    public List<Integer> getPushTimes() {
        return pushTimes;
    }

    /** The push interval in use (pushTimes at the chosen index), or 0 when none is chosen. */
    public int getCurrentPushTime() {
        // The bounds check turns a missing list or an out-of-range index into 0 instead of an
        // exception. Example: pushTimes [0, 5, 10] with subscript 2 gives 10; subscript 3 gives 0.
        if (pushTimes == null || pushTimeSubscript < 0 || pushTimeSubscript >= pushTimes.size()) {
            return 0;
        }
        return pushTimes.get(pushTimeSubscript);
    }

    public int getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    public int getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public List<Diskinfo> getDiskinfo() {
        return diskinfo;
    }

    /** Face modes offered, as mode codes (0 none, 1 capture, 2 compare, 3 all). */
    public List<Integer> getFaceModes() {
        return faceModes;
    }

    public void setFaceModes(List<Integer> faceModes) {
        this.faceModes = faceModes;
    }

    /** Index into getFaceModes() of the mode in use. */
    public int getCurrentFaceMode() {
        return currentFaceMode;
    }

    public void setCurrentFaceMode(int currentFaceMode) {
        this.currentFaceMode = currentFaceMode;
    }

    public int getSmartDeviceType() {
        return smartDeviceType;
    }

    /** Names of the face attribute libraries on the device. */
    public List<String> getFaceAttrLibrary() {
        return faceAttrLibrary;
    }

    @Override
    public String toString() {
        // Shows the per-channel list for a recorder and the single switch otherwise, plus only the
        // stream count.
        return "DeviceNativeInfo{serialNum=" + serialNum + ", version=" + currentVersion
                + ", motDetOn=" + (motNVRDetOn != null ? motNVRDetOn : motDetOn)
                + ", streams=" + (stream == null ? 0 : stream.size()) + ", allow=" + allow + '}';
    }
}
