/*
 * Login screen built on the OpenAccount LoginActivity. It checks the account and password fields
 * and the agreement checkbox, runs the parent's LoginTask, and then asks LoginBusiness to log in.
 * On success it opens MainActivity and records the account name in a history list, which is saved
 * as JSON under "userInfo" in the "users" SharedPreferences. A dropdown PopupWindow, backed by
 * HSLoginAdapter over mHistoryDisplayLists, lets the user pick or delete past accounts, and each
 * deletion is saved back. Google sign-in first opens CountryListActivity and starts
 * OauthService.oauth only when that screen returns request 200 with result 202. The text watchers
 * keep mAccount and mPassword current for the login code to read.
 */
package com.aliyun.iot.ilop.herospeed.page.login3rd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailRegisterCallback;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.herospeed.page.bean.User;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.WebActivity;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovel.bitpark.R;
import com.minovel.bitpark.wxapi.WXLoginHelper;

import java.util.ArrayList;
import java.util.List;

public class HSLoginActivity extends LoginActivity implements View.OnClickListener {
    private FrameLayout mLoginBtn;
    private TextView mPasswordForgetTx;
    private TextView mRegisterTx;
    private ImageView mAccountClearBtn;
    private ImageView mAccountShowBtn;
    private ImageView mPasswordShowBtn;
    private ImageView mPasswordClearBtn;
    private EditText mAccountET;
    private EditText mPasswordET;
    private FrameLayout mLayout;
    private ImageView btn_gmail;
    /**
     * Tracks whether the password field currently shows plain text; passwordShowAction flips it.
     */
    private boolean pwVisibility = false;
    /**
     * Tracks whether the history popup is treated as open, so the show-history button can toggle
     * it; text clearing, item picks and emptying the list reset it to false.
     */
    private boolean acVisibility = false;
    private String mAccount = "";
    private String mPassword = "";
    /**
     * Reloaded from SharedPreferences by upDataUserInfo; stays an empty list when nothing is
     * stored.
     */
    private List<User> mHistorySpLists = new ArrayList<>();//获取本地保存信息 历史记录
    /**
     * Rows currently shown by HSLoginAdapter; it is refilled from mHistorySpLists or from prefix
     * matches before each popup is shown.
     */
    private List<User> mHistoryDisplayLists = new ArrayList<>();
    /**
     * The list saved after a successful login; after a load it is the same list object as
     * mHistorySpLists, not a copy.
     */
    private List<User> mTempLists = new ArrayList<>();
    private PopupWindow mPopupWindow;
    /**
     * A single User instance reused for every login attempt; loginAction sets its name from the
     * account field.
     */
    private User user = new User();
    /**
     * True only between onResume and onPause, so login failure toasts appear only while the screen
     * is in the foreground.
     */
    private boolean mShowing = false;
    private TextView mUserAgreementTx;
    private TextView mPrivateAgreementTx;
    /**
     * Agreement checkbox state; loginAction refuses to proceed while it is false.
     */
    private boolean protocolStatus = false;

    private ImageView protocolStatusView;

    private WXLoginHelper mWxLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved history is loaded before the logged-in check, and the layout is inflated even when
        // the screen immediately forwards to MainActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();

