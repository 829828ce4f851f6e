/*
 * Serializable so it can travel in the Intent extra. Every field is public and also has a getter
 * and setter, so direct access and the accessors reach the same value. All fields are text, times
 * included, so nothing is parsed here.
 */
package com.fenlenia.lsplat.bitdog.bean;

import java.io.Serializable;

/**
 * One recorded clip of a LinkVisual (IoT) camera, as the cloud video list shows it and as
 * CloudVideoPlayActivity receives it in the "lvVideoBean" extra. The player opens the clip by
 * iotId and fileName.
 */
public class VideoInfo implements Serializable {

    public String iotId;
    public String deviceName;
    public String fileName;
    /** Thumbnail address, loaded with Glide. */
    public String snapshotUrl;
    /** Start of the clip as the cloud gives it, shown as it is. */
    public String beginTime;
    /**
     * End of the clip, kept as text like beginTime.
     */
    public String endTime;
    /** Length of the clip, already formatted for display (e.g. "00:30"). */
    public String totalTime;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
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

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
