/*
 * Writes log lines only while HSLog's switch is on. i checks the switch itself and uses this
 * shell's tag for a null or empty tag; d hands the line straight to HSLog.d.
 */
package com.aliyun.iot.hs.ipcview.utils;

import android.util.Log;

import com.fenlenia.lsplat.hslog.HSLog;

/**
 * Logging of the IoT shell's camera pages. It follows HSLog's global switch: nothing is written
 * while HSLog logging is off.
 */
public final class LogUtils {

    private static final String TAG = "hs-ipcview";

    private LogUtils() {
    }

    /** Info line under the caller's tag; a null message is written as "null". */
    public static void i(String tag, String msg) {
        if (!HSLog.enable()) {
            return;
        }
        Log.i(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
    }

    /** Debug line under this shell's tag. */
    public static void d(String msg) {
        HSLog.d(TAG, msg);
    }
}
