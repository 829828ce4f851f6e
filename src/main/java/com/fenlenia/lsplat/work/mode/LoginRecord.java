/*
 * Plain mutable holder of one stored sign-in, with getters and setters only; every field starts
 * null, or 0 for time, until it is set.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * One sign-in kept on this phone (DBAction.saveLoginRecord / queryLoginRecords): the account, its
 * password as the app stores it, how it was signed in (loginType, e.g. "wechat_login"), the cloud's
 * user id, the picture's url, the shown name and when it was signed in (time, epoch ms).
 */
public class LoginRecord {
    private String account;
    /**
     * May be null or empty; LoginAccountInfo treats both as no password kept, which leaves the
     * account out of switching.
     */
    private String password;
    /**
     * Free text such as "wechat_login"; nothing here checks its value.
     */
    private String loginType;
    private String userId;
    private String iconUrl;
    private String userName;
    /**
     * Epoch milliseconds of the sign-in; 0 means it was never set.
     */
    private long time;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
