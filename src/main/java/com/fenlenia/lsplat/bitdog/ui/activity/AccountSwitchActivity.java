/*
 * Lists the saved login accounts and lets the user delete one or switch to it, confirming a switch
 * only after three separate bus events. The list is requested with command 2068 and arrives in
 * getLoginInfo, which fills the adapter. A tap stores the row's account and password and may pass
 * through the gesture lock, which unLockEvent continues; switchAccount then sends command 2069. A
 * 2069 success Result, a 1003 Result and a 2005 UserInfo each set one flag, in any order. The
 * handler that finds the other two flags already set marks "islogin" true and calls refresh.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AccountSwitchAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.LoginAccountInfo;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginAccountInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AccountSwitchActivity extends BaseActivity{
    /**
     * The signed-in user. A tapped row is compared with it by email, and rows are highlighted by
     * user id; it is replaced by the new user's data during a switch.
     */
    private UserInfo mUserInfo;
    private TitleView mTitle;
    private RecyclerView mRecycle;
    private AccountSwitchAdapter adapter;
    /**
     * Accounts from the last successful list reply; taps and deletes index into it by adapter
     * position.
     */
    private List<LoginAccountInfo> datas;
    /**
     * Credentials of the tapped row, kept across the gesture lock screen so that unLockEvent can
     * still send them.
     */
    private String account;
    private String psw;

    private boolean isWebLoginOK = false;
    private boolean isPlatformLoginOK = false;
    private boolean hasUserInfo = false;

    /**
     * True from the start of a switch (after any gesture unlock) until refresh or an error; it keeps
     * the screen open while the login flag may read false mid-switch.
     */
    private boolean isSwitching = false;
    /**
     * Row of the last tap, or -1 before any tap; while it is -1 the 2069 success handler stops
     * early and never reaches refresh.
     */
    private int pos = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_switch);
        mUserInfo = (UserInfo)BitdogInterface.getInstance().getData("userInfo");
        initView();
        requsetLoginInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return, so a logout made while this screen was hidden closes it.
        if(!"true".equals(BitdogInterface.getInstance().getData("islogin")) && !isSwitching ){
            finish();
        }

        // switchAccount shows the dialog only when isShowing() holds, so a switch that began while
        // another screen was on top gets its dialog here.
        if(isSwitching ){
            showProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView(){
        mTitle = findViewById(R.id.account_switch_title);
        mRecycle = findViewById(R.id.account_switch_recycle);
        mTitle.setTitle(getString(R.string.account_switch));

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new AccountSwitchAdapter(this);
        mRecycle.setAdapter(adapter);

        adapter.setAccountSwitchClickListener(new AccountSwitchAdapter.AccountSwitchClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Stored before any check so that the 2069 success handler can highlight this row
                // later.
                AccountSwitchActivity.this.pos = pos;
                if(pos < datas.size()){
                    account = datas.get(pos).getAccount();
                    psw = datas.get(pos).getPassword();

                    // Rows without stored credentials cannot be switched to and are ignored.
                    if(account == null || psw == null){
                        return;
                    }

                    // Tapping the account that is already signed in, matched by email, does
                    // nothing.
                    if(account.equals(mUserInfo.getEmail())){
                        return;
                    }
                    // When the cached gesture_lock value is "true", the lock screen opens first
                    // and the switch continues only from unLockEvent; any other value switches at
                    // once.
                    if("true".equals(StringCache.getInstance().queryCache("gesture_lock","false"))) {
                        Action.startGestureLockActivity(AccountSwitchActivity.this, 911, false);
                    }else{
                        switchAccount();
                    }
                }
            }

            @Override
            public void delete(int pos) {

                if(pos < datas.size() ){
                    String acount = datas.get(pos).getAccount();
                    // JSONObject.quote escapes the account, so a"b is sent as {"account":"a\"b"}.
                    BitdogInterface.getInstance().exec(2063, String.format("{\"account\":%s}",JSONObject.quote(acount)), 1);
                    // The row is dropped locally without waiting for command 2063 to report back.
                    datas.remove(pos);
                    // Deleting the signed-in account logs out: the login flag and
                    // exit_login_status are cleared, command 2027 runs, and the login screen
                    // replaces this one.
                    if(acount.equals(mUserInfo.getEmail())){
                        BitdogInterface.getInstance().putData("islogin","false");
                        StringCache.getInstance().addCache("exit_login_status","false");
                        BitdogInterface.getInstance().exec(2027,"",1);
                        Action.startLoginActivity(AccountSwitchActivity.this,-1);
                        AccountSwitchActivity.this.finish();
                    }else{
                        // Otherwise the list is fetched again so the adapter shows what remains.
                        requsetLoginInfo();
                    }
                }
            }
        });
    }

    private void  switchAccount(){
        isSwitching = true;
        if(isShowing()) {
            showProgressDialog();
        }
        isWebLoginOK = false;
        isPlatformLoginOK = false;
        hasUserInfo = false;
        // The password is sent exactly as saved in the list, with no hashing here, and both values
        // are JSON-quoted like the delete request.
        BitdogInterface.getInstance().exec(2069,String.format("{\"account\":%s,\"password\":%s}",JSONObject.quote(account),JSONObject.quote(psw)), 1);
    }

    private void setData(List<LoginAccountInfo> datas){
        // If several rows share the current user id, the last one is chosen; with no current user,
        // no row is chosen.
        for(int i = 0;i < datas.size(); i++){
            if(mUserInfo != null && mUserInfo.getUserId().equals(datas.get(i).getUserId())){
                adapter.setChoosePosition(i);
            }
        }
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
    }

    private void requsetLoginInfo(){
        // The dialog shown here is hidden when getLoginInfo handles the reply.
        showProgressDialog();
        BitdogInterface.getInstance().exec(2068,"", 1);
    }

    /**
     * 解锁界面操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unLockEvent(Intent intent){
        // Only an Intent with unlock set to true continues the switch; an Intent without a
        // successful unlock ends the switch.
        boolean isUnlock ;
        // A null Intent changes nothing, so isSwitching keeps its value.
        if(intent != null){
            isUnlock =  intent.getBooleanExtra("unlock",false);
            if(isUnlock)
                switchAccount();
            else
                isSwitching = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginInfo(LoginAccountInfoEvent infoEvent){
        if(infoEvent == null){
            KLog.getInstance().e("AccountSwitchActivity getLoginInfo infoEvent is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        // On a zero code, a null list still replaces datas but leaves the adapter untouched.
        if(infoEvent.getResultCode() == 0){
            dismissProgressDialog();
            datas = infoEvent.getLoginAccountInfos();
            if (datas != null) {
                setData(datas);
            }
        }else{
            handleError(infoEvent.getResultCode(),infoEvent.getCmd(),infoEvent.getErrMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(Result result){

        if(result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("AccountSwitchActivity   loginEvent----result---- %s",result).print();
        // Command 1003 completes the switch only if the 2069 success and the user info have
        // already arrived.
        if(result.getCmd() == 1003) {
            isPlatformLoginOK = true;
            //两次登录成功
            if (isWebLoginOK && hasUserInfo) {
                BitdogInterface.getInstance().putData("islogin", "true");
                if(hasUserInfo ){
                    // Picks up the UserInfo that getUserInfo stored in BitdogInterface.
                    if(BitdogInterface.getInstance().getData("userInfo") != null) {
                        mUserInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    }
                }

                refresh();
            }
        } else if(result.getCmd() == 2069){
            if(result.getExecResult() == 0){
                isWebLoginOK = true;
                KLog.getInstance().d("AccountSwitchActivity loginEvent result = "+result).print();
                // exit_login_status becomes true as soon as command 2069 succeeds, before the
                // other confirmations.
                StringCache.getInstance().addCache("exit_login_status","true");
                if(pos == -1){
                    return;
                }
                adapter.setChoosePosition(pos);
                // Command 2014 is requested with need_cache "0" on every successful switch that
                // came from a tap.
                BitdogInterface.getInstance().exec(2014,"{\"need_cache\":\"0\"}", 1);

                if(hasUserInfo && isPlatformLoginOK) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    refresh();
                }
            }else if(result.getCmd() == 2009 || result.getCmd() == 2008){

            }else{
                // Any other failure is reported and ends the switch, so onResume can close the
                // screen again if no login remains.
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
                isSwitching = false;
            }
        }
    }

    private void refresh(){
        // Runs once per completed switch: it hides the dialog, sends command 2007 with the new
        // user's id, and redraws the list so the highlight moves.
        KLog.getInstance().d("refresh run.").ws(3).print();
        dismissProgressDialog();
        if(mUserInfo != null) {
            BitdogInterface.getInstance().exec(2007, mUserInfo.getUserId(), 1);
        }

        // The redraw is posted through BitdogInterface rather than run inline.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        },3);
        ToastUtils.ToastMessage(this,getString(R.string.accpunt_switch_success));
        // Clearing the flag last lets onResume apply its login check normally again.
        isSwitching = false;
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
        // Only replies to command 2005 count; UserInfo events for any other command are ignored.
        if(userInfo.getCmd() == 2005) {
            if (userInfo.getExecResultCode() == 0) {
                // LoginResult.login() is broadcast as soon as the user info succeeds, possibly
                // before the other two confirmations.
                EventBus.getDefault().post(LoginResult.login());
                KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo userInfo = "+userInfo).print();
                hasUserInfo = true;
                mUserInfo = userInfo;
                BitdogInterface.getInstance().putData("userInfo", userInfo);
                //两次登录成功
                if (isWebLoginOK && isPlatformLoginOK) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    refresh();
                }
            } else {
                handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
                // A failed user-info reply ends the switch.
                isSwitching = false;
            }
        }
    }
}
