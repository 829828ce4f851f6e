/*
 * Builds a channel's settings from one JSON answer through the static parse, which fills every
 * field once; the object has no setters, so it is read-only for callers. Nested parts are
 * delegated: weekly schedules to Motdata and Smartdata, streams to DeviceStream, coding type to
 * StreamEnable, and integer and string lists to DeviceNativeInfo helpers. Any key missing from the
 * answer leaves the org.json default (0, false or an empty string) unless parse names another
 * default.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Parameters of one channel of a recorder (the camera behind it) as the channel_info get_param /
 * set_param answer reports them: link state and name, motion and smart alarms with their weekly
 * schedules, streams and coding type, audio, PIR light, AI face mode and the camera's firmware
 * update state.
 */
public class NvrChannelInfo implements Serializable {
    private String device_id;
    /**
     * -1 stands for an unknown rate; an object built by the plain constructor also keeps it.
     */
    private int inputSampleRate = -1;
    private boolean allow;
    private String channel_name;
    private int channelLinkStatus;
    private int channel_type;
    private int code_type;
    /**
     * Set from the "IPC_Reboot" key, not from a key of its own name.
     */
    private boolean mChannelRestart;
    private boolean motswitch;
    private boolean smartswitch;
    /**
     * Indexed by week_day (Monday 0) as Motdata.parseWeek builds it, or null when the answer has
     * no schedule.
     */
    private List<Motdata> motdata;
    private List<Smartdata> smartdata;
    private List<Integer> areaAlarm;
    private List<DeviceStream> stream;
    private StreamEnable enable;
    private List<Integer> faceModes;
    /**
     * An index, not a mode code, so it is only meaningful while faceModes is non-null and longer
     * than this value.
     */
    private int currentFaceMode;
    private boolean hasIPCAudioCfg;
    private boolean ipcAudioEnable;
    /**
     * Read from "IPC_OutputVolume"; maxVolume gives its upper bound.
     */
    private int nowVolume;
    private int maxVolume;
    private boolean hasPirControl;
    private boolean lightOpen;
    private boolean lightAlarm;
    private boolean leftEnable;
    private boolean rightEnable;
    private int nowSensitity;
    private int lightNowDuring;
    private int lightMaxDuring;
    private boolean hasOnliveUpdate;
    private String curVersion;
    private String onlineVersion;
    private String versionLog;
    private int checkStatus;
    private int downUpdatefileStatus;
    private int progressBar;

