/*
 * Carries either the signed-in account's profile or the outcome of a request for it. parse fills
 * the profile from the cloud's answer and sets the code to 0. The three-argument constructor
 * serves failures and leaves every profile field as an empty string. Every field has a setter, so
 * any holder of the object can change it after it is built.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

/**
 * The signed-in account as the cloud describes it, and the answer to command 2005 (posted on
 * EventBus with cmd 2005; execResultCode 0, or the refusal's code with its message as obj). The
 * screens keep it as BitdogInterface data "userInfo". email is the account's sign-in name, subName
 * its nickname, userIconPath its picture's URL (or a local path the screen put in).
 */
public class UserInfo {
    private int cmd;
    private int execResultCode;
    private Object obj;
    /**
     * Profile fields start as empty strings, so they are never null unless a setter is given null.
     */
    private String userId = "";
    private String email = "";
    private String subName = "";
    private String realName = "";
    private String userIconPath = "";

    public UserInfo() {
    }

    public UserInfo(int cmd, int execResultCode, Object obj) {
        this.cmd = cmd;
        this.execResultCode = execResultCode;
        this.obj = obj;
    }

    /** From the "data" of the cloud's user info answer. */
    public static UserInfo parse(int cmd, JSONObject data) {
        // Here the code is always 0 and obj stays null. data must not be null, since its keys are
        // read directly.
        UserInfo info = new UserInfo(cmd, 0, null);
        info.userId = data.optString("user_id");
        info.email = data.optString("email");
        // optString gives "" for a missing key, so an answer with no "email", or an empty one,
        // falls back to "account". If both are missing, email stays empty.
        if (info.email.isEmpty()) {
            info.email = data.optString("account");
        }
        info.subName = data.optString("nick_name");
        info.realName = data.optString("real_name");
        info.userIconPath = data.optString("avatar_url");
        return info;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getExecResultCode() {
        return execResultCode;
    }

    public void setExecResultCode(int execResultCode) {
        this.execResultCode = execResultCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    @Override
    public String toString() {
        return "UserInfo{cmd=" + cmd + ", code=" + execResultCode + ", userId=" + userId + ", email=" + email
                + ", subName=" + subName + ", realName=" + realName + ", icon=" + userIconPath + ", obj=" + obj + '}';
    }
}
