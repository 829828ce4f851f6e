/*
 * Holds the serial-number lookup answer. cmd and resultCode are fixed at construction. The message
 * and device record are added with setters that return this for chaining.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.EqupInfo;

/**
 * The answer to cmd 2039 sent with mode 1: the device record of a serial number, and whether it
 * was kept.
 */
public class SerialNumberDeviceInfoEvent {
    private final int cmd;
    private final int resultCode;
    private String errMsg = "";
    /**
     * Unlike errMsg, device has no empty default and its setter accepts null. getDevice therefore
     * returns null until a non-null device is set.
     */
    private EqupInfo device;

    public SerialNumberDeviceInfoEvent(int cmd, int resultCode) {
        this.cmd = cmd;
        this.resultCode = resultCode;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public SerialNumberDeviceInfoEvent setErrMsg(String errMsg) {
        this.errMsg = errMsg == null ? "" : errMsg;
        return this;
    }

    public EqupInfo getDevice() {
        return device;
    }

    public SerialNumberDeviceInfoEvent setDevice(EqupInfo device) {
        this.device = device;
        return this;
    }

    @Override
    public String toString() {
        return "SerialNumberDeviceInfoEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", device=" + device + ", errMsg='" + errMsg + "'}";
    }
}
