/* Stand-in for the Alibaba OpenAccount SDK's LoginActivity (not served by any registry): the base
   of a sign-in screen. Subclasses build a LoginTask from their form; the task signs the account in
   on SessionManagerService's in-memory session (no server, no password check beyond non-empty)
   and reports to getLoginCallback() on the main Looper. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;

public class LoginActivity extends Activity {
    /** Failure code: account or password missing. */
    public static final int ERROR_EMPTY_CREDENTIALS = 10001;

    /** Starts a sign-in with the form's values (the check-code values may be null). */
    public void login(View view, String valCodeSessionId, String valCode, String signValue) {
        LoginTask task = createLoginTask(valCodeSessionId, valCode, signValue);
        if (task != null) {
            task.execute();
        }
    }

    /** The task for the form's account; this base screen has no form, so it gives none. */
    protected LoginTask createLoginTask(String valCodeSessionId, String valCodeId, String valCode) {
        return null;
    }

    protected LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._loginCallback;
    }

    /** Closes the screen; the login callback has already been told the outcome. */
    protected void finishWithoutCallback() {
        finish();
    }

    /** One sign-in of an account on behalf of a LoginActivity. */
    public static class LoginTask {
        private final LoginActivity activity;
        private final String loginId;
        private final String password;

        public LoginTask(LoginActivity activity, String loginId, String password,
                         String valCodeSessionId, String valCodeId, String valCode) {
            this.activity = activity;
            this.loginId = loginId;
            this.password = password;
        }

        public void execute() {
            final boolean complete = !TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginId.trim())
                    && !TextUtils.isEmpty(password);
            final OpenAccountSession session = complete
                    ? OpenAccountSDK.getService(SessionManagerService.class).login(loginId)
                    : null;
            new Handler(Looper.getMainLooper()).post(() -> {
                LoginCallback callback = activity.getLoginCallback();
                if (callback == null) {
                    return;
                }
                if (session != null) {
                    callback.onSuccess(session);
                } else {
                    callback.onFailure(ERROR_EMPTY_CREDENTIALS, "account and password are required");
                }
            });
        }
    }
}
