/*
 * Sets, checks or removes a gesture lock drawn on a GestureLockView, with the mode chosen by the
 * lock_type extra. Set mode asks for the pattern twice and, when both drawings match, stores
 * "gesture_lock" as "true" and the pattern under "gesture_lock_passward" in StringCache. Unlock
 * and cancel modes reload the stored pattern in onResume and compare each drawing with it. On a
 * match the activity opens the main screen, posts an unlock Intent on EventBus, or clears the
 * stored lock, and repeated misses send the user to the login screen. The title's left button is
 * hidden and back presses do nothing.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.appview.lockpanel.GestureLockView;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

public class GestureLockActivity extends BaseActivity{

    private TitleView mGestureTitle;
    private GestureLockView mLockView;
    private TextView mTextViewDesc;
    private TextView mTextViewForget;

    //910 设置锁  911 解锁  912 取消锁
    private int mActivityType = -1;
    public static final int SET_LOCK = 910;
    public static final int UNLOCK = 911;
    public static final int CANCLE_LOCK = 912;

    //是否从启动页面进入主页面 如果是 输入密码成功后进入主页面 否则返回上个页面
    private boolean mToMain;

    /**
     * First drawing in set mode; the next drawing is compared with it while hasSetFirst is true.
     */
    private String first = "";
    /**
     * Stored pattern, reloaded from StringCache in onResume for unlock and cancel modes.
     */
    private String passwordString = "";
    private boolean hasSetFirst = false;
    /**
     * The count is shown before it is decremented, so wrong drawings show 3, 2 and 1, and the
     * fourth wrong drawing, with the count at 0, opens the login screen.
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
     * Only a missing lock_type finishes here. finish() does not stop onCreate, so initView still
     * runs, and values other than 910 to 912 are not rejected but simply match no case later.
     */
    private void initDate(){
        Intent intent = getIntent();
        mActivityType = intent.getIntExtra("lock_type", -1);
        mToMain = intent.getBooleanExtra("to_main", false);
        if(mActivityType == -1){
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the stored pattern is reread whenever the screen returns. With
        // nothing stored, unlock or cancel mode has nothing to compare against and finishes.
        switch (mActivityType){
            case SET_LOCK:
                mGestureTitle.setTitle(R.string.set_gesture_lock);
                mTextViewDesc.setText(R.string.draw_unlock);
                mTextViewForget.setVisibility(View.INVISIBLE);
                break;
            case UNLOCK:
            case CANCLE_LOCK:
                mTextViewForget.setVisibility(View.VISIBLE);
                mGestureTitle.setTitle(R.string.unlock);
                mTextViewDesc.setText(R.string.draw_unlock);
                passwordString = StringCache.getInstance().queryCache("gesture_lock_passward","");
                if(TextUtils.isEmpty(passwordString)){
                    finish();
                    break;
                }
                break;
        }
    }

    private void initView(){
        mGestureTitle = (TitleView) findViewById(R.id.gesture_title);
        mLockView = (GestureLockView) findViewById(R.id.lock_view);
        mTextViewDesc = (TextView) findViewById(R.id.textView_desc);
        mTextViewForget = (TextView) findViewById(R.id.textView_forget);

        // With the left button hidden and onBackPressed empty, the screen can be left only by a
        // successful drawing, the forget link or the login fallback.
        mGestureTitle.setLeftButtonVisibility(View.INVISIBLE);

        mTextViewForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forgotten pattern hands the user over to the login screen and closes this one.
                Action.startLoginActivity(GestureLockActivity.this, 0);
                finish();
            }
        });

        mLockView.setCallback(new GestureLockView.GestureLockCallback() {
            @Override
            public void onFinish(String password, GestureLockView.Result result) {
                switch (mActivityType){
                    case SET_LOCK:
                        // A first drawing whose password string is shorter than 4 characters is
                        // rejected and the stage does not advance.
                        if(!hasSetFirst && password.length() < 4){
                            ToastUtils.ToastMessage(GestureLockActivity.this,getString(R.string.pwd_to_less));
                            hasSetFirst = false;
                            result.setRight(false);
                        }else if(!hasSetFirst){
                            first = password;
                            hasSetFirst = true;
                            mTextViewDesc.setText(R.string.draw_again);
                            result.setRight(true);
                        }else {
                            // A mismatch clears hasSetFirst, so the user starts again from the
                            // first drawing instead of only redrawing the confirmation.
                            if(password.equals(first)){
                                StringCache.getInstance().addCache("gesture_lock", "true");
                                StringCache.getInstance().addCache("gesture_lock_passward", password);
                                ToastUtils.ToastMessage(GestureLockActivity.this,getString(R.string.set_success));
                                finish();
                            }else {
                                mTextViewDesc.setText(R.string.draw_picture_discord);
                                result.setRight(false);
                                hasSetFirst = false;
                            }
                        }
                        break;
                    case UNLOCK:
                        if(password.equals(passwordString)){
                            // mToMain comes from the to_main extra: it is true when the user
                            // arrives from the launch flow, which continues to the main screen.
                            // Otherwise an Intent carrying unlock=true is posted on EventBus for
                            // subscribers, and the user returns to the previous screen.
                            if(mToMain){
                                Action.startMainActivity(GestureLockActivity.this);
                                result.setRight(true);
                                finish();
                            }else{
                                result.setRight(true);
                                Intent intent = new Intent();
                                intent.putExtra("unlock", true);
                                EventBus.getDefault().post(intent);
                                finish();
                            }
                        }else {
                            result.setRight(false);
                            if(errorCount < 1){
                                mTextViewDesc.setText(R.string.please_login_pwd);
                                Action.startLoginActivity(GestureLockActivity.this, 0);
                                finish();
                                break;
                            }
                            mTextViewDesc.setText(String.format(getString(R.string.error_count_chance),errorCount--));
                        }

                        break;
                    case CANCLE_LOCK:
                        if(password.equals(passwordString)){
                            result.setRight(true);
                            // Clearing sets "gesture_lock" to "false" and stores an empty pattern,
                            // which makes later unlock or cancel sessions finish at once in
                            // onResume.
                            StringCache.getInstance().addCache("gesture_lock", "false");
                            StringCache.getInstance().addCache("gesture_lock_passward", "");
                            finish();
                        }else {
                            result.setRight(false);
                            // Uses the same counter and threshold as unlock mode, so the fourth
                            // wrong drawing again ends at the login screen.
                            if(errorCount < 1){
                                mTextViewDesc.setText(R.string.please_login_pwd);
                                Action.startLoginActivity(GestureLockActivity.this, 0);
                                finish();
                                break;
                            }
                            mTextViewDesc.setText(String.format(getString(R.string.error_count_chance),errorCount--));
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
