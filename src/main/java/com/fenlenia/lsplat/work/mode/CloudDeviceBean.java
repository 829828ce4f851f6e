/*
 * Holds one cloud-storage device read from a JSON list entry by parse, or filled through setters
 * for IoT devices, together with one entry per recorder channel. parse copies the device id into
 * every channel it builds, so a CloudChannelBean taken out of the list still names its device.
 * isIPC decides between camera and recorder from an explicit flag when the JSON had one, and
 * otherwise from the model text, which is read differently for IoT and other devices.
 */
package com.fenlenia.lsplat.work.mode;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device with cloud storage, as the cloud service list shows it (command 3003; for IoT devices
 * IotWork builds it from the IoT device list): a camera with its storage end time, or a recorder
 * with one entry per channel. End times are seconds since 1970, as text.
 */
public class CloudDeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String device_id = "";
    private String device_name = "";
    private String device_model = "";
    private String end_time = "";
    private String iot_id = "";
    private boolean iotDevice;
    /**
     * Boxed so that a missing "is_ipc" key (null) differs from false; isIPC falls back to the
     * model only while this is null.
     */
    private Boolean ipc;
    /**
     * Never null: it starts as an empty list, and setCloudChannelList replaces null with a new
     * empty list.
     */
    private List<CloudChannelBean> cloudChannelList = new ArrayList<>();

    /**
     * Reads one device of the cloud storage device list: "device_id", "device_name",
     * "device_model", "is_ipc", "end_time" and "channels" ([{"channel", "channel_name",
     * "end_time"}]). Returns null for null.
     */
    public static CloudDeviceBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CloudDeviceBean bean = new CloudDeviceBean();
        bean.device_id = json.optString("device_id");
        bean.device_name = json.optString("device_name");
        bean.device_model = json.optString("device_model");
        bean.end_time = json.optString("end_time");
        // The has() check keeps a missing key from setting ipc to false, because optBoolean gives
        // false for a missing key and that would skip the model fallback in isIPC.
        if (json.has("is_ipc")) {
            bean.ipc = json.optBoolean("is_ipc");
        }
        JSONArray channels = json.optJSONArray("channels");
        // A missing or non-array "channels" gives null, so the loop adds nothing and the list
        // stays empty, as for a camera entry.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject item = channels.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (item != null) {
                CloudChannelBean channel = new CloudChannelBean();
                // The channel gets the parent's id here because the channel JSON does not carry
                // one.
                channel.setDeviceId(bean.device_id);
                channel.setChannel(item.optString("channel"));
                channel.setChannelName(item.optString("channel_name"));
                channel.setEndTime(item.optString("end_time"));
                bean.cloudChannelList.add(channel);
            }
        }
        return bean;
    }

    /**
     * A camera (one channel, no channel list). Unless the cloud says so, an IoT device is a camera
     * when its node type is "DEVICE", another device when its model is a camera's ("IPC", "IPC_5").
     */
    public boolean isIPC() {
        // The explicit flag wins over the model in both the IoT and the non-IoT cases.
        if (ipc != null) {
            return ipc;
        }
        // For an IoT device the model field holds the node type, so only the exact text "DEVICE"
        // counts as a camera.
        if (iotDevice) {
            return "DEVICE".equals(device_model);
        }
        // An empty model counts as a camera, as does any model starting with "IPC": "IPC_5" gives
        // true and "NVR_4" gives false.
        return TextUtils.isEmpty(device_model) || device_model.startsWith("IPC");
    }

    public boolean isIotDevice() {
        return iotDevice;
    }

    public void setIotDevice(boolean iotDevice) {
        this.iotDevice = iotDevice;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    /** The device's type as the device screens name it ("IPC", "IPC_5", "NVR_4"; for IoT the node type). */
    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getIot_id() {
        return iot_id;
    }

    public void setIot_id(String iot_id) {
        this.iot_id = iot_id;
    }

    public List<CloudChannelBean> getCloudChannelList() {
        return cloudChannelList;
    }

    public void setCloudChannelList(List<CloudChannelBean> cloudChannelList) {
        // A non-null list is kept as given, not copied, so later changes the caller makes to it
        // show here.
        this.cloudChannelList = cloudChannelList == null ? new ArrayList<CloudChannelBean>() : cloudChannelList;
    }

    @Override
    public String toString() {
        // Each channel prints through CloudChannelBean.toString; the name and model are left out.
        return "CloudDeviceBean{device_id=" + device_id + ", end_time=" + end_time + ", channels=" + cloudChannelList + '}';
    }

    /** One recorder channel with cloud storage; channel numbers start at 1. */
    public static class CloudChannelBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String channel = "";
        private String channelName = "";
        private String endTime = "";
        /**
         * Filled by parse from the parent device's id.
         */
        private String deviceId = "";
        /**
         * parse never sets this, so it stays empty unless setIotId is called.
         */
        private String iotId = "";

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public String toString() {
            return "CloudChannelBean{channel=" + channel + ", endTime=" + endTime + '}';
        }
    }
}
