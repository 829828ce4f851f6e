/*
 * Shows the logged-in account's nickname, email and avatar, and offers renaming, logging out and
 * deleting the account. onCreate wires the views, then fills them from LoginBusiness's cached user
 * info. Renaming goes through an input popup to the OpenAccount profile service, which on success
 * updates both the cached user info and the label. Logging out goes through a bottom slide menu
 * and UserInfoLogoutCallback. Deleting goes through a confirmation popup to the unregister API,
 * followed by the same logout steps.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.hs.ipcview.BaseActivity;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.aliyun.iot.ilop.herospeed.dialog.ASlideDialog;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.pop.InputInfoPop;
import com.common.appview.pop.TipPop;
import com.aliyun.iot.ilop.herospeed.utils.CircleImageView;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    private static String TAG = UserInfoActivity.class.getSimpleName();
    private TitleView titleView;
    private TextView nickName;
    private TextView emailAddress;
    private CircleImageView userHead;
    private Button logout;
    /**
     * Package-private and built lazily by accountShowMenuDialog(); UserInfoLogoutCallback and the
     * delete flow dismiss it after a successful logout.
     */
    ASlideDialog menuDialog;
    protected Activity mActivity;
    private InputInfoPop inputInfoPop;
    private RelativeLayout nickNameRel;
    private TextView cancleAccount;
    private TipPop mTipPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        // Runs after initView() because it writes into the text and image views found there.
        setUserInfo();
    }

    private void initView() {
        titleView = findViewById(R.id.userInfoTitle);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightImgVisibility(View.GONE);
        titleView.setTitle(R.string.user_info_title);

        nickName = findViewById(R.id.nickname_txt);
        emailAddress = findViewById(R.id.email_txt);
        userHead = findViewById(R.id.userHead);
        logout = findViewById(R.id.logout);
        nickNameRel = findViewById(R.id.nicknameRel);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogout();
            }
        });
        nickNameRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputPop();
            }
        });
        cancleAccount = findViewById(R.id.cancleAccount);
        cancleAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipPop();
            }
        });
    }

    private void showInputPop() {
        // Pre-fills the edit box with the name currently shown, so confirming unchanged text sends
        // the same name again.
        inputInfoPop = (InputInfoPop) new InputInfoPop(this).createPopup();
        inputInfoPop.setDefaultEdittext(nickName.getText().toString());
        inputInfoPop.sureTextOnClickListener(v -> {
            inputInfoPop.dismiss();
            // The progress dialog shown here is closed by either callback of changeUserInfo().
            showProgressDialog();
            changeUserInfo(inputInfoPop.getEdtText());
        }).cancelTextOnClickListener(v -> inputInfoPop.dismiss());
        inputInfoPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void accountShowMenuDialog() {
        // Built only on first use; later calls reuse the same dialog, which
        // accountHideMenuDialog() hides rather than dismisses.
        if (menuDialog == null) {
            menuDialog = ASlideDialog.newInstance(this, ASlideDialog.Gravity.Bottom, R.layout.menu_dialog);
            TextView name = (TextView) menuDialog.findViewById(R.id.menu_name_textview);
            // The menu header shows the email only when one is set; otherwise it keeps the
            // layout's own text.
            if (LoginBusiness.getUserInfo().userEmail != null){
                name.setText(LoginBusiness.getUserInfo().userEmail);
            }

            menuDialog.findViewById(R.id.menu_logout_textview).setOnClickListener( v -> {
                // Logout runs asynchronously while the menu is hidden at once; on success the
                // callback dismisses the menu and passes this screen to finishAll2.
                LoginBusiness.logout(new UserInfoLogoutCallback(this));

                accountHideMenuDialog();
            });
            menuDialog.findViewById(R.id.menu_cancel_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountHideMenuDialog();
                }
            });
            menuDialog.setCanceledOnTouchOutside(true);
        }
        menuDialog.show();
    }

    private void accountHideMenuDialog() {
        if (menuDialog != null) {
            menuDialog.hide();
        }
    }

    /**
     * 修改用户的昵称等
     */
    private void changeUserInfo(final String nickNameStr) {
        Map<String, Object> map = new LinkedHashMap<>();

        map.put("displayName", nickNameStr);
        Log.d(TAG, "displayName is......" + nickNameStr);
        OpenAccountUIService uiServiceImpl = OpenAccountSDK
                .getService(OpenAccountUIService.class);
        // The profile update uses the application context. On success the cached LoginBusiness
        // user info also gets the new nickname, so later reads of userNick match the label.
        uiServiceImpl.updateProfile(getApplicationContext(), map,
                new LoginCallback() {
                    @Override
                    public void onSuccess(OpenAccountSession openAccountSession) {
                        dismissProgressDialog();
                        Log.d(TAG, "changeUserInfo success......");
                        LoginBusiness.getUserInfo().userNick = nickNameStr;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label update is posted to the UI thread because it touches a
                                // view from inside the SDK callback.
                                nickName.setText(nickNameStr);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        dismissProgressDialog();
                        Log.d(TAG, "changeUserInfo failure......" + s);
                    }
                });
    }

    private void showLogout() {
        accountShowMenuDialog();
    }

    private void setUserInfo() {
        // Nothing is filled when no one is logged in, which leaves the layout's defaults in place.
        if (LoginBusiness.isLogin()) {
            UserInfo userInfo = LoginBusiness.getUserInfo();
            // Empty values and the literal text "null", in any letter case, count as missing. For
            // example, a nick of "NULL" with a phone set shows the phone, and with neither set the
            // label is blanked.
            if (!TextUtils.isEmpty(userInfo.userNick) && !"null".equalsIgnoreCase(userInfo.userNick)) {
                nickName.setText(userInfo.userNick);
            } else if (!TextUtils.isEmpty(userInfo.userPhone) && !"null".equalsIgnoreCase(userInfo.userPhone)) {
                nickName.setText(userInfo.userPhone);
            } else {
                nickName.setText("");
            }

            if (!TextUtils.isEmpty(userInfo.userEmail) && !"null".equalsIgnoreCase(userInfo.userEmail)) {
                emailAddress.setText(userInfo.userEmail);
            } else {
                emailAddress.setText("");
            }
            // The avatar loads only when a URL is set; Glide shows the default head while loading
            // and if loading fails.
            if (userInfo.userAvatarUrl != null) {
                Log.d("userInfo", "userAvatarUrl is " + userInfo.userAvatarUrl);
                Glide.with(this).load(userInfo.userAvatarUrl).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(userHead);
            }
        }
    }

    private void deleteAccount() {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // Posts an empty body to the unregister API, version 1.0.6, through the first-data variant
        // of the HTTP helper.
        IOTHttpUtil.getInstance().postMapAsynForFirstData("/account/unregister", "1.0.6", requestMap, new NetCall() {
            @Override
            public String success(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserInfoActivity.this, UserInfoActivity.this.getResources().getString(R.string.user_info_delete_success), Toast.LENGTH_SHORT).show();

                        System.out.println("账号注销成功");

                        // After a successful unregister, the session is logged out with the same
                        // steps as UserInfoLogoutCallback: a toast, dismissing the menu dialog if
                        // it exists, and handing this screen to finishAll2. A failed logout shows
                        // the SDK's message after the failure text.
                        LoginBusiness.logout(new ILogoutCallback() {
                            @Override
                            public void onLogoutSuccess() {
                                Toast.makeText(UserInfoActivity.this, getString(R.string.account_logout_success),Toast.LENGTH_SHORT).show();
                                if (menuDialog != null){
                                    menuDialog.dismiss();
                                }
                                HSApplication.ctx.finishAll2(UserInfoActivity.this);
                            }

                            @Override
                            public void onLogoutFailed(int i, String s) {
                                Toast.makeText(UserInfoActivity.this, getString(R.string.account_logout_failed) + s, Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });
                return null;
            }

            @Override
            public void failed(String error) {


            }
        });
    }

    private void showTipPop(){
        // The confirmation text puts the unregister title and its tip on two lines; only the
        // confirm button calls deleteAccount().
        mTipPop = (TipPop) new TipPop(mContext).createPopup();
        mTipPop.setContentText(getString(R.string.unregister)+"\n"+getString(R.string.unregister_tip))
                .sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    deleteAccount();
                }).cancelTextOnClickListener(v -> mTipPop.dismiss());
        mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
