/* Stand-in for the Aliyun IoT UI kit's LoadingCompact (not served by any registry): shows and
 * dismisses one indeterminate progress dialog per Activity, on the main thread. */
package com.aliyun.iot.link.ui.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public final class LoadingCompact {

    private static final Map<Activity, ProgressDialog> DIALOGS = new WeakHashMap<>();

    private LoadingCompact() {
    }

    public static void showLoading(final Activity activity) {
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ProgressDialog dialog = DIALOGS.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    DIALOGS.put(activity, dialog);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void dismissLoading(final Activity activity) {
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = DIALOGS.remove(activity);
                if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
