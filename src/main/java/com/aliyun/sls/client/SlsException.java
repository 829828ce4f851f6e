/*
 * Carries a service-side failure with a numeric code, a message, a request identifier and an
 * optional cause; code is public, while requestId is set only through the constructors.
 */
package com.aliyun.sls.client;

/**
 * 日志服务的服务端错误的描述类
 */
public final class SlsException extends Exception {

    public int code;
    private String requestId;

    public SlsException(int code, String message, String requestId) {
        super(message);
        this.code = code;
        this.requestId = requestId;
    }

    public SlsException(int code, String message, Throwable cause, String requestId) {
        super(message, cause);
        this.code = code;
        this.requestId = requestId;
    }
}
