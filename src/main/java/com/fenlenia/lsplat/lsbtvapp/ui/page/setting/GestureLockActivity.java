/*
 * Runs a gesture-pattern screen in one of three modes, chosen by the "lock_type" intent extra: set
 * a new pattern, unlock, or remove the lock. initDate reads the mode before initView builds the
 * views. onResume sets the texts and loads the saved pattern, and from then on the lock view's
 * callback drives each mode. The on/off flag and the pattern are kept in SharePreferenceManager
 * under the two key constants. Too many wrong patterns, or tapping the forget link, ends in exit,
 * which logs out and closes pages.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.fenlenia.lsplat.baselogin.util.SharePreferenceManager;
import com.common.appview.lockpanel.GestureLockView;
import com.fenlenia.lsplat.bitvision.R;

public class GestureLockActivity extends BaseActivity {

    /**
     * Preference key whose value is the text "true" or "false", telling whether a pattern lock is
     * on.
     */
    public static final String GESTURE_LOCK = "key_gesture_lock";
    /**
     * Preference key holding the saved pattern string; the forget link and CANCLE_LOCK store an
     * empty string here.
     */
    public static final String GESTURE_LOCK_PWD = "pwd_gesture_lock";

    /**
     * Values expected in the "lock_type" extra; if the extra is missing, initDate gets -1 and
     * closes the screen.
     */
    public static final int SET_LOCK = 910;  //设置锁定
    public static final int UNLOCK = 911;    //解除锁定
    public static final int CANCLE_LOCK = 912; //取消锁定


    private TitleView titleView;
    private GestureLockView mLockView;
    private TextView mTextViewDesc;
    private TextView mTextViewForget;


    /**
     * Stays -1 until initDate reads the extra; initView and onResume both branch on it.
     */
    private int mActivityType = -1;
    private boolean mToMain;
    /**
     * The first drawing in SET_LOCK mode, kept until a second drawing confirms it.
     */
    private String first = "";
    private String passwordString = "";
    private boolean hasSetFirst = false;
    /**
     * Wrong-attempt budget: wrong drawings show 3, 2 and 1 while counting down to 0, and the
     * fourth wrong drawing logs out.
     */
    private int errorCount = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);

        initDate();
        initView();
    }

    /**
     * Must run before initView, because initView picks the left-button visibility from
     * mActivityType.
     */
    private void initDate() {
        Intent intent = getIntent();
        mActivityType = intent.getIntExtra("lock_type", -1);
        mToMain = intent.getBooleanExtra("to_main", false);

        if (mActivityType == -1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the saved pattern is re-read each time. In unlock or cancel
        // mode with no stored pattern there is nothing to compare against, so the screen closes.
        switch (mActivityType) {
            case SET_LOCK:
                titleView.setTitle(R.string.set_gesture_lock);
                mTextViewDesc.setText(R.string.draw_unlock);
                mTextViewForget.setVisibility(View.INVISIBLE);
                break;
            case CANCLE_LOCK:
            case UNLOCK:
                mTextViewForget.setVisibility(View.VISIBLE);
                titleView.setTitle(R.string.unlock);
                mTextViewDesc.setText(R.string.draw_unlock);
                passwordString = SharePreferenceManager.getInstance().queryCache(GESTURE_LOCK_PWD, "");
                if (TextUtils.isEmpty(passwordString)) {
                    finish();
                }
                break;
        }
    }

    private void initView() {
        titleView = findViewById(R.id.gesture_title);
        mLockView = findViewById(R.id.lock_view);
        mTextViewDesc = findViewById(R.id.textView_desc);
        mTextViewForget = findViewById(R.id.textView_forget);
        titleView.setRightImgVisibility(View.GONE);
        // Only setting mode shows a back button. Since onBackPressed is empty, the unlock and
        // cancel modes can be left only by a correct drawing or by logging out.
        if (mActivityType == SET_LOCK) {
            titleView.setLeftButtonVisibility(View.VISIBLE);
        } else {
            titleView.setLeftButtonVisibility(View.INVISIBLE);
        }


        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击忘记手势密码
        mTextViewForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the lock off and clears the pattern before logging out, so the next
                // session starts with no lock.
                SharePreferenceManager.getInstance().addCache(GESTURE_LOCK, Boolean.FALSE.toString());
                SharePreferenceManager.getInstance().addCache(GESTURE_LOCK_PWD, "");
                exit();
            }
        });
        mLockView.setCallback(new GestureLockView.GestureLockCallback() {
            @Override
            public void onFinish(String pwd, GestureLockView.Result result) {
                switch (mActivityType) {
                    case SET_LOCK: {
                        // Setting takes two drawings. A first drawing shorter than 4 characters is
                        // rejected and not kept. A valid one is stored in first. A second drawing
                        // equal to first is saved and closes the screen.
                        if (!hasSetFirst && pwd.length() < 4) {
                            Toast.makeText(GestureLockActivity.this, R.string.pwd_to_less, Toast.LENGTH_SHORT).show();
                            hasSetFirst = false;
                            result.setRight(false);
                        } else if (!hasSetFirst) {
                            first = pwd;
                            hasSetFirst = true;
                            mTextViewDesc.setText(R.string.draw_again);
                            result.setRight(true);
                        } else if (pwd.equals(first)) {
                            SharePreferenceManager.getInstance().addCache(GESTURE_LOCK, Boolean.TRUE.toString());
                            SharePreferenceManager.getInstance().addCache(GESTURE_LOCK_PWD, pwd);
                            Toast.makeText(GestureLockActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // A second drawing that does not match sends the user back to drawing
                            // a first pattern again.
                            mTextViewDesc.setText(R.string.draw_picture_discord);
                            result.setRight(false);
                            hasSetFirst = false;

                        }
                        break;
                    }
                    case UNLOCK:
                        if (pwd.equals(passwordString)) {
                            if (mToMain) {
                                result.setRight(true);
                                finish();
                            } else {
                                result.setRight(true);
                                finish();
                            }
                        } else {
                            result.setRight(false);
                            // The check comes before the decrement: with errorCount 3, three wrong
                            // tries show 3, 2 and 1, and the count is then 0, so the next wrong
                            // try calls exit.
                            if (errorCount < 1) {
                                mTextViewDesc.setText(R.string.please_login_pwd);
                                //退出登录并关闭所有页面

                                exit();
                            } else {
                                mTextViewDesc.setText(String.format(getString(R.string.error_count_chance), errorCount--));
                            }
                        }
                        break;
                    case CANCLE_LOCK:
                        // A match turns the lock off and clears the stored pattern, the same
                        // values the forget link writes.
                        if (pwd.equals(passwordString)) {
                            result.setRight(true);
                            SharePreferenceManager.getInstance().addCache(GESTURE_LOCK, "false");
                            SharePreferenceManager.getInstance().addCache(GESTURE_LOCK_PWD, "");
                            finish();
                        } else {
                            result.setRight(false);
                            if (errorCount < 1) {
                                mTextViewDesc.setText(R.string.please_login_pwd);
                                //退出登录并关闭所有页面
                                exit();
                            } else {
                                mTextViewDesc.setText(String.format(getString(R.string.error_count_chance), errorCount--));
                            }
                        }
                        break;
                }
            }


        });
    }

    //退出应用
    private void exit() {
        // Both logout outcomes close the pages, so a failed logout still leaves the lock screen.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                exitActivity();
            }

            @Override
            public void onLogoutFailed(int errorCode, String errorMessage) {
                exitActivity();
            }
        });
    }

    private void exitActivity() {
        HSApplication.ctx.finishAll2(this);
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }
}
