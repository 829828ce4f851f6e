/*
 * Collects an email, a new password and its confirmation, checks them locally, and asks the
 * account service to send a password-reset email token through an asynchronous SendEmailTask. The
 * first request goes out with no captcha data. If the service answers with code 26053 and
 * check-code info, the task opens a web captcha page for a result. onActivityResult then resends
 * the request with the session id, token and signature that page returns, and opens
 * ResetPasswordCodeActivity with the email and new password. The email and newPassword fields are
 * shared: sendResetPasswordCode fills them, and the task and the captcha branch read them later.
 */
package com.aliyun.iot.ilop.herospeed.page.login3rd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.pluto.annotation.Autowired;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordForgetActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mToolbar;
    private EditText mFgAccountET,mNewPasswordET,mCfNewPasswordET;
    private ImageView mFgAccountClearBtn,mNewPasswordClearBtn, mNewPasswordShowBtn;
    private AppCompatImageView  mCfNewPasswordClearBtn,mCfNewPasswordShowBtn;
    private FrameLayout sendCodeBtn;
    /**
     * Track whether the new-password and confirmation fields show plain text; both start false to
     * match masked input, and only the matching show action flips each one.
     */
    private boolean pwVisibility = false;
    private boolean cfpwVisibility = false;
    /**
     * Assigned at the start of every send attempt, even one that then fails validation; the task's
     * request and the intent to the next screen read these fields, not the inputs, so they hold
     * the values from the latest attempt.
     */
    private String email;
    private String newPassword;
    private String cfnewPassword;

    /**
     * Used only in the requestCode 1 branch of onActivityResult, to pass the current session to
     * the login callback.
     */
    @Autowired
    protected SessionManagerService sessionManagerService;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        init();
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here looks up views in
     * that layout and the listener wiring below assumes none of them is null.
     */
    private void init() {
        sendCodeBtn = findViewById(R.id.send_code_btn);
        mToolbar = findViewById(R.id.passwordforgetToolBar);

        mFgAccountET = findViewById(R.id.fg_account);
        mNewPasswordET = findViewById(R.id.new_password);
        mFgAccountClearBtn = findViewById(R.id.fg_accountClear_btn);
        mNewPasswordClearBtn = findViewById(R.id.new_passwordClear_btn);
        mNewPasswordShowBtn = findViewById(R.id.new_passwordShow_btn);
        mNewPasswordET.setTypeface(Typeface.DEFAULT);

        mCfNewPasswordET = findViewById(R.id.cf_new_password);
        mCfNewPasswordClearBtn = findViewById(R.id.cf_new_passwordClear_btn);
        mCfNewPasswordShowBtn = findViewById(R.id.cf_new_passwordShow_btn);
        mCfNewPasswordET.setTypeface(Typeface.DEFAULT);

        sendCodeBtn.setOnClickListener(this);
        mFgAccountClearBtn.setOnClickListener(this);
        mNewPasswordClearBtn.setOnClickListener(this);
        mCfNewPasswordClearBtn.setOnClickListener(this);
        mNewPasswordShowBtn.setOnClickListener(this);
        mCfNewPasswordShowBtn.setOnClickListener(this);

        mToolbar.setTitle(R.string.forgetpassword);
        mToolbar.setLeftTextColor(getResources().getColor(R.color.login_title));
        mToolbar.setRightImgVisibility(View.GONE);
        mToolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each of the three watchers shows its clear icon while the field holds at least one
        // character and hides it with GONE once it is empty, including right after a clear click
        // sets the text to "".
        mFgAccountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFgAccountET.getText().length() > 0) {
                    mFgAccountClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mFgAccountClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mNewPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mNewPasswordET.getText().length() > 0) {
                    mNewPasswordClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mNewPasswordClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCfNewPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCfNewPasswordET.getText().length() > 0) {
                    mCfNewPasswordClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mCfNewPasswordClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Single handler for the send button and the clear and show/hide icons, chosen by view id; ids
     * not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_code_btn) {
            sendResetPasswordCode();
        } else if (id == R.id.fg_accountClear_btn) {
            mFgAccountET.setText("");
        } else if (id == R.id.new_passwordClear_btn) {
            mNewPasswordET.setText("");
        } else if (id == R.id.new_passwordShow_btn) {
            passwordShowAction();
        } else if (id == R.id.cf_new_passwordClear_btn) {
            mCfNewPasswordET.setText("");
        } else if (id == R.id.cf_new_passwordShow_btn) {
            cfpasswordShowAction();
        }
    }

    /**
     * Flips between plain and masked display and sets the icon's selected state to match
     * pwVisibility. Each branch moves the cursor back to the end of the text after the
     * transformation changes, so typing continues where it left off.
     */
    private void passwordShowAction() {
        if(!pwVisibility) {
            mNewPasswordShowBtn.setSelected(true);
            pwVisibility = true;
            mNewPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mNewPasswordET.setSelection(mNewPasswordET.getText().length());
        }
        else {
            mNewPasswordShowBtn.setSelected(false);
            pwVisibility = false;
            mNewPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mNewPasswordET.setSelection(mNewPasswordET.getText().length());
        }
    }

    /**
     * Same toggle as passwordShowAction, but for the confirmation field, its icon and
     * cfpwVisibility.
     */
    private void cfpasswordShowAction() {
        if(!cfpwVisibility) {
            mCfNewPasswordShowBtn.setSelected(true);
            cfpwVisibility = true;
            mCfNewPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mCfNewPasswordET.setSelection(mCfNewPasswordET.getText().length());
        }
        else {
            mCfNewPasswordShowBtn.setSelected(false);
            cfpwVisibility = false;
            mCfNewPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mCfNewPasswordET.setSelection(mCfNewPasswordET.getText().length());
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops. For example, an
     * empty email reports only the email hint, even if the passwords also differ. The pattern
     * check runs only after the two passwords are known to match.
     */
    private void sendResetPasswordCode() {
        email = mFgAccountET.getText().toString();
        newPassword = mNewPasswordET.getText().toString();
        cfnewPassword = mCfNewPasswordET.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.login_email_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, getString(R.string.login_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPassword.equals(cfnewPassword)) {
            Toast.makeText(this, getString(R.string.cf_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!ispsd(newPassword)){
            Toast.makeText(this, getString(R.string.re_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        // All three stay null on the first request, so asyncExecute leaves sig, nctoken and
        // csessionid out of the parameters; only the captcha round trip supplies them.
        String cSessionId = null;
        String sig = null;
        String token = null;
        goCheckEmail(cSessionId, token, sig);
    }

    /**
     * matches() needs the whole string to fit one branch: it starts with a letter and ends with a
     * digit, or it has a digit somewhere before a final letter. So "abc1" passes by the first
     * branch, "1abc" by the second, and "abcd" fails both.
     */
    public static boolean ispsd(String psd){
        Pattern pattern = Pattern.compile("^[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]");
        Matcher matcher = pattern.matcher(psd);
        return matcher.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached only when the captcha page started in doFailAfterToast finishes with RESULT_OK
        // and an "action" extra of "nocaptcha"; any other result leaves the user on this screen.
        if (requestCode == RequestCode.NO_CAPTCHA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && "nocaptcha".equals(data.getStringExtra("action"))) {
                    String cSessionId = data.getStringExtra("cSessionId");
                    String token = data.getStringExtra("nocToken");
                    String sig = data.getStringExtra("sig");
                    goCheckEmail(cSessionId, token, sig);
                    // The resend task has been started just above, but the next screen opens
                    // without waiting for its outcome. It gets the email and newPassword cached by
                    // the last send attempt, and this activity then finishes.
                    Intent mIntent=new Intent(this, ResetPasswordCodeActivity.class);
                    mIntent.putExtra("email",email);
                    mIntent.putExtra("newPassword",newPassword);
                    startActivity(mIntent);
                    finish();
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                LoginCallback loginCallback = getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onSuccess(sessionManagerService.getSession());
                }
            }
        }
    }

    /**
     * Returns a static callback kept by OpenAccountUIServiceImpl, which may be null, hence the
     * check in onActivityResult; a subclass that overrides this changes which callback gets
     * notified.
     */
    protected LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._emailResetPasswordCallback;
    }

    /**
     * Creates a new task on every call, so the first request and the captcha resend each run in
     * their own SendEmailTask with their own captcha values.
     */
    protected void goCheckEmail(String cSessionId, String nocToken, String sig) {
        SendEmailTask task = new SendEmailTask(this, cSessionId, nocToken, sig);
        task.execute();
    }

    /**
     * Carries the optional captcha values for one request. The email itself comes from the outer
     * activity's field when asyncExecute runs.
     */
    class SendEmailTask extends TaskWithToastMessage<SendEmailResult> {

        private String cSessionId;
        private String nocToken;
        private String sig;

        public SendEmailTask(Activity activity, String cSessionId, String nocToken, String sig) {
            super(activity);
            this.cSessionId = cSessionId;
            this.nocToken = nocToken;
            this.sig = sig;
        }

        @Override
        protected SendEmailResult parseData(JSONObject data) {
            SendEmailResult result = new SendEmailResult();
            result.email = data.optString("email");
            result.emailToken = data.optString("emailToken");
            JSONObject checkCodeInfo = data.optJSONObject("checkCodeResult");
            if (checkCodeInfo != null) {
                result.checkCodeResult = new CheckCodeResult();
                result.checkCodeResult.clientVerifyData = checkCodeInfo.optString("clientVerifyData");
                result.checkCodeResult.checkCodeId = checkCodeInfo.optString("checkCodeId");
                result.checkCodeResult.checkCodeUrl = checkCodeInfo.optString("checkCodeUrl");
            }
            return result;
        }

        @Override
        protected void doFailAfterToast(Result<SendEmailResult> result) {
            // Opens the captcha page only when all three hold: the code is 26053, data is present
            // and check-code info was parsed. A 26053 without check-code info falls through to the
            // toast branch.
            if (result.code == 26053 && result.data != null && result.data.checkCodeResult != null) {
                //需要验证码, 打开验证码页面
                String url = result.data.checkCodeResult.clientVerifyData;
                // The captcha URL comes from clientVerifyData and gets a "callback" query
                // parameter. The same target is also passed as an extra, and the result returns
                // through NO_CAPTCHA_REQUEST_CODE.
                Uri.Builder builder = Uri.parse(url).buildUpon();
                String target = "https://www.alipay.com/webviewbridge";
                builder.appendQueryParameter("callback", target);
                Intent intent = new Intent(PasswordForgetActivity.this, LoginDoubleCheckWebActivity.class);
                intent.putExtra("url", builder.toString());
                intent.putExtra("title", result.message);
                intent.putExtra("callback", target);
                startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
            } else {
                // Prefers the server's message with its code; with an empty message it shows the
                // generic system-error toast.
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    ToastUtils.toast(PasswordForgetActivity.this, result.message, result.code);
                } else {
                    ToastUtils.toastSystemError(PasswordForgetActivity.this);
                }
            }
        }

        @Override
        protected boolean toastMessageRequired(Result<SendEmailResult> result) {
            // Returning false for 26053 suppresses the base class's message toast, so
            // doFailAfterToast can open the captcha page without showing that message first; every
            // other code shows it.
            return result.code != 26053;//需要验证码的情况下,不显示message, 直接跳转
        }

        @Override
        protected Result<SendEmailResult> asyncExecute(Void... args) {
            // Always sends the email and the fixed action type; each captcha value is added only
            // when it is non-empty.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("email", email);
            params.put("actionType", "sdk_email_reset_password");
            if (!TextUtils.isEmpty(sig)) {
                params.put("sig", sig);
            }
            if (!TextUtils.isEmpty(nocToken)) {
                params.put("nctoken", nocToken);
            }
            if (!TextUtils.isEmpty(cSessionId)) {
                params.put("csessionid", cSessionId);
            }
            // The named request goes through RpcUtils with risk-control info attached, and
            // parseJsonResult turns the JSON reply into the Result that the toast and fail hooks
            // receive.
            JSONObject result = RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", params, "emailsendtoken");
            return parseJsonResult(result);
        }

        /**
         * Success does nothing further here; the only navigation to the code-entry screen is in
         * the captcha branch of onActivityResult.
         */
        @Override
        protected void doSuccessAfterToast(Result<SendEmailResult> result) {

        }
    }
}
