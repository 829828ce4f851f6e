/*
 * Mutable holder for the Wi-Fi link result, filled by setters after construction. cmd and
 * resultCode are 0 until set.
 */
package com.fenlenia.lsplat.work.mode.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the Wi-Fi link (cmd 2056): the ids of the devices that joined.
 */
public class WifiSettingResultEvent {
    private int cmd;
    private int resultCode;
    private List<String> deviceIds = new ArrayList<>();

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        // A null list becomes a new empty one, so getDeviceIds never returns null and "no device
        // joined" reads as an empty list. A non-null list is kept by reference.
        this.deviceIds = deviceIds == null ? new ArrayList<String>() : deviceIds;
    }

    @Override
    public String toString() {
        return "WifiSettingResultEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", deviceIds=" + deviceIds + '}';
    }
}
