/*
 * Immutable event value whose constructor is private, so every instance comes from one of the
 * three factories and carries one of the three constants.
 */
package com.pellarel.player.bean;

/**
 * EventBus event for a change of the account session: login() after the user info of a new login
 * arrived, logout() after command 2027 cleared the session, clearCache() after command 2071
 * emptied the play cache. Subscribers read getLoginOk(): 0 login, 1 logout, 2 cache cleared.
 */
public class LoginResult {

    public static final int LOGIN = 0;
    public static final int LOGOUT = 1;
    public static final int CLEAR_CACHE = 2;

    /**
     * Always LOGIN, LOGOUT or CLEAR_CACHE, because only the factories set it; subscribers compare
     * it with those constants.
     */
    private final int loginOk;

    private LoginResult(int loginOk) {
        this.loginOk = loginOk;
    }

    public static LoginResult login() {
        return new LoginResult(LOGIN);
    }

    public static LoginResult logout() {
        return new LoginResult(LOGOUT);
    }

    public static LoginResult clearCache() {
        return new LoginResult(CLEAR_CACHE);
    }

    public int getLoginOk() {
        return loginOk;
    }

    @Override
    public String toString() {
        // Prints the raw code, e.g. loginOk=1 for an event made by logout().
        return "LoginResult{loginOk=" + loginOk + '}';
    }
}
