/*
 * Mutable holder of a direct device's connection settings. It is filled by setters
 * (EqupInfo.createDirectInfo fills it from a device) and read back by getters, with no parsing or
 * checking of its own. The defaults describe a one-channel "IPC" with no address and port 0.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * The connection fields of a direct (IP) device, as its add/edit screen shows them and commands
 * 2047-2049 send them. Its id is "ip:port".
 */
public class DirectInfo implements Serializable {
    private static final long serialVersionUID = 4737398805418264471L;

    /**
     * Not derived from ip and port here; whoever fills it must keep it matching them.
     */
    private String deviceId = "";
    private String deviceType = "IPC";
    private String deviceName = "";
    private String ip = "";
    /**
     * Stays 0 until set, and no range check is made.
     */
    private int port;
    private String user = "";
    /**
     * Held as plain text and serialized with the object; toString leaves it out.
     */
    private String password = "";
    /**
     * Defaults to 1. createDirectInfo sets it from EqupInfo.getChannelSum, which prefers the size
     * of the channel list.
     */
    private int channelNumber = 1;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** "IPC", "DVR" or "NVR". */
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    @Override
    public String toString() {
        // Every field except the id and password is printed.
        return "DirectInfo{deviceType='" + deviceType + "', deviceName='" + deviceName + "', ip='" + ip + "', port=" + port
                + ", user='" + user + "', channelNumber=" + channelNumber + '}';
    }
}
