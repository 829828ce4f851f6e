/* Stand-in for the Aliyun IoT SDK's ALog (not served by any registry): writes to android.util.Log. */
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public final class ALog {

    private ALog() {
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
