/*
 * Defines the command codes a request broadcast carries to select which action RequestIml runs.
 * Each command's input is a JSON object with the keys listed in its comment.
 */
package com.fenlenia.lsplat.own;

public final class OwnCmd {
    /**
     * login by web
     * input params
     * key: account , value: str
     * key: password, value: str
     * output result
     */
    public static final int LOGIN_WEB = 20001;

    /**
     * login by third params
     * input params
     * key: token , value: str
     * key: type , value : int
     *      1: weixin
     *      2: google
     *      3: line
     * output result
     */
    public static final int LOGIN_BY_THIRD = 20002;

    /**
     * http params
     * input params
     * key: url , value: http(s)://xxx
     * key: params , anyvalue
     * output result
     */
    public static final int HTTP_REQUEST = 20003;


}
