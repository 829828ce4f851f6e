/*
 * Fills EmailCodeActivity's hooks for registration: its own title and button texts, the activation
 * mail type for resends, and a register call that sends the email, the typed code as emailToken,
 * and the password.
 */
package com.aliyun.iot.ilop.herospeed.page.login3rd;

import android.os.Bundle;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.minovel.bitpark.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration, second step: RegisterActivity has had the account service mail a code to the
 * address and hands over "email", "password" and "intentName" (the page it came from). The code
 * typed in registers the account with that password (account service "emailRegisterRequest");
 * then the page closes and the user signs in on the login page.
 */
public class RegisterCodeActivity extends EmailCodeActivity {

    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, because the base onCreate already shows
        // email in the tip.
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int titleRes() {
        return R.string.register_code_title;
    }

    @Override
    protected int submitRes() {
        return R.string.register_code_submit;
    }

    @Override
    protected String mailActionType() {
        return "sdk_email_activation";
    }

    @Override
    protected JSONObject submitCode(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("emailToken", code);
        params.put("password", password);
        // This runs on the base task's worker thread, and its JSON answer decides whether the base
        // reports success or failure.
        return RpcUtils.invokeWithRiskControlInfo("emailRegisterRequest", params, "emailregister");
    }

    @Override
    protected void onCodeAccepted() {
        ToastUtils.toast(this, getString(R.string.register_code_done));
        // Shows a success toast and closes; no result is set for the calling page.
        finish();
    }
}
