/*
 * Holds an immutable code and command, plus a reply set afterwards through setResponse, which
 * returns the same object so calls can be chained.
 */
package com.fenlenia.lsplat.own;

/**
 * The answer to one command of this package: its result code (0, or one of ErrorCode's), the
 * command, and the server's reply text that goes back to the sender.
 */
class Result {

    private final int execResult;
    private final int cmd;
    /**
     * Not final: it stays null until setResponse is called.
     */
    private String response;

    private Result(int execResult, int cmd) {
        this.execResult = execResult;
        this.cmd = cmd;
    }

    static Result getFastResult(int execResult, int cmd) {
        return new Result(execResult, cmd);
    }

    Result setResponse(String response) {
        this.response = response;
        return this;
    }

    int getExecResult() {
        return execResult;
    }

    int getCmd() {
        return cmd;
    }

    String getResponse() {
        return response;
    }
}
