/*
 * Holds one command answer as a mutable bean whose setters return this, so that a result can be
 * built in one chained expression.
 */
package com.pellarel.lsapc.lsacore.mode;

/**
 * The answer to a bus command: execResult 0 is success, any other value an error code; cmd is the
 * command it answers; obj carries the payload (a bean, a JSONObject, a String or a list), or the
 * error text. It is also posted on EventBus, where subscribers tell answers apart by getCmd().
 */
public class Result {
    private int execResult;
    private int cmd;
    private Object obj;

    /**
     * Builds an answer with no payload (obj stays null): for example execResult 0 for a queued
     * command, or ErrorCode.NOT_SUPPORT when no worker takes cmd.
     */
    public static Result getFastResult(int execResult, int cmd) {
        return new Result().setExecResult(execResult).setCmd(cmd);
    }

    public int getExecResult() {
        return execResult;
    }

    public Result setExecResult(int execResult) {
        this.execResult = execResult;
        return this;
    }

    public int getCmd() {
        return cmd;
    }

    public Result setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public Result setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    @Override
    public String toString() {
        // obj is printed with its own toString, so a large payload gives a long string.
        return "Result{execResult=" + execResult + ", cmd=" + cmd + ", obj=" + obj + '}';
    }
}
