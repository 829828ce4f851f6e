/*
 * Carries one LAN search result from its JSON entry to the player. parse reads and checks the
 * entry, item2EqupInfo turns it into the EqupInfo used for local play, and the Parcelable methods
 * let it pass between Android components. The fields keep non-null defaults and at least one
 * channel.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A device found on the local network by the LAN search (one entry of the native side's
 * {"devices": [{"device_id", "ip", "port", "device_name", "channel_num"}]}).
 */
public class LocalDevice implements Serializable, Parcelable {
    private static final long serialVersionUID = 2464086734012781958L;

    private String deviceId = "";
    private String deviceIp = "";
    private int devicePort;
    private String deviceName = "";
    private int channelNum = 1;

    /** Null for null or for an entry without a device id. */
    public static LocalDevice parse(JSONObject json) {
        // An entry with no device_id gives null, so callers must skip nulls when walking the
        // devices array.
        if (json == null || json.optString("device_id").isEmpty()) {
            return null;
        }
        LocalDevice device = new LocalDevice();
        device.deviceId = json.optString("device_id");
        device.deviceIp = json.optString("ip");
        device.devicePort = json.optInt("port");
        // The device id stands in as the name only when the "device_name" key is absent.
        device.deviceName = json.optString("device_name", device.deviceId);
        // Clamped to at least 1: a missing, 0 or negative count gives one channel, so
        // item2EqupInfo never sets a channel sum below 1.
        device.channelNum = Math.max(1, json.optInt("channel_num", 1));
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getChannelNum() {
        return channelNum;
    }

    /**
     * The device to play over the local network: its LAN address, local preview play mode (0x101),
     * online, and a recorder with its channels when it has more than one. The credentials are
     * left for the caller.
     */
    public EqupInfo item2EqupInfo() {
        EqupInfo info = new EqupInfo();
        info.setEqupId(deviceId);
        info.setDeviceName(deviceName);
        info.setLocaleDeviceIp(deviceIp);
        info.setLocaleDevicePort(devicePort);
        info.setIfOnLine("1");
        info.setPlayMode(EqupInfo.PLAY_MODE_PREVIEW | EqupInfo.PLAY_MODE_LOCALE);
        info.setChannelSum(channelNum);
        // Only multi-channel devices are marked as recorders; for 4 channels the detail type is
        // "NVR_4". A one-channel device keeps whatever model, type and mode a new EqupInfo has.
        if (channelNum > 1) {
            info.setEquoModle(EqupInfo.MODEL_NVR);
            info.setDeviceType("NVR");
            info.setDeviceDetatilType("NVR_" + channelNum);
            info.setMode(1);
        }
        return info;
    }

    @Override
    public String toString() {
        return "LocalDevice{deviceId='" + deviceId + "', ip='" + deviceIp + "', port=" + devicePort + ", channels=" + channelNum + '}';
    }

    public LocalDevice() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    private LocalDevice(Parcel in) {
        deviceId = in.readString();
        deviceIp = in.readString();
        devicePort = in.readInt();
        deviceName = in.readString();
        channelNum = in.readInt();
    }

    public static final Creator<LocalDevice> CREATOR = new Creator<LocalDevice>() {
        @Override
        public LocalDevice createFromParcel(Parcel in) {
            return new LocalDevice(in);
        }

        @Override
        public LocalDevice[] newArray(int size) {
            return new LocalDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceId);
        out.writeString(deviceIp);
        out.writeInt(devicePort);
        out.writeString(deviceName);
        out.writeInt(channelNum);
    }
}
