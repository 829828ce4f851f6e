/*
 * A mutable value object in which every field has a default. Strings start empty, the size starts
 * at -1 and the stream at 1. Only setTypeString turns a null input back into an empty string.
 * equals compares just the fields that decide what is played, and hashCode hashes a subset of
 * those. So two configs that differ only in size, times, names, credentials or stream counts are
 * equal and hash alike. Because setters change fields that equals and hashCode read, a config used
 * as a hash-map key must not be changed while it is in the map.
 */
package com.pellarel.player;

/**
 * What one DevicePlayer screen plays and how: device and channel, stream, mode flags (playback, VR,
 * LAN, direct), the direct-connection settings, the view size and, for playback, the time range of
 * the segment being played. DevicePlayer reads it to build native requests and writes the size,
 * stream, time range and stream counts back into it.
 */
public class PlayerConfig {

    /**
     * Starts empty, but setDeviceId stores null as given; equals tolerates that through same().
     */
    private String deviceId = "";
    private String deviceName = "";
    /** Device model number; from 2001 on the device is a recorder with channels. */
    private int mode;
    /** Channel index sent as channel_id in record requests and used in recording names. */
    private int tMode;
    /** Channel the native player is created on and live requests use. */
    private int channel;
    /**
     * Defaults to 16 and takes no part in equals.
     */
    private int maxChannel = 16;
    /**
     * The default stream 1 is the id that hasStream calls BD.
     */
    private int stream = 1;
    private String userName = "";
    private String localName = "";
    private String localPwd = "";

    /**
     * playback, vr and localePlayer all count in equals, so flipping any one of them makes the
     * config a different screen content.
     */
    private boolean playback;
    private boolean vr;
    private boolean localePlayer;
    /**
     * localeDeviceIp and localeDevicePost are not compared in equals; two LAN configs for
     * different addresses are equal if everything else matches.
     */
    private String localeDeviceIp = "";
    private int localeDevicePost;

    private boolean direct;
    /** Device type of a direct device: "2" or "DVR" use the private server settings. */
    private String typeString = "";
    private String url = "";
    /**
     * Of the private server settings, only privateServer counts in equals; the name, password and
     * port do not.
     */
    private String privateName = "";
    private String privatePWD = "";
    private String privateServer = "";
    private int privatePort;

    /** View size; -1 until the first layout gives one. */
    private int width = -1;
    private int height = -1;

    /**
     * The segment's start and end are written back by DevicePlayer and left out of equals, so a
     * new time range keeps the same config identity.
     */
    private long startTime;
    private long endTime;
    /**
     * Not compared in equals.
     */
    private long currentBuffStream;

    /** 1 when the device offers the stream (from stream_info), else 0. */
    private int hd;
    /**
     * The same 1/0 offered flag as hd, for the BD stream; it is set only through setStreamNum.
     */
    private int bd;
    /**
     * The same flag for the fluent stream.
     */
    private int fluent;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int gettMode() {
        return tMode;
    }

    public void settMode(int tMode) {
        this.tMode = tMode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getMaxChannel() {
        return maxChannel;
    }

    public void setMaxChannel(int maxChannel) {
        this.maxChannel = maxChannel;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public boolean isPlayback() {
        return playback;
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    public boolean isVR() {
        return vr;
    }

    public void setVR(boolean vr) {
        this.vr = vr;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        this.localePlayer = localePlayer;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePost() {
        return localeDevicePost;
    }

    public void setLocaleDevicePost(int localeDevicePost) {
        this.localeDevicePost = localeDevicePost;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        // Only this setter turns null into an empty string.
        this.typeString = typeString == null ? "" : typeString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrivateName() {
        return privateName;
    }

    public void setPrivateName(String privateName) {
        this.privateName = privateName;
    }

    public String getPrivatePWD() {
        return privatePWD;
    }

    public void setPrivatePWD(String privatePWD) {
        this.privatePWD = privatePWD;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public int getPrivatePort() {
        return privatePort;
    }

    public void setPrivatePort(int privatePort) {
        this.privatePort = privatePort;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Playback position the stream was requested from. */
    public long getCurrentBuffStream() {
        return currentBuffStream;
    }

    public void setCurrentBuffStream(long currentBuffStream) {
        this.currentBuffStream = currentBuffStream;
    }

    /** Stores which streams the device offers, as the stream_info reply gives them (1 = offered). */
    public void setStreamNum(int hd, int bd, int fluent) {
        // Values are stored as given; hasStream treats only exactly 1 as offered, so 2 or -1 read
        // as not offered.
        this.hd = hd;
        this.bd = bd;
        this.fluent = fluent;
    }

    /** Whether the device offers stream id 0 (HD), 1 (BD) or 2 (fluent). */
    public boolean hasStream(int streamId) {
        // After setStreamNum(1, 0, 1), hasStream(0) and hasStream(2) are true, while hasStream(1)
        // and any id outside 0..2 are false.
        switch (streamId) {
            case 0:
                return hd == 1;
            case 1:
                return bd == 1;
            case 2:
                return fluent == 1;
            default:
                return false;
        }
    }

    /**
     * Two configs are equal when they play the same thing: same device, channels, stream, mode
     * flags and direct address. Size and time range do not count, so DevicePlayer.createPlayer
     * keeps a screen whose config only differs in those.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and it lets a subclass instance compare equal.
        if (!(o instanceof PlayerConfig)) {
            return false;
        }
        PlayerConfig other = (PlayerConfig) o;
        // mode, maxChannel, deviceName, userName, the local and private credentials, typeString,
        // privatePort, the size, times and stream counts are all ignored.
        return channel == other.channel
                && tMode == other.tMode
                && stream == other.stream
                && playback == other.playback
                && vr == other.vr
                && localePlayer == other.localePlayer
                && direct == other.direct
                && same(deviceId, other.deviceId)
                && same(url, other.url)
                && same(privateServer, other.privateServer);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal configs always hash alike. Configs
        // that differ only in flags or addresses can share a hash and still be unequal.
        int result = deviceId == null ? 0 : deviceId.hashCode();
        result = 31 * result + channel;
        result = 31 * result + tMode;
        result = 31 * result + stream;
        return result;
    }

    private static boolean same(String a, String b) {
        // A null-safe string comparison: two nulls are equal, but null and an empty string are
        // not.
        return a == null ? b == null : a.equals(b);
    }
}
