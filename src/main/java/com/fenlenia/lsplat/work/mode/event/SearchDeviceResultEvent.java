/*
 * Mutable holder for the LAN search result, filled through setters after construction. cmd and
 * resultCode stay 0 until set.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.LocalDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the LAN device search (cmd 2055): the devices found.
 */
public class SearchDeviceResultEvent {
    private int cmd;
    private int resultCode;
    private List<LocalDevice> localDevices = new ArrayList<>();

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

    public List<LocalDevice> getLocalDevices() {
        return localDevices;
    }

    public void setLocalDevices(List<LocalDevice> localDevices) {
        // A null list becomes a new empty one, so getLocalDevices never returns null and a search
        // that found nothing reads as an empty list. A non-null list is kept by reference.
        this.localDevices = localDevices == null ? new ArrayList<LocalDevice>() : localDevices;
    }

    @Override
    public String toString() {
        return "SearchDeviceResultEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", localDevices=" + localDevices + '}';
    }
}
