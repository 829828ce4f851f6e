/*
 * Collects the settings for one player, starting from an EqupInfo. The constructor copies mode
 * into channelId and also copies the device id, the device name and the local user and password.
 * The server, port, device type, connection type, stream and player id keep their field defaults
 * until a setter changes them. The local, playback and direct flags all start false and have their
 * own setters.
 */
package com.pellarel.player.fusionbean;

import com.fenlenia.lsplat.work.mode.EqupInfo;

public class PlayerConfig {
    public String deviceId;
    public int channelId = 0;
    /**
     * Defaults to 16; nothing here checks channelId against it.
     */
    public int maxChannelId = 16;
    public int playerId = 0;

    /**
     * Starts at -1 and the constructor does not set it, so it stays -1 until setStreamId is
     * called.
     */
    public int streamId = -1;

    public String deviceName;

    //用户sdk 私有参数
    public String privateUser = "";
    public String privatePwd = "";
    public String privateServer = "";
    public int privatePort = 0;
    public int deviceType = 0;

    /**
     * Starts at 6 and the constructor leaves it unchanged.
     */
    public int connType = 6;

    private boolean isLocalePlayer = false;
    private boolean isPlayback = false;

    private boolean isDirect = false;

    /**
     * ei must not be null, since its getters are called without a check; its mode, not a separate
     * channel field, becomes channelId.
     */
    public PlayerConfig(EqupInfo ei) {
        setChannelId(ei.getMode());
        setDeviceId(ei.getEqupId());
        setDeviceName(ei.getDeviceName());
        setPrivateUser(ei.getLocalUser());
        setPrivatePwd(ei.getLocalPwd());
    }

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    public boolean isPlayback() {
        return isPlayback;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public boolean isLocalePlayer() {
        return isLocalePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        isLocalePlayer = localePlayer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getMaxChannelId() {
        return maxChannelId;
    }

    public void setMaxChannelId(int maxChannelId) {
        this.maxChannelId = maxChannelId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPrivateUser() {
        return privateUser;
    }

    public void setPrivateUser(String privateUser) {
        this.privateUser = privateUser;
    }

    public String getPrivatePwd() {
        return privatePwd;
    }

    public void setPrivatePwd(String privatePwd) {
        this.privatePwd = privatePwd;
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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
