/*
 * Shows the account tab: a header with the signed-in user's name, email and avatar, live device
 * counters, and rows that open other screens. onViewCreated binds every view and listener and
 * registers the fragment as DeviceSource's size listener, and onDestroy clears that registration.
 * onResume refreshes the header each time the tab becomes visible, so changes made on the login or
 * user-info screens appear on return. The account-switch row opens a bottom slide dialog whose
 * logout action returns to StartActivity. The notice row asks for confirmation before posting a
 * request that deletes messages.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.hs.ipcview.beans.DeviceInfoBean;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.aliyun.iot.ilop.herospeed.dialog.ASlideDialog;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.about.AboutActivity;
import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;
import com.aliyun.iot.ilop.herospeed.page.device.DeviceSource;
import com.aliyun.iot.ilop.herospeed.page.gallary.LocalImageActivity;
import com.aliyun.iot.ilop.herospeed.page.language.LanguageSettingActivity;
import com.aliyun.iot.ilop.herospeed.page.main.StartActivity;
import com.aliyun.iot.ilop.herospeed.utils.CircleImageView;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the DeviceSource size listener so the total and online counts can be pushed straight
 * into the header counters instead of being polled.
 */
public class MyAccountTabFragment extends Fragment implements DeviceSource.DeviceSizeChangedListener {
    private CircleImageView image_head_default;
    private TextView nickName, emailAddress,deviceTotle,deviceOnline;
    private LinearLayout titleLin,liginDefalut;
    private RelativeLayout  noticeRel, changeAccountRel,userRel,deviceNumRel;
    private RelativeLayout aboutRel;
    /**
     * Created lazily the first time the account-switch row is tapped and reused afterwards, so its
     * views and click handlers are wired only once.
     */
    ASlideDialog menuDialog;
    private RelativeLayout galleryRel,deviceUpgrade,myLanguage;
    private TextView gestureLockStatus,currentLanguage;
    /**
     * Assigned in initView by casting getActivity(), so the fragment must be hosted by
     * MainActivity or that cast throws.
     */
    private MainActivity activity;
    private RelativeLayout deviceShareRel;
    private List<DeviceInfoBean> mDevicesList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here; the fragment framework
        // attaches the returned view itself.
        return inflater.inflate(R.layout.myaccounttab_fragment_layout, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Registered only after initView so the counter TextViews exist before the first callback
        // can write to them.
        DeviceSource.getInstance().setDeviceSizeChangedListener(this);
    }

