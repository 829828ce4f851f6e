/*
 * Command codes for IoT requests: HTTP request, login by auth code and logout, numbered from
 * 30001.
 */
package com.fenlenia.lsplat.iot;

public final class IotCmd {

    /**
     * http请求
     */
    public static final int HTTP_REQUEST = 30001;

    /**
     * 登陆数据转阿里云账号和鉴权
     */
    public static final int LOGIN_BY_AUTH_CODE = 30002;

    /**
     * 退出登陆
     */
    public static final int LOGIN_OUT = 30003;


}
