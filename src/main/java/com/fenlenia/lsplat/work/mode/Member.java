/*
 * Holds one share-member record, read by parse from the share list JSON. The setters let callers
 * change any field afterwards, and isIotDevice always reports false.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An account a device is shared with (the share member list of cmd 2033).
 */
public class Member implements Serializable {
    private static final long serialVersionUID = -6209411836126539310L;

    /**
     * The string fields start as "", so a Member made with the default constructor returns no
     * nulls; only a setter given null breaks that.
     */
    private String userId = "";
    private String userName = "";
    private String nickName = "";
    private String emailAddr = "";
    private String userImg = "";
    private long shareTime;

    /** {"user_id", "user_name", "nick_name", "email", "user_img", "share_time"}; null for null. */
    public static Member parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing keys become "" for the text fields and 0 for share_time, since optString and
        // optLong fall back to those.
        Member member = new Member();
        member.userId = json.optString("user_id");
        member.userName = json.optString("user_name");
        member.nickName = json.optString("nick_name");
        member.emailAddr = json.optString("email");
        member.userImg = json.optString("user_img");
        // Kept as the server's number unchanged; parse does no unit conversion.
        member.shareTime = json.optLong("share_time");
        return member;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    /**
     * Constant false; nothing in the record can change it.
     */
    public boolean isIotDevice() {
        return false;
    }

    @Override
    public String toString() {
        return "Member{userId='" + userId + "', userName='" + userName + "'}";
    }
}
