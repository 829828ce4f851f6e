/*
 * Static logging helpers over android.util.Log, switched on and off by one global flag. Null
 * messages become "null", and an empty tag becomes "HS-LOG" in every method except the
 * three-argument e. Debug messages longer than 4000 characters are written as consecutive
 * 1000-character pieces.
 */
package com.fenlenia.lsplat.hslog;

import android.text.TextUtils;
import android.util.Log;

public class HSLog {
    private static final String TAG = "HS-LOG";
    /**
     * Starts as true, so logging stays on until setLogEnable(false) is called.
     */
    private static boolean logEnable = true;
    public static void setLogEnable(boolean logEnable){
        HSLog.logEnable = logEnable;
    }

    public static boolean enable() {
        return logEnable;
    }

    public static void d(String tag, String msg) {
        if (!enable()) {
            return;
        }
        tag = TextUtils.isEmpty(tag) ? TAG : tag;
        msg = (null == msg) ? "null" : msg;
        try {
            if (msg.length() > 4000) {
                // The loop runs length/1000 + 1 times; a 4500-character message runs i = 0..4 and
                // logs 0–1000, 1000–2000, 2000–3000, 3000–4000 and 4000–4500.
                for (int i = 0; i <= (msg.length() / 1000); ++i) {
                    int end = (i + 1) * 1000;
                    Log.d(tag, msg.substring((i * 1000), (end > msg.length()) ? msg.length() : end));
                }
            } else {
                Log.d(tag, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void d(String tag, String format, Object... args) {
        try {
            // If formatting throws, for example on a mismatched argument, the raw format string is
            // logged instead.
            String msg = String.format(format, args);
            d(tag, msg);
        } catch (Exception e) {
            d(tag, format);
        }
    }

    public static void e(String tag, String msg) {
        if (!enable()) {
            return;
        }
        tag = TextUtils.isEmpty(tag) ? TAG : tag;
        msg = (null == msg) ? "null" : msg;
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception err) {
        if (!enable()) {
            return;
        }
        // The tag is passed through as given here, with no fallback to TAG.
        msg = (null == msg) ? "null" : msg;
        if (err == null) {
            Log.e(tag, msg);
        } else {
            try {
                // The exception message is added to the text, and the exception is passed to Log.e
                // so its stack trace is logged too.
                msg = msg + " " + err.getMessage();
                Log.e(tag, msg, err);
            } catch (Exception e) {
            }
        }
    }
}
