/* Stand-in for the Alibaba OpenAccount SDK's ToastUtils (not served by any registry): shows short
   android.widget.Toast messages, from any thread (shown on the main Looper). */
package com.alibaba.sdk.android.openaccount.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public final class ToastUtils {
    private static final String TAG = "OpenAccountToast";
    private static final String SYSTEM_ERROR = "System error, please try again later.";

    private ToastUtils() {
    }

    public static void toast(Context context, String message) {
        show(context, message);
    }

    /** Shows a service message; the code goes to the log only. */
    public static void toast(Context context, String message, int code) {
        Log.d(TAG, "code " + code + ": " + message);
        show(context, message);
    }

    public static void toastSystemError(Context context) {
        show(context, SYSTEM_ERROR);
    }

    private static void show(Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Context app = context.getApplicationContext();
        final Context target = app != null ? app : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(target, message, Toast.LENGTH_SHORT).show());
        }
    }
}
