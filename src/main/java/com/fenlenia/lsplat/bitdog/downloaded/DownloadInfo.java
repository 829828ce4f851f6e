/*
 * The status constants are the only values the class names for statusDownload, which starts at
 * STATUS_DOWNLOADING; setStatusDownload stores any int it is given. Progress is clamped on every
 * set. The object is Serializable, so it can be passed between components whole.
 */
package com.fenlenia.lsplat.bitdog.downloaded;

import java.io.Serializable;

/**
 * One file download: where it comes from (url), where it goes (filePath + fileName) and how far it
 * got. DownloadHelper and DownloadUtil update it and post it on EventBus after each change.
 */
public class DownloadInfo implements Serializable {

    /** statusDownload: downloading. */
    public static final int STATUS_DOWNLOADING = 0;
    /** statusDownload: finished. */
    public static final int STATUS_DONE = 1;
    /** statusDownload: failed. */
    public static final int STATUS_FAILED = 2;

    private String url;
    private String filePath;
    private String fileName;
    /**
     * Stays -1 until setDownloadId gives it an id.
     */
    private long downloadId = -1L;
    /** Percentage, 0 to 100. */
    private int progress;
    private int statusDownload = STATUS_DOWNLOADING;

    public DownloadInfo() {
    }

    public DownloadInfo(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 105 is stored as 100 and -3 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public int getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(int statusDownload) {
        this.statusDownload = statusDownload;
    }

    @Override
    public String toString() {
        // A short form for logs, for example DownloadInfo{a.mp4, 40%, status 0}.
        return "DownloadInfo{" + fileName + ", " + progress + "%, status " + statusDownload + "}";
    }
}
