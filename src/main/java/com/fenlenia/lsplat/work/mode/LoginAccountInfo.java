/*
 * Builds a read-only view of one stored LoginRecord for the account switch list; every field is
 * fixed in the constructor.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * One account the phone has signed in to, as the account switch lists it (command 2068): its
 * sign-in name, the password kept for it (null when none is kept, so it cannot be switched to),
 * the cloud's user id, its picture's URL and its shown name.
 */
public class LoginAccountInfo {
    private final String account;
    private final String password;
    private final String userId;
    private final String iconUrl;
    private final String userName;

    /**
     * record must not be null, since its getters are called directly.
     */
    public LoginAccountInfo(LoginRecord record) {
        account = record.getAccount();
        String kept = record.getPassword();
        // An empty kept password counts as none, so callers need only test for null.
        password = kept == null || kept.isEmpty() ? null : kept;
        // A null user id becomes "", while the picture and the name pass through whether null or
        // not.
        userId = record.getUserId() == null ? "" : record.getUserId();
        iconUrl = record.getIconUrl();
        userName = record.getUserName();
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserName() {
        return userName;
    }
}
