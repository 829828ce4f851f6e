/* Stand-in for the Alibaba OpenAccount SDK's LoginActivity (not served by any registry): the base
   of a sign-in screen. Subclasses build a LoginTask from their form; on the main Looper the task
   has the account service (RpcUtils, "loginRequest") check the password, signs the account in on
   SessionManagerService's in-memory session (a refused sign-in leaves nobody signed in) and
   reports to getLoginCallback(). */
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
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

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
            new Handler(Looper.getMainLooper()).post(() -> {
                SessionManagerService sessions = OpenAccountSDK.getService(SessionManagerService.class);
                JSONObject answer = null;
                if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginId.trim()) && !TextUtils.isEmpty(password)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("loginId", loginId);
                    params.put("password", password);
                    answer = RpcUtils.invokeWithRiskControlInfo("loginRequest", params, "login");
                }
                OpenAccountSession session = null;
                if (answer != null && answer.optInt("code") == Result.SUCCESS) {
                    session = sessions.login(loginId);
                } else {
                    sessions.logout();
                }
                LoginCallback callback = activity.getLoginCallback();
                if (callback == null) {
                    return;
                }
                if (session != null) {
                    callback.onSuccess(session);
                } else if (answer == null) {
                    callback.onFailure(ERROR_EMPTY_CREDENTIALS, "account and password are required");
                } else {
                    callback.onFailure(answer.optInt("code"), answer.optString("message"));
                }
            });
        }
    }
}
