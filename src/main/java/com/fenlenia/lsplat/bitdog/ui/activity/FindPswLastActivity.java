/*
 * Second step of password recovery: it shows the email from the previous screen and takes a
 * verification code plus a new password typed twice. A 60-second CountDownTimer started in
 * onCreate keeps the resend button disabled at first; pressing it later sends command 2022, and a
 * success reply restarts the timer and clears the code field. submit validates the inputs and
 * sends command 2023 with the user name, the escaped password and the code, and getCmdResult
 * closes the screen when that succeeds. Touching outside a field moves focus to the root layout
 * and hides the keyboard.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PasswordCheckPop;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FindPswLastActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private TextView mEmailText;
    private EditText mInputCode;
    private TextView mCaptcha;
    private EditText mInputPsw;
    private ImageView mPswShowImg;
    private EditText mInputPswAgain;
    private ImageView mPswShowImgAgain;
    private TextView mFinish;

    /**
     * Tap counters for the two eye icons: an odd value shows the password and an even value hides
     * it, so starting at 1 makes the first tap reveal the text.
     */
    private int time1 = 1;
    private int time2 = 1;

    /**
     * Read from the "email" extra and used as the user name for both commands; it stays null when
     * the extra is absent.
     */
    private String email;
    private PasswordCheckPop mPasswordCheckPop;

    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw_last);
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("email")) {
                email = intent.getStringExtra("email");
            }
        }
        initView();
        initPasswordCheckPop();
        timer.start();
    }

    private void initView() {
        mTitle = findViewById(R.id.find_psw_title);
        mEmailText = findViewById(R.id.email_text);
        mInputCode = findViewById(R.id.input_code);
        mCaptcha = findViewById(R.id.captcha);
        mInputPsw = findViewById(R.id.input_psw);
        mPswShowImg = findViewById(R.id.psw_show_img);
        mInputPswAgain = findViewById(R.id.input_psw_again);
        mPswShowImgAgain = findViewById(R.id.psw_show_img_again);
        mFinish = findViewById(R.id.finish);
        linearLayout = findViewById(R.id.forget_psw_linear);

        mTitle.setTitle(getString(R.string.find_psw));

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEmailText.setText(String.format(getString(R.string.send_mail), email));
        // Both fields start masked with the hide icon, matching the hidden state that the counters
        // expect before the first tap.
        mPswShowImg.setImageResource(R.drawable.icon_psw_hide_3x);
        mPswShowImgAgain.setImageResource(R.drawable.icon_psw_hide_3x);
        mInputPsw.setTypeface(Typeface.DEFAULT);
        mInputPswAgain.setTypeface(Typeface.DEFAULT);
        mInputPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mInputPswAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mCaptcha.setOnClickListener(this);
        mPswShowImg.setOnClickListener(this);
        mPswShowImgAgain.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    private void initPasswordCheckPop() {
        // A popup that already exists is dismissed before it is set up again, so it is
        // reconfigured while hidden; it is bound to the first password field.
        if (mPasswordCheckPop == null) {
            mPasswordCheckPop = (PasswordCheckPop) new PasswordCheckPop(this).createPopup();
        } else {
            if (mPasswordCheckPop.isShowing()) {
                mPasswordCheckPop.dismiss();
            }
        }
        mPasswordCheckPop.setType(936);
        mPasswordCheckPop.setListener(mInputPsw);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.captcha) {
            sendEmail(email);
        } else if (i == R.id.psw_show_img) {
            isShowPwd(mPswShowImg, mInputPsw, time1);
            time1++;
        } else if (i == R.id.psw_show_img_again) {
            isShowPwd(mPswShowImgAgain, mInputPswAgain, time2);
            time2++;
        } else if (i == R.id.finish) {
            submit();
        }

    }

    /**
     * Counts 60000 ms in 1000 ms ticks and shows the whole seconds left, e.g. 42500 ms shows
     * "42s"; the resend button stays disabled until onFinish enables it again, and calling start
     * again restarts from 60 s.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            mCaptcha.setFocusable(false);
            mCaptcha.setEnabled(false);
            mCaptcha.setText((l / 1000) + "s");
        }

        @Override
        public void onFinish() {
            mCaptcha.setFocusable(true);
            mCaptcha.setEnabled(true);
            mCaptcha.setText(getString(R.string.re_send));
        }
    };

    private void sendEmail(String email) {
        // Command 2022 asks for a new code to be sent to the email, which is passed in as the user
        // name.
        Result result = BitdogInterface.getInstance().exec(2022,String.format("{\"username\":\"%s\"}",email),1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    private void isShowPwd(ImageView imageView, EditText editText, int flag) {
        // e.g. flag 1 shows the text and flag 2 hides it; after either switch the cursor is moved
        // back to the end of the text.
        if (flag % 2 == 1) {
            imageView.setImageResource(R.drawable.icon_psw_show_3x);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().length());
        } else {
            imageView.setImageResource(R.drawable.icon_psw_hide_3x);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().length());
        }
    }

    private void submit() {
        String psw = mInputPsw.getText().toString().trim();
        String psw2 = mInputPswAgain.getText().toString().trim();
        String code = mInputCode.getText().toString().trim();


        // Inputs are trimmed first. checkPsw runs on the first field; then both fields must be
        // non-empty, equal and at least 8 characters long, and the code must be non-empty.
        if (!StringUtils.checkPsw(psw)){
            ToastUtils.ToastMessage(FindPswLastActivity.this, getString(R.string.psw_check));
            return;
        }

        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw2)) {
            ToastUtils.ToastMessage(FindPswLastActivity.this, getString(R.string.psw_null));
            return;
        }
        if (!psw.equals(psw2)) {
            ToastUtils.ToastMessage(FindPswLastActivity.this, getString(R.string.two_psw_same));
            return;
        }
        // e.g. abc12345 (8 characters) passes, while abc1234 (7) clears both fields so the user
        // types them again.
        if (psw.length() < 8 || psw2.length() < 8) {
            ToastUtils.ToastMessage(FindPswLastActivity.this, getString(R.string.psw_short));
            mInputPsw.getText().clear();
            mInputPswAgain.getText().clear();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.ToastMessage(FindPswLastActivity.this, getString(R.string.yzm_null));
            return;
        }

        changePwdAction(code, email, psw);

    }

    private void changePwdAction(String code, String username, String psw) {
        // Command 2023 sends the new password and code escaped for JSON; a zero result shows the
        // dialog until getCmdResult handles the reply.
        Result result = BitdogInterface.getInstance().exec(2023, String.format("{\"user_name\":\"%s\",\"password\":\"%s\",\"code\":\"%s\"}",username,escapeJson(psw),escapeJson(code)),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    // 转义后可安全放入 JSON 字符串中
    private static String escapeJson(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Subscribe
    public void getCmdResult(Result result) {
        // A null event only clears the dialog; among the rest, only the reset (2023) and resend
        // (2022) replies are handled.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2023) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                finish();
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 2022) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                KLog.getInstance().d("sendEmailAgain--------Success---").print();
                // After a successful resend, the timer restarts from 60 s and the old code is
                // cleared so a stale code is not submitted with the new one.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        timer.start();
                        mInputCode.getText().clear();
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only acts while some view has focus: the root layout must be made focusable to take
        // focus from the field, and the keyboard is then hidden with the window token of the view
        // focused at that point.
        if(getCurrentFocus()!=null){
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //必须设置下面两个属性，否则当前获取焦点的组件会一直保持焦点
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            //主动对特定组件请求焦点
            linearLayout.requestFocus();
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
