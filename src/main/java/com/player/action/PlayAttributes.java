/*
 * Holds the mutable state of one player: play and loading flags, the playback time range with its
 * skip-time and current-time calendars, the list of recorded files, quality levels, stream ids,
 * the render view with its renderer, and the view size. Almost every member is a plain getter or
 * setter with no checks and no locking. Two places carry logic: setStartStream keeps only the
 * first real value, and reading the width or height copies that size into its backup while the
 * backup is still 0.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.pellarel.player.bean.TVideoFile;

import java.util.Calendar;
import java.util.List;

public class PlayAttributes {
    /* ---------------播放状态----------------- */
    /*当前播放状态*/
    private boolean isPlaying = false;
    /*当前播放加载状态*/
    private boolean isLoading = false;

    /* ---------------录像数据----------------- */
    /*播放开始时间*/
    private long startTime;

    /*播放结束时间*/
    private long endTime;

    /*执行跳转后的时间对象[跳转前数据暂存]*/
    private Calendar playBackSkipTime;

    /*当前播放时间 (推算播放时间)*/
    private Calendar playBackNowTime;

    /*视频文件列表*/
    private List<TVideoFile> tVideoFileList;

    /*都正常渲染然后正在播放的时候 缓冲流量数据*/
    private long currentBuffStream = 0;

    // 流畅, 高清, 超清

    private int fluency = -1;

    /**
     * bd and hd start at -1 like fluency, and nothing in this class checks or limits the values
     * stored in them.
     */
    private int bd = -1;

    private int hd = -1;

    /**
     * 播放一些 op 的时候需要的暂存
     * 比如说暂停的时候，用于恢复的数据
     */

    /*最后一次播放的录像类型, 动态录像 or 报警录像 | 用于暂停后点击播放的时候 */
    private int lastfileType = 4;

    /*view的宽高在动态修改的时候需要 记录传进来的宽高(不能是脏数据)*/
    private int widthBackup = 0;
    /**
     * Both backups start at 0, and 0 is the value that getWidth and getHeight treat as not yet
     * recorded.
     */
    private int heightBackup = 0;

    /**
     * Starts at 1 and is stored exactly as given, with no range enforced here.
     */
    private int multiple = 1;

    private int playStatus = 0;

    /**
     * The current stream id can be overwritten freely; unlike startStream, it has no write-once
     * rule.
     */
    private int stream = -1;

    /*max ppd 的临时数据字段*/
    private int highPpdCh = 0;

    /*start stream，只在首次设置时生效*/
    private int startStream = -1;

    public Calendar getPlayBackSkipTime() {
        return playBackSkipTime;
    }

    public void setPlayBackSkipTime(Calendar playBackSkipTime) {
        this.playBackSkipTime = playBackSkipTime;
    }

    public int getStartStream() {
        return startStream;
    }

    /**
     * The value can be written only while the field still holds -1. For example, setStartStream(2)
     * followed by setStartStream(0) leaves 2. Passing -1 keeps the slot open, so a later call can
     * still set it.
     */
    public void setStartStream(int startStream) {
        if(this.startStream == -1) {
            this.startStream = startStream;
        }
    }

    private int vrMode = 0;

    /*渲染的view*/
    private GLSurfaceView glSurfaceView;

    private GLSurfaceView.Renderer renderer;

    public int getVrMode() {
        return vrMode;
    }

    public void setVrMode(int vrMode) {
        this.vrMode = vrMode;
    }

    public int getWidthBackup() {
        return widthBackup;
    }

    public int getHeightBackup() {
        return heightBackup;
    }

    public void setWidthBackup(int widthBackup) {
        this.widthBackup = widthBackup;
    }

    public void setHeightBackup(int heightBackup) {
        this.heightBackup = heightBackup;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getHighPpdCh() {
        return highPpdCh;
    }

    public void setHighPpdCh(int highPpdCh) {
        this.highPpdCh = highPpdCh;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public List<TVideoFile> gettVideoFileList() {
        return tVideoFileList;
    }

    public void settVideoFileList(List<TVideoFile> tVideoFileList) {
        this.tVideoFileList = tVideoFileList;
    }

    public Calendar getPlayBackNowTime() {
        return playBackNowTime;
    }

    public void setPlayBackNowTime(Calendar playBackNowTime) {
        this.playBackNowTime = playBackNowTime;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCurrentBuffStream() {
        return currentBuffStream;
    }

    public void setCurrentBuffStream(long currentBuffStream) {
        this.currentBuffStream = currentBuffStream;
    }

    public int getLastfileType() {
        return lastfileType;
    }

    public void setLastfileType(int lastfileType) {
        this.lastfileType = lastfileType;
    }



    /**
     * Reading has a side effect: while widthBackup is 0, the current width is copied into it. With
     * width 0 the backup stays 0. After setWidth(1080), a read stores 1080. A later setWidth(540)
     * and read returns 540, but the backup keeps 1080 until setWidthBackup resets it.
     */
    public int getWidth() {
        if(widthBackup == 0) {
            widthBackup = width;
        }

        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Follows the same rule as getWidth: heightBackup follows height on each read until a non-zero
     * height has been read once.
     */
    public int getHeight() {

        if(heightBackup == 0) {
            heightBackup = height;
        }

        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * These plain fields are set through setWidth and setHeight and start at 0. The getters above
     * read them and also use them to seed the backups.
     */
    private int width;
    private int height;

    @Override
    public String toString() {
        // The string lists no fields, so it gives only the class name.
        return "PlayAttributes{"

                +"}";
    }


}
