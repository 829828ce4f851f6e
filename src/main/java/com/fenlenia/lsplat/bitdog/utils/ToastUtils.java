/*
 * Shows short messages from any thread. Calls from a background thread are posted to a handler on
 * the main looper. Every toast is created and cancelled on the main thread, so the single static
 * reference to the last toast is only read and written there. That reference lets each new message
 * cancel the one still on screen.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages on screen. Callable from any thread: the toast is shown on the main thread. A new
 * message replaces the one still showing instead of queueing behind it.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The last toast shown, or null before the first one. Only show() touches it, and show()
     * always runs on the main thread.
     */
    private static Toast current;

    private ToastUtils() {
    }

    public static void ToastMessage(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void ToastMessageRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(Context context, final String msg, final int duration) {
        // A null context, or a null or empty message, shows nothing, and no earlier toast is
        // cancelled either.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used so that a toast posted for later does not keep an
        // activity alive. If getApplicationContext() gives null, the given context is used
        // instead.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(app, msg, duration);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(app, msg, duration);
                }
            });
        }
    }

    private static void show(Context app, String msg, int duration) {
        if (current != null) {
            current.cancel();
        }
        // Any duration other than LENGTH_LONG, for example a raw millisecond count, is treated as
        // LENGTH_SHORT.
        current = Toast.makeText(app, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        current.show();
    }
}
