/*
 * Shows the settings screen and keeps each control in step with values cached in StringCache, with
 * PlatformManager, or with results of numbered commands sent through BitdogInterface. Controls
 * that need a round trip (motion, SSL, line switch) send a command and often show a progress
 * dialog; the matching Result comes back through getResult on the main thread, which sets the
 * switch from the reply and hides the dialog. Cached values such as daylight offset, language
 * index and gesture lock are re-read in onResume, so changes made on other screens show up on
 * return. The field pop holds whichever popup this screen last created.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.switchbutton.SwitchButton;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.dialog.WhiteListDialog;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.utils.TrafficLimitValue;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.PlatformManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    //动检开关
    private SwitchButton mMotionSwitch;
    /**
     * Text view that shows the current daylight offset label chosen by setmDaylightTv.
     */
    private TextView mDaylightTv;
    private RelativeLayout mDaylightRel;
    //版本信息
    private TextView mVersionInfo;
    private RelativeLayout mVersionRel;
    //问题反馈
    private RelativeLayout mFeedBackRel;
    //语言切换
    private RelativeLayout mLanguageRel;
    //下载
    private RelativeLayout mDownloadRel;
    //解绑
    private RelativeLayout mUnbindRel;
    private SwitchButton  mGestureSwitch;
    /**
     * Shared by the clear-cache and feedback branches of onClick, so only the most recent popup is
     * held here.
     */
    private AppSettingPopup pop;
    /**
     * Its state is set from the reply to command 3017 in getResult.
     */
    private SwitchButton mLineSwitch;
    private TextView mPushLine;

    private TextView eventMsg;
    private TextView checkMsg;
    private TextView flowSwitchTx;
    private TextView flowTipsTx;
    private TextView daylight;
    private TextView version;
    private TextView language;
    private TextView feedback;
    private TextView download;
    private TextView unbind;
    private TextView gesture_tv;
    /**
     * Last daylight offset read from the cache, such as "0" or "+30"; handed to DaylightActivity
     * through the "str" cache key.
     */
    private String dayLightValue = "0";
    private TextView ssl_text;
    private TextView aboutTv;
    private TextView account_switch_tv,mChangePwd;
    private RelativeLayout mChangePwdRel;
    private RelativeLayout mAccountSwitch;

    /**
     * Read in onResume, which runs after onCreate, so the listeners set up in initView see a value
     * loaded before the user can touch them; may be null.
     */
    private UserInfo userInfo;
    private SwitchButton mSSLSwitch;
    private Spinner spinner;
    private ArrayAdapter spinnerAdapter;
    /**
     * Cached language index: -1 means nothing saved, 0 means automatic, and any other value
     * indexes mLanguagesId.
     */
    private int languageStr;
    private TextView language_str;
    /**
     * Display names from language_arrays, indexed by the cached language_key value.
     */
    private String[] mLanguagesId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Asks for the current motion state only after initView, so mMotionSwitch exists when the
        // 2006 result reaches getResult.
        BitdogInterface.getInstance().exec(2006,"",1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values are read again on every resume, so a choice made in DaylightActivity or the
        // language screen shows as soon as the user comes back.
        String itemPosition = StringCache.getInstance().queryCache("itemPosition", "0");
        // The cached value must be an integer string, or parseInt throws; the default "-1" stands
        // for no saved choice.
        languageStr = Integer.parseInt(StringCache.getInstance().queryCache("language_key", "-1"));
        setmDaylightTv(itemPosition);
        setLanguageStr();
        userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        // The gesture lock activity started from the gesture switch ends with this cache entry
        // set, so the switch is corrected here on return.
        if ("true".equals(StringCache.getInstance().queryCache("gesture_lock", "false"))) {
            mGestureSwitch.setChecked( true);
        } else {
            mGestureSwitch.setChecked(false);
        }
    }

    /**
     * Stores the value, then maps the known offsets to labels; for example "+60" shows
     * day_light_three. Any other string is still stored, but the label is left unchanged.
     */
    private void setmDaylightTv(String itemPosition) {
        dayLightValue = itemPosition;
        if ("0".equals(itemPosition)) {
            mDaylightTv.setText(R.string.day_light_one);
        } else if ("+30".equals(itemPosition)) {
            mDaylightTv.setText(R.string.day_light_two);
        } else if ("+60".equals(itemPosition)) {
            mDaylightTv.setText(R.string.day_light_three);
        } else if ("+90".equals(itemPosition)) {
            mDaylightTv.setText(R.string.day_light_four);
        } else if ("+120".equals(itemPosition)) {
            mDaylightTv.setText(R.string.day_light_five);
        }
    }


    /**
     * Both -1 and 0 show the automatic label; for example languageStr 2 shows mLanguagesId[2]. Any
     * other value must be a valid index into language_arrays.
     */
    private void setLanguageStr() {
        if (languageStr != -1) {
            if (languageStr == 0) {
                language_str.setText(getString(R.string.auto));
            } else {
                language_str.setText(mLanguagesId[languageStr]);
            }
        } else {
            language_str.setText(getString(R.string.auto));
        }
    }

    /**
     * Looks up every view, fills each control from its cached or platform state, and then attaches
     * listeners. onResume and getResult rely on these fields being set.
     */
    private void initView() {
        mLanguagesId  = getResources().getStringArray(R.array.language_arrays);
        mTitle = findViewById(R.id.setting_title);
        mMotionSwitch = findViewById(R.id.motion_switch);
        mDaylightTv = findViewById(R.id.daylight_tv);
        mDaylightRel = findViewById(R.id.daylight_rel);
        mVersionInfo = findViewById(R.id.version_info);
        mVersionRel = findViewById(R.id.version_rel);
        mFeedBackRel = findViewById(R.id.feed_back_rel);
        mLanguageRel = findViewById(R.id.language_rel);
        mDownloadRel = findViewById(R.id.download_rel);
        // The download row is hidden, so its click handler below cannot be reached from the UI.
        mDownloadRel.setVisibility(View.GONE);
        mUnbindRel = findViewById(R.id.unbind_rel);
        mAccountSwitch = findViewById(R.id.account_switch_rel);
        mSSLSwitch = findViewById(R.id.ssl_switch);
        mGestureSwitch = findViewById(R.id.gesture_switch);
        eventMsg = findViewById(R.id.event_msg);
        checkMsg = findViewById(R.id.check_msg);
        flowSwitchTx = findViewById(R.id.flow_switch_tx);
        flowTipsTx = findViewById(R.id.flow_tips_tx);
        daylight = findViewById(R.id.day_light);
        version = findViewById(R.id.version);
        language = findViewById(R.id.language_tv);
        language_str  = findViewById(R.id.language_str);
        feedback = findViewById(R.id.feed_back);
        download = findViewById(R.id.download);
        unbind = findViewById(R.id.unbind);
        gesture_tv = findViewById(R.id.gesture_tv);
        ssl_text = findViewById(R.id.ssl_text);
        aboutTv = findViewById(R.id.about_tv);
        account_switch_tv = findViewById(R.id.account_switch_tv);
        mPushLine = findViewById(R.id.push_line);
        mLineSwitch = findViewById(R.id.line_switch);
        SwitchButton flow_tips_check = findViewById(R.id.flow_tips_check);
        String flowTipsCache = StringCache.getInstance().queryCache("flow_tips_key", "open_flow_tips");
        // An empty or missing entry counts as on, so the flow tips switch starts checked until the
        // user turns it off.
        if (TextUtils.isEmpty(flowTipsCache) || "open_flow_tips".equals(flowTipsCache)) {
            flow_tips_check.setChecked(true);
        } else {
            flow_tips_check.setChecked(false);
        }

        flow_tips_check.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                StringCache.getInstance().addCache("flow_tips_key", isChecked ? "open_flow_tips" : "close_flow_tips");
            }
        });

        spinner = findViewById(R.id.flow_spinner);

        spinnerAdapter = ArrayAdapter.createFromResource(SettingActivity.this,TrafficLimitValue.array_2,R.layout.flow_spinner_item);
        spinner.setAdapter(spinnerAdapter);
        // The saved position is applied before the listener is attached; if the spinner reports
        // the initial selection afterwards, the same position is simply saved again.
        spinner.setSelection(TrafficLimitValue.getInstance().get());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TrafficLimitValue.getInstance().save(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mTitle.setTitle(getString(R.string.device_setting));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDaylightRel.setOnClickListener(this);
        mVersionRel.setOnClickListener(this);
        mFeedBackRel.setOnClickListener(this);
        mLanguageRel.setOnClickListener(this);
        mDownloadRel.setOnClickListener(this);
        mUnbindRel.setOnClickListener(this);
        mAccountSwitch.setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.check_msg).setOnClickListener(this);
        findViewById(R.id.event_msg).setOnClickListener(this);
        findViewById(R.id.about_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });
        mVersionInfo.setText(MyUtils.getversion(this));//版本信息
        mMotionSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Only a logged-in user with loaded userInfo can turn motion on, by sending 2008
                // with their user id. Every other case sends 2009, which getResult answers by
                // forcing the switch off.
                Object islogin = BitdogInterface.getInstance().getData("islogin");//是否登录了
                // The progress dialog is shown only in this branch. The 2006, 2008 and 2009
                // results each dismiss it.
                if ("true".equals(islogin) && userInfo!=null) {
                    showProgressDialog();
                    if (isChecked) {
                        BitdogInterface.getInstance().exec(2008, userInfo.getUserId() , 1);
                    } else {
                        BitdogInterface.getInstance().exec(2009, "" , 1);
                    }
                }else{
                    BitdogInterface.getInstance().exec(2009, "" , 1);
                }
            }
        });
        mChangePwd = findViewById(R.id.change_pwd);
        mChangePwd.setOnClickListener(this);
        mChangePwdRel = findViewById(R.id.change_pwd_rel);
        mChangePwdRel.setOnClickListener(this);
        // The gesture row is shown or hidden once here, from the login state at creation time.
        findViewById(R.id.gesture_rl).setVisibility("true".equals(BitdogInterface.getInstance().getData("islogin"))?View.VISIBLE:View.GONE);//是否登录了

        if(PlatformManager.getInstance().isSupportSSL()){
            mSSLSwitch.setChecked(true);
        }else{
            mSSLSwitch.setChecked(false);
        }

        // Passes the user's email, or an empty string when no user is loaded. setSslEnable returns
        // whether a request went out, and only then is the progress dialog shown; the 1003 result
        // re-reads isSupportSSL and hides it.
        mSSLSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                boolean b;
                if(userInfo!=null) {
                    b = PlatformManager.getInstance().setSslEnable(isChecked, userInfo.getEmail());
                }else {
                    b = PlatformManager.getInstance().setSslEnable(isChecked, "");
                }
                if(b){
                    showProgressDialog();
                }
            }
        });

        // The two request codes tell the gesture lock screen whether to set up or remove the lock.
        // The result is picked up through the gesture_lock cache entry in onResume.
        mGestureSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 开启手势
                    Action.startGestureLockActivity(SettingActivity.this,910,false);
                } else {
                    Action.startGestureLockActivity(SettingActivity.this,912,false);
                }
            }
        });


        mLineSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Builds a payload such as {"switch":true,"platform":5} for command 3017. put with
                // a boolean or an int and a fixed key does not throw, so the catch only satisfies
                // the checked exception.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("switch", isChecked);
                    jsonObject.put("platform", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressDialog();
                BitdogInterface.getInstance().exec(3017, jsonObject.toString(), 1);
            }
        });
    }

    /**
     * Receives every Result posted on the event bus and acts only on the command numbers it knows;
     * any other command is logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        if (result == null) {
            return;
        }
        KLog.getInstance().d("SettingActivity-----reslut %s",result).print();
        if (result.getCmd() == 2006) {
            dismissProgressDialog();
            // An exec result of 0 means enabled; any other value shows the switch as off.
            if(result.getExecResult()==0){//已经打开
                mMotionSwitch.setChecked(true);
            }else{//已经关闭
                mMotionSwitch.setChecked(false);
            }
        }else if ( result.getCmd() == 2008) {
            dismissProgressDialog();
            if(result.getExecResult()==0){//服务器返回打开
                mMotionSwitch.setChecked(true);
            }else{//关闭
                mMotionSwitch.setChecked(false);
            }
        }else if( result.getCmd() == 2009){
            dismissProgressDialog();
            // 2009 always leaves the switch off, whatever its exec result.
            mMotionSwitch.setChecked(false);
        }else if (result.getCmd() == 1003){
            // The SSL state is read back from PlatformManager, not from the result, so the switch
            // shows what the platform actually holds.
            if(PlatformManager.getInstance().isSupportSSL()){
                mSSLSwitch.setChecked(true);
            }else{
                mSSLSwitch.setChecked(false);
            }
            dismissProgressDialog();
        }else if (result.getCmd() == 3016){
            // This command only closes the progress dialog; its result value is not used.
            dismissProgressDialog();
            result.getExecResult();
        } else if (result.getCmd() == 3017){
            dismissProgressDialog();
            // The line switch follows the reply: 0 checks it, and anything else unchecks it, even
            // if the user had just turned it on.
            if (result.getExecResult() == 0){
                mLineSwitch.setChecked(true);
            }else {
                mLineSwitch.setChecked(false);
            }
        }
    }

    /**
     * Sends each row click to a popup or another screen. Rows for the password and account screens
     * first check the islogin flag and open the login screen with -1 when the user is not logged
     * in.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.event_msg || id == R.id.check_msg) {
            //事件消息、无后台消息提示
            WhiteListDialog.whiteListMatters(this,v);
        } else if (id == R.id.clear_cache) {
            //清除缓存
            pop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
            // The popup is configured with no title, the clear-cache text and a confirm label;
            // confirming sends command 2071, shows a toast and closes it.
            pop.noTitle().setContentText(getString(R.string.clear_cache_tips)).setSureText(getString(R.string.sure));
            pop.sureTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BitdogInterface.getInstance().exec(2071, "", 1);
                    Toast.makeText(SettingActivity.this,R.string.clear_cache_ok,Toast.LENGTH_SHORT).show();
                    pop.dismiss();
                }
            });
            // Showing is posted to the clicked view's queue, so showAtLocation runs on a later
            // pass of the main loop rather than inside the click callback.
            v.post(new Runnable() {
                @Override
                public void run() {
                    pop.showAtLocation(v,Gravity.CENTER,0,0);
                }
            });
        } else if (id == R.id.daylight_rel) {
            //昼光灯设置
            StringCache.getInstance().addCache("str", dayLightValue);
            // The current offset goes into the "str" cache entry first so DaylightActivity can
            // start from it.
            startActivity(new Intent(this,DaylightActivity.class));
        } else if (id == R.id.version_rel) {
            //版本检查
            Action.startCheckVersionActivity(this);
        } else if (id == R.id.feed_back_rel) {
            // Closes any popup still showing before pop is replaced, so the old one is not left on
            // screen without a reference.
            if (pop !=null && pop.isShowing()){
                pop.dismiss();
            }
            //反馈页面
            pop = AgreementPopUtils.createPop(this, 504, new Runnable() {
                @Override
                public void run() {
                    Action.startFeedBackActivity(SettingActivity.this);
                }
            }, null);
            // A null popup means no agreement step is needed, so feedback opens at once. Otherwise
            // the popup is shown, and the runnable passed to createPop opens feedback.
            if (pop ==null){
                Action.startFeedBackActivity(this);
            }else {
                mFeedBackRel.post(new Runnable() {
                    @Override
                    public void run() {
                        pop.showAtLocation(mFeedBackRel,Gravity.CENTER,0,0);
                    }
                });
            }
        } else if (id == R.id.language_rel) {
            // 语言设置
            Action.startLanguageActivity(this);
        } else if (id == R.id.download_rel) {
            Action.startDownloadActivity(this);
        } else if (id == R.id.unbind_rel) {
            Action.startUnBindActivity(this);
        } else if (id == R.id.change_pwd_rel) {
            boolean b = "true".equals(BitdogInterface.getInstance().getData("islogin"));
            if (b) {
                //插入修改密码页面
                Action.startChangePswActivity(this);
            } else {
                //插入登录页面
                Action.startLoginActivity(this,-1);
            }
        } else if (id == R.id.account_switch_rel) {
            boolean b1 = "true".equals(BitdogInterface.getInstance().getData("islogin"));
            if (b1) {
                //插入账号切换页面
                Action.startAccountSwitchActivity(this);
            } else {
                //插入登录页面
                Action.startLoginActivity(this, -1);
            }
        }
    }

    /**
     * Only defers to the base class and adds nothing of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void languageChanged() {
        super.languageChanged();
        KLog.getInstance().d("setting activity language changed :"+getResources().getConfiguration().locale.getDisplayName()).print();
        eventMsg.setText(R.string.message_tips);
        checkMsg.setText(R.string.no_background_msg_tips);
        flowSwitchTx.setText(R.string.flow_tips);
        flowTipsTx.setText(R.string.flow_tips_value);
        // The spinner prompt is a resource id as well and must be reset along with the labels.
        spinner.setPromptId(R.string.flow_tips_value);
        daylight.setText(R.string.daylight);
        version.setText(R.string.version_info);
        language.setText(R.string.language);
        feedback.setText(R.string.feed_back);
        mTitle.setTitle(getString(R.string.device_setting));
        download.setText(getString(R.string.download));
        unbind.setText(getString(R.string.unbind));
        mChangePwd.setText(getString(R.string.change_pwd));
        gesture_tv.setText(getString(R.string.gesture_switch));
        ssl_text.setText(getString(R.string.ssl));
        account_switch_tv.setText(getString(R.string.account_switch));
        aboutTv.setText(getString(R.string.about));// 关于
        flowSwitchTx.setText(getString(R.string.flow_tips));
        flowTipsTx.setText(getString(R.string.flow_tips_value));
        ((TextView)findViewById(R.id.clear_buffer)).setText(R.string.clear_cache);
        setLanguageStr();
    }
}
