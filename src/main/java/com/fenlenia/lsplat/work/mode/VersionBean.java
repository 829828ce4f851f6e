/*
 * Holds either the cloud's newest release and announcement, or a failure. parse builds the first
 * from the answer's data with result code 0. The constructor builds the second with its code and
 * text, leaving every release field at its default. There are no setters, so an instance doesn't
 * change after it is built.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

/**
 * The app's newest release and announcement as the cloud tells them (the "data" of
 * HttpAPI.actionGetAppVersion), posted on EventBus to MainActivity and CheckVersionActivity:
 * resultCode 0, or the refusal's code with errMsg. updateStrategy "1" means the update can't be
 * declined.
 */
public class VersionBean {
    private int cmd;
    private int resultCode;
    private String errMsg = "";
    private int versionCode;
    private String versionName = "";
    private String updateLog = "";
    /**
     * Defaults to "0", so a failure result, or an answer without the key, reads as an update that
     * can be declined.
     */
    private String updateStrategy = "0";
    private int announcementVersion;
    private String announcementContent = "";

    public VersionBean(int cmd, int resultCode, String errMsg) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // A null message is stored as "", so getErrMsg never returns null.
        this.errMsg = errMsg == null ? "" : errMsg;
    }

    public static VersionBean parse(int cmd, JSONObject data) {
        VersionBean bean = new VersionBean(cmd, 0, "");
        // optInt gives 0 for a missing or non-numeric value, so a versionCode or
        // announcementVersion of 0 can mean the cloud sent none.
        bean.versionCode = data.optInt("version_code");
        bean.versionName = data.optString("version_name");
        bean.updateLog = data.optString("update_log");
        bean.updateStrategy = data.optString("update_strategy", "0");
        bean.announcementVersion = data.optInt("announcement_version");
        bean.announcementContent = data.optString("announcement_content");
        return bean;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    public int getAnnouncementVersion() {
        return announcementVersion;
    }

    public String getAnnouncementContent() {
        return announcementContent;
    }

    @Override
    public String toString() {
        return "VersionBean{code=" + resultCode + ", versionCode=" + versionCode + ", versionName=" + versionName
                + ", strategy=" + updateStrategy + ", announcement=" + announcementVersion + '}';
    }
}
