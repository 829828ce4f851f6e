/*
 * Holds one begin/end pair as plain strings, with no checks or parsing. It is Serializable so it
 * can travel in an Intent or Bundle.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting.alarm;

import java.io.Serializable;

/**
 * One alarm time slot of AlarmTimeAdapter: its begin and end, each in seconds from midnight held as
 * a number string (the adapter shows them as HH:mm).
 */
public class AlarmTimeInfo implements Serializable {

    /**
     * For example, "3600" is shown as 01:00. The value is stored as given; an empty or non-number
     * string is not rejected here.
     */
    private String beginTime;
    private String endTime;

    public AlarmTimeInfo() {
    }

    public AlarmTimeInfo(String beginTime, String endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
