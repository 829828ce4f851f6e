/*
 * Lets the user change the account password. The right title text calls submit, which checks the
 * three fields in turn and sends the old and new passwords through BitdogInterface.exec with code
 * 2026. If the call is accepted, submit shows a progress dialog. The reply arrives later as a
 * Result event in changPwdEvent, which acts only on code 2026. On success it clears the stored
 * login flags, runs exec 2027, opens the login screen and finishes; on any other result it hands
 * the error to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PasswordCheckPop;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangePswActivity extends BaseActivity  {

    private TitleView mTitle;
    private LinearLayout changeLinear;
    private EditText mInputBeforePsw;
    private EditText mInputNewPsw;
    private EditText mInputSurePsw;

    private PasswordCheckPop mPasswordCheckPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initView();
        // This must run after initView, because it attaches the popup to mInputNewPsw, which is
        // still null before findViewById has run.
        initPasswordCheckPop();
    }

    private void initView() {
        mTitle = findViewById(R.id.change_pwd_title);
        mInputBeforePsw = findViewById(R.id.input_before_psw);
        mInputNewPsw = findViewById(R.id.input_new_psw);
        mInputSurePsw = findViewById(R.id.input_sure_psw);
        changeLinear = findViewById(R.id.change_pwd_linear);

        mTitle.setTitle(getString(R.string.change_pwd));
        mTitle.setTitleRightText(getString(R.string.sure));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The first call creates the popup. A later call only dismisses a popup that is showing and
     * then applies the same type and field again, so repeated calls never create a second popup.
     */
    private void initPasswordCheckPop() {
        if (mPasswordCheckPop == null) {
            mPasswordCheckPop = (PasswordCheckPop) new PasswordCheckPop(this).createPopup();
        } else if (mPasswordCheckPop.isShowing()) {
            mPasswordCheckPop.dismiss();
        }
        mPasswordCheckPop.setType(936);
        mPasswordCheckPop.setListener(mInputNewPsw);
    }

    private void submit() {
        // All three inputs are trimmed, so leading or trailing spaces are neither checked nor
        // sent.
        String beforePsw = mInputBeforePsw.getText().toString().trim();
        String surePsw = mInputSurePsw.getText().toString().trim();
        String newPsw = mInputNewPsw.getText().toString().trim();

        // The checks run in a fixed order: empty, format, match, length, unchanged. The first one
        // that fails shows its message and stops the submit. For example, a blank confirm field is
        // reported as empty even if the new password is badly formed.
        if (TextUtils.isEmpty(beforePsw)
                || TextUtils.isEmpty(newPsw)
                || TextUtils.isEmpty(surePsw)) {
            Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.checkPsw(newPsw)) {
            ToastUtils.ToastMessage(this,getString(R.string.psw_check));
            return;
        }
        if (!surePsw.equals(newPsw)) {
            ToastUtils.ToastMessage(this,getString(R.string.two_psw_same));
            return;
        }
        // Length is counted after trimming, so "  abcdefg " becomes "abcdefg", which has 7
        // characters and is rejected. The match check has already passed here, so both strings
        // have the same length.
        if (surePsw.length() < 8 || newPsw.length() < 8) {
            ToastUtils.ToastMessage(this,getString(R.string.psw_short));
            return;
        }
        // Rejects a new password that is identical to the old one.
        if (beforePsw.equals(surePsw)) {
            ToastUtils.ToastMessage(this,getString(R.string.psw_no_change));
            return;
        }
        // JSONObject.quote adds the surrounding double quotes and escapes quotes and backslashes,
        // which is why the format string has no quotes around %s. For example, a"b is sent as
        // "a\"b".
        Result result = BitdogInterface.getInstance()
                .exec(2026, String.format("{\"old_pwd\":%s,\"new_pwd\":%s}",
                        JSONObject.quote(beforePsw), JSONObject.quote(newPsw)) , 1);
        // A zero exec result only means the request was taken. The dialog stays up until
        // changPwdEvent receives the reply.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives every Result posted on the EventBus, so it first filters them. A null result only
     * closes the progress dialog.
     */
    @Subscribe
    public void changPwdEvent(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("loginEvent----result---- %s", result).print();
        // Results for other command codes return here and leave the dialog as it is.
        if (result.getCmd() != 2026) {
            return;
        }
        if (result.getExecResult() == 0) {
            //修改密码成功，弹出提示框，跳转登录界面
            dismissProgressDialog();
            ToastUtils.ToastMessage(this,getString(R.string.chang_pwd_success));
            // Marks the session as logged out in both stores before running exec 2027 and moving
            // to the login screen.
            BitdogInterface.getInstance().putData("islogin", "false");
            StringCache.getInstance().addCache("exit_login_status", "false");
            BitdogInterface.getInstance().exec(2027,"",1);
            Action.startLoginActivity(this,-1);
            finish();
            return;
        }
        // Any non-zero result for code 2026 ends up here, with its code and payload passed on
        // unchanged.
        handleError(result.getExecResult(),result.getCmd(),result.getObj());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
