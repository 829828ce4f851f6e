/*
 * Fixed negative codes from -100001 to -100007, one for each login failure kind: unknown, other,
 * network, token, empty third-party data, service not installed and cancelled authorization.
 */
package com.fenlenia.lsplat.baselogin;

public class ErrorCodeType {

    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOW = -100001;
    /**
     * 其它错误
     */
    public static final int ERROR_OTHER = -100002;
    /**
     * 网络错误
     */
    public static final int ERROR_NETWORK = -100003;
    /**
     * token错误
     */
    public static final int ERROR_TOKEN = -100004;
    /**
     * 第三方返回数据为空
     */
    public static final int ERROR_NULL = -100005;
    /**
     * 服务端没有安装
     */
    public static final int ERROR_NOT_INSTALL_SERVICE = -100006;
    /**
     * 取消登录授权
     */
    public static final int ERROR_CANCLE = -100007;
}
