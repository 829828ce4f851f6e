/*
 * Checks three fields, sends the serial number and credentials as JSON with command 2054, shows a
 * progress dialog, and handles the answer that later arrives as a Result through EventBus on the
 * main thread. The waiting flag links the two halves: it is set only when exec accepts the command
 * and cleared on the first matching answer, so stray or repeated 2054 results are ignored. The
 * values typed at send time are kept so the answer handler can put the local user and password on
 * the device record, and its id and name when the record is missing.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to a device by its serial number and the device's own account and password, and plays
 * it (SNPlayActivity). The login is the serial-number trial login, command 2054, as
 * SerialBindDeivceActivity sends it: its answer (Result 2054) carries the device record
 * (EqupInfo), 10015 when the device is offline and 10016 for a wrong account or password.
 */
public class SnLoginActivity extends BaseActivity {

    private TitleView mTitle;
    private EditText mSerial;
    private EditText mAccount;
    private EditText mPassword;

    /**
     * Trimmed input captured in login; getResult uses these copies, not the live fields, so edits
     * made while waiting do not change what is stored on the device.
     */
    private String serial;
    private String account;
    private String password;
    /**
     * True only between an accepted send and its answer.
     */
    private boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn_login);
        mTitle = findViewById(R.id.sn_login_page_title);
        mSerial = findViewById(R.id.sn_login_serial);
        mAccount = findViewById(R.id.sn_login_account);
        mPassword = findViewById(R.id.sn_login_password);
        mTitle.setTitle(getString(R.string.sn_login_title));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sn_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        serial = mSerial.getText().toString().trim();
        account = mAccount.getText().toString().trim();
        password = mPassword.getText().toString().trim();
        // Fields are checked in order; the first empty one gets a message and focus, and nothing
        // is sent.
        if (TextUtils.isEmpty(serial)) {
            ToastUtils.ToastMessage(this, getString(R.string.serial_null));
            mSerial.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(this, getString(R.string.sn_login_account_null));
            mAccount.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            mPassword.requestFocus();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", serial);
            json.put("account", account);
            json.put("password", password);
        } catch (JSONException e) {
            // If building the JSON fails, the login is quietly not sent.
            return;
        }
        // Only an immediate execResult of 0 starts the wait; a null or other result shows no
        // dialog and nothing more happens.
        Result result = BitdogInterface.getInstance().exec(2054, json.toString(), 1);
        if (result != null && result.getExecResult() == 0) {
            waiting = true;
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        // Ignores other commands and any 2054 answer that arrives while this screen has no login
        // pending.
        if (result == null || result.getCmd() != 2054 || !waiting) {
            return;
        }
        KLog.getInstance().d("SnLoginActivity 2054 %s", result).print();
        // Cleared before branching, so every outcome, whether error or success, ends the wait
        // exactly once.
        waiting = false;
        dismissProgressDialog();
        if (result.getExecResult() == 10015) {
            ToastUtils.ToastMessage(this, getString(R.string.device_offline));
        } else if (result.getExecResult() == 10016) {
            ToastUtils.ToastMessage(this, getString(R.string.device_account_password_error));
        } else if (result.getExecResult() == 0) {
            EqupInfo device;
            if (result.getObj() instanceof EqupInfo) {
                device = (EqupInfo) result.getObj();
            } else {
                // The login passed but the platform had no record to hand back: the device is
                // played by its serial number alone.
                device = new EqupInfo();
                device.setEqupId(serial);
                device.setDeviceName(serial);
            }
            // The typed credentials go on the record that is handed to SNPlayActivity.
            device.setLocalUser(account);
            device.setLocalPwd(password);
            SNPlayActivity.start(this, device);
            // Finishing after starting the player means back from the player does not return to
            // this form.
            finish();
        } else {
            // Any other code is passed to handleError with the command and payload.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
