/*
 * Drives the account login screen: the user enters an account and password or picks one of five
 * social-login providers, and the screen moves on to the main activity once login has fully
 * completed. Saved accounts come back through a LoginHistoryEvent. The first record pre-fills the
 * fields, and every account feeds a drop-down HistoryPop whose rows either fill the form or delete
 * the record. Login requests go out through BitdogInterface.exec. Their outcomes come back as
 * EventBus events (Result and UserInfo), and three shared flags track which of them have arrived.
 * Only the handler that finds the other conditions already met navigates, so the arrival order
 * decides which handler starts MainActivity.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.ButtonUtil;
import com.common.apptools.MD5Util;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.bitdog.ui.adapter.DelLoginHistoryAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.EasyPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.HistoryPop;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mLoginTitle;
    private EditText mUsername;
    private EditText mPassword;
    /**
     * 忘记密码
     */
    private TextView mForgetPsw;
    /**
     * 注册
     */
    private TextView mRegister;
    /**
     * 登录
     */
    private TextView mLogin;
    /**
     * 第三方登录
     */
    private TextView mLoginwith;
    /**
     * Password-visibility toggle state, flipped on every tap of psw_show_img; it starts false
     * while the field is masked.
     */
    private boolean isShow = false;
    private ImageView isShowPsw;
    private TextView mSavePsw;
    /**
     * Holds "1" or "0" and is read from the "save_psw" cache key, with "0" as the default. doLogin
     * passes it through Integer.valueOf as the "save" field, so it must stay a numeric string.
     */
    private String keepPsw;
    private EasyPopup popup;
    private String account;
    private String password;
    /**
     * Set by a successful reply whose cmd is 2003 or 2004; one of three conditions that must all
     * hold before navigation.
     */
    private boolean isWebLoginOK = false;
    private boolean isPlatformLoginOK = false;
    private boolean hasUserInfo = false;
    private static final int REQUEST_CODE_SIGN_IN = 461;
    /**
     * Saved accounts from the latest LoginHistoryEvent. The event replaces this list outright, so
     * it can become null or a different list.
     */
    private List<LoginRecord> records = new ArrayList<>();
    private boolean isFilter = false;
    /**
     * Account names shown in the history popup, built from records; setClick and setDel index into
     * it using adapter row positions.
     */
    private List<String> localhistory = new ArrayList<>();
    private ImageView downImg;
    /**
     * Tap counter for the save-password toggle, using its parity: it starts at 1, so taps 1, 3, 5
     * store "0" and taps 2, 4 store "1".
     */
    private int time = 1;
    private HistoryPop historyPop;
    private boolean hisPopIshowing = false;
    private DelLoginHistoryAdapter adapter;
    /**
     * Copy of the "clear" intent extra, -1 when absent. A value of 0 triggers the reset in
     * onCreate and changes what back navigation does.
     */
    private int clearInfo = -1;
    /**
     * True when the password field holds typed text that must be hashed before sending. It is
     * false only right after the field is filled from a saved record, which is then sent as it is.
     */
    private boolean needMD5 = true;

    /**
     * Reads the "clear" extra and the save-password preference before initView runs, because
     * initView picks the save-password icon from keepPsw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setStatusColor(0);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTextColor(true);
        }
        setContentView(com.fenlenia.lsplat.bitdog.R.layout.activity_login);
        clearInfo = getIntent().getIntExtra("clear", -1);
        // With clear == 0, the gesture-lock flag and secret are reset in StringCache, "islogin" is
        // set to "false", exit_login_status is set to "false", and the two exec commands are
        // issued, all before any view is built.
        if (clearInfo == 0) {
            //全部退出后清除手势密码，登录后重新获取
            StringCache.getInstance().addCache("gesture_lock", "false");
            StringCache.getInstance().addCache("gesture_lock_passward", "");
            BitdogInterface.getInstance().exec(2070, "", 2);
            BitdogInterface.getInstance().putData("islogin", "false");
            StringCache.getInstance().addCache("exit_login_status", "false");
            BitdogInterface.getInstance().exec(2027, "", 1);
        }
        // The default "0" makes the unchecked icon show the first time the screen opens.
        keepPsw = StringCache.getInstance().queryCache("save_psw", "0");
        initView();
    }

    /**
     * With true, dark status-bar icons are requested only on API 23 and up, and lower versions get
     * no flags at all. With false, the layout is drawn under the status bar with stable insets.
     * onCreate only ever passes true.
     */
    private void setStatusBarTextColor(boolean textColorIsBlack) {
        int option = 0;
        View decor = getWindow().getDecorView();
        if (textColorIsBlack) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(option);
            }
        } else {
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decor.setSystemUiVisibility(option);
        }

    }

    /**
     * Binds the views, styles the text links, sets the initial masked password and save-password
     * icon, routes every button through onClick, and finally requests the saved login history,
     * which arrives later in loginHistory.
     */
    private void initView() {
        mLoginTitle = findViewById(com.fenlenia.lsplat.bitdog.R.id.login_title);
        mUsername = findViewById(com.fenlenia.lsplat.bitdog.R.id.username);
        mPassword = findViewById(com.fenlenia.lsplat.bitdog.R.id.password);
        mForgetPsw = findViewById(com.fenlenia.lsplat.bitdog.R.id.forget_psw);
        mRegister = findViewById(com.fenlenia.lsplat.bitdog.R.id.register);
        mLogin = findViewById(com.fenlenia.lsplat.bitdog.R.id.login);
        mLoginwith = findViewById(com.fenlenia.lsplat.bitdog.R.id.login_with);
        isShowPsw = findViewById(com.fenlenia.lsplat.bitdog.R.id.psw_show_img);
        downImg = findViewById(com.fenlenia.lsplat.bitdog.R.id.down_img);
        mSavePsw = findViewById(com.fenlenia.lsplat.bitdog.R.id.save_psw);
        //第三方登录控件
        TextView wechat = findViewById(com.fenlenia.lsplat.bitdog.R.id.wechat);
        TextView twitter = findViewById(com.fenlenia.lsplat.bitdog.R.id.twitter);
        TextView google = findViewById(com.fenlenia.lsplat.bitdog.R.id.google);
        TextView facebook = findViewById(com.fenlenia.lsplat.bitdog.R.id.facebook);
        TextView line = findViewById(com.fenlenia.lsplat.bitdog.R.id.line);
        //加下划线,去锯齿
        mForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPsw.getPaint().setAntiAlias(true);
        mRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegister.getPaint().setAntiAlias(true);
        mRegister.getPaint().setFakeBoldText(true);

        // The password starts masked with the "hide" icon. Typeface.DEFAULT is set so the masked
        // field uses the same font as the rest.
        isShowPsw.setImageResource(com.fenlenia.lsplat.bitdog.R.drawable.icon_psw_hide_3x);
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //初始化是否保存密码标志
        if (keepPsw.equals("1")) {
            Drawable drawable = getResources().getDrawable(com.fenlenia.lsplat.bitdog.R.drawable.icon_store_password_3x);
            mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(com.fenlenia.lsplat.bitdog.R.drawable.icon_store_password_choose_3x);
            mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mLoginTitle.setStatus(0);
        mLoginTitle.setTitleLeftDrawable(com.fenlenia.lsplat.bitdog.R.drawable.login_title_back_3x);
        // On title back with clear == 0 and fewer than two entries in BitVisionIml's activity
        // list, MainActivity is started before finishing, so the app does not close with nothing
        // open; onBackPressed applies the same rule.
        mLoginTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearInfo == 0 && BitVisionIml.getInstance().queryActivity().size() < 2) {
                    Action.startMainActivity(LoginActivity.this);
                }
                finish();
            }
        });

        mLoginwith.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPsw.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        isShowPsw.setOnClickListener(this);
        mSavePsw.setOnClickListener(this);
        downImg.setOnClickListener(this);
        wechat.setOnClickListener(this);
        twitter.setOnClickListener(this);
        google.setOnClickListener(this);
        facebook.setOnClickListener(this);
        line.setOnClickListener(this);
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the password for most edits of the account. Typing one character after
                // "ab" gives start 2 and before 0, so it clears; replacing "abc" via setText gives
                // 0 and 3, so it clears. Filling an empty field gives 0 and 0 and keeps the
                // password, which lets loginHistory set the account before the password.
                if (start != before) {
                    mPassword.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the password, including a programmatic setText, marks it for
                // hashing. Callers that load a saved password must set needMD5 to false after
                // their setText, or the saved value would be hashed again.
                needMD5 = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //获取登录过的账号密码
        BitdogInterface.getInstance().exec(2028, "", 1);
    }

    /**
     * Rebuilds localhistory with the accounts that start with s. It dismisses the popup when
     * nothing matches and shows it under the username field when there are matches and it is
     * hidden, then refreshes the adapter.
     */
    private void inputFilter(String s) {
        localhistory.clear();
        for (LoginRecord r : records) {
            if (r.equals(s)) {
                continue;
            }
            // A prefix match, so an empty s lists every saved account; a record with a null
            // account would throw here.
            if (r.getAccount().startsWith(s)) {
                localhistory.add(r.getAccount());
            }
        }
        if (localhistory.size() == 0) {
            if (historyPop != null) {
                historyPop.dismiss();
                mUsername.setEnabled(true);
            }
        } else {
            // The popup is shown only once it exists; it stays null until initHistoryPop has run
            // after the history arrives.
            if (historyPop != null && !historyPop.getPopupWindow().isShowing()) {
                historyPop.showAsDropDown(mUsername);// 弹出的popWindow位于该控件的下方
                mUsername.requestFocus();
                mPassword.setEnabled(true);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the history drop-down at the given pixel width over localhistory and wires its
     * dismiss, select and delete callbacks back into this activity.
     */
    private void initHistoryPop(int width) {
        historyPop = (HistoryPop) new HistoryPop(this, width, localhistory).createPopup();
        historyPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Making the popup non-focusable and not resizing for the keyboard keeps focus and the
        // soft keyboard on the username field while the list is open.
        historyPop.getPopupWindow().setFocusable(false);
        // Every dismissal, whether from a row tap, a delete or an outside touch, resets the arrow
        // icon and hisPopIshowing, so onClick's toggle stays in step.
        historyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                downImg.setImageResource(R.drawable.icon_down_3x);
                hisPopIshowing = false;
            }
        });
        // Kept so inputFilter and setDel can call notifyDataSetChanged after they change
        // localhistory.
        adapter = historyPop.getAdapter();
        //点击 删除 历史列表事件
        historyPop.adapterOnClickListener(new DelLoginHistoryAdapter.DelHistoryListener() {
            @Override
            public void clickItem(int position) {
                setClick(position);
            }

            @Override
            public void delHistory(int position) {
                setDel(position);
            }
        });
    }

    //点击事件
    private void setClick(int position) {
        // Positions outside localhistory are ignored, but the popup is still dismissed and the
        // password field re-enabled.
        if (position < localhistory.size()) {
            String name = localhistory.get(position);
            String psw = "";
            // Scans all records without stopping, so if an account appears twice the last match's
            // password wins; a missing match leaves psw empty.
            for (LoginRecord r : records) {
                if (!name.equals(r.getAccount())) {
                    continue;
                }
                psw = r.getPassword();
            }
            mUsername.setText(name);
            mUsername.setSelection(name.length());
            // The password is cleared explicitly because mUsername.setText does not always trigger
            // the clear in the text watcher, for example when the same text is set again.
            mPassword.getText().clear();
            if (!TextUtils.isEmpty(psw)) {
                mPassword.setText(psw);
                // Must come after setText, whose text watcher sets needMD5 to true; the saved
                // password is then sent as it is. Example: pick "bob" with a stored value and
                // doLogin skips MD5Util.
                needMD5 = false;
            }
        }
        historyPop.dismiss();
        mPassword.setEnabled(true);
    }

    //删除事件
    private void setDel(int position) {
        // Deletes one saved account. It asks the backend to forget it with a JSON {"account":
        // name} through exec 2063, removes the entry at the same position from records and
        // localhistory, and closes the popup when no records remain.
        if (position < localhistory.size()) {
            String user = localhistory.get(position);
            if (TextUtils.isEmpty(user)) return;
            // The account is inserted with String.format and no escaping, so the JSON is well
            // formed only for names without quotes or backslashes.
            BitdogInterface.getInstance().exec(2063, String.format("{\"account\":\"%s\"}", user), 1);
            records.remove(position);
            localhistory.remove(position);
            // When the last record is gone the popup closes and the password field is re-enabled;
            // adapter is non-null here because setDel is only reached from the popup built in
            // initHistoryPop.
            if (records.size() == 0) {
                if (historyPop != null) {
                    historyPop.dismiss();
                    mPassword.setEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    //获取历史账号列表
    @Subscribe
    public void loginHistory(LoginHistoryEvent event) {
        // Handles the saved-history event. A null event or a non-zero exec result is ignored, and
        // an empty or null record list leaves the form untouched.
        if (event == null) return;
        if (event.getExecResult() == 0) {
            // The event's list replaces records rather than merging into it, so later setClick and
            // setDel calls work on this list.
            records = event.getLoginRecordList();
            KLog.getInstance().e("LoginActivity----records----- %s", records).print();
            if (records != null && records.size() > 0) {
                // Fills the form and builds the popup inside a runnable handed to
                // BitdogInterface.post; the runnable checks records again because the field may
                // have been replaced by the time it runs.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (records != null && records.size() > 0) {
                            if (records.get(0) != null) {
                                mUsername.setText(records.get(0).getAccount());
                                mPassword.setText(records.get(0).getPassword());
                                // Set after both setText calls, because the password watcher has
                                // just set needMD5 to true; the pre-filled stored password is sent
                                // without rehashing.
                                needMD5 = false;
                                if (records.get(0).getAccount() != null)
                                    mUsername.setSelection(records.get(0).getAccount().length());
                            }
                        }
                        // Accounts are appended to localhistory without clearing it first; entries
                        // with empty account names are skipped.
                        for (int i = 0; i < records.size(); i++) {
                            if (!TextUtils.isEmpty(records.get(i).getAccount())) {
                                localhistory.add(records.get(i).getAccount());
                            }
                        }
                        // Posted to mUsername's queue so the popup width comes from the username
                        // field's measured width rather than a value read before layout.
                        mUsername.post(new
                                               Runnable() {
                                                   @Override
                                                   public void run() {
                                                       initHistoryPop(mUsername.getMeasuredWidth());
                                                   }
                                               });
                    }
                }, 3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Single click handler for every control on the screen, including the copies of the provider
     * buttons inside the showPop popup, which share their view ids.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.fenlenia.lsplat.bitdog.R.id.psw_show_img) {
            // With isShow still false, the first tap applies the masked state again; after that
            // each tap switches between plain and masked.
            if (isShow) {
                isShowPsw.setImageResource(com.fenlenia.lsplat.bitdog.R.drawable.icon_psw_show_3x);
                mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text each time.
                mPassword.setSelection(mPassword.getText().length());
                isShow = !isShow;
            } else {
                isShowPsw.setImageResource(com.fenlenia.lsplat.bitdog.R.drawable.icon_psw_hide_3x);
                mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPassword.setSelection(mPassword.getText().length());
                isShow = !isShow;
            }
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.login) {
            submit();
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.forget_psw) {
            Action.startForgetPswActivity(LoginActivity.this);
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.register) {
            ProtocolActivity.start(LoginActivity.this);
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.login_with) {
            showPop();
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.save_psw) {
            // Parity of time picks the state. Example: time = 1 gives "0" with the unchecked icon,
            // and time becomes 2; the next tap gives "1". The choice is saved to "save_psw" for
            // later launches and to keepPsw for the next doLogin.
            if (time % 2 == 1) {
                Drawable drawable = getResources().getDrawable(com.fenlenia.lsplat.bitdog.R.drawable.icon_store_password_choose_3x);
                mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                StringCache.getInstance().addCache("save_psw", "0");
                keepPsw = "0";
            } else {
                Drawable drawable = getResources().getDrawable(com.fenlenia.lsplat.bitdog.R.drawable.icon_store_password_3x);
                mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                StringCache.getInstance().addCache("save_psw", "1");
                keepPsw = "1";
            }
            time++;
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.down_img) {
            // Does nothing until the history list has entries. Otherwise it shows or hides the
            // popup under the username field based on hisPopIshowing, then flips the flag, and
            // sets the arrow icon to match.
            if (localhistory != null && localhistory.size() > 0) {
                if (hisPopIshowing) {
                    if (historyPop != null) {
                        if (!historyPop.getPopupWindow().isShowing()) {
                            historyPop.showAsDropDown(mUsername);// 弹出的popWindow位于该控件的下方
                        }
                        downImg.setImageResource(R.drawable.icon_up_3x);
                    }
                    hisPopIshowing = !hisPopIshowing;
                } else {
                    if (historyPop.getPopupWindow().isShowing()) {
                        historyPop.dismiss();
                    }
                    downImg.setImageResource(R.drawable.icon_down_3x);
                    hisPopIshowing ^= true;
                }
            }
            KLog.getInstance().e("LoginActivity----hisPopIshowing----- %s", hisPopIshowing).print();
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.wechat) {
            // Each provider button ignores fast repeat taps via ButtonUtil, then shows the
            // progress dialog and sends command 2004 with its own "who" number. The reply comes
            // back in loginEvent under cmd 2004.
            if (ButtonUtil.isFastDoubleClick(R.id.wechat)) {
                // 双击事件
            } else {
                /**
                 * 微信
                 */
                showProgressDialog();
                // The JSON is a fixed literal: an empty token and local_ip, auto set to 1, and
                // only "who" changes between providers.
                String info = "{\"token\":\"\",\"who\":1,\"local_ip\":\"\",\"auto\":1}";
                BitdogInterface.getInstance().exec(2004, info, 1);
            }
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.twitter) {
            if (ButtonUtil.isFastDoubleClick(R.id.twitter)) {
                // 双击事件
            } else {
                /**
                 * 推特
                 */
                showProgressDialog();
                String info = "{\"token\":\"\",\"who\":4,\"local_ip\":\"\",\"auto\":1}";
                BitdogInterface.getInstance().exec(2004, info, 1);
            }
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.google) {
            // Google additionally requires Play services to report SUCCESS; otherwise the
            // device_not_support message is shown and no command or progress dialog is issued.
            if (ButtonUtil.isFastDoubleClick(R.id.google)) {
                // 双击事件
            } else {
                /**
                 * google
                 */
                if (isGooglePlayServiceAvailable()) {
                    showProgressDialog();
                    String info = "{\"token\":\"\",\"who\":3,\"local_ip\":\"\",\"auto\":1}";
                    BitdogInterface.getInstance().exec(2004, info, 1);
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.device_not_support));
                }
            }
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.facebook) {
            if (ButtonUtil.isFastDoubleClick(R.id.facebook)) {
                // 双击事件
            } else {
                /**
                 * Facebook
                 */
                showProgressDialog();
                String info = "{\"token\":\"\",\"who\":2,\"local_ip\":\"\",\"auto\":1}";
                BitdogInterface.getInstance().exec(2004, info, 1);
            }
        } else if (i == com.fenlenia.lsplat.bitdog.R.id.line) {
            if (ButtonUtil.isFastDoubleClick(R.id.line)) {
                // 双击事件
            } else {
                /**
                 * Line
                 */
                showProgressDialog();
                String info = "{\"token\":\"\",\"who\":5,\"local_ip\":\"\",\"auto\":1}";
                BitdogInterface.getInstance().exec(2004, info, 1);
            }
        }
    }

    /**
     * google play service是否可用
     */
    private boolean isGooglePlayServiceAvailable() {
        // Any status other than ConnectionResult.SUCCESS counts as unavailable, including missing,
        // outdated or disabled services.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new dimmed, outside-dismissible popup on every call and shows it anchored to
     * login_lin. Its provider buttons reuse this activity as listener, so they reach the same
     * onClick branches as the on-screen buttons.
     */
    private void showPop() {
        popup = new EasyPopup(this).setContentView(com.fenlenia.lsplat.bitdog.R.layout.login_with_pop_layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).setAnimationStyle(com.fenlenia.lsplat.bitdog.R.style.popo_show_from_center).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK)
                .createPopup();
        TextView wechat = (TextView) popup.getView(com.fenlenia.lsplat.bitdog.R.id.wechat);
        TextView twitter = (TextView) popup.getView(com.fenlenia.lsplat.bitdog.R.id.twitter);
        TextView google = (TextView) popup.getView(com.fenlenia.lsplat.bitdog.R.id.google);
        TextView facebook = (TextView) popup.getView(com.fenlenia.lsplat.bitdog.R.id.facebook);
        TextView line = (TextView) popup.getView(com.fenlenia.lsplat.bitdog.R.id.line);
        popup.showAtAnchorView(findViewById(com.fenlenia.lsplat.bitdog.R.id.login_lin), 0, 0);

        // Listeners are attached after the popup is shown; each call wires a fresh set of views
        // from the newly created popup.
        wechat.setOnClickListener(this);
        twitter.setOnClickListener(this);
        google.setOnClickListener(this);
        facebook.setOnClickListener(this);
        line.setOnClickListener(this);
    }

    /**
     * Reads and trims both fields into the account and password fields. Both must be non-empty
     * after trimming, so leading or trailing spaces in a password never reach doLogin.
     */
    private void submit() {
        // validate
        account = mUsername.getText().toString().trim();
        password = mPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            doLogin(account, password);
            return;
        }
        Toast.makeText(this, getString(R.string.paw_null), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends command 2003 with account, password, an empty local_ip and the save flag as JSON. The
     * reply is handled asynchronously in loginEvent.
     */
    private void doLogin(String account, String psw) {
        String encodePsw = psw;
        // Typed passwords are hashed with MD5Util. A password loaded from a saved record (needMD5
        // false) goes as stored, for example the value pre-filled by loginHistory.
        if (needMD5) {
            encodePsw = MD5Util.getMD5Encoding(psw);
        }
        // Account and password are inserted without escaping, and Integer.valueOf turns keepPsw
        // into the numeric "save" value 0 or 1.
        Result result = BitdogInterface.getInstance().exec(2003, String.format("{\"account\":\"%s\",\"password\":\"%s\",\"local_ip\":\"%s\",\"save\":%d}", account, encodePsw, "", Integer.valueOf(keepPsw)), 1);
        // The progress dialog appears only if exec itself reports 0; otherwise nothing is shown
        // and the user can tap again.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives Result events. A null result only dismisses the progress dialog. cmd 1003 sets
     * isPlatformLoginOK; cmd 2003 and 2004, the commands sent by doLogin and the provider buttons,
     * set isWebLoginOK.
     */
    @Subscribe
    public void loginEvent(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("loginEvent----result---- %s", result).print();
        // On success with isWebLoginOK and hasUserInfo already set, this branch marks "islogin",
        // sends 2007 with the stored user id, and opens MainActivity. If either is still missing
        // it only records the flag and leaves navigation to getUserInfo.
        if (result.getCmd() == 1003) {
            if (result.getExecResult() == 0) {
                isPlatformLoginOK = true;
                // The UserInfo read here was stored by getUserInfo under "userInfo"; a null value
                // skips command 2007 but still navigates.
                if (isWebLoginOK && hasUserInfo) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    if (hasUserInfo) {
                        UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                        if (info != null) {
                            BitdogInterface.getInstance().exec(2007, info.getUserId(), 1);
                        }
                    }
                    dismissProgressDialog();
                    Action.startMainActivity(LoginActivity.this);
                }
            } else {
                isPlatformLoginOK = false;
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
        // Success sets isWebLoginOK and issues 2005; only a zero result from that exec writes
        // exit_login_status as "true". This branch never navigates by itself and keeps the
        // progress dialog up.
        if (result.getCmd() == 2003 || result.getCmd() == 2004) {
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                Result result1 = BitdogInterface.getInstance().exec(2005, "", 1);
                if (result1.getExecResult() == 0) {
                    KLog.getInstance().d("LoginActivity loginEvent result = " + result).print();
                    //是否退出登录 循环登录
                    StringCache.getInstance().addCache("exit_login_status", "true");
                }
            } else {
                isWebLoginOK = false;
                dismissProgressDialog();

                // For provider login failures, the four known codes map to specific messages that
                // are toasted via BitdogInterface.post, returning early so handleError is not
                // called. Example: 30003 shows authorized_cancel. Any other code falls through to
                // handleError.
                if (result.getCmd() == 2004) {
                    int tipID = 0;
                    switch (result.getExecResult()) {
                        case 30001:
                            //客户端ShareSDK配置错误
                            tipID = R.string.client_sharesdk;
                            break;
                        case 30002:
                            //授权失败
                            tipID = R.string.authorized_failed;
                            break;
                        case 30003:
                            //用户取消了授权动作
                            tipID = R.string.authorized_cancel;
                            break;
                        case 30006:
                            //未联网
                            tipID = R.string.net_unavailable;
                            break;
                        default:
                            break;
                    }
                    // tipID stays 0 for unmapped codes, which is what routes them to handleError.
                    if (tipID != 0) {
                        final int res = tipID;
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, res, Toast.LENGTH_SHORT).show();
                            }
                        }, 3);
                        return;
                    }
                }
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Receives the UserInfo event. A null event only dismisses the dialog, and a non-zero result
     * code goes to handleError with the event's cmd and object.
     */
    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("LoginActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if (userInfo.getExecResultCode() == 0) {
            // Every successful UserInfo posts LoginResult.login() on the default EventBus before
            // this screen decides whether to navigate.
            EventBus.getDefault().post(LoginResult.login());
            KLog.getInstance().e("LoginActivity getUserInfo userInfo userInfo = " + userInfo).print();
            hasUserInfo = true;
            // Stored before the flag check so that a later cmd 1003 success in loginEvent can read
            // it back for command 2007.
            BitdogInterface.getInstance().putData("userInfo", userInfo);
            // Navigates only if both the web-login and platform flags are already true; otherwise
            // loginEvent's 1003 branch handles navigation when the platform result arrives.
            if (isWebLoginOK && isPlatformLoginOK) {
                BitdogInterface.getInstance().exec(2007, userInfo.getUserId(), 1);
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();
                Action.startMainActivity(LoginActivity.this);
            }
        } else {
            dismissProgressDialog();
            handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
        }
    }

    /**
     * For REQUEST_CODE_SIGN_IN, reads the Google sign-in result from the intent and only logs the
     * account or the ApiException status code; it changes no state and does not continue the
     * login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount acca = task.getResult(ApiException.class);
                KLog.getInstance().d("Google %s", acca.getEmail() + "成功").print();
                KLog.getInstance().d("Google %s", acca.getId() + "成功").print();
            } catch (ApiException e) {
                KLog.getInstance().d("Google", e.getStatusCode() + "失败").print();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the same rule as the title back button: after a full logout (clear == 0) with fewer
     * than two activities listed, MainActivity is started before the default back handling
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (clearInfo == 0 && BitVisionIml.getInstance().queryActivity().size() < 2) {
            Action.startMainActivity(LoginActivity.this);
        }
        super.onBackPressed();
    }
}
