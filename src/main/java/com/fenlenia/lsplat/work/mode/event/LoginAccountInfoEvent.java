/*
 * Immutable holder of the signed-in-accounts answer: command, result code, failure message and
 * account list. All are set once by the constructor.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.LoginAccountInfo;

import java.util.List;

/**
 * The answer to command 2068: the accounts the phone has signed in to, newest first (resultCode 0),
 * or the failure's code and message with an empty list.
 */
public class LoginAccountInfoEvent {
    private final int cmd;
    private final int resultCode;
    private final String errMsg;
    private final List<LoginAccountInfo> loginAccountInfos;

    public LoginAccountInfoEvent(int cmd, int resultCode, String errMsg, List<LoginAccountInfo> loginAccountInfos) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // errMsg and the list are stored exactly as given, with no null check. getErrMsg and
        // getLoginAccountInfos therefore return null whenever null was passed in.
        this.errMsg = errMsg;
        this.loginAccountInfos = loginAccountInfos;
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

    public List<LoginAccountInfo> getLoginAccountInfos() {
        return loginAccountInfos;
    }
}
