/*
 * Two buttons drive the screen through onClick. sendCode validates the address and asks for a
 * code; submit validates every field and asks for the account. Both go through request, which sets
 * requesting, shows the dialog and runs commonRequest on a background post. It then posts the
 * outcome back to clear requesting, dismiss the dialog and call codeSent or registered. requesting
 * keeps one request in flight at a time, and counting blocks a new code while the 60-second timer
 * runs.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.apptools.MD5Util;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a cloud account: the e-mail address gets a code (actionSendRegisterCode {username}), and
 * the address, the code and a password (sent as its MD5, as the login screen sends it) make the
 * account (actionRegister {username, password, code}). No bus command carries these, so the
 * requests go through HttpRequest on a background thread. When the account is made the screen
 * closes and the user signs in on the login screen under it.
 * <p>
 * Opened from the terms screen (ProtocolActivity) of the login screens, or with a country by the
 * IoT shell's country pick; the cloud API's sign-up takes no country.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the country; onCreate only logs the value.
     */
    private static final String COUNTRY = "country";

    private TitleView mTitle;
    private EditText mEmail;
    private EditText mCode;
    private TextView mSendCode;
    private EditText mPassword;
    private EditText mPasswordAgain;
    private TextView mSubmit;

    /**
     * A single HttpRequest serves both calls, and because of requesting only one call uses it at a
     * time.
     */
    private final HttpRequest http = new HttpRequest();
    /**
     * True while the resend countdown runs; codeSent sets it and the timer's onFinish clears it.
     */
    private boolean counting = false;
    /**
     * True from the start of request until its outcome is handled, and both buttons do nothing
     * meanwhile.
     */
    private boolean requesting = false;

    public static void start(Context context, String country) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(COUNTRY, country);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);
        String country = getIntent().getStringExtra(COUNTRY);
        KLog.getInstance().d("RegisterActivity country %s", country).print();
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.register_title);
        mEmail = findViewById(R.id.register_email);
        mCode = findViewById(R.id.register_code);
        mSendCode = findViewById(R.id.register_send_code);
        mPassword = findViewById(R.id.register_password);
        mPasswordAgain = findViewById(R.id.register_password_again);
        mSubmit = findViewById(R.id.register_submit);

        mTitle.setTitle(getString(R.string.register_title));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both password fields get the default typeface so their hidden text uses the same font as
        // the other fields.
        mPassword.setTypeface(Typeface.DEFAULT);
        mPasswordAgain.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mSendCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_send_code) {
            sendCode();
        } else if (id == R.id.register_submit) {
            submit();
        }
    }

    /** The e-mail address typed, or null (after telling the user) when it is none. */
    private String email() {
        String email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.ToastMessage(this, getString(R.string.mail_null));
            return null;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtils.ToastMessage(this, getString(R.string.mail_error));
            return null;
        }
        return email;
    }

    private void sendCode() {
        // A new code is refused while the countdown runs or while any request, code or sign-up, is
        // in flight.
        if (counting || requesting) {
            return;
        }
        String email = email();
        if (email == null) {
            return;
        }
        try {
            request(HttpAPI.actionSendRegisterCode, new JSONObject().put("username", email), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submit() {
        // Sign-up is not blocked by the countdown, only by a request in flight.
        if (requesting) {
            return;
        }
        String email = email();
        if (email == null) {
            return;
        }
        String code = mCode.getText().toString().trim();
        // Both passwords are trimmed, so spaces at either end are never part of the password.
        String psw = mPassword.getText().toString().trim();
        String psw2 = mPasswordAgain.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.ToastMessage(this, getString(R.string.yzm_null));
            return;
        }
        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw2)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            return;
        }
        // The checks stop at the first failure, in this order: code, both passwords present,
        // checkPsw, match, then length. So a matching six-character pair that passes checkPsw is
        // refused only at the last check, with psw_short.
        if (!StringUtils.checkPsw(psw)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_check));
            return;
        }
        if (!psw.equals(psw2)) {
            ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
            return;
        }
        if (psw.length() < 8) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_short));
            return;
        }
        try {
            JSONObject body = new JSONObject().put("username", email)
                    .put("password", MD5Util.getMD5Encoding(psw)).put("code", code);
            request(HttpAPI.actionRegister, body, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request to the cloud API off the main thread (post mode 1) and handles its Result
     * on the main thread.
     */
    private void request(final String url, final JSONObject body, final boolean sendingCode) {
        // requesting is set before the background post, so a second tap during the call is
        // ignored.
        requesting = true;
        showProgressDialog();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // No bus command: the Result's cmd is 0, and mode 2 posts nothing on the bus.
                final Result result = http.commonRequest(null, body.toString(), url, 0, 2, false);
                KLog.getInstance().d("RegisterActivity %s: %s", url, result).print();
                // A second post (mode 3) brings the outcome back, because the dialog, toasts and
                // timer below must run on the main thread.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                        dismissProgressDialog();
                        // Result 0 means success for either call, and sendingCode picks which
                        // follow-up runs.
                        if (result.getExecResult() == 0) {
                            if (sendingCode) {
                                codeSent();
                            } else {
                                registered();
                            }
                        } else {
                            // The cloud API's refusal text (taken account, wrong code ...) with
                            // its code.
                            handleError(result.getExecResult(), result.getExecResult(), result.getObj());
                        }
                    }
                }, 3);
            }
        }, 1);
    }

    private void codeSent() {
        // The outcome can arrive after the screen has closed, and the countdown is then not
        // started.
        if (isFinishing()) {
            return;
        }
        ToastUtils.ToastMessage(this, getString(R.string.register_code_sent));
        counting = true;
        timer.start();
    }

    private void registered() {
        ToastUtils.ToastMessage(this, getString(R.string.register_success));
        // Closing returns to the screen that opened this one; no sign-in happens here.
        finish();
    }

    /** 60-second wait before another code can be asked for; the label counts down. */
    private final CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            // The remaining time is shown in whole seconds by integer division, e.g. 59999 ms left
            // shows "59s"; the label changes about once a second.
            mSendCode.setText((l / 1000) + "s");
        }

        @Override
        public void onFinish() {
            counting = false;
            // Clearing counting lets sendCode run again, and the label switches to re_send.
            mSendCode.setText(getString(R.string.re_send));
        }
    };

    @Override
    protected void onDestroy() {
        // The countdown is cancelled so its onTick and onFinish do not touch the views of a
        // destroyed screen.
        timer.cancel();
        super.onDestroy();
    }
}
