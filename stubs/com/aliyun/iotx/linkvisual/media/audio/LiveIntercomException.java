/* Stand-in for the LinkVisual SDK's LiveIntercomException (not served by any registry): an intercom
 * failure with a code. */
package com.aliyun.iotx.linkvisual.media.audio;

public class LiveIntercomException extends Exception {

    private final int code;

    public LiveIntercomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
