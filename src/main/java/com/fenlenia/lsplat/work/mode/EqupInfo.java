/*
 * Models a device in two roles: the device as the account's list describes it, built by parse, and
 * a per-channel play target whose channel, play mode, stream and player fields the screens set on
 * a copy. Copies come from clone() or clone(target), and both deep-copy the channel list, so
 * renaming a channel or changing playback settings on one copy does not touch another.
 * takeAccountFields later refreshes a copy from a newly parsed device while keeping its play
 * fields. Channel settings live both in the ChannelInfoEntity list and in the copy's own name and
 * replay fields; the setters that take a channel number update both when the copy stands for that
 * channel. Rights are two masks, one for local-network play and one for everything else, chosen by
 * the play-mode bit.
 */
package com.fenlenia.lsplat.work.mode;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device (camera or recorder) as the screens and players use it. The account's device list
 * gives one per device, with its channels in infoEntitys; the device tree and the players work on
 * copies that each stand for one channel (setMode). Kinds: a device of the account (bound, or
 * shared with it: cate "1"), a direct (IP) device, a device added by serial number and kept on
 * this phone, a favorite kept on this phone, and an IoT device (IotDevice).
 *
 * Channels: setMode takes the channel number as the screens count it (from 1 for a recorder's
 * channels; 0 or 1 for a camera); getAbsMode gives it back and getMode gives the 0-based channel
 * index the native player takes.
 */
