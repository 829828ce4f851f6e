/*
 * Mutable record of one capture from a player and of where its files lie, passed between screens
 * as a Serializable and sorted through compareTo. Two accessor pairs, getDeviceName/setDeviceName
 * and getFilePath/setFilePath, read and write the same fields as getdName/setdName and
 * getPath/setPath, so code using either naming sees one value. Every field keeps Java's default
 * (0, false or null) until its setter runs.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * One picture or video taken from a player: where its file is (path; for the album, imgPath for a
 * picture or a video's cover and mp4Path for the video), what it shows (device id and name, channel,
 * player id and play mode), when it was taken (time, ms), its frame (width, height, x, y), tag 1 for a
 * picture and 2 for a video, and whether it still has to be written to the album's database.
 * The natural order is newest first (by time).
 */
public class ImageInfo implements java.io.Serializable, Comparable<ImageInfo> {
    /**
     * Frame of the capture; it is only stored here and nothing in this class checks it against the
     * player's frame size.
     */
    private int width;
    private int height;
    private int x;
    private int y;
    private String currUser;
    private int tag;
    private String fileName;
    private String path;
    private int playMode;
    private int playerId;
    private boolean shouldInsertDB;
    /**
     * Capture time in ms, the only field compareTo looks at.
     */
    private long time;
    private String dId;
    private String dName;
    private String channel;
    private String imgPath;
    private String mp4Path;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getCurrUser() {
        return currUser;
    }

    public void setCurrUser(String currUser) {
        this.currUser = currUser;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public boolean isShouldInsertDB() {
        return shouldInsertDB;
    }

    public void setShouldInsertDB(boolean shouldInsertDB) {
        this.shouldInsertDB = shouldInsertDB;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    /** The device's name: the same value as dName. */
    public String getDeviceName() {
        return dName;
    }

    /**
     * Writes dName, so getdName returns the new value too; the two pairs are aliases of one field.
     */
    public void setDeviceName(String deviceName) {
        this.dName = deviceName;
    }

    /** The file itself: the same value as path. */
    public String getFilePath() {
        return path;
    }

    public void setFilePath(String filePath) {
        // Writes path, so getPath returns the new value too.
        this.path = filePath;
    }

    @Override
    public int compareTo(ImageInfo other) {
        // Other is compared before this, which reverses the order: with this.time 2000 and
        // other.time 1000, Long.compare(1000, 2000) is -1, so the item at 2000 sorts first.
        // Long.compare also avoids the overflow that subtracting two longs could give.
        return Long.compare(other.time, time);
    }
}
