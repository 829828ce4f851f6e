/*
 * Holds one recording-file entry built from a JSON object by parse. The start and end come in as
 * numeric BeginTime and EndTime values, which are kept raw and also converted to milliseconds,
 * shifted by the default time-zone offset, and stored in Calendars. getStartTime and getEndTime
 * read back those shifted milliseconds, returning 0 when a Calendar is unset.
 */
package com.fenlenia.lsplat.hsplayer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class TVideoFile implements Serializable {

    public Calendar startTime;//文件开始时间
    public Calendar endTime;//文件结束时间
    public String fileName;//文件名
    public int fileSize;//文件大小
    private int fileType;
    /**
     * Raw BeginTime value as received, before the millisecond conversion and zone shift.
     */
    private long startDeviceTime;
    private long endDeviceTime;


    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getStartTime() {
        return startTime == null ? 0 : startTime.getTimeInMillis();
    }

    public long getEndTime() {
        return endTime == null ? 0 : endTime.getTimeInMillis();
    }


    public long getStartDeviceTime() {
        return startDeviceTime;
    }


    public long getEndDeviceTime() {
        return endDeviceTime;
    }

    /**
     * Returns null for null input or unless BeginTime is strictly less than EndTime; both keys
     * missing give 0 and 0, so null. Other keys default to "" or 0 when absent.
     */
    public static TVideoFile parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TVideoFile videoFile = new TVideoFile();

        long startTimeStamp = jsonObject.optLong("BeginTime");
        long endTimeStamp = jsonObject.optLong("EndTime");

        if (startTimeStamp == endTimeStamp || startTimeStamp > endTimeStamp) {
            return null;
        }

        videoFile.startDeviceTime = startTimeStamp;
        videoFile.endDeviceTime = endTimeStamp;
        // The raw values are multiplied by 1000 to get milliseconds before the offset is
        // subtracted.
        long startTimeByZero = getZeroTime(startTimeStamp * 1000);
        long endTimeByZero = getZeroTime(endTimeStamp * 1000);
        videoFile.fileName = jsonObject.optString("FileName");
        videoFile.fileSize = jsonObject.optInt("Size");
        videoFile.fileType = jsonObject.optInt("Type");
        videoFile.startTime = Calendar.getInstance();
        videoFile.endTime = Calendar.getInstance();
        videoFile.startTime.setTimeInMillis(startTimeByZero);
        videoFile.endTime.setTimeInMillis(endTimeByZero);
        return videoFile;
    }

    /**
     * Subtracts the default zone's offset at that instant; in a UTC+8 zone the offset is
     * 28,800,000 ms, so 1,000,000,000 becomes 971,200,000.
     */
    private static long getZeroTime(long timeMillMils) {
        int offset = TimeZone.getDefault().getOffset(timeMillMils);
        return timeMillMils - offset;
    }

    @Override
    public String toString() {
        return "TVideoFile{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", fileType=" + fileType +
                '}';
    }
}
