/*
 * Serializable record of one device's cloud storage state: name, type, id, use and availability
 * flags, a type code and an end time.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class CloudDeviceBean implements Serializable {

    public String device_name;
    public String device_type;
    public String iot_id;
    public boolean use_cloudstorage;
    public int type;
    public long end_time;
    public boolean can_cloudstorage;

    @Override
    public String toString() {
        // Prints every field except can_cloudstorage.
        return "CloudDeviceBean{" +
                "device_name='" + device_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", iot_id='" + iot_id + '\'' +
                ", use_cloudstorage=" + use_cloudstorage +
                ", type=" + type +
                ", end_time=" + end_time +
                '}';
    }
}
