/*
 * Immutable result of the cloud-storage device query: command, result code and device list. All
 * three are set once in the constructor, with no setters.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.CloudDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of command 3003: the account's devices with cloud storage; an empty list on a
 * refusal (resultCode not 0).
 */
public class CloudDeviceEvent {
    private final int cmd;
    private final int resultCode;
    private final List<CloudDeviceBean> cloudDeviceBeans;

    public CloudDeviceEvent(int cmd, int resultCode, List<CloudDeviceBean> cloudDeviceBeans) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // A null list becomes a new empty one, so getCloudDeviceBeans never returns null. A
        // non-null list is kept by reference, not copied.
        this.cloudDeviceBeans = cloudDeviceBeans == null ? new ArrayList<CloudDeviceBean>() : cloudDeviceBeans;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<CloudDeviceBean> getCloudDeviceBeans() {
        return cloudDeviceBeans;
    }

    @Override
    public String toString() {
        return "CloudDeviceEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", devices=" + cloudDeviceBeans + '}';
    }
}
