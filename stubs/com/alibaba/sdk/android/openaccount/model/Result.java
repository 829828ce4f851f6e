/* Stand-in for the Alibaba OpenAccount SDK's Result (not served by any registry): an account
   service answer, a code (SUCCESS or an error code), a message and the parsed data. */
package com.alibaba.sdk.android.openaccount.model;

public class Result<T> {
    public static final int SUCCESS = 1;
    /** No usable answer (no reply, or an exception while asking). */
    public static final int SYSTEM_ERROR = 10099;

    public int code;
    public String message;
    public T data;

    public Result() {
    }

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
