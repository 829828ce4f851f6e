/*
 * Startup screen that either forwards a push intent, resumes an existing main screen, or runs
 * login before handing over to the terms screen, gesture lock or main screen. Login steps are
 * asynchronous BitdogInterface.exec commands. Their replies arrive as sticky EventBus events
 * (LoginHistoryEvent, Result, UserInfo), which are handled only while the activity is registered,
 * from onResume to onStop. The handlers and jumpToMainActivity share the boolean flags below, and
 * those flags are saved and restored across recreation. jumpToMainActivity may run many times;
 * isStartAgree lets only the first pass that knows the agreement answer start the next screen.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.BuildConfig;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoadingActivity extends BaseActivity {

    /**
     * Holds the first login record's account; it goes into the platform command's user_name only
     * after web login succeeded and when it is non-empty.
     */
    private String account = "";
    private String password;
    /**
     * 平台账号是否登录成功
     */
    private boolean isPlatformLoginOK = false;
    /**
     * web 账号是否登录成功
     */
    private boolean isWebLoginOK = false;
    /**
     * 是否有用户信息
     */
    private boolean hasUserInfo = true;

    /**
     * When true, jumpToMainActivity sends command 1003 with need_return 0 and returns before the
     * agreement step; when false it sends need_return 2 and goes on.
     */
    private boolean onlyLoginPlatform= false;

    private LoginOutPop rootPop;
    /**
     * Only read in jumpToMainActivity once agreeCheck is true; true there means the terms screen
     * is opened instead of the gesture/main step.
     */
    private boolean needAgree = true;
    /**
     * False until the agreement state is known, either from the cache in initData or from the
     * command 2072 reply.
     */
    private boolean agreeCheck = false;
    /**
     * Set when jumpToMainActivity reached the agreement step before agreeCheck was true, so the
     * 2072 reply handler finishes the hand-off itself.
     */
    private boolean isRunToMain = false;

    /**
     * Set once the terms screen or the gesture/main step has been started; every later path that
     * would start one returns instead.
     */
    private boolean isStartAgree = false;

    /**
     * Keys match the field names and onCreate reads them back with the same keys, so a new flag
     * must be added in both places.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("account",account);
        outState.putString("password",password);
        outState.putBoolean("isPlatformLoginOK",isPlatformLoginOK);
        outState.putBoolean("isWebLoginOK",isWebLoginOK);
        outState.putBoolean("hasUserInfo",hasUserInfo);
        outState.putBoolean("onlyLoginPlatform",onlyLoginPlatform);
        outState.putBoolean("needAgree",needAgree);
        outState.putBoolean("agreeCheck",agreeCheck);
        outState.putBoolean("isRunToMain",isRunToMain);
        outState.putBoolean("isStartAgree",isStartAgree);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so a missing key keeps the field's default.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey("account")){
                account = savedInstanceState.getString("account");
            }
            if (savedInstanceState.containsKey("password")){
                password = savedInstanceState.getString("password");
            }
            if (savedInstanceState.containsKey("isPlatformLoginOK")){
                isPlatformLoginOK = savedInstanceState.getBoolean("isPlatformLoginOK");
            }
            if (savedInstanceState.containsKey("isWebLoginOK")){
                isWebLoginOK = savedInstanceState.getBoolean("isWebLoginOK");
            }

            if (savedInstanceState.containsKey("hasUserInfo")){
                hasUserInfo = savedInstanceState.getBoolean("hasUserInfo");
            }

            if (savedInstanceState.containsKey("onlyLoginPlatform")){
                onlyLoginPlatform = savedInstanceState.getBoolean("onlyLoginPlatform");
            }
            if (savedInstanceState.containsKey("needAgree")){
                needAgree = savedInstanceState.getBoolean("needAgree");
            }

            if (savedInstanceState.containsKey("agreeCheck")){
                agreeCheck = savedInstanceState.getBoolean("agreeCheck");
            }

            if (savedInstanceState.containsKey("isRunToMain")){
                isRunToMain = savedInstanceState.getBoolean("isRunToMain");
            }
            if (savedInstanceState.containsKey("isStartAgree")){
                isStartAgree = savedInstanceState.getBoolean("isStartAgree");
            }

        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_loading);
        debugLoading("setcontentview");
        // The intent is finished only when the extra's value equals the key text itself; the
        // intent built by startPushPage carries "bt_from_mp", so it does not match here.
        Intent intent = getIntent();
        if (intent != null) {
            String keys = "bt_from_mob_push";
            if (intent.hasExtra(keys) && keys.equals(intent.getStringExtra(keys))) {
                finish();
                return;
            }
        }

        // A push intent with am_id is passed on to the event detail screen and this screen closes
        // without logging in.
        boolean res = startPushPage(getIntent());
        if (res){
            finish();
            return;
        }


        // When BitVisionIml reports a main screen, the login sequence is skipped.
        if (BitVisionIml.getInstance().hasMain()) {
            MainActivity.start(this);
            finish();
            return;
        }

        initData();
    }


    /**
     * Returns true only when the intent has am_id. The extras are copied first, so the explicit
     * am_id, link marker and bt_from_mob_push values override any copies.
     */
    private boolean startPushPage(Intent intent) {
        KLog.getInstance().d("Google onMessageReceived remoteMessage loading page")
                .pIntent(intent)
                .tag("FCM")
                .print();
        boolean resInt = false;
        if (null != intent && intent.hasExtra("am_id")){
            String am_id = intent.getStringExtra("am_id");
            Intent intent1 = new Intent(LoadingActivity.this,EventDetailActivity.class);
            // The push's data (device, type, time, picture) goes on with the id.
            intent1.putExtras(intent);
            intent1.putExtra("am_id",am_id);
            intent1.putExtra("am_id_link_res","mob_push");
            intent1.putExtra("bt_from_mob_push","bt_from_mp");
            intent1.setAction(getPackageName()+".EventDetailActivity");
            startActivity(intent1);
            resInt = true;
        }
        return resInt;
    }

    /**
     * A reused instance applies the same filter and forwards a push intent, but ignores
     * startPushPage's result, so this screen stays open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent is called first, so getIntent() returns the new intent and the check applies
        // to it.
        Intent keyIntent = getIntent();
        if (keyIntent != null) {
            String keys = "bt_from_mob_push";
            if (keyIntent.hasExtra(keys) && keys.equals(keyIntent.getStringExtra(keys))) {
                finish();
                return;
            }
        }

        startPushPage(getIntent());
    }

    private void initData() {

        debugLoading("initData");
        String start = StringCache.getInstance().queryCache("kasa", "");
        debugLoading("start = "+ start);

        // Unless the value under "kasa" is "ass", the agreement state is unknown. After 200 ms a
        // progress dialog shows and command 2072 is sent; its reply comes back as a Result with
        // cmd 2072 in autioLoginEvent.
        if (!"ass".equals(start)) {
            needAgree = true;
            agreeCheck = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    debugLoading("REQUEST_AGREEMENT_CMD");
                    LoadingActivity.this.showProgressDialog();
                    BitdogInterface.getInstance().exec(2072,"{\"agree_type\":2}",1);
                }
            }, 200);
        } else {
            needAgree = false;
            agreeCheck = true;
        }

        // Runs at once, without waiting for the delayed query, so jumpToMainActivity can reach the
        // agreement step before agreeCheck is set.
        getLocalHistory();
    }

    private void getLocalHistory() {
        debugLoading("getLocalHistory");
        // "exit_login_status" is written "true" only after a successful web login. Then command
        // 2028 is sent, and exec result 0 means a LoginHistoryEvent will follow. Any other result,
        // or no flag, takes the platform-only path.
        String res = StringCache.getInstance().queryCache("exit_login_status", "");
        if ("true".equals(res)) {
            debugLoading("getLocalHistory GET_LOGIN_HISTORY_CMD");
            Result reslut = BitdogInterface.getInstance().exec(2028, "", 1);
            KLog.getInstance().d("Loading-------GET_LOGIN_HISTORY_CMD----reslut  %s",reslut).print();
            debugLoading("getLocalHistory GET_LOGIN_HISTORY_CMD ret = " +reslut.getExecResult());
            if (reslut.getExecResult()==0){
                onlyLoginPlatform = false;
            } else {
                onlyLoginPlatform = true;
                jumpToMainActivity();
            }
        } else {
            debugLoading("getLocalHistory jumpToMainActivity");
            onlyLoginPlatform = true;
            jumpToMainActivity();
        }
    }

    /**
     * Does nothing while rootPop is null, and shows it centered over load_parent only when it is
     * not already showing.
     */
    private void showRootPop() {
        if (rootPop == null) {
            return;
        }
        if (!rootPop.isShowing()) {
            rootPop.showAtLocation(findViewById(R.id.load_parent), Gravity.CENTER, 0, 0);
        }
    }


    /**
     * Uses only the first record. Non-empty account and password trigger a credential login.
     * Otherwise the login type string maps to who 1–5; for example the third branch gives the
     * payload {"token":"","who":3,"local_ip":""}. An error result, empty list or unmatched type
     * falls through to the platform-only jump.
     */
    @Subscribe(sticky = true)
    public void loginHistory(LoginHistoryEvent historyEvent) {
        // 历史记录为空,跳转到main activity
        if (historyEvent == null) {
            jumpToMainActivity();
            return;
        }
        debugLoading("getLocalHistory loginHistory ret = " + historyEvent.getExecResult());
        if (historyEvent.getExecResult()== 0) {
            List<LoginRecord> list = historyEvent.getLoginRecordList();
            if (list!=null&&list.size()>0&&list.get(0)!=null){
                account =  list.get(0).getAccount();
                password = list.get(0).getPassword();
                if (!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
                    debugLoading("getLocalHistory loginHistory autioLogin");
                    onlyLoginPlatform = false;
                    autioLogin(account, password);
                    return;
                } else {
                    //login third
                    int w = -1;
                    // 1.wechat, 2.facebook, 3.google, 4.twitter", 5.line
                    String loginType = list.get(0).getLoginType();
                    if ("wechat_login".equals(loginType)) {
                        w = 1;
                    } else if ("facebook_login".equals(loginType)) {
                        w = 2;
                    } else if ("google_login".equals(loginType)) {
                        w = 3;
                    } else if ("twitter_login".equals(loginType)) {
                        w = 4;
                    } else if ("Line_login".equals(loginType)) {
                        w = 5;
                    }
                    if (w!=-1){
                        BitdogInterface.getInstance().exec(2004,String.format("{\"token\":\"\",\"who\":%d,\"local_ip\":\"\"}",w),1);
                        return;
                    }
                }
            }
        }
        onlyLoginPlatform = true;
        jumpToMainActivity();

    }

    /**
     * Sends command 2003 with the credentials and an empty local_ip; the reply arrives in
     * autioLoginEvent as a Result with cmd 2003.
     */
    private void autioLogin(String account, String password) {
        BitdogInterface.getInstance().exec(2003, String.format(
                "{\"account\":\"%s\",\"password\":\"%s\",\"local_ip\":\"%s\"}",
                account, password, ""), 1);
    }

    /**
     * One handler for every Result, dispatched on getCmd. A 2072 reply passes the first block,
     * then matches none of the later branches.
     */
    @Subscribe(sticky = true)
    public void autioLoginEvent(Result result) {
        if (result != null) {
            debugLoading("autioLoginEvent result cmd = " +result.getCmd() + " ret = " +result.getExecResult());
            // The agreement reply marks the state known whatever its result. If this screen is
            // already waiting (isRunToMain), a failed query with "kasa" not "ass" goes to the
            // gesture/main step and every other case opens the terms screen. If it is not waiting,
            // the next jumpToMainActivity decides using needAgree.
            if (result.getCmd()==2072) {
                dismissProgressDialog();
                String start = StringCache.getInstance().queryCache("kasa", "");
                StringCache.getInstance().addCache("login_user_id", "");
                agreeCheck = true;
                if (result.getExecResult()!=0 && !"ass".equals(start)) {
                    if (isRunToMain) {
                        if (isStartAgree) {
                            return;
                        }
                        isStartAgree = true;
                        checkGestureLock();
                    }
                }else {
                    if (isRunToMain) {
                        if (isStartAgree) {
                            return;
                        }
                        isStartAgree = true;
                        // 跳转到条款界面
                        startActivity(new Intent(LoadingActivity.this,FirstAgreeActivity.class));
                    }
                }
            }
        }
        // A null event is treated like a finished step, so the hand-off still proceeds.
        if (result==null){
            jumpToMainActivity();
            return;
        }

        KLog.getInstance().d("LoadingActivity autioLoginEvent result = " + result).print();

        // The platform reply is accepted whatever its exec result. wasPlatformLoginOK lets only
        // the first such reply complete a finished web login.
        if (result.getCmd() == 1003) {
            debugLoading("autioLoginEvent LOGIN_PLATFORM_CMD");
            KLog.getInstance().d("debug loading time , LOGIN_PLATFORM_CMD  = "+System.currentTimeMillis()).print();
            boolean wasPlatformLoginOK = isPlatformLoginOK;
            isPlatformLoginOK = true;
            if (isWebLoginOK && hasUserInfo && !wasPlatformLoginOK) {
                debugLoading("autioLoginEvent LOGIN_PLATFORM_CMD login ok");
                BitdogInterface.getInstance().putData("islogin", "true");
                StringCache.getInstance().addCache("exit_login_status", "true");
                // 登录成功
                jumpToMainActivity();
            } else {
                debugLoading("autioLoginEvent LOGIN_PLATFORM_CMD 22");
                // Example: a platform-only pass sends need_return 0 and returns. When this reply
                // arrives the flag is cleared, so the next jump sends need_return 2 and reaches
                // the agreement step.
                if (onlyLoginPlatform){
                    debugLoading("autioLoginEvent LOGIN_PLATFORM_CMD 333");
                    onlyLoginPlatform = false;
                    jumpToMainActivity();
                }
            }
        } else if (result.getCmd() == 2003||result.getCmd() == 2004) {
            debugLoading("autioLoginEvent LOGIN_CMD ret = " + result.getExecResult() + " isPlatformLoginOK = " + isPlatformLoginOK);
            // web 登录成功
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                if (result.getExecResult() == 0) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    StringCache.getInstance().addCache("exit_login_status", "true");
                    KLog.getInstance().d("LoadingActivity loginEvent result = " + result).print();
                    // 平台登录成功
                    if (isPlatformLoginOK) {
                        debugLoading("autioLoginEvent LOGIN_CMD login ok");
                        jumpToMainActivity();
                    } // 还未成功，等待平台请求
                }
            } else {
                // On failure onlyLoginPlatform is already false, so the jump sends need_return 2
                // with an empty user_name and goes on to the agreement step.
                debugLoading("autioLoginEvent LOGIN_CMD login error");
                // 登录失败
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
                jumpToMainActivity();
            }
        }
    }

    @Subscribe(sticky = true)
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("LoadingActivity getUserInfo userInfo is null!!! ").print();
            jumpToMainActivity();
            return ;
        }
        debugLoading("getUserInfo user info");
        // On success this jumps only when both logins are done; otherwise the later login reply
        // does it. On failure it sends command 2027, the same command jumpToMainActivity sends
        // without user info.
        if (userInfo.getExecResultCode() == 0) {
            KLog.getInstance().e("LoadingActivity getUserInfo userInfo userInfo = " +userInfo).print();
            hasUserInfo = true;
            if (isWebLoginOK&&isPlatformLoginOK) {
                BitdogInterface.getInstance().putData("islogin", "true");
                jumpToMainActivity();
            }
        } else {
            BitdogInterface.getInstance().exec(2027,"",1);
            handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
            jumpToMainActivity();
        }
    }

    /**
     * Each call resends the user command and the platform login. The cached "userInfo" must be a
     * UserInfo, because it is cast. Example: web login done and account "a" gives
     * {"user_name":"a","local_ip":"","need_return":2}.
     */
    private void jumpToMainActivity() {
        if (hasUserInfo&&BitdogInterface.getInstance().getData("userInfo")!=null){
            UserInfo userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            BitdogInterface.getInstance().exec(2007,userInfo.getUserId(),1);
        } else {
            BitdogInterface.getInstance().exec(2027,"",1);
        }
        if (onlyLoginPlatform) {
            BitdogInterface.getInstance().exec(1003, String.format("{\"user_name\":\"%s\"," +
                    "\"local_ip\":\"\",\"need_return\":0}",
                            isWebLoginOK && !TextUtils.isEmpty(account)?account:""),
                    1);
            return;
        } else {
            BitdogInterface.getInstance().exec(1003, String.format("{\"user_name\":\"%s\"," +
                            "\"local_ip\":\"\",\"need_return\":2}",
                    isWebLoginOK && !TextUtils.isEmpty(account)?account:""),
                    1);
        }
        // Waits for the 2072 reply, which then uses isRunToMain to finish the hand-off.
        if (!agreeCheck) { //未查询到用户是否同意用户条款
            isRunToMain = true;
            return;
        }

        if (needAgree) {
            //未同意用户条款
            if (isStartAgree) {
                return;
            }
            isStartAgree = true;
            // 跳转到条款界面
            startActivity(new Intent(LoadingActivity.this,FirstAgreeActivity.class));
        } else {
            //已经同意用户条款.
            if (isStartAgree) {
                return;
            }
            isStartAgree = true;
            checkGestureLock();
        }
    }

    /**
     * After one second on the main looper, opens the gesture lock screen (request code 911) only
     * when both the "gesture_lock" cache and "islogin" data are "true"; otherwise opens the main
     * screen. This activity is not finished here.
     */
    private void checkGestureLock() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(StringCache.getInstance().queryCache("gesture_lock", "false"))&&"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    // 跳转到手势界面
                    Action.startGestureLockActivity(LoadingActivity.this, 911, true);
                    LoadingActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    // 跳转到mainactivity
                    MainActivity.start(LoadingActivity.this);
                    LoadingActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }
        },1000);
    }

    private void debugLoading(String str) {
        if (BuildConfig.DEBUG) {
            KLog.getInstance().d("debug myloading " + str).print();
        }

    }

    /**
     * Registering replays the latest sticky event of each subscribed type, so a reply posted
     * before onResume is still handled; unregistering in onStop pauses handling until the next
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
