/* Stand-in for the Alibaba OpenAccount SDK's OpenAccountUIServiceImpl (not served by any
   registry): the UI service, working on the in-memory session of SessionManagerService, and the
   callbacks the SDK's screens report to. */
package com.alibaba.sdk.android.openaccount.ui.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;

import java.util.Map;

public class OpenAccountUIServiceImpl implements OpenAccountUIService {
    /** Told of sign-ins made on LoginActivity. */
    public static LoginCallback _loginCallback;
    /** Told when a password reset ends in a sign-in. */
    public static EmailResetPasswordCallback _emailResetPasswordCallback;

    /** Failure code: no account is signed in. */
    public static final int ERROR_NOT_LOGGED_IN = 10002;

    @Override
    public void updateProfile(Context context, Map<String, Object> profile, final LoginCallback callback) {
        SessionManagerService sessions = OpenAccountSDK.getService(SessionManagerService.class);
        final OpenAccountSession session = sessions.updateProfile(profile);
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session != null) {
                callback.onSuccess(session);
            } else {
                callback.onFailure(ERROR_NOT_LOGGED_IN, "not logged in");
            }
        });
    }
}
