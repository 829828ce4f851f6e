/*
 * Holds the demo-device answer. cmd and resultCode are fixed at construction. The message and list
 * are filled through setters that return this, so a result can be built in one chained expression.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.DemoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to cmd 2040: the demo devices.
 */
public class DemoDeviceList {
    private final int cmd;
    private final int resultCode;
    /**
     * errMsg and demoInfos start empty, and their setters turn null into an empty value, so
     * neither getter ever returns null.
     */
    private String errMsg = "";
    private List<DemoInfo> demoInfos = new ArrayList<>();

    public DemoDeviceList(int cmd, int resultCode) {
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

    public DemoDeviceList setErrMsg(String errMsg) {
        this.errMsg = errMsg == null ? "" : errMsg;
        return this;
    }

    public List<DemoInfo> getDemoInfos() {
        return demoInfos;
    }

    public DemoDeviceList setDemoInfos(List<DemoInfo> demoInfos) {
        // A non-null list is kept by reference, not copied.
        this.demoInfos = demoInfos == null ? new ArrayList<DemoInfo>() : demoInfos;
        return this;
    }

    @Override
    public String toString() {
        return "DemoDeviceList{cmd=" + cmd + ", resultCode=" + resultCode + ", demoInfos=" + demoInfos + ", errMsg='" + errMsg + "'}";
    }
}
