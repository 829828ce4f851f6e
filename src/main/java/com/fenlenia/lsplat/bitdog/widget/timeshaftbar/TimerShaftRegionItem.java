/*
 * Holds one recorded stretch for the time bar, fixed once built, with an alarm test and an
 * inclusive range check.
 */
package com.fenlenia.lsplat.bitdog.widget.timeshaftbar;

/**
 * One recorded stretch on the playback time bar: its start and end in milliseconds since 1970 and
 * the recording's file type (1 is an alarm recording, other values normal recording).
 */
public class TimerShaftRegionItem {
    public static final int FILE_TYPE_ALARM = 1;

    private final long startTime;
    private final long endTime;
    private final int fileType;

    public TimerShaftRegionItem(long startTime, long endTime, int fileType) {
        // Swapped if given backwards, so start never exceeds end: (200, 100) is kept as 100 to
        // 200.
        this.startTime = Math.min(startTime, endTime);
        this.endTime = Math.max(startTime, endTime);
        this.fileType = fileType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

    public boolean isAlarm() {
        return fileType == FILE_TYPE_ALARM;
    }

    /**
     * Whether the time lies in this stretch, ends included.
     */
    public boolean contains(long time) {
        return time >= startTime && time <= endTime;
    }
}
