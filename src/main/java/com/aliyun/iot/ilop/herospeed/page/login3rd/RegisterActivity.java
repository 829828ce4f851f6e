/*
 * Runs the email registration screen: it checks the account and the two password entries, then
 * sends an email-token request on a background task and, on success, opens RegisterCodeActivity
 * with the email and password. When the server answers with the code that needs extra
 * verification, a web check page opens, and onActivityResult sends the request again with the
 * values it returns. On creation it also loads the country list and starts location with it; a
 * located country fills the toolbar and is stored as the SDK country if none is set. The email and
 * password fields are filled by sendRegisterCode and later read by SendEmailTask, so they must be
 * set before the task runs.
 */
package com.aliyun.iot.ilop.herospeed.page.login3rd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.aliyun.iot.ilop.herospeed.SDKInitHelper;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.widget.customToolBar.CustomToolBar;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ilop.startpage.list.main.utils.LocateHandler;
import com.aliyun.iot.ilop.startpage.list.main.utils.LocateTask;
import com.aliyun.iot.ilop.startpage.list.main.utils.LocationUtil;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public  class RegisterActivity extends BaseActivity implements LocateHandler.OnLocationListener, View.OnClickListener {
    /**
     * Request code passed with the location permission request in initLoacation.
     */
    private static final int ACCESS_COARSE_LOCATION1 = 1;
    private FrameLayout registerBtn;
    private EditText mRegisterAccountET;
    private EditText mRegisterPasswordET;
    private ImageView mRegisterAccountClearBtn;
    private ImageView mPasswordClearBtn;
    private ImageView mPasswordShowBtn;
    private EditText mCfRegisterPasswordET;
    private ImageView mCfPasswordClearBtn;
    private ImageView mCfPasswordShowBtn;
    private CustomToolBar mToolbar;
    private TextView mLoginTx;
    private LocateTask locateTask;
    /**
     * Track whether each password field shows plain text; the show actions flip them together with
     * the selected state of the matching button.
     */
    private boolean pwVisibility = false;
    private boolean cfpwVisibility = false;

    /**
     * Sent to RegisterCodeActivity under the "intentName" extra.
     */
    private String intentName = "RegisterActivity";
    /**
     * Set from the input fields in sendRegisterCode; the email goes into the token request, and
     * both email and password go into the success intent.
     */
    private String email;
    private String password;
    private String cfpassword;

    /**
     * emailUrl takes the email from a successful token result; smsCheckTrustToken is filled on the
     * verification failure and reset to empty on success.
     */
    protected String emailUrl;
    protected String smsCheckTrustToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        registerBtn = (FrameLayout) findViewById(R.id.register_btn);
        mToolbar = findViewById(R.id.registerToolBar);
        mLoginTx = findViewById(R.id.login_tx);
        mRegisterAccountET = (EditText) findViewById(R.id.register_account);
        mRegisterPasswordET = findViewById(R.id.register_password);
        mRegisterAccountClearBtn = findViewById(R.id.register_accountClear_btn);
        mPasswordClearBtn = findViewById(R.id.register_passwordClear_btn);
        mPasswordShowBtn = findViewById(R.id.register_passwordShow_btn);
        mCfRegisterPasswordET = findViewById(R.id.cf_register_password);
        mCfPasswordClearBtn = findViewById(R.id.cf_register_passwordClear_btn);
        mCfPasswordShowBtn = findViewById(R.id.cf_register_passwordShow_btn);

        // Both password fields are forced to the default typeface so they render in the same font
        // as the account field.
        mRegisterPasswordET.setTypeface(Typeface.DEFAULT);
        mCfRegisterPasswordET.setTypeface(Typeface.DEFAULT);

        registerBtn.setOnClickListener(this);
        mLoginTx.setOnClickListener(this);
        mRegisterAccountClearBtn.setOnClickListener(this);
        mPasswordClearBtn.setOnClickListener(this);
        mCfPasswordClearBtn.setOnClickListener(this);
        mPasswordShowBtn.setOnClickListener(this);
        mCfPasswordShowBtn.setOnClickListener(this);
        // Only the account field gets the space filter; the password fields accept spaces.
        setEditTextInhibitInputSpace(mRegisterAccountET);

        // The toolbar text, colors and both click listeners are set only on API 21 and above, so
        // on older devices neither back nor country selection is wired here.
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setLeftBackText(getString(R.string.register_btn));
            mToolbar.setLeftBackTextColor(getResources().getColor(R.color.color_white));
            mToolbar.setLeftBackTextSize(getResources().getDimensionPixelOffset(R.dimen.font_size_10));
            mToolbar.setBgColor(R.color.ripple);

            mToolbar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mToolbar.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoCountryList();
                }
            });
        }

        // Each of the three watchers shows its field's clear button while the field has text and
        // hides it once the field is empty, for example after a clear button sets it to "".
        mRegisterAccountET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mRegisterAccountET.getText().length() > 0) {
                    mRegisterAccountClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mRegisterAccountClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRegisterPasswordET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mRegisterPasswordET.getText().length() > 0) {
                    mPasswordClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCfRegisterPasswordET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCfRegisterPasswordET.getText().length() > 0) {
                    mCfPasswordClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mCfPasswordClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 加载国家列表数据
        LoadingCompact.showLoading(this);
        // The callback always dismisses the loading dialog: a non-null list goes to
        // onCountryListLoaded first, while a null list or a failure shows a toast and goes no
        // further, so location never starts.
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onSucess(List<IoTSmart.Country> countries) {
                if (countries != null) {
                    String contrys = JSON.toJSONString(countries);
                    for(int i = 0; i <= contrys.length()/600;i++){
                        if(i*600 > contrys.length()){
                            contrys.length();
                        }
                    }
                    onCountryListLoaded(countries);
                    LoadingCompact.dismissLoading(RegisterActivity.this);
                } else {
                    LoadingCompact.dismissLoading(RegisterActivity.this);
                    Toast.makeText(RegisterActivity.this, "Failed to load list data from remote", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String url, int errorCode, String errorMsg) {
                LoadingCompact.dismissLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        // Runs right away, before the async country list returns, so the toolbar shows the default
        // label and icon until onSuccessLocate or onResume replaces the text.
        initLocateDefault();
    }

    private void initLocateDefault() {
        mToolbar.setRightText(getResources().getString(R.string.register_location_default));
        // setCompoundDrawables draws using the drawable's own bounds, so setBounds must come first
        // or the icon has no size.
        Drawable drawable= ContextCompat.getDrawable(this,R.drawable.hs_select_location);
        drawable.setBounds(0, 0, 32, 32);//第一0是距左边距离，第二0是距上边距离，32分别是长宽
        mToolbar.getTextRight().setCompoundDrawables(drawable,null,null,null);//只放左边
    }

    private void initLoacation(List<IoTSmart.Country> countries) {
        // The permission request is asynchronous; startLocation below is reached in the same pass
        // whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_COARSE_LOCATION1);
        }
        if (!LocationUtil.isLocationEnabled(this)) {
            LocationUtil.remindStartLocateService(this);
        }
        startLocation(countries);
    }

    private void startLocation(List<IoTSmart.Country> countries) {
        // LocateTask is created and started only for a non-null list; its results come back
        // through onSuccessLocate, onContinuedLocate and onFailLocate.
        LocationUtil.requestLocation(this);
        if(countries != null){
            locateTask = new LocateTask(this,countries, RegisterActivity.this);
            locateTask.startLocation();
        }
    }

    /**
     * 国家列表加载完成回调
     */
    private void onCountryListLoaded(List<IoTSmart.Country> countries) {
        // Stores a task for the loaded list; startLocation then assigns a new instance to
        // locateTask and starts that one.
        locateTask = new LocateTask(this, countries, RegisterActivity.this);
        // 列表加载好后进行地址定位
        initLoacation(countries);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the toolbar on every resume, so a country picked in CountryListActivity shows
        // once the user comes back.
        if (IoTSmart.getCountry() != null) {
            mToolbar.setRightText(IoTSmart.getCountry().areaName);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from views not listed here do nothing.
        int i = view.getId();
        if (i == R.id.register_btn) {
            sendRegisterCode();

        } else if (i == R.id.login_tx) {
            finish();

        } else if (i == R.id.register_accountClear_btn) {
            mRegisterAccountET.setText("");
        } else if (i == R.id.register_passwordClear_btn) {
            mRegisterPasswordET.setText("");

        } else if (i == R.id.register_passwordShow_btn) {
            passwordShowAction();

        } else if (i == R.id.cf_register_passwordClear_btn) {
            mCfRegisterPasswordET.setText("");

        } else if (i == R.id.cf_register_passwordShow_btn) {
            cfpasswordShowAction();
        }

    }

    private void gotoCountryList() {
        Intent intent = new Intent(this, CountryListActivity.class);
        startActivity(intent);
        // Passing 0 for both animations switches off the screen transition.
        overridePendingTransition(0, 0);
    }

    private void sendRegisterCode() {
        // Checks run in this order and the first failure shows its toast and returns: empty email,
        // empty password, password rule, mismatch with the confirmation, no country set. For
        // example, "abc123" with confirmation "abc124" passes the rule but stops at the mismatch
        // toast.
        email = mRegisterAccountET.getText().toString();
        password = mRegisterPasswordET.getText().toString();
        cfpassword = mCfRegisterPasswordET.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(RegisterActivity.this, getString(R.string.login_email_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(RegisterActivity.this, getString(R.string.login_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        if(ispsd(password) ==false){
            Toast.makeText(RegisterActivity.this, getString(R.string.re_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!password.equals(cfpassword)){
            Toast.makeText(RegisterActivity.this, getString(R.string.cf_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        if (IoTSmart.getCountry() == null) {
            Toast.makeText(RegisterActivity.this, getString(R.string.location_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        // The first request carries no verification values; because TextUtils.isEmpty(null) is
        // true, asyncExecute leaves sig, csessionid and nctoken out of the parameters.
        String sig = null;
        String nocToken = null;
        String csessionId = null;
        checkEmail(csessionId, nocToken, sig);
    }

    /**
     * 密码规则：必须同时包含字母和数字
     */
    public static boolean ispsd(String password) {
        // matches() needs the whole string to fit one branch: either it starts with a letter and
        // ends with a digit ("abc123"), or it ends with a letter that has a digit somewhere before
        // it ("12ab"). Letters only ("abcdef") fit neither branch and return false.
        String ps = "^[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]";
        Pattern pattern = Pattern.compile(ps);
        Matcher matcher = pattern.matcher(password);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }


    /**
     * Holds the verification values for one send. asyncExecute builds the request and parseData
     * maps the JSON into a SendEmailResult. The success and fail hooks open the next screen, and
     * toastMessageRequired turns off the automatic toast for the verification code.
     */
    class SendEmailTask extends TaskWithToastMessage<SendEmailResult> {
        private String mCSessionId;
        private String mNocToken;
        private String mSig;

        public SendEmailTask(Activity activity, String csessionId, String nocToken, String sig) {
            super(activity);
            mCSessionId = csessionId;
            mNocToken = nocToken;
            mSig = sig;
        }


        @Override
        protected SendEmailResult parseData(JSONObject object) {
            // optString gives an empty string for missing keys, while checkCodeResult stays null
            // unless the response has a checkCodeResult object.
            SendEmailResult result = new SendEmailResult();
            result.email = object.optString("email");
            result.smsCheckTrustToken = object.optString("smsCheckTrustToken");
            JSONObject checkCodeObject = object.optJSONObject("checkCodeResult");
            if (checkCodeObject != null) {
                CheckCodeResult checkCodeResult = new CheckCodeResult();
                checkCodeResult.clientVerifyData = checkCodeObject.optString("clientVerifyData");
                checkCodeResult.checkCodeId = checkCodeObject.optString("checkCodeId");
                checkCodeResult.checkCodeUrl = checkCodeObject.optString("checkCodeUrl");
                result.checkCodeResult = checkCodeResult;
            }
            return result;
        }

        @Override
        protected void doSuccessAfterToast(Result<SendEmailResult> data) {
            // emailUrl stays unchanged when the result has no data.
            if (data.data != null) {
                emailUrl = data.data.email;
            }
            smsCheckTrustToken = "";
            Intent intent = new Intent(RegisterActivity.this, RegisterCodeActivity.class);

            // RegisterCodeActivity gets the values captured in sendRegisterCode, not the current
            // field text.
            intent.putExtra("intentName", intentName);
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            RegisterActivity.this.startActivity(intent);
            // This screen closes, so going back from the code page does not return here.
            RegisterActivity.this.finish();
        }

        @Override
        protected void doFailAfterToast(Result<SendEmailResult> data) {
            Intent intent;
            // For this code the result data supplies both the trust token and the client
            // verification data. The verification URL gets a callback query parameter, and the
            // same callback is passed as an extra. The page returns to onActivityResult under
            // NO_CAPTCHA_REQUEST_CODE. If checkCodeResult is null, only the token is stored and
            // nothing opens.
            if (data.code == 26053) {
                // 请求需要补充验证，调起补充验证页面
                smsCheckTrustToken = data.data.smsCheckTrustToken;
                if (data.data.checkCodeResult != null) {
                    Uri.Builder builder = Uri.parse(data.data.checkCodeResult.clientVerifyData).buildUpon();
                    builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
                    intent = new Intent(RegisterActivity.this, LoginDoubleCheckWebActivity.class);
                    intent.putExtra("url", builder.toString());
                    intent.putExtra("title", data.message);
                    intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
                    startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
                }
            } else {
                // For any other code the server message is shown with its code, and a generic
                // system error is shown when there is no message.
                if (data != null && !TextUtils.isEmpty(data.message)) {
                    ToastUtils.toast(RegisterActivity.this, data.message, data.code);
                } else {
                    ToastUtils.toastSystemError(RegisterActivity.this);
                }
            }
        }

        @Override
        protected boolean toastMessageRequired(Result<SendEmailResult> data) {
            // Returns false only for the verification code, so that case shows no automatic toast
            // and goes straight to the web check.
            return data.code != 26053;
        }

        @Override
        protected Result<SendEmailResult> asyncExecute(Void... params) {
            // The request always carries the email and the activation action type; the three
            // verification values are added only when non-empty, as they are on the retry from
            // onActivityResult.
            String operator = "emailsendtoken";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("email", email);
            param.put("actionType", "sdk_email_activation");
            if (!TextUtils.isEmpty(mSig)) {
                param.put("sig", mSig);
            }
            if (!TextUtils.isEmpty(mCSessionId)) {
                param.put("csessionid", mCSessionId);
            }
            if (!TextUtils.isEmpty(mNocToken)) {
                param.put("nctoken", mNocToken);
            }
            // The response JSON goes through parseJsonResult, which produces the Result that the
            // success and fail hooks receive.
            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", param, operator));
        }
    }

    protected void checkEmail(String csessionId, String nocToken, String sig) {
        // Every call builds and runs a new task, so the retry after verification is an independent
        // request with its own parameters.
        new SendEmailTask(this, csessionId, nocToken, sig).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The verification values from LoginDoubleCheckWebActivity go into a second send request;
        // its success opens the code page as the first one would have.
        if (requestCode == RequestCode.NO_CAPTCHA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only a result whose action is "nocaptcha" triggers a retry; any other result, or a
            // cancel, leaves the screen as it is.
            if (data != null && "nocaptcha".equals(data.getStringExtra("action"))) {
                checkEmail(data.getStringExtra("cSessionId"), data.getStringExtra("nocToken"), data.getStringExtra("sig"));
            }
        }
    }

    @Override
    public void onFailLocate() {

    }

    @Override
    public void onContinuedLocate(String s) {
        // Interim location updates are only logged.
        Log.d("Register", "locate is " + s);
    }

    @Override
    public void onSuccessLocate(IoTSmart.Country country) {
        if (mToolbar != null) {
            // The located country becomes the SDK country only when none is set yet, and the SDK
            // is reinitialized once that setting completes. The toolbar text still changes to the
            // located country even when another country is already stored.
            if (IoTSmart.getCountry() == null) {
                IoTSmart.setCountry(country, result -> SDKInitHelper.init(HSApplication.getInstance()));
            }
            mToolbar.setRightText(country.areaName);
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.hs_select_location);
            drawable.setBounds(0, 0, 32, 32);//第一0是距左边距离，第二0是距上边距离，32分别是长宽
            mToolbar.getTextRight().setCompoundDrawables(drawable,null,null,null);//只放左边


        }
    }

    private void passwordShowAction() {
        // Swaps between plain and masked display, updating the flag and button state together. The
        // cursor then moves to the end of the text so typing continues after the last character.
        if (pwVisibility == false) {
            mPasswordShowBtn.setSelected(true);
            pwVisibility = true;
            mRegisterPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
            mRegisterPasswordET.setSelection(mRegisterPasswordET.getText().length());
        } else {
            mPasswordShowBtn.setSelected(false);
            pwVisibility = false;
            mRegisterPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
            mRegisterPasswordET.setSelection(mRegisterPasswordET.getText().length());
        }
    }

    private void cfpasswordShowAction() {
        // Same toggle as passwordShowAction, applied to the confirmation field with its own flag
        // and button.
        if (cfpwVisibility == false) {
            mCfPasswordShowBtn.setSelected(true);
            cfpwVisibility = true;
            mCfRegisterPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
            mCfRegisterPasswordET.setSelection(mCfRegisterPasswordET.getText().length());
        } else {
            mCfPasswordShowBtn.setSelected(false);
            cfpwVisibility = false;
            mCfRegisterPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
            mCfRegisterPasswordET.setSelection(mCfRegisterPasswordET.getText().length());
        }
    }

    /**
     * EditText 设置禁止输入空格
     */
    private static void setEditTextInhibitInputSpace(EditText editText) {
        // Returns "" to drop an insert whose source is exactly one space and null to accept
        // everything else unchanged. A paste such as "a b" is not equal to " " and goes through
        // whole.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the field's whole filter array, so any filters set before this call
        // are no longer applied.
        editText.setFilters(new InputFilter[]{filter});
    }

}
