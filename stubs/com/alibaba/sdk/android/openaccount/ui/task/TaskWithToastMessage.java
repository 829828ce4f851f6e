/* Stand-in for the Alibaba OpenAccount SDK's TaskWithToastMessage (not served by any registry): a
   background account request. asyncExecute() runs on a worker thread; on the main Looper the
   answer's message is toasted (if toastMessageRequired) and then doSuccessAfterToast or
   doFailAfterToast is called. */
package com.alibaba.sdk.android.openaccount.ui.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TaskWithToastMessage<T> {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "openaccount-task");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity hostActivity;

    public TaskWithToastMessage(Activity activity) {
        this.hostActivity = activity;
    }

    /** Runs the request in the background and reports on the main Looper. */
    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            Result<T> result;
            try {
                result = asyncExecute();
            } catch (RuntimeException e) {
                result = new Result<>(Result.SYSTEM_ERROR, null, null);
            }
            final Result<T> done = result != null ? result : new Result<T>(Result.SYSTEM_ERROR, null, null);
            main.post(() -> deliver(done));
        });
    }

    private void deliver(Result<T> result) {
        if (toastMessageRequired(result) && !TextUtils.isEmpty(result.message)) {
            ToastUtils.toast(hostActivity, result.message, result.code);
        }
        if (result.isSuccess()) {
            doSuccessAfterToast(result);
        } else {
            doFailAfterToast(result);
        }
    }

    protected abstract Result<T> asyncExecute(Void... params);

    /** Turns the service's {"code", "message", "data"} answer into a Result. */
    protected Result<T> parseJsonResult(JSONObject json) {
        if (json == null) {
            return new Result<>(Result.SYSTEM_ERROR, null, null);
        }
        Result<T> result = new Result<>();
        result.code = json.optInt("code", Result.SYSTEM_ERROR);
        result.message = json.isNull("message") ? null : json.optString("message");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            result.data = parseData(data);
        }
        return result;
    }

    protected abstract T parseData(JSONObject data);

    protected boolean toastMessageRequired(Result<T> result) {
        return true;
    }

    protected void doSuccessAfterToast(Result<T> result) {
    }

    protected void doFailAfterToast(Result<T> result) {
    }
}
