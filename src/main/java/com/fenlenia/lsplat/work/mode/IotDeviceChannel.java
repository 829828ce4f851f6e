/*
 * Builds a recorder channel from an IoT-cloud binding record and hands it on both as a channel
 * entity and, through toDeviceBean, as a device for the IoT pages. parse derives the recorder id
 * and the channel number from deviceName. The cloud storage type and end time stay 0 until they
 * are set from the cloud account.
 */
package com.fenlenia.lsplat.work.mode;

import android.text.TextUtils;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;

import org.json.JSONObject;

/**
 * A recorder channel bound in the IoT cloud: a device of its own there, named
 * "<recorder name>_<channel>", that IotWork hangs under its recorder (an IotDevice) as a channel.
 * It carries the channel's cloud storage (type and end time, seconds) from the cloud account.
 */
public class IotDeviceChannel extends ChannelInfoEntity {
    private static final long serialVersionUID = 1L;

    private String iotId = "";
    private String deviceName = "";
    private String nickName = "";
    private String nodeType = "";
    private String productKey = "";
    private String productModel = "";
    /**
     * Read with optInt, so it is 0 when absent; it is passed unchanged to the DeviceBean.
     */
    private int status;
    private int iotCloudType;
    private long iotCloudEndTime;

    /**
     * Reads a binding record ("iotId", "deviceName", "nickName", "nodeType", "productKey",
     * "productModel", "status"). The channel number is the part of deviceName after its last "_"
     * and the recorder's id the part before its first "_". Returns null for null.
     */
    public static IotDeviceChannel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotDeviceChannel channel = new IotDeviceChannel();
        channel.iotId = json.optString("iotId");
        channel.deviceName = json.optString("deviceName");
        // With Android's org.json, a JSON null comes back from optString as the text "null", so
        // isNull keeps such a label empty instead.
        channel.nickName = json.isNull("nickName") ? "" : json.optString("nickName");
        channel.nodeType = json.optString("nodeType");
        channel.productKey = json.optString("productKey");
        channel.productModel = json.optString("productModel");
        channel.status = json.optInt("status");
        // For deviceName "NVR01_3", cut is 5, giving device id "NVR01"; with no "_" or a leading
        // one, the whole name becomes the device id.
        int cut = channel.deviceName.indexOf('_');
        channel.setDevice_id(cut > 0 ? channel.deviceName.substring(0, cut) : channel.deviceName);
        try {
            // The number comes after the last "_", so "cam_a_12" gives channel 12; with no "_",
            // the whole name is parsed.
            channel.setChannel(Integer.parseInt(channel.deviceName.substring(channel.deviceName.lastIndexOf('_') + 1)));
        } catch (NumberFormatException e) {
            // A name whose tail is not a number, such as "cam_a", falls back to channel 0.
            channel.setChannel(0);
        }
        channel.setChannel_name(channel.nickName);
        return channel;
    }

    public String getIotId() {
        return iotId;
    }

    /** The fixed name in the IoT cloud, "<recorder name>_<channel>". */
    public String getDeviceName() {
        return deviceName;
    }

    /** The label, or the fixed name when there is none. */
    public String getNickName() {
        // An empty nickName falls back to deviceName here, while toDeviceBean passes the raw
        // nickName, which may be "".
        return TextUtils.isEmpty(nickName) ? deviceName : nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getStatus() {
        return status;
    }

    public int getIotCloudType() {
        return iotCloudType;
    }

    public void setIotCloudType(int iotCloudType) {
        this.iotCloudType = iotCloudType;
    }

    public long getIotCloudEndTime() {
        return iotCloudEndTime;
    }

    public void setIotCloudEndTime(long iotCloudEndTime) {
        this.iotCloudEndTime = iotCloudEndTime;
    }

    @Override
    public boolean isIotDevice() {
        return true;
    }

    /** The channel as the IoT pages take a device. */
    public HomeBean.DeviceBean toDeviceBean() {
        HomeBean.DeviceBean bean = new HomeBean.DeviceBean();
        bean.iotId = iotId;
        bean.deviceName = deviceName;
        bean.nickName = nickName;
        bean.homeId = "";
        bean.nodeType = nodeType;
        bean.productModel = productModel;
        bean.status = status;
        // Marks the bean as a recorder channel rather than a device of its own; homeId is left
        // empty.
        bean.setNVRChannel(true);
        return bean;
    }

    @Override
    public String toString() {
        return "IotDeviceChannel{iotId=" + iotId + ", deviceName=" + deviceName + ", channel=" + getChannel() + '}';
    }
}
