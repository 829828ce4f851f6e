/*
 * Carries the identifiers that tie one sub-device (product key, device name, iot id) to a newGw
 * gateway (product key, device name, iot id), plus an integer status. Each value sits in a public
 * field that its getter and setter read or write directly with no checks, so null strings and any
 * int pass through unchanged.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

public class SubDeviceTopicBean {
    public String newGwProductKey;
    public String newGwDeviceName;
    public String subDeviceName;
    public String newGwIotId;
    public String subProductKey;
    public String subIotId;
    /**
     * Reads 0 until set; this class gives the number no meaning and does not limit its range.
     */
    public int status;

    public String getNewGwProductKey() {
        return newGwProductKey;
    }

    public void setNewGwProductKey(String newGwProductKey) {
        this.newGwProductKey = newGwProductKey;
    }

    public String getNewGwDeviceName() {
        return newGwDeviceName;
    }

    public void setNewGwDeviceName(String newGwDeviceName) {
        this.newGwDeviceName = newGwDeviceName;
    }

    public String getSubDeviceName() {
        return subDeviceName;
    }

    public void setSubDeviceName(String subDeviceName) {
        this.subDeviceName = subDeviceName;
    }

    public String getNewGwIotId() {
        return newGwIotId;
    }

    public void setNewGwIotId(String newGwIotId) {
        this.newGwIotId = newGwIotId;
    }

    public String getSubProductKey() {
        return subProductKey;
    }

    public void setSubProductKey(String subProductKey) {
        this.subProductKey = subProductKey;
    }

    public String getSubIotId() {
        return subIotId;
    }

    public void setSubIotId(String subIotId) {
        this.subIotId = subIotId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
