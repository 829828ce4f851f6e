/*
 * Plain mutable holder for a payment or gift outcome, built empty and filled field by field
 * through setters with no checks. A field never set keeps its default: 0 for cmd and resultCode,
 * null for the three texts. A reader may therefore find mTimeInfo and mUseCloud null.
 */
package com.fenlenia.lsplat.work.mode.event;

/**
 * The outcome of a cloud storage gift claim, order or payment (commands 3007, 3010, 3011, 2087,
 * 2098, 2099): the code (0 done, 30004 cancelled, 30005 order invalid, 30006 failed, 20009 no pay
 * app, or the cloud's refusal), the cloud's text on a refusal, the storage's new end (seconds
 * since 1970 as text) and whether cloud storage is now in use ("1").
 */
public class PayResultEvent {
    private int cmd;
    private int resultCode;
    private String errMsg;
    private String mTimeInfo;
    private String mUseCloud;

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

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getmTimeInfo() {
        return mTimeInfo;
    }

    /**
     * The end time is kept as unparsed text, so turning it into a time is up to the reader.
     */
    public void setmTimeInfo(String mTimeInfo) {
        this.mTimeInfo = mTimeInfo;
    }

    public String getmUseCloud() {
        return mUseCloud;
    }

    public void setmUseCloud(String mUseCloud) {
        this.mUseCloud = mUseCloud;
    }

    @Override
    public String toString() {
        return "PayResultEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg + ", end=" + mTimeInfo
                + ", useCloud=" + mUseCloud + '}';
    }
}