public class EqupInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 6605181925573306524L;

    /** Equipment models (setEquoModle): a camera, and a recorder (NVR/DVR). */
    public static final String MODEL_IPC = "2000";
    /**
     * isIPC compares only with this value, so any other model text counts as a camera.
     */
    public static final String MODEL_NVR = "2100";
    /** Play-mode bit of the local-network calls (the players add the device's LAN ip and port). */
    public static final int PLAY_MODE_LOCALE = 0x100;
    public static final int PLAY_MODE_PREVIEW = 1;
    public static final int PLAY_MODE_PLAYBACK = 2;

    private String equpId = "";
    private String deviceName = "";
    /**
     * Text "1" or "0"; isOnLine compares with "1", so any other text counts as offline.
     */
    private String ifOnLine = "0";
    private String equoModle = MODEL_IPC;
    private String deviceType = "IPC";
    /**
     * setDeviceDetatilType turns null into "", which getDeviceDetatilTypeName and isVR then handle
     * without error.
     */
    private String deviceDetatilType = "IPC";
    private String cateId = "";
    private String cateName = "";
    private String useCloudStorage = "0";
    private String canUseCloudStorage = "0";
    private String localUser = "";
    private String localPwd = "";
    private String localeDeviceIp = "";
    private int localeDevicePort;
    private String deviceConnectServer = "";
    private String privateServer = "";
    private boolean direct;
    private boolean remotePlay;
    private boolean snLocale;
    private boolean localeSave;
    /**
     * The channel number as the screens count it; getMode derives the 0-based index from it.
     */
    private int mode;
    /**
     * Bit field: PLAY_MODE_PREVIEW or PLAY_MODE_PLAYBACK, optionally OR-ed with PLAY_MODE_LOCALE.
     */
    private int playMode = PLAY_MODE_PREVIEW;
    /**
     * -1 means no stream is chosen yet; setStreamNum sets 0, 1 or 2.
     */
    private int stream = -1;
    /**
     * Each of these three flags holds its stream's index (0, 1 or 2) when offered and -1 when not.
     */
    private int hdFlag = -1;
    private int bdFlag = -1;
    private int fluentFlag = -1;
    private boolean connectStream;
    private long startTime;
    private int player_id;
    private String channelName = "";
    /**
     * getChannelSum uses this only while infoEntitys is null or empty.
     */
    private int channelSum = 1;
    private int replay_data_rate = 0;
    private int replay_video_type = 1;
    /**
     * Null when the JSON had no "channels" array, which is not the same as an empty list.
     */
    private ArrayList<ChannelInfoEntity> infoEntitys;
    /**
     * Both masks start with every right, so a device built without parse or without "permission"
     * allows everything.
     */
    private int permision = DevicePermisionParse.all();
    private int localePermision = DevicePermisionParse.all();

    /**
     * A device of the cloud API's answers: {"device_id", "device_name", "device_type" (IPC, NVR,
     * DVR or VR), "device_model" (detail type such as "NVR_4"), "channel_num", "online" (1/0),
     * "local_user", "local_pwd", "cate_id", "cate_name", "can_use_cloud_storage",
     * "use_cloud_storage", "permission" (right numbers), "channels" [{"channel", "channel_name",
     * "replay_data_rate", "replay_video_type"}], and for a direct device "direct": true, "ip",
     * "port", "url"}. Null for null.
     */
    public static EqupInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        EqupInfo info = new EqupInfo();
        info.equpId = json.optString("device_id");
        // The name falls back to the id when the key is missing.
        info.deviceName = json.optString("device_name", info.equpId);
        // Only the value 1 counts as online: "online": 2 or a missing key gives "0".
        info.ifOnLine = json.optInt("online", 0) == 1 ? "1" : "0";
        // Upper-cased so that "nvr" and "NVR" both map to a recorder.
        String type = json.optString("device_type", "IPC").toUpperCase();
        info.deviceType = type;
        // Only NVR and DVR become recorders; "VR" and any other type stay MODEL_IPC.
        info.equoModle = "NVR".equals(type) || "DVR".equals(type) ? MODEL_NVR : MODEL_IPC;
        // At least 1, so a 0 or negative count still gives one channel.
        info.channelSum = Math.max(1, json.optInt("channel_num", 1));
        String model = json.optString("device_model");
        if (TextUtils.isEmpty(model)) {
            // Built only when device_model is missing: "VR" gives "IPC_5", a recorder gives its
            // type and channel count (DVR with channel_num 8 gives "DVR_8"), and anything else
            // gives "IPC".
            model = "VR".equals(type) ? "IPC_5" : MODEL_NVR.equals(info.equoModle) ? type + "_" + info.channelSum : "IPC";
        }
        info.deviceDetatilType = model;
        info.localUser = json.optString("local_user");
        info.localPwd = json.optString("local_pwd");
        info.cateId = json.optString("cate_id");
        info.cateName = json.optString("cate_name");
        info.canUseCloudStorage = json.optString("can_use_cloud_storage", "0");
        info.useCloudStorage = json.optString("use_cloud_storage", "0");
        // A missing array gives every right; an empty array gives none.
        info.permision = DevicePermisionParse.parse(json.optJSONArray("permission"));
        info.direct = json.optBoolean("direct");
        info.localeDeviceIp = json.optString("ip");
        info.localeDevicePort = json.optInt("port");
        info.deviceConnectServer = json.optString("url");
        JSONArray channels = json.optJSONArray("channels");
        if (channels != null) {
            info.infoEntitys = new ArrayList<>();
            for (int i = 0; i < channels.length(); i++) {
                // Entries that are not objects come in as null, and any entry for which
                // ChannelInfoEntity.parse returns null is left out.
                ChannelInfoEntity entity = ChannelInfoEntity.parse(info.equpId, channels.optJSONObject(i));
                if (entity != null) {
                    info.infoEntitys.add(entity);
                }
            }
            // Device-level playback settings start from the first listed channel. If every entry
            // was dropped, the defaults 0 and 1 remain and getChannelSum falls back to channelSum.
            if (!info.infoEntitys.isEmpty()) {
                ChannelInfoEntity first = info.infoEntitys.get(0);
                info.replay_data_rate = first.getReplay_data_rate();
                info.replay_video_type = first.getReplay_video_type();
            }
        }
        return info;
    }

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIfOnLine() {
        return ifOnLine;
    }

    public void setIfOnLine(String ifOnLine) {
        this.ifOnLine = ifOnLine;
    }

    public boolean isOnLine() {
        return "1".equals(ifOnLine);
    }

    public void setEquoModle(String equoModle) {
        this.equoModle = equoModle;
    }

    public String getEquoModle() {
        return equoModle;
    }

    /** "IPC" for a camera, "NVR" for a recorder. */
    public String getEquoModleStr() {
        // Only the exact MODEL_NVR text gives "NVR".
        return MODEL_NVR.equals(equoModle) ? "NVR" : "IPC";
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /** "IPC", "IPC_5" (fisheye), or a recorder with its channels, e.g. "NVR_16". */
    public String getDeviceDetatilType() {
        return deviceDetatilType;
    }

    public void setDeviceDetatilType(String deviceDetatilType) {
        // A null becomes "", so the string methods below need no null check.
        this.deviceDetatilType = deviceDetatilType == null ? "" : deviceDetatilType;
    }

    /** The type as shown: "IPC", "IPC (VR)", or e.g. "NVR 16CH". */
    public String getDeviceDetatilTypeName() {
        // Checked first, so "IPC_5" shows as "IPC (VR)" rather than "IPC 5CH".
        if (isVR()) {
            return "IPC (VR)";
        }
        int underscore = deviceDetatilType.indexOf('_');
        if (underscore < 0) {
            return deviceDetatilType;
        }
        // Splits at the first underscore: "NVR_16" gives "NVR 16CH", and text with no underscore
        // is returned as is.
        return deviceDetatilType.substring(0, underscore) + " " + deviceDetatilType.substring(underscore + 1) + "CH";
    }

    public boolean isIPC() {
        return "IPC".equals(getEquoModleStr());
    }

    public boolean isNVR() {
        // Anything that is not a camera counts as a recorder.
        return !isIPC();
    }

    /** A fisheye camera, played in the VR views. */
    public boolean isVR() {
        return "IPC_5".equals(deviceDetatilType);
    }

    public boolean isIotDevice() {
        return false;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    /** "1" while the device's cloud storage plan runs. */
    public String getUseCloudStorage() {
        return useCloudStorage;
    }

    public void setUseCloudStorage(String useCloudStorage) {
        this.useCloudStorage = useCloudStorage;
    }

    /**
     * Snake-case alias that only forwards to setUseCloudStorage.
     */
    public void setUse_cloud_storage(String useCloudStorage) {
        setUseCloudStorage(useCloudStorage);
    }

    /** "1" when cloud storage can be bought for the device. */
    public String getCanUseCloudStorage() {
        return canUseCloudStorage;
    }

    public void setCanUseCloudStorage(String canUseCloudStorage) {
        this.canUseCloudStorage = canUseCloudStorage;
    }

    /**
     * Snake-case alias that only forwards to setCanUseCloudStorage.
     */
    public void setCan_use_cloud_storage(String canUseCloudStorage) {
        setCanUseCloudStorage(canUseCloudStorage);
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePort() {
        return localeDevicePort;
    }

    public void setLocaleDevicePort(int localeDevicePort) {
        this.localeDevicePort = localeDevicePort;
    }

    /**
     * Same value as getLocaleDevicePort.
     */
    public int getPort() {
        return localeDevicePort;
    }

    /** The stream URL of a direct device (or of a cloud video). */
    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isRemotePlay() {
        return remotePlay;
    }

    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
    }

    /** Added by serial number and kept on this phone (not bound to the account). */
    public boolean checkIsSNLocaleDevice() {
        return snLocale;
    }

    public void setSNLocaleDevice(boolean snLocale) {
        this.snLocale = snLocale;
        // Turning this on also marks the device as kept locally. Turning it off leaves localeSave
        // as it was, so that must be cleared separately with setLocaleSaveDevice.
        if (snLocale) {
            localeSave = true;
        }
    }

    /** Kept on this phone: a favorite, or a device added by serial number. */
    public boolean isLocaleSaveDevice() {
        return localeSave;
    }

    public void setLocaleSaveDevice(boolean localeSave) {
        this.localeSave = localeSave;
    }

    /** Played over the local network (play-mode bit 0x100). */
    public boolean isLocalePlayer() {
        // Tests only the local bit, so it holds in both preview and playback.
        return (playMode & PLAY_MODE_LOCALE) != 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The 0-based channel index. */
    public int getMode() {
        // Mode 1 gives 0 and mode 3 gives 2. Mode 0 and negative values give 0, so a camera set to
        // 0 or 1 plays index 0 either way.
        return mode > 0 ? mode - 1 : 0;
    }

    /** The channel number as set. */
    public int getAbsMode() {
        return mode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    /**
     * Records which streams the device offers (1 = offered) and sets the start stream: HD (0)
     * when it is the only one, fluent (2) when all three are, else BD (1).
     */
    public int setStreamNum(int hd, int bd, int fluent) {
        // Each flag stores its stream's index rather than the input: hd 1 gives 0, bd 1 gives 1,
        // fluent 1 gives 2, and anything else gives -1.
        hdFlag = hd == 1 ? 0 : -1;
        bdFlag = bd == 1 ? 1 : -1;
        fluentFlag = fluent == 1 ? 2 : -1;
        // (1,0,0) gives 0, (1,1,1) gives 2, and every other combination, such as (1,1,0) or
        // (0,0,1), gives 1.
        int start = 1;
        if (hd == 1 && bd == 0 && fluent == 0) {
            start = 0;
        } else if (hd == 1 && bd == 1 && fluent == 1) {
            start = 2;
        }
        // Replaces any stream set earlier, so a stream chosen before this call is lost.
        stream = start;
        return start;
    }

    public int getHd() {
        return hdFlag;
    }

    public int getBd() {
        return bdFlag;
    }

    public int getFluency() {
        return fluentFlag;
    }

    /** Set while a reconnect is to keep the current stream. */
    public boolean isConnectStream() {
        return connectStream;
    }

    public void setConnectStream(boolean connectStream) {
        this.connectStream = connectStream;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(int player_id) {
        this.player_id = player_id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName == null ? "" : channelName;
    }

    /** The name of channel n (from 1): its own name, else "CH" + n. */
    public String getChannelOrderName(int channel) {
        if (infoEntitys != null) {
            for (ChannelInfoEntity entity : infoEntitys) {
                // Entries with an empty name are passed over, so a later entry for the same
                // channel that has a name is still found. With no named entry the result is "CH"
                // plus the number: channel 3 gives "CH3".
                if (entity != null && entity.getChannel() == channel && !TextUtils.isEmpty(entity.getChannel_name())) {
                    return entity.getChannel_name();
                }
            }
        }
        return "CH" + channel;
    }

    /** Renames channel n (from 1), and this copy when it stands for it. */
    public void setChannelOrderName(int channel, String name) {
        ChannelInfoEntity entity = channel(channel);
        // A missing channel gets a new entry, and the list is then re-sorted in the entity's
        // natural order. Channel 0 or a negative number never creates one.
        if (entity == null && channel >= 1) {
            if (infoEntitys == null) {
                infoEntitys = new ArrayList<>();
            }
            entity = new ChannelInfoEntity(equpId, channel, name);
            infoEntitys.add(entity);
            java.util.Collections.sort(infoEntitys);
        } else if (entity != null) {
            entity.setChannel_name(name);
        }
        // mode holds the number as set, so it is compared with the channel number directly.
        if (mode == channel) {
            setChannelName(name);
        }
    }

    public int getChannelSum() {
        // Once the channel list has entries, its size wins: channelSum 16 with 4 listed channels
        // gives 4.
        return infoEntitys != null && !infoEntitys.isEmpty() ? infoEntitys.size() : channelSum;
    }

    public void setChannelSum(int channelSum) {
        this.channelSum = channelSum;
    }

    public int getReplay_data_rate() {
        return replay_data_rate;
    }

    public void setReplay_data_rate(int replay_data_rate) {
        this.replay_data_rate = replay_data_rate;
    }

    /** Sets the playback stream of channel n (from 1), and of this copy when it stands for it. */
    public void setReplay_data_rate(int replay_data_rate, int channel) {
        ChannelInfoEntity entity = channel(channel);
        if (entity != null) {
            entity.setReplay_data_rate(replay_data_rate);
        }
        // A camera has one channel, so its device-level value is updated whatever channel number
        // is given.
        if (mode == channel || isIPC()) {
            this.replay_data_rate = replay_data_rate;
        }
    }

    public int getReplay_video_type() {
        return replay_video_type;
    }

    public void setReplay_video_type(int replay_video_type) {
        this.replay_video_type = replay_video_type;
    }

    /** Sets the playback video type of channel n (from 1), and of this copy when it stands for it. */
    public void setReplay_video_type(int replay_video_type, int channel) {
        ChannelInfoEntity entity = channel(channel);
        if (entity != null) {
            entity.setReplay_video_type(replay_video_type);
        }
        if (mode == channel || isIPC()) {
            this.replay_video_type = replay_video_type;
        }
    }

    /**
     * Linear search that returns the first entry with that number, or null.
     */
    private ChannelInfoEntity channel(int channel) {
        if (infoEntitys != null) {
            for (ChannelInfoEntity entity : infoEntitys) {
                if (entity != null && entity.getChannel() == channel) {
                    return entity;
                }
            }
        }
        return null;
    }

    public List<ChannelInfoEntity> getInfoEntitys() {
        // Returns the live list, which may be null; changes to it change this device.
        return infoEntitys;
    }

    public void setInfoEntitys(List<? extends ChannelInfoEntity> infoEntitys) {
        // Copies the list but not the entities, so later changes to the caller's list do not reach
        // this one, while the entities are shared.
        this.infoEntitys = infoEntitys == null ? null : new ArrayList<>(infoEntitys);
    }

    public void setPermision(int permision) {
        this.permision = permision;
    }

    public int getPermision() {
        return permision;
    }

    public void setLocalePermision(int localePermision) {
        this.localePermision = localePermision;
    }

    public int getLocalePermision() {
        return localePermision;
    }

    /** Whether the account may use right n (DevicePermisionParse) on a channel (0-based index). */
    public boolean checkChannelSupportPermission(int channel, int right) {
        // The channel here is the 0-based index. A recorder's index must be below getChannelSum,
        // while a camera accepts any non-negative index; for a 4-channel NVR, index 4 gives false.
        if (channel < 0 || (!isIPC() && channel >= getChannelSum())) {
            return false;
        }
        // Local-network play checks localePermision; all other play checks the account's mask.
        return DevicePermisionParse.has(isLocalePlayer() ? localePermision : permision, right);
    }

    /** Whether this copy's channel may be played in its play mode (playback or preview). */
    public boolean checkPlayChannelSupportPermission() {
        // When both bits are set, playback wins.
        int right = (playMode & PLAY_MODE_PLAYBACK) != 0 ? DevicePermisionParse.PLAYBACK : DevicePermisionParse.PREVIEW;
        return checkChannelSupportPermission(getMode(), right);
    }

    /** The connection fields of a direct device, for its edit screen; null for other devices. */
    public DirectInfo createDirectInfo() {
        if (!direct) {
            return null;
        }
        DirectInfo info = new DirectInfo();
        info.setDeviceId(equpId);
        // A camera is always reported as "IPC", and a recorder keeps its deviceType, such as "NVR"
        // or "DVR".
        info.setDeviceType(MODEL_NVR.equals(equoModle) ? deviceType : "IPC");
        info.setDeviceName(deviceName);
        info.setIp(localeDeviceIp);
        info.setPort(localeDevicePort);
        info.setUser(localUser);
        info.setPassword(localPwd);
        info.setChannelNumber(getChannelSum());
        return info;
    }

    /** A copy with its own channel list (the channels themselves copied too). */
    @Override
    public EqupInfo clone() {
        try {
            // super.clone copies every field shallowly. Only the channel list needs replacing,
            // since the other fields are strings or primitives.
            EqupInfo copy = (EqupInfo) super.clone();
            copy.infoEntitys = copyChannels(infoEntitys);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be thrown, because the class implements Cloneable; wrapping it keeps clone
            // free of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Copies the fields of this class from this device onto target, and returns target. */
    public EqupInfo clone(EqupInfo target) {
        // A null target gives null, and this itself is returned with nothing copied.
        if (target == null || target == this) {
            return target;
        }
        // Every field of the class is copied here, so a new field must be added to this list too,
        // or targets keep their old value.
        target.equpId = equpId;
        target.deviceName = deviceName;
        target.ifOnLine = ifOnLine;
        target.equoModle = equoModle;
        target.deviceType = deviceType;
        target.deviceDetatilType = deviceDetatilType;
        target.cateId = cateId;
        target.cateName = cateName;
        target.useCloudStorage = useCloudStorage;
        target.canUseCloudStorage = canUseCloudStorage;
        target.localUser = localUser;
        target.localPwd = localPwd;
        target.localeDeviceIp = localeDeviceIp;
        target.localeDevicePort = localeDevicePort;
        target.deviceConnectServer = deviceConnectServer;
        target.privateServer = privateServer;
        target.direct = direct;
        target.remotePlay = remotePlay;
        target.snLocale = snLocale;
        target.localeSave = localeSave;
        target.mode = mode;
        target.playMode = playMode;
        target.stream = stream;
        target.hdFlag = hdFlag;
        target.bdFlag = bdFlag;
        target.fluentFlag = fluentFlag;
        target.connectStream = connectStream;
        target.startTime = startTime;
        target.player_id = player_id;
        target.channelName = channelName;
        target.channelSum = channelSum;
        target.replay_data_rate = replay_data_rate;
        target.replay_video_type = replay_video_type;
        target.infoEntitys = copyChannels(infoEntitys);
        target.permision = permision;
        target.localePermision = localePermision;
        return target;
    }

    private static ArrayList<ChannelInfoEntity> copyChannels(List<ChannelInfoEntity> channels) {
        if (channels == null) {
            return null;
        }
        ArrayList<ChannelInfoEntity> copy = new ArrayList<>();
        for (ChannelInfoEntity entity : channels) {
            // Null entries stay null, and the others are cloned, so no entity is shared between
            // copies.
            copy.add(entity == null ? null : entity.clone());
        }
        return copy;
    }

    /**
     * Takes what the account's list says of this device now (name, credentials, online state,
     * group, cloud storage, rights, connection, channels, and the name and playback settings of
     * this copy's channel), keeping what is this copy's own (channel, play mode, stream, player).
     *
     * @return whether anything changed
     */
    public boolean takeAccountFields(EqupInfo fresh) {
        // A snapshot of the compared fields, taken before anything is overwritten.
        String before = accountFields();
        // fresh must not be null. The play fields, type and model fields, the direct and local
        // flags, localePermision and privateServer are not taken.
        equpId = fresh.equpId;
        deviceName = fresh.deviceName;
        ifOnLine = fresh.ifOnLine;
        localUser = fresh.localUser;
        localPwd = fresh.localPwd;
        cateId = fresh.cateId;
        cateName = fresh.cateName;
        useCloudStorage = fresh.useCloudStorage;
        canUseCloudStorage = fresh.canUseCloudStorage;
        permision = fresh.permision;
        localeDeviceIp = fresh.localeDeviceIp;
        localeDevicePort = fresh.localeDevicePort;
        deviceConnectServer = fresh.deviceConnectServer;
        channelSum = fresh.channelSum;
        infoEntitys = copyChannels(fresh.infoEntitys);
        // A camera uses its first channel entry, and a recorder uses the entry numbered mode.
        ChannelInfoEntity entity = isIPC() ? (infoEntitys == null || infoEntitys.isEmpty() ? null : infoEntitys.get(0)) : channel(mode);
        if (entity != null) {
            replay_data_rate = entity.getReplay_data_rate();
            replay_video_type = entity.getReplay_video_type();
            if (!isIPC()) {
                // A name equal to the bare number, such as "3" for channel 3, shows as "CH3", and
                // other names are kept. A camera keeps its own channelName.
                channelName = entity.getChannel_name().equals(String.valueOf(mode)) ? "CH" + mode : entity.getChannel_name();
            }
        }
        // Compares text of the same fields before and after. The channel list is compared through
        // its entities' toString, so a change that toString does not show is not reported.
        return !before.equals(accountFields());
    }

    private String accountFields() {
        // equpId is a String, so the whole chain is string concatenation and each '|' char is
        // appended as text.
        return equpId + '|' + deviceName + '|' + ifOnLine + '|' + localUser + '|' + localPwd + '|' + cateId + '|' + cateName
                + '|' + useCloudStorage + '|' + canUseCloudStorage + '|' + permision + '|' + localeDeviceIp + '|'
                + localeDevicePort + '|' + deviceConnectServer + '|' + channelSum + '|' + infoEntitys + '|'
                + replay_data_rate + '|' + replay_video_type + '|' + channelName;
    }

    @Override
    public String toString() {
        // Credentials and addresses are left out of the text.
        return "EqupInfo{equpId='" + equpId + "', deviceName='" + deviceName + "', type='" + deviceDetatilType
                + "', online=" + ifOnLine + ", cateId='" + cateId + "', mode=" + mode + ", playMode=" + playMode
                + ", direct=" + direct + ", snLocale=" + snLocale + '}';
    }
}
