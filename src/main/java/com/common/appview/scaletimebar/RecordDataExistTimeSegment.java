/*
 * Holds one immutable recording segment and lists the calendar days it spans, using the default
 * time zone's midnights.
 */
package com.common.appview.scaletimebar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A stretch of time that has a recording, in milliseconds since 1970, and the kind of recording
 * (fileType 1 = alarm recording, anything else = normal).
 */
public class RecordDataExistTimeSegment {
    private final long startTimeInMillisecond;
    private final long endTimeInMillisecond;
    private final int fileType;

    public RecordDataExistTimeSegment(long startTimeInMillisecond, long endTimeInMillisecond, int fileType) {
        this.startTimeInMillisecond = startTimeInMillisecond;
        this.endTimeInMillisecond = endTimeInMillisecond;
        this.fileType = fileType;
    }

    public long getStartTimeInMillisecond() {
        return startTimeInMillisecond;
    }

    public long getEndTimeInMillisecond() {
        return endTimeInMillisecond;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * The local midnights (ms) of every day the segment touches, from its first day to its last.
     */
    public List<Long> getCoverDateZeroOClockList() {
        List<Long> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTimeInMillisecond);
        // Truncates the start to its local midnight. The loop then steps by calendar day rather
        // than by 24 hours, so days with a clock change still land on midnight.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // An end before the start is treated as the start, so at least one day is returned. E.g.
        // 23:00 on one day to 01:00 the next gives two midnights, and an end exactly at midnight
        // includes that new day because of <=.
        long end = Math.max(startTimeInMillisecond, endTimeInMillisecond);
        while (day.getTimeInMillis() <= end) {
            days.add(day.getTimeInMillis());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
