/*
 * Fills EmailCodeActivity's hooks for the password reset: the reset title and texts, the reset
 * mail type for resends, and a request carrying the email, the typed code as emailToken, and
 * newPassword as password. A success leads to onCodeAccepted, which is the only part that reaches
 * beyond this page.
 */
package com.aliyun.iot.ilop.herospeed.page.login3rd;

import android.os.Bundle;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.minovel.bitpark.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset, second step: PasswordForgetActivity has had the account service mail a code to
 * the address and hands over "email" and "newPassword". The code typed in sets the new password
 * (account service "emailResetPasswordRequest"). As on the page before, the reset callback of the
 * OpenAccount UI service, when one is registered, is then told of the signed-in session; the page
 * closes either way.
 */
public class ResetPasswordCodeActivity extends EmailCodeActivity {

    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, which puts email into the tip.
        email = getIntent().getStringExtra("email");
        newPassword = getIntent().getStringExtra("newPassword");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int titleRes() {
        return R.string.reset_password_code_title;
    }

    @Override
    protected int submitRes() {
        return R.string.reset_password_code_submit;
    }

    @Override
    protected String mailActionType() {
        return "sdk_email_reset_password";
    }

    @Override
    protected JSONObject submitCode(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("emailToken", code);
        params.put("password", newPassword);
        return RpcUtils.invokeWithRiskControlInfo("emailResetPasswordRequest", params, "emailresetpassword");
    }

    @Override
    protected void onCodeAccepted() {
        ToastUtils.toast(this, getString(R.string.reset_password_code_done));
        // The callback is read from a static field at the moment of success, so only a callback
        // registered by then is told.
        EmailResetPasswordCallback callback = OpenAccountUIServiceImpl._emailResetPasswordCallback;
        SessionManagerService sessions = OpenAccountSDK.getService(SessionManagerService.class);
        // Without a callback or a session service, the session step is skipped and only the toast
        // and finish remain.
        if (callback != null && sessions != null) {
            // The session passed to onSuccess is whatever sessions.login returns for the address
            // used for the reset.
            OpenAccountSession session = sessions.login(email);
            callback.onSuccess(session);
        }
        // finish runs after onSuccess, so the callback is told while this page is still open.
        finish();
    }
}
