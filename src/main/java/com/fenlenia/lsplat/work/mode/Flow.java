/*
 * Holds one month's traffic counts as plain values with getters and setters and no logic of its
 * own; callers fill it and read it back. Mobile and Wi-Fi, received and sent, are kept as four
 * separate counters, so any total is the caller's sum, and max_Bytes is the mobile allowance in
 * the same unit as those counters.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * The app's own network traffic in one month (month "yyyyMM"): bytes received and sent over mobile
 * data and over Wi-Fi, the monthly mobile allowance the user picked (max_Bytes, see
 * TrafficLimitValue), and how many over-allowance tips this month has counted (tips_size).
 */
public class Flow {
    /**
     * Null until setMonth is called; the class itself never checks the yyyyMM form.
     */
    private String month;
    private long mobile_RxBytes;
    private long mobile_TxBytes;
    private long wifi_RxBytes;
    private long wifi_TxBytes;
    /**
     * Bytes, like the four traffic counters, so it compares with their sums without conversion.
     */
    private long max_Bytes;
    /**
     * Starts at 0 for a new instance; only setTips_size changes it.
     */
    private int tips_size;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public long getMobile_RxBytes() {
        return mobile_RxBytes;
    }

    public void setMobile_RxBytes(long mobile_RxBytes) {
        this.mobile_RxBytes = mobile_RxBytes;
    }

    public long getMobile_TxBytes() {
        return mobile_TxBytes;
    }

    public void setMobile_TxBytes(long mobile_TxBytes) {
        this.mobile_TxBytes = mobile_TxBytes;
    }

    public long getWifi_RxBytes() {
        return wifi_RxBytes;
    }

    public void setWifi_RxBytes(long wifi_RxBytes) {
        this.wifi_RxBytes = wifi_RxBytes;
    }

    public long getWifi_TxBytes() {
        return wifi_TxBytes;
    }

    public void setWifi_TxBytes(long wifi_TxBytes) {
        this.wifi_TxBytes = wifi_TxBytes;
    }

    public long getMax_Bytes() {
        return max_Bytes;
    }

    public void setMax_Bytes(long max_Bytes) {
        this.max_Bytes = max_Bytes;
    }

    public int getTips_size() {
        return tips_size;
    }

    public void setTips_size(int tips_size) {
        this.tips_size = tips_size;
    }

    @Override
    public String toString() {
        return "Flow{month=" + month + ", mobile_RxBytes=" + mobile_RxBytes + ", mobile_TxBytes=" + mobile_TxBytes
                + ", wifi_RxBytes=" + wifi_RxBytes + ", wifi_TxBytes=" + wifi_TxBytes
                + ", max_Bytes=" + max_Bytes + ", tips_size=" + tips_size + '}';
    }
}