    /**
     * Reads a channel_info answer. Keys: "device_id", "input_sample_rate" (-1 when absent),
     * "allow" (true when absent), "channel_name" (null when absent), "channel_link_status" (1 =
     * camera linked), "channel_type", "code_type", "IPC_Reboot", "motswitch", "smartswitch",
     * "motdata" / "smartdata" (see Motdata, Smartdata), "area_alarm", "streams" (see
     * DeviceStream), the coding type keys of StreamEnable, "face_modes", "face_mode",
     * "has_ipc_audio_cfg", "IPC_AudioEnable", "IPC_OutputVolume", "max_volume",
     * "has_pir_control", "light_open", "light_alarm", "left_enable", "right_enable",
     * "now_sensitity", "light_now_during", "light_max_during", "has_onlive_update",
     * "cur_version", "online_version", "version_log", "check_status", "down_updatefile_status"
     * and "progress_bar". Null for null or malformed text.
     */
    public static NvrChannelInfo parse(String json) {
        // A null text returns null before org.json is touched, the same result as malformed text.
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
        NvrChannelInfo info = new NvrChannelInfo();
        // optString gives an empty string, not null, when device_id is absent.
        info.device_id = params.optString("device_id");
        info.inputSampleRate = params.optInt("input_sample_rate", -1);
        info.allow = params.optBoolean("allow", true);
        // The has test lets callers tell a missing name (null) from an empty one (""), which plain
        // optString would merge.
        info.channel_name = params.has("channel_name") ? params.optString("channel_name") : null;
        // optInt turns a missing or non-numeric value into 0, so an absent status reads the same
        // as an unlinked camera.
        info.channelLinkStatus = params.optInt("channel_link_status");
        info.channel_type = params.optInt("channel_type");
        info.code_type = params.optInt("code_type");
        info.mChannelRestart = params.optBoolean("IPC_Reboot");
        info.motswitch = params.optBoolean("motswitch");
        info.smartswitch = params.optBoolean("smartswitch");
        // Both schedules are null when their list key is absent; a set_param "time" array can
        // replace one day of whichever schedule its range keys match.
        info.motdata = Motdata.parseWeek(params);
        info.smartdata = Smartdata.parseWeek(params);
        info.areaAlarm = DeviceNativeInfo.ints(params.optJSONArray("area_alarm"));
        info.stream = DeviceStream.parseList(params);
        // Null when the answer has no "exist_code_type", so getEnable must be null-checked before
        // use.
        info.enable = StreamEnable.parse(params);
        info.faceModes = DeviceNativeInfo.ints(params.optJSONArray("face_modes"));
        info.currentFaceMode = params.optInt("face_mode");
        info.hasIPCAudioCfg = params.optBoolean("has_ipc_audio_cfg");
        info.ipcAudioEnable = params.optBoolean("IPC_AudioEnable");
        info.nowVolume = params.optInt("IPC_OutputVolume");
        info.maxVolume = params.optInt("max_volume");
        info.hasPirControl = params.optBoolean("has_pir_control");
        info.lightOpen = params.optBoolean("light_open");
        info.lightAlarm = params.optBoolean("light_alarm");
        info.leftEnable = params.optBoolean("left_enable");
        info.rightEnable = params.optBoolean("right_enable");
        info.nowSensitity = params.optInt("now_sensitity");
        info.lightNowDuring = params.optInt("light_now_during");
        info.lightMaxDuring = params.optInt("light_max_during");
        info.hasOnliveUpdate = params.optBoolean("has_onlive_update");
        info.curVersion = params.optString("cur_version");
        info.onlineVersion = params.optString("online_version");
        info.versionLog = params.optString("version_log");
        info.checkStatus = params.optInt("check_status");
        info.downUpdatefileStatus = params.optInt("down_updatefile_status");
        info.progressBar = params.optInt("progress_bar");
        return info;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getInputSampleRate() {
        return inputSampleRate;
    }

    public boolean isAllow() {
        return allow;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getChannelLinkStatus() {
        return channelLinkStatus;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public int getCode_type() {
        return code_type;
    }

    public boolean ismChannelRestart() {
        return mChannelRestart;
    }

    public boolean isMotswitch() {
        return motswitch;
    }

    public boolean isSmartswitch() {
        return smartswitch;
    }

    public List<Motdata> getMotdata() {
        return motdata;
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

    public StreamEnable getEnable() {
        return enable;
    }

    /** Face modes offered, as mode codes (0 none, 1 capture, 2 compare, 3 all). */
    public List<Integer> getFaceModes() {
        return faceModes;
    }

    /** Index into getFaceModes() of the mode in use. */
    public int getCurrentFaceMode() {
        return currentFaceMode;
    }

    public boolean isHasIPCAudioCfg() {
        return hasIPCAudioCfg;
    }

    public boolean isIpcAudioEnable() {
        return ipcAudioEnable;
    }

    public int getNowVolume() {
        return nowVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public boolean isHasPirControl() {
        return hasPirControl;
    }

    public boolean isLightOpen() {
        return lightOpen;
    }

    public boolean isLightAlarm() {
        return lightAlarm;
    }

    public boolean isLeftEnable() {
        return leftEnable;
    }

    public boolean isRightEnable() {
        return rightEnable;
    }

    /** PIR sensitivity, 1 to 3. */
    public int getNowSensitity() {
        return nowSensitity;
    }

    public int getLightNowDuring() {
        return lightNowDuring;
    }

    public int getLightMaxDuring() {
        return lightMaxDuring;
    }

    public boolean isHasOnliveUpdate() {
        return hasOnliveUpdate;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public String getOnlineVersion() {
        return onlineVersion;
    }

    public String getVersionLog() {
        return versionLog;
    }

    /** 1 when a newer firmware is available for the channel's camera. */
    public int getCheckStatus() {
        return checkStatus;
    }

    /** 1 while the camera downloads an update, 0 when idle, else failed. */
    public int getDownUpdatefileStatus() {
        return downUpdatefileStatus;
    }

    /** Update download progress, 0 to 100. */
    public int getProgressBar() {
        return progressBar;
    }

    @Override
    public String toString() {
        // Prints only a summary: the stream count is shown as 0 when the list is null, and
        // schedules and update fields are left out.
        return "NvrChannelInfo{device_id=" + device_id + ", channel_name=" + channel_name
                + ", link=" + channelLinkStatus + ", motswitch=" + motswitch
                + ", streams=" + (stream == null ? 0 : stream.size()) + ", allow=" + allow + '}';
    }
}
