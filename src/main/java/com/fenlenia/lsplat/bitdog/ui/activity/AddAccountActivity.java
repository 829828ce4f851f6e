/*
 * Signs in to a further account from a name and password form, then opens the main screen. submit
 * trims both fields and rejects empty ones. If the name equals the current user's email, it goes
 * straight to the main screen; otherwise it resets the flags and sends command 2069 with an MD5 of
 * the password. A 2069 success Result, a 1003 Result and a successful UserInfo each set one flag.
 * The 1003 and UserInfo handlers each check the other two flags and, when both are set, mark the
 * login, send command 2007 and open the main screen.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.MD5Util;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Snapshot of the signed-in user taken in onCreate; submit compares the typed name with its
     * email.
     */
    private UserInfo userInfo;
    private TitleView mTitle;
    private EditText mNameEdit;
    private EditText mPswEdit;
    private TextView mLoginBtn;
    private TextView mForgetPsw;
    private TextView mRegister;

    /**
     * These flags are reset on each submit that sends a login request.
     */
    private boolean isWebLoginOK = false;
    private boolean isPlatformLoginOK = false;
    private boolean hasUserInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        userInfo = (UserInfo)BitdogInterface.getInstance().getData("userInfo");
        initView();

    }

    private void initView(){
        mTitle = findViewById(R.id.addAcount_title);
        mNameEdit = findViewById(R.id.name_edit);
        mPswEdit = findViewById(R.id.psw_edit);
        mLoginBtn = findViewById(R.id.login_btn);
        mForgetPsw = findViewById(R.id.forget_psw);
        mRegister = findViewById(R.id.register);

        mTitle.setTitle(getString(R.string.add_account));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddAccountActivity.this.finish();
            }
        });

        mLoginBtn.setOnClickListener(this);
        mForgetPsw.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    /**
     * 当前页面所有点击事件入口
     *
     * @param v 要进行点击操作的View
     */
    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.login_btn) {
            submit();
        } else if (viewID == R.id.forget_psw) {
            Action.startForgetPswActivity(AddAccountActivity.this);
        } else if (viewID == R.id.register) {
            ProtocolActivity.start(this);
        }

    }

    /**
     * 提交登录请求
     */
    private void submit() {
        String name = mNameEdit.getText().toString().trim();
        String pwd = mPswEdit.getText().toString().trim();

        // Both fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(AddAccountActivity.this, getString(R.string.paw_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // Entering the current account's email skips the request and just opens the main screen.
        if(name.equals(userInfo.getEmail())){
            Action.startMainActivity(this);
        }else {
            isWebLoginOK = false;
            isPlatformLoginOK = false;
            hasUserInfo = false;
            showProgressDialog();
            // The hash is of the trimmed text, so surrounding spaces never change the password
            // that is sent.
            String MD5Pwd = MD5Util.getMD5Encoding(pwd);
            BitdogInterface.getInstance().exec(2069, String.format("{\"account\":%s,\"password\":%s}",JSONObject.quote(name),JSONObject.quote(MD5Pwd)), 1);
        }
    }

    @Subscribe
    public void loginEvent(Result result){
        if(result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("AccountSwitchActivity   loginEvent----result---- %s",result).print();
        // Command 1003 finishes the login only when the 2069 success and the user info have
        // already arrived; the 2069 branch itself never opens the main screen.
        if(result.getCmd() == 1003) {
            isPlatformLoginOK = true;
            //两次登录成功
            if (isWebLoginOK && hasUserInfo) {
                BitdogInterface.getInstance().putData("islogin", "true");
                if(hasUserInfo ){
                    // Reads the UserInfo stored by getUserInfo so that command 2007 gets the new
                    // user's id.
                    if(BitdogInterface.getInstance().getData("userInfo") != null) {
                        UserInfo mUserInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                        BitdogInterface.getInstance().exec(2007, mUserInfo.getUserId(), 1);
                    }
                }

                dismissProgressDialog();
                Action.startMainActivity(AddAccountActivity.this);
            }
        } else if(result.getCmd() == 2069){
            if(result.getExecResult() == 0){
                isWebLoginOK = true;
                // Command 2005 runs synchronously here; exit_login_status becomes true only when
                // it returns 0, while command 2014 is sent either way.
                int resultCode = BitdogInterface.getInstance().exec(2005,"", 1).getExecResult();
                if(resultCode == 0){
                    KLog.getInstance().d("AccountSwitchActivity loginEvent result = "+result).print();
                    StringCache.getInstance().addCache("exit_login_status","true");
                }
                BitdogInterface.getInstance().exec(2014,"{\"need_cache\":\"0\"}", 1);
            }else{
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    /**
     * 获取用户信息
     */
    @Subscribe
    public void getUserInfo(UserInfo userInfo){
        if(userInfo == null){
            KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        // No command check is made here, so any UserInfo event with code 0 counts as the user-info
        // confirmation.
        if(userInfo.getExecResultCode() == 0){
            EventBus.getDefault().post(LoginResult.login());
            KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo userInfo = "+userInfo).print();
            hasUserInfo = true;
            // Stored so that the 1003 handler can read the new user's id later.
            BitdogInterface.getInstance().putData("userInfo", userInfo);
            //两次登录成功
            if (isWebLoginOK && isPlatformLoginOK) {
                // Command 2007 uses the id of the user just received.
                BitdogInterface.getInstance().exec(2007, userInfo.getUserId(), 1);
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();
                Action.startMainActivity(AddAccountActivity.this);
            }

        }else {
            handleError(userInfo.getExecResultCode(),userInfo.getCmd(),userInfo.getObj());
        }
    }
}
