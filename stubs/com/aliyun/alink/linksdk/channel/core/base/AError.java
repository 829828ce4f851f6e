/* Stand-in for the Aliyun Link SDK's AError (not served by any registry): code and message of a
 * failed channel call. */
package com.aliyun.alink.linksdk.channel.core.base;

public class AError {

    private final int code;
    private final String msg;

    public AError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + "}";
    }
}
