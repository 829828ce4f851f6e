/*
 * Binds a device by its 13-character serial number, account and password, plus a verification code
 * when the device asks for one. getData reads the launch extras, trims a prefilled id and
 * classifies it by prefix. It then asks BitdogInterface whether a code is needed; the answer
 * arrives later through an EventBus subscriber, which shows or hides the code field. On submit,
 * check validates the fields in order and either sends a login attempt, whose delayed Result picks
 * the next screen, or opens the settings screen directly. The shared fields isBVDevice and
 * startMode choose the command numbers, target activities and extra keys.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.google.android.material.textfield.TextInputLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class SerialBindDeivceActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;

    public TextInputLayout mSnSerialInput;
    public TextInputLayout mSnAccountInput;
    public TextInputLayout mSnPwdInput;
    public TextInputLayout mDeviceAuthCodeInput;

    private LinearLayout addLinear;

    /**
     * Defaults to 2 when the extra is absent. Mode 2 runs the code query and ends on a settings
     * screen; any other value skips the query and ends on SelectWifiActivity.
     */
    private int startMode = 2;

    private String localIp = "";
    private int localPort = 0;

    /**
     * As an int field it starts at 0, so check also requires the code field to be visible before
     * it insists on a code.
     */
    private int hasAuthCode;//-1 没有验证码 0有验证码

    /**
     * Set only from a prefilled id; the fields below are filled by check and read again by
     * getResult once the asynchronous reply arrives.
     */
    private String realDeviceId = "";
    private String serial = "";
    private String account = "";
    private String pwd = "";
    private String code = "";

    /**
     * Becomes false when the id starts with "6" or "12". That picks command 2097 over 2051 and
     * skips the login attempt on submit.
     */
    public boolean isBVDevice = true;//IOT设备 流程有区别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bind_deivce);
        initView();

    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.serial_add_title);
        mSnSerialInput = (TextInputLayout) findViewById(R.id.sn_serial_input);
        mSnAccountInput = (TextInputLayout) findViewById(R.id.sn_account_input);
        mSnPwdInput = (TextInputLayout) findViewById(R.id.sn_pwd_input);
        mDeviceAuthCodeInput = (TextInputLayout) findViewById(R.id.sn_code_input);
        addLinear = (LinearLayout) findViewById(R.id.add_linear);

        mTitle.setTitle(getString(R.string.add_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.submit).setOnClickListener(this);

        ///从别的界面跳转过来有的字段
        getData();
    }

    public void getData() {
        Intent intent = getIntent();

        // The port is read under the key "devicePort" and forwarded as "localPort". localIp may
        // come back null, which next treats like an empty string.
        startMode = intent.getIntExtra("startMode", 2);
        localIp = intent.getStringExtra("localIp");
        localPort = intent.getIntExtra("devicePort", 0);

        if (intent != null && intent.hasExtra("defText")) {
            String seri = intent.getStringExtra("defText");
            if (!TextUtils.isEmpty(seri)) {
                // A length above 12 means at least 13 characters, so this branch always yields a
                // full 13-character id.
                if (seri != null && seri.length() > 12) {
                    if (seri.length() == 13) {
                        realDeviceId = seri;
                    } else {
                        // Longer input keeps only its last 13 characters as the device id, e.g. a
                        // 20-char scan keeps chars 7..19; exactly 13 characters is used whole. A
                        // 13-char input never reaches this branch.
                        realDeviceId = seri.substring(seri.length() - 13);
                    }
                    if (startMode == 2) {
                        // For example, "6…" or "12…" gives false, while "13…" gives true, because
                        // a leading "1" alone does not match.
                        isBVDevice = !(realDeviceId.startsWith("6") || realDeviceId.startsWith("12"));
                        checkTheSerial(realDeviceId);
                    } else {
                        hasAuthCode = -1;
                    }
                    // The field is locked after the query so the serial cannot drift away from the
                    // id whose code requirement was just checked.
                    EditText editText = mSnSerialInput.getEditText();
                    editText.setText(realDeviceId);
                    editText.setSelection(realDeviceId.length());
                    editText.setEnabled(false);
                } else if (seri != null && seri.length() < 13) {
                    showError(mSnSerialInput, getString(R.string.lengthError));
                    //设置输入框监听事件
                    if (startMode == 2)
                        setInputListener();
                }
            }
        }
    }

    //手动输入序列号时的监听事件
    public void setInputListener() {
        // The listener is attached only on the short-prefill path of getData; without a defText
        // extra, typing never triggers a code query.
        mSnSerialInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is re-sent every time the text reaches exactly 13 characters, so
                // deleting and retyping a character sends it again.
                if (s != null && s.length() == 13) {

                    isBVDevice = !(s.toString().startsWith("6") || s.toString().startsWith("12"));
                    checkTheSerial(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //通过SN查询设备是否需要验证码
    public void checkTheSerial(String defText) {


        // The caller sets isBVDevice just before this call, and that flag picks the command. The
        // id goes through JSONObject.quote so quotes or backslashes in it stay valid JSON.
        int cmd = isBVDevice ? 2051 : 2097;
        Result result = BitdogInterface.getInstance().exec(cmd, String.format("{\"device_id\":%s}", JSONObject.quote(defText)), 1);
        // A non-zero result means the request was not sent, so no progress dialog appears and the
        // code field keeps its previous state.
        if (result.getExecResult() == 0) {

            showProgressDialog();
        }
    }

    @Subscribe
    public void checkTheSerial(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("SerialBindDeivceActivity checkTheSerial result = " + result).print();
        if (result.getCmd() == 2051) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                if (result.getObj() != null && result.getObj() instanceof JSONObject) {
                    // A missing or non-boolean "data" value reads as false, which hides the code
                    // field.
                    boolean finalHasCode = ((JSONObject) result.getObj()).optBoolean("data");
                    //回调的线程尽量更新控件，防止出现未知异常
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalHasCode) {
                                hasAuthCode = 0;
                                mDeviceAuthCodeInput.setVisibility(View.VISIBLE);
                                mDeviceAuthCodeInput.setEnabled(true);
                            } else {
                                hasAuthCode = -1;
                                mDeviceAuthCodeInput.setVisibility(View.GONE);
                                mDeviceAuthCodeInput.setEnabled(false);
                            }
                        }
                    }, 3);

                }
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
        if (result.getCmd() == 2097) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                if (result.getObj() != null && result.getObj() instanceof JSONObject) {
                    // Here the reply nests the flag: the code is required only when
                    // data.need_verify equals 1.
                    boolean finalHasCode = ((JSONObject) result.getObj()).optJSONObject("data").optInt("need_verify") == 1;
                    //回调的线程尽量更新控件，防止出现未知异常
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalHasCode) {
                                hasAuthCode = 0;
                                mDeviceAuthCodeInput.setVisibility(View.VISIBLE);
                                mDeviceAuthCodeInput.setEnabled(true);
                            } else {
                                hasAuthCode = -1;
                                mDeviceAuthCodeInput.setVisibility(View.GONE);
                                mDeviceAuthCodeInput.setEnabled(false);
                            }
                        }
                    }, 3);

                }
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                check();
                break;
        }
    }

    private void check() {
        // The trimmed values are stored in fields because getResult needs them after the
        // asynchronous 2054 reply.
        serial = mSnSerialInput.getEditText().getText().toString().trim();
        account = mSnAccountInput.getEditText().getText().toString().trim();
        pwd = mSnPwdInput.getEditText().getText().toString().trim();
        code = mDeviceAuthCodeInput.getEditText().getText().toString().trim();

        // Earlier errors are cleared first so only the field that fails this pass shows a message.
        mSnSerialInput.setErrorEnabled(false);
        mSnAccountInput.setErrorEnabled(false);
        mSnPwdInput.setErrorEnabled(false);
        mDeviceAuthCodeInput.setErrorEnabled(false);

        // Fields are checked in on-screen order, and the first empty one stops validation.
        if (TextUtils.isEmpty(serial)) {
            showError(mSnSerialInput, getString(R.string.write_tips));
            return;
        }


        if (TextUtils.isEmpty(account)) {
            showError(mSnAccountInput, getString(R.string.write_tips));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            showError(mSnPwdInput, getString(R.string.write_tips));
            return;
        }
        // A code is demanded only when the query turned the field on; a hidden field passes even
        // if empty.
        if (mDeviceAuthCodeInput.getVisibility() == View.VISIBLE && hasAuthCode == 0) {
            if (TextUtils.isEmpty(code)) {
                showError(mDeviceAuthCodeInput, getString(R.string.write_tips));
                return;
            }
        }

        // Only BV devices try a login first. IOT devices go straight to the settings screen with
        // whatever code was typed.
        if (isBVDevice) {
            next(serial, account, pwd, code);
        } else {
            goToAddDeviceSettingActivity(serial, account, pwd, code);
        }
    }

    /**
     * Sends command 2054 with the quoted credentials. With a known local address it also adds
     * locale 1, the ip and the port.
     */
    public void next(final String deviceid, final String device_username, final String device_password, final String verifyCode) {
        //尝试一次注册，用于显示在线状态
        Result result;
        if (!TextUtils.isEmpty(localIp)) {
            result = BitdogInterface.getInstance().exec(2054,
                    String.format(
                            "{\"device_id\":%s,\"account\":%s,\"password\":%s,\"locale\":1,\"ip\":\"%s\",\"port\":%d}",
                            JSONObject.quote(deviceid), JSONObject.quote(device_username), JSONObject.quote(device_password),
                            localIp, localPort), 1);
        } else {
            result = BitdogInterface.getInstance().exec(2054,
                    String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s}",
                            JSONObject.quote(deviceid), JSONObject.quote(device_username), JSONObject.quote(device_password)), 1);
        }

        // Success only means the request was accepted; the outcome arrives later in getResult. Any
        // other result, including null, moves on without a login result.
        if (result != null && result.getExecResult() == 0) {//请求已发出，等待结果回调

            showProgressDialog();
        } else if (startMode == 2) {

            goToAddDeviceSettingActivity(deviceid, device_username, device_password, code);

        } else {

            Intent intent = new Intent(SerialBindDeivceActivity.this, SelectWifiActivity.class);
            intent.putExtra("localIp", localIp);
            intent.putExtra("localPort", localPort);
            intent.putExtra("deviceId", deviceid);
            intent.putExtra("device_username", device_username);
            intent.putExtra("device_password", device_password);
            intent.putExtra("verify", code);
            startActivity(intent);

            finish();
        }
    }

    @Subscribe
    public void getResult(Result result) {
        if (result == null) return;

        if (result.getCmd() == 2054) {//延时获取到
            if (result.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.device_offline));
            } else if (result.getExecResult() == 10016) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.device_account_password_error));
            } else if (result.getExecResult() == 0) {

                // This mirrors the fallback branches in next, but takes the values from fields
                // rather than parameters.
                if (startMode == 2) {

                    goToAddDeviceSettingActivity(serial, account, pwd, code);

                } else {
                    Intent intent = new Intent(SerialBindDeivceActivity.this, SelectWifiActivity.class);
                    intent.putExtra("localIp", localIp);
                    intent.putExtra("localPort", localPort);
                    intent.putExtra("deviceId", serial);
                    intent.putExtra("device_username", account);
                    intent.putExtra("device_password", pwd);
                    intent.putExtra("verify", code);
                    startActivity(intent);

                    finish();
                }
            } else {//其它错误
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }

    }

    /**
     * The two targets use different extra keys for the code: "verify" for BV and "verifyCode" for
     * IOT.
     */
    private void goToAddDeviceSettingActivity(final String serial, final String account, final String pwd, final String code) {
        if (isBVDevice) {
            Intent intent = new Intent(SerialBindDeivceActivity.this, AddDeviceSettingActivity.class);
            intent.putExtra("deviceid", serial);
            intent.putExtra("device_username", account);
            intent.putExtra("device_password", pwd);
            intent.putExtra("verify", code);

            startActivity(intent);
        } else {//IOT 设备跳转
            // This is an implicit intent whose action is built from the package name, so it
            // resolves only if some activity declares that action.
            Intent intent = new Intent(getPackageName() + ".AddIotDeviceSettingActivity");
            intent.putExtra("deviceid", serial);
            intent.putExtra("device_username", account);
            intent.putExtra("device_password", pwd);
            intent.putExtra("verifyCode", code);
            startActivity(intent);
        }
        // Finishing in both branches removes this screen from the back stack once the flow moves
        // on.
        finish();
    }

    /**
     * Besides showing the message, it makes the field focusable and moves focus to it, so the
     * keyboard lands on the field to fix.
     */
    public void showError(TextInputLayout input, String msg) {
        input.setError(msg);
        input.getEditText().setFocusable(true);
        input.getEditText().setFocusableInTouchMode(true);
        input.getEditText().requestFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch that no view consumes moves focus to the container and hides the keyboard; the
        // hide result is returned as whether the event was handled.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            addLinear.setFocusable(true);
            addLinear.setFocusableInTouchMode(true);
            addLinear.requestFocus();
            return inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class teardown.
        super.onDestroy();
    }
}