    @Override
    public void deviceSizeChanged(int deviceListSize, int onlineSize) {
        // The callback can arrive after the fragment has been detached, and getActivity() would
        // then be null, so such updates are dropped.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // The counts may be reported off the main thread, and views must only be touched on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Concatenating with an empty string passes a String; setText(int) would treat the
                // number as a string resource id, so a count of 5 would look up resource 5 instead
                // of showing "5".
                deviceTotle.setText(""+deviceListSize);
                deviceOnline.setText(""+onlineSize);
            }
        });

    }

    /**
     * Maps the application's language value to an entry of the language array: 233 gives entry 0,
     * and 351 or any other value gives entry 1.
     */
    private String getCurrentLanguage() {
        int serviceNew = HSApplication.ctx.getLanguage();
        if (serviceNew == 233) {
            return getResources().getStringArray(R.array.language)[0];
        } else if (serviceNew == 351) {
            return getResources().getStringArray(R.array.language)[1];
        } else {
            return getResources().getStringArray(R.array.language)[1];
        }
    }

    /**
     * Looks up all views first because the click listeners below read these fields when they fire;
     * the language label is set only here, not on resume.
     */
    private void initView(View view){
        activity = (MainActivity) getActivity();
        image_head_default = view.findViewById(R.id.image_head_default);
        nickName = view.findViewById(R.id.nickname);
        titleLin = view.findViewById(R.id.title);
        emailAddress = view.findViewById(R.id.account);
        myLanguage = view.findViewById(R.id.languageRel);
        currentLanguage = view.findViewById(R.id.currentLanguage);
        deviceUpgrade = view.findViewById(R.id.deviceUpgrade);
        noticeRel = view.findViewById(R.id.noticeRel);
        currentLanguage.setText(getCurrentLanguage());
        changeAccountRel = view.findViewById(R.id.changeAccountRel);
        liginDefalut = view.findViewById(R.id.loginDefault);
        deviceNumRel = view.findViewById(R.id.deviceNumRel);
        galleryRel = view.findViewById(R.id.galleryRel);
        userRel = view.findViewById(R.id.userLin);
        deviceTotle = view.findViewById(R.id.deviceTotal);
        deviceOnline = view.findViewById(R.id.deviceOnline);
        gestureLockStatus = view.findViewById(R.id.ges_status);
        deviceShareRel = view.findViewById(R.id.deviceShareRel);
        view.findViewById(R.id.gesture_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        titleLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed in: open the user-info screen. Signed out: start a login whose success
                // refreshes the header in place.
                if (LoginBusiness.isLogin()) {//已经登录
                    Intent intent = new Intent(getActivity(),UserInfoActivity.class);
                    startActivity(intent);
                } else {//未登录
                    LoginBusiness.login(new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            // Rebuilds the header now that login state has changed, switching from
                            // the login prompt to the user block.
                            setUserInfo();
                        }

                        @Override
                        public void onLoginFailed(int i, String message) {
                            Toast.makeText(getActivity(), getString(R.string.account_login_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        aboutRel = view.findViewById(R.id.aboutRel);
        aboutRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                startActivity(intent);
            }
        });
        myLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),LanguageSettingActivity.class);
                startActivity(intent);
            }
        });
        deviceUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the firmware-upgrade list through the router by its page path rather than
                // by an activity class.
                Router.getInstance().toUrl(getActivity(), "page/ota/list");
            }
        });

        noticeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a confirmation dialog; the delete request is only sent if the user
                // confirms there.
                clearAllMessage();
            }
        });

        //       账户切换
        changeAccountRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountShowMenuDialog();
            }
        });

        deviceShareRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipActivityManager.startShareDeviceListActivity(getContext());
            }
        });
        galleryRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),LocalImageActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Toggles between the signed-in layout (user block and device counters visible, login prompt
     * hidden) and the signed-out layout, then fills in name, email and avatar.
     */
    private void setUserInfo() {
        if (LoginBusiness.isLogin()) {
            UserInfo mUserInfo = LoginBusiness.getUserInfo();
            Log.d("MyAccountTabFragment", "userId is " + mUserInfo.userId);
            userRel.setVisibility(View.VISIBLE);
            deviceNumRel.setVisibility(View.VISIBLE);
            liginDefalut.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mUserInfo.userNick) && !"null".equalsIgnoreCase(mUserInfo.userNick)) {
                nickName.setText(mUserInfo.userNick);
            } else if (!TextUtils.isEmpty(mUserInfo.userPhone) && !"null".equalsIgnoreCase(mUserInfo.userPhone)) {
                nickName.setText(mUserInfo.userPhone);
            } else if (!TextUtils.isEmpty(mUserInfo.userEmail) && !"null".equalsIgnoreCase(mUserInfo.userEmail)) {
                nickName.setText(mUserInfo.userEmail);
            }
            // Cleared explicitly when no usable email exists, so a prior account's email is not
            // left on screen.
            if (!TextUtils.isEmpty(mUserInfo.userEmail) && !"null".equalsIgnoreCase(mUserInfo.userEmail)) {
                emailAddress.setText(mUserInfo.userEmail);
            } else {
                emailAddress.setText("");
            }
            // The head image is only reloaded when a URL exists; the default head drawable shows
            // while loading and on error.
            if (mUserInfo.userAvatarUrl != null) {
                Log.d("userInfo", "userAvatarUrl is " + mUserInfo.userAvatarUrl);
                Glide.with(getActivity()).load(mUserInfo.userAvatarUrl).placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default).into(image_head_default);
            }

        } else {
            userRel.setVisibility(View.GONE);
            deviceNumRel.setVisibility(View.GONE);
            liginDefalut.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
            // Runs on every resume so returning from login, logout or user-info screens shows
            // current account data.
            setUserInfo();
    }
    private void accountShowMenuDialog() {
        // The dialog and its labels are built once; later taps only show it again, so the email
        // label keeps the value read at first creation.
        if (menuDialog == null) {
            menuDialog = ASlideDialog.newInstance(getContext(), ASlideDialog.Gravity.Bottom, R.layout.menu_dialog);
            TextView mMenuNameTextview = (TextView) menuDialog.findViewById(R.id.menu_name_textview);
            TextView mMenuLogoutTextview = (TextView) menuDialog.findViewById(R.id.menu_logout_textview);
            mMenuLogoutTextview.setText(getResources().getString(R.string.my_setting_changeuser));
            // When the user has no email, the name label keeps whatever text the menu layout
            // defines.
            if (LoginBusiness.getUserInfo().userEmail != null){
                mMenuNameTextview.setText(LoginBusiness.getUserInfo().userEmail);
            }

            // Logout success sends the user to the start screen and closes this activity; failure
            // shows the error text appended to a message.
            menuDialog.findViewById(R.id.menu_logout_textview).setOnClickListener(v -> {
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        Toast.makeText(getActivity(),getString(R.string.account_logout_success),Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity().getApplicationContext(), StartActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing StartActivity and removes
                        // activities above it rather than stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        if (menuDialog != null){
                            menuDialog.dismiss();
                        }
                        // Finishing the host activity and passing zero animations makes the switch
                        // to the start screen happen without a transition.
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onLogoutFailed(int i, String error) {
                        Toast.makeText(getActivity(),getString(R.string.account_logout_failed)+error,Toast.LENGTH_SHORT).show();
                    }
                });
                // The menu is hidden as soon as logout is requested, without waiting for its
                // callback.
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

    /**
     * Uses hide rather than dismiss so the cached dialog can be shown again by
     * accountShowMenuDialog.
     */
    private void accountHideMenuDialog() {
        if (menuDialog != null) {
            menuDialog.hide();
        }
    }

    /**
     * 清除所有消息
     */
    private void clearAllMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.hs_setting_clear_message);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.ipc_cancle, null);
        builder.setPositiveButton(R.string.hs_setting_sll_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllMessage();
            }
        });
        builder.create().show();
    }

    /**
     * Posts a body of the form requestDTO {type: "MESSAGE", minId: 30} to the message-record
     * delete endpoint.
     */
    private void  deleteAllMessage(){
        Map<String, Object> requestDto = new HashMap<>();
        requestDto.put("type", "MESSAGE");
        requestDto.put("minId", 30);
        Map<String, Object> param = new HashMap<>();
        param.put("requestDTO", requestDto);
        // The request runs through the shared HTTP helper with its own callback; neither outcome
        // updates this screen.
        IOTHttpUtil.getInstance().postMapAsyn("/message/center/record/delete", "1.0.6", param, new NetCall() {
            @Override
            public void failed(String message) {

            }
            @Override
            public String success(String response) {
                // The response is returned unchanged, and nothing here reads it.
                return response;
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so DeviceSource stops calling back into this destroyed fragment and
        // its stale views.
        DeviceSource.getInstance().setDeviceSizeChangedListener(null);
    }
}
