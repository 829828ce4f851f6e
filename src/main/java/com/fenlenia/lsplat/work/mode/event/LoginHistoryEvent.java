/*
 * Immutable holder of the sign-in history answer: the result code and the list of records, both
 * set once by the constructor.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.LoginRecord;

import java.util.List;

/**
 * The answer to command 2028: the sign-ins kept on this phone, newest first (execResult 0), or the
 * code of the failure with an empty list. Posted sticky, as LoadingActivity may register after it.
 */
public class LoginHistoryEvent {
    private final int execResult;
    private final List<LoginRecord> loginRecordList;

    public LoginHistoryEvent(int execResult, List<LoginRecord> loginRecordList) {
        this.execResult = execResult;
        // The list is stored as given, neither copied nor checked, so it is null whenever null was
        // passed in.
        this.loginRecordList = loginRecordList;
    }

    public int getExecResult() {
        return execResult;
    }

    public List<LoginRecord> getLoginRecordList() {
        return loginRecordList;
    }
}