        mWxLoginHelper = new WXLoginHelper(this);
        //获取保存的用户信息
        upDataUserInfo();
        // An existing session skips this screen: MainActivity opens and finish() removes the login
        // page from the back stack.
        if (LoginBusiness.isLogin()) {
            MainActivity.start(this);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pair 200/202 is the request code used for the Google button's CountryListActivity
        // launch and the result that screen must return; any other result does not start OAuth.
        if (requestCode == 200 && resultCode == 202) {

            googleLoginAuth();

        }

        // Results for request 9001 are handed to OauthService.authorizeCallback so the SDK can
        // finish its own authorization flow; a missing service is skipped.
        if (requestCode == 9001){
            OauthService service = OpenAccountSDK.getService(OauthService.class);
            if (service != null) {
                service.authorizeCallback(requestCode,resultCode,data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShowing = false;
    }

    private void upDataUserInfo() {
        SharedPreferences sp = getSharedPreferences("users", MODE_PRIVATE);
        String str = sp.getString("userInfo", "");//获取保存的用户信息json串
        // When no JSON is stored, the history lists keep their current contents.
        if (str != "") {
            Gson gson = new Gson();
            // Deserializes into a new list, replacing both history references; mTempLists then
            // points at the same object, so later adds to it also change mHistorySpLists.
            mHistorySpLists = gson.fromJson(str, new TypeToken<List<User>>() {
            }.getType());
            mTempLists = mHistorySpLists;
        }
    }

    //保存用户信息  list集合转json
    public void saveUserInfo(List<User> userlist) {
        SharedPreferences sp = getSharedPreferences("users", MODE_PRIVATE);
        Gson gson = new Gson();
        if (userlist != null) {
            // Passwords are nulled in place on the passed User objects before serializing, so the
            // in-memory entries lose them too and only names are stored.
            for (User u : userlist) {
                if (u != null) {
                    u.setPwd(null);
                }
            }
        }
        //调用Gson对象的toJson方法转换list，返回字符串
        String jsonStr = gson.toJson(userlist);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userInfo", jsonStr);//存入json串
        // commit() writes synchronously, then the list is read back so both history fields match
        // what was stored.
        editor.commit();
        upDataUserInfo();
    }

    private void initView() {
        mLoginBtn = findViewById(R.id.login_btn);
        mPasswordForgetTx = findViewById(R.id.reset_password);
        mRegisterTx = findViewById(R.id.register_tx);
        mAccountShowBtn = findViewById(R.id.accountShow_btn);
        mAccountClearBtn = findViewById(R.id.accountClear_btn);
        mPasswordClearBtn = findViewById(R.id.passwordClear_btn);
        mPasswordShowBtn = findViewById(R.id.passwordShow_btn);
        mAccountET = findViewById(R.id.account);
        mPasswordET = findViewById(R.id.password);
        mLayout = findViewById(R.id.login_layout);
        btn_gmail = findViewById(R.id.btn_gmail);
        //协议
        mUserAgreementTx = findViewById(R.id.user_protocol);
        mPrivateAgreementTx = findViewById(R.id.private_protocol);

        protocolStatusView = findViewById(R.id.protocol_status);
        // The checkbox icon and the text next to it both run the same toggle, and the image is
        // swapped to match the new protocolStatus value.
        protocolStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocolStatus = !protocolStatus;
                protocolStatusView.setImageResource(protocolStatus ? R.drawable.click_23x : R.drawable.click_13x);
            }
        });
        findViewById(R.id.click_prot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocolStatus = !protocolStatus;
                protocolStatusView.setImageResource(protocolStatus ? R.drawable.click_23x : R.drawable.click_13x);
            }
        });

        btn_gmail.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mPasswordForgetTx.setOnClickListener(this);
        mRegisterTx.setOnClickListener(this);
        mAccountClearBtn.setOnClickListener(this);
        mAccountShowBtn.setOnClickListener(this);
        mPasswordShowBtn.setOnClickListener(this);
        mPasswordClearBtn.setOnClickListener(this);
        mUserAgreementTx.setOnClickListener(this);
        mPrivateAgreementTx.setOnClickListener(this);

        // Both fields get the space-blocking filter before the watchers are attached.
        setEditTextInhibitInputSpace(mAccountET);
        setEditTextInhibitInputSpace(mPasswordET);
        //控制//显示清空按钮
        editTextChangedListener(mAccountET, mPasswordET);
    }

    @Override
    public void onClick(View v) {
        // Single click dispatcher for every view registered in initView; unmatched ids do nothing.
        if (v.getId() == R.id.login_btn) {
            loginAction(v);
        } else if (v.getId() == R.id.register_tx) {
            registerAction();
        } else if (v.getId() == R.id.reset_password) {
            PasswordForgetAction();
        } else if (v.getId() == R.id.accountClear_btn) {
            accountClearAction();
        } else if (v.getId() == R.id.accountShow_btn) {
            accountShowAction();
        } else if (v.getId() == R.id.passwordClear_btn) {
            passwordClearAction();
        } else if (v.getId() == R.id.passwordShow_btn) {
            passwordShowAction();
        } else if (v.getId() == R.id.btn_gmail) {
            // The Google button does not start OAuth directly: it opens the country list tagged
            // with the "oauto_google" type, and onActivityResult continues from there.
            Intent intent = new Intent(this, CountryListActivity.class);
            intent.putExtra("type", "oauto_google");
            startActivityForResult(intent, 200);
        }else if (v.getId() == R.id.user_protocol) {
            // Both agreement links open WebActivity, with 2 for the user agreement and 1 for the
            // privacy agreement.
            WebActivity.start(this, 2);
        }else if (v.getId() == R.id.private_protocol) {
            WebActivity.start(this, 1);
        }
    }

    private void googleLoginAuth() {
        OauthService service = OpenAccountSDK.getService(OauthService.class);

        try {
            // The call sits inside try, so a null service (NullPointerException) or any exception
            // from oauth is only logged. On success MainActivity opens without finishing this
            // screen; on failure the SDK code and message are shown in a long toast.
            service.oauth(this, 32, new LoginCallback() {
                @Override
                public void onSuccess(OpenAccountSession session) {
                    // 登录成功，处理登录后信息
                    Log.e("google auth", "success");
                    MainActivity.start(HSLoginActivity.this);
                }

                @Override
                public void onFailure(int i, String s) {
                    // 登录失败，处理登录失败回调
                    Log.e("google auth", "onFailure: " + s);
                    Toast.makeText(HSLoginActivity.this,"oauth code = " + i + " message = " + s, Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e) {
            Log.e("google auth", "onFailure: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void editTextChangedListener(EditText mAccountET, EditText mPasswordET) {
        mAccountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field after each edit. A non-empty value shows the clear button.
                // An empty value hides it and resets acVisibility, so the next show-history tap
                // opens the popup.
                mAccount = mAccountET.getText().toString();
                if (mAccount.length() > 0) {
                    if (mAccountClearBtn.getVisibility() == View.GONE) {
                        mAccountClearBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mAccountClearBtn.setVisibility(View.GONE);
                    acVisibility = false;
                }
            }
        });

        mPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password is captured in onTextChanged rather than afterTextChanged; the
                // clear button follows the field's length in the same way as the account field.
                if (mPasswordET.getText().length() > 0) {
                    mPasswordClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearBtn.setVisibility(View.GONE);
                }
                mPassword = mPasswordET.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void checkAccount(String name) {
        // Rebuilds the display list from stored names that start with the given prefix; an empty
        // prefix matches every name.
        mHistoryDisplayLists.clear();
        if (mHistorySpLists != null && mHistorySpLists.size() > 0) {
            for (int i = 0; i < mHistorySpLists.size(); i++) {
                if (mHistorySpLists.get(i).getName().startsWith(name)) {
                    mHistoryDisplayLists.add(mHistorySpLists.get(i));
                    // showPopupWindow runs once per match, and acVisibility is overwritten on each
                    // entry, so it ends up reflecting only the last entry. For history
                    // ["ab","ac","b"] and prefix "a", the popup is built twice and acVisibility
                    // ends false.
                    showPopupWindow();
                    acVisibility = true;
                } else {
                    acVisibility = false;
                }
            }
        } else {
            acVisibility = false;
        }
    }

    private void loginAction(View v) {
        // Checks run in order and stop at the first failure: empty account, empty password, then
        // the unchecked agreement, each with its own toast.
        if (TextUtils.isEmpty(mAccount)) {
            Toast.makeText(this, getString(R.string.login_email_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(mPassword)) {
            Toast.makeText(this, getString(R.string.login_password_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!protocolStatus) {
            Toast.makeText(this, getString(R.string.login_textg), Toast.LENGTH_SHORT).show();
            return;
        }

        // Starts the parent's LoginTask with no verification-code values, then stores the account
        // name and requests LoginBusiness.login; the name is set before loginResult so a later
        // success records it.
        login(v, null, null, null);
        //存储用户名
        user.setName(mAccount);
        loginResult();
    }

    @Override
    public void login(View view, String valCodeSessionId, String valCode, String signValue) {
        // A null task, meaning no account was typed, makes this a no-op.
        LoginActivity.LoginTask loginTask = createLoginTask(valCodeSessionId, valCode, signValue);
        if (null != loginTask) {
            loginTask.execute();
        }
    }

    @Override
    protected LoginActivity.LoginTask createLoginTask(String valCodeSessionId, String valCodeIdStr, String valCodeStr) {
        LoginActivity.LoginTask loginTask = null;
        // Returns null unless mAccount is non-empty and mPassword is non-null; the task is built
        // from the current field values plus the given verification arguments.
        if (mAccount != null && mAccount.length() > 0) {
            if (mPassword != null && mAccount.length() > 0) {
                loginTask = new LoginTask(this, mAccount, mPassword, valCodeSessionId, valCodeIdStr, valCodeStr);
            }
        }
        return loginTask;
    }

    private void loginResult() {
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                // MainActivity opens first; the history update follows, and this activity is not
                // finished here.
                MainActivity.start(HSLoginActivity.this);

                // A new entry is detected with List.contains, so it depends on User's equals. An
                // existing name instead has its password copied from user and is saved again for
                // each name match, which saveUserInfo then clears.
                if (!mTempLists.contains(user)) {
                    mTempLists.add(user);
                    saveUserInfo(mTempLists);
                } else {
                    for (int i = 0; i < mTempLists.size(); i++) {
                        if (mTempLists.get(i).getName().equals(user.getName())) {
                            mTempLists.get(i).setPwd(user.getPwd());
                            saveUserInfo(mTempLists);
                        }
                    }
                }
                // Passing 0 and 0 disables the enter and exit animation for the switch to
                // MainActivity.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                if (mShowing) {
                    Toast.makeText(HSLoginActivity.this, getString(R.string.login_failed_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void registerAction() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Forwards registration results to whatever getLoginCallback returns; after a success the
     * activity closes through finishWithoutCallback, and a sent activation email shows a long
     * toast.
     */
    private EmailRegisterCallback getEmailRegisterCallback() {
        return new EmailRegisterCallback() {

            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                LoginCallback loginCallback = getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onSuccess(openAccountSession);
                }
                finishWithoutCallback();
            }

            @Override
            public void onFailure(int i, String s) {
                LoginCallback loginCallback = getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onFailure(i, s);
                }
            }

            @Override
            public void onEmailSent(String s) {
                // 激活邮件已发送至邮箱：s
                Toast.makeText(getApplicationContext(), getString(R.string.email_send_tip), Toast.LENGTH_LONG).show();
            }
        };
    }

    private void PasswordForgetAction() {
        Intent intent = new Intent(this, PasswordForgetActivity.class);
        startActivity(intent);
    }

    /**
     * Same forwarding as the register callback for password reset, except a success does not close
     * this screen.
     */
    private EmailResetPasswordCallback getEmailResetPasswordCallback() {
        return new EmailResetPasswordCallback() {
            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                LoginCallback loginCallback = getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onSuccess(openAccountSession);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                LoginCallback loginCallback = getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onFailure(i, s);
                }
            }

            @Override
            public void onEmailSent(String email) {
                // 邮件已发送至邮箱：email
                Toast.makeText(getApplicationContext(), getString(R.string.email_send_tip), Toast.LENGTH_LONG).show();
            }
        };
    }

    private void accountShowAction() {//显示账号历史记录
        // Shows the full stored history, not prefix matches. While acVisibility is true the tap
        // dismisses mPopupWindow; otherwise it builds and shows a new popup.
        mHistoryDisplayLists.clear();
        mHistoryDisplayLists.addAll(mHistorySpLists);

        if (acVisibility) {
            mPopupWindow.dismiss();
            acVisibility = false;
        } else {
            showPopupWindow();
            acVisibility = true;
        }
    }

    private void accountClearAction() {
        // Clearing fires the account watcher, which hides the clear button and resets
        // acVisibility.
        mAccountET.setText("");
    }

    private void passwordShowAction() {
        // Swaps between the plain-text and masked transformations and marks the button selected
        // while the text is visible. The cursor is put back at the end, since the field's cursor
        // is moved after the swap.
        if (!pwVisibility) {
            mPasswordShowBtn.setSelected(true);
            pwVisibility = true;
            mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPasswordET.setSelection(mPasswordET.getText().length());
        } else {
            mPasswordShowBtn.setSelected(false);
            pwVisibility = false;
            mPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPasswordET.setSelection(mPasswordET.getText().length());
        }
    }

    private void passwordClearAction() {
        mPasswordET.setText("");
    }

    /**
     * Rejects an input chunk only when it is exactly one space, by returning "" for it; longer
     * pasted text that contains spaces passes unchanged. setFilters replaces any filters the field
     * already had.
     */
    private static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.equals(" ")) return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    private void showPopupWindow() {
        // A new ListView and PopupWindow are created on every call, replacing the previous
        // mPopupWindow reference.
        ListView view = new ListView(this);
        view.setAdapter(new HSLoginAdapter());
        view.setDividerHeight(0);
        mPopupWindow = new PopupWindow(view);
        mPopupWindow.setWidth(mLayout.getWidth());
        // Height is 95 per row, capped at 460: 3 entries give 285, while 5 entries would give 475
        // and are capped at 460. An empty list leaves the height unset.
        if (mHistoryDisplayLists != null && mHistoryDisplayLists.size() > 0) {
            if ((mHistoryDisplayLists.size() * 95) > 460) {
                mPopupWindow.setHeight(460);//限制高度
            } else {
                mPopupWindow.setHeight(mHistoryDisplayLists.size() * 95);
            }
        }
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
        // With outside touches enabled and a background drawable set, tapping outside the popup
        // dismisses it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(mLayout);//在下方显示

        mPopupWindow.setFocusable(true);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row copies its name into the account field, moves the cursor to the
                // end and closes the popup.
                if (mHistoryDisplayLists != null && mHistoryDisplayLists.size() > 0) {
                    mAccountET.setText(mHistoryDisplayLists.get(position).getName());
                    mAccountET.setSelection(mAccountET.getText().length());
                    mPopupWindow.dismiss();
                    acVisibility = false;
                }
            }
        });
    }

    /**
     * Caches the name text and delete button of one popup row so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mTextView;
        ImageButton mImageButton;
    }

    /**
     * Adapter reading mHistoryDisplayLists directly, so any change to that list needs
     * notifyDataSetChanged to show up.
     */
    private class HSLoginAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mHistoryDisplayLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryDisplayLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and tagged with its holder only when no recycled view is passed
            // in; every row then has its holder read back from the tag.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.activity_item_popup, null);
                holder.mTextView = convertView.findViewById(R.id.tv_center);
                holder.mImageButton = convertView.findViewById(R.id.ib_delete);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mTextView.setText(mHistoryDisplayLists.get(position).getName());

            // A new listener is attached on each bind, capturing this row's position at bind time.
            holder.mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever the display list holds after the removal becomes the saved history.
                    // saveUserInfo then reloads both history fields from storage, so mTempLists
                    // stops sharing the display list.
                    mHistoryDisplayLists.remove(mHistoryDisplayLists.get(position));
                    mTempLists = mHistoryDisplayLists;
                    saveUserInfo(mTempLists);
                    notifyDataSetChanged();
                    // Deleting the last row closes the popup and resets acVisibility so the next
                    // show-history tap reopens it.
                    if (mHistoryDisplayLists.size() == 0) {
                        mPopupWindow.dismiss();
                        acVisibility = false;
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    protected LoginCallback getLoginCallback() {
        // When the parent has no callback, a static OpenAccountUIServiceImpl._loginCallback is
        // installed and returned. Its success opens MainActivity and its failure does nothing;
        // otherwise the parent's callback is returned unchanged.
        if (super.getLoginCallback() == null) {
            OpenAccountUIServiceImpl._loginCallback = new LoginCallback() {

                @Override
                public void onSuccess(OpenAccountSession openAccountSession) {
                    MainActivity.start(HSLoginActivity.this);
                }

                @Override
                public void onFailure(int i, String s) {

                }
            };
        } else {
            return super.getLoginCallback();

        }
        return OpenAccountUIServiceImpl._loginCallback;
    }
}
