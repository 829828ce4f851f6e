/*
 * Handles five platform commands: login (2004), opening the pay screen (3010), gift redemption
 * (3007), creating a WeChat pay order (3011), and 3012, which it claims. A third-party login
 * starts through a ThirdLoginControl, and its outcome arrives later through this object's callback
 * methods. Those callbacks either ask AccountAction to finish the server login under command 2004
 * or post an error Result on EventBus. The order methods share one HttpRequest, and each turns the
 * response into a PayResultEvent. That event is returned, posted on EventBus or followed by a
 * PayActivity launch, depending on the command and mode.
 */
package com.fenlenia.lsplat.third.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.third.jpay.PayActivity;
import com.fenlenia.lsplat.thirdlogin.ThirdLoginControl;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.AccountAction;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebLoginOrPayWork implements LSCoreInterface.Worker,ILoginCallback,ILoginServerCallback,ILogoutCallback {
    /**
     * Stays null until getControl first runs; all login starts go through getControl so the same
     * instance handles every callback.
     */
    private ThirdLoginControl control;
    private AccountAction accountAction = new AccountAction();
    /**
     * Shared by every order request; each call passes its own endpoint, the caller's jsondata and
     * the command number.
     */
    private HttpRequest mHttpRequest = new HttpRequest();

    @Override
    public void init() {

    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Command numbers this worker claims; the platform presumably routes only these to worked.
        if(cmd == 2004)
            return true;
        if(cmd == 3010)
            return true;
        if(cmd == 3007)
            return true;
        if(cmd == 3011)
            return true;
        if(cmd == 3012)
            return true;
        return false;
    }

    /**
     * Only some paths return a Result directly; the others return null and report later through
     * EventBus or a launched PayActivity.
     */
    @Override
    public Result worked(int cmd, String jsondata, int mode) {
        switch(cmd){
            case 2004:{
                // thirdLoginAuthorize returns null after it has already posted an error event, so
                // the break leads to the final return null.
                Result result = thirdLoginAuthorize(cmd, jsondata, mode);
                if(result != null)
                    return result;
                break;
            }
            case 3010:{
                // No order id exists yet for 3010, so PayActivity gets an empty oId.
                startPayActivity(jsondata,cmd,"");
                break;
            }
            case 3007:{
                Map<String, Object> inData = new HashMap<String, Object>();
                inData.put("device_id","");
                inData.put("pfe_id", "");
                inData.put("channel", "");
                // Gift redemption runs synchronously inside worked, so the event is ready to be
                // returned or posted before worked returns.
                PayResultEvent jobj = requestGiftToUserOrder(cmd, inData, jsondata);
                // mode 1 delivers the result through EventBus, any other mode returns it directly
                if (mode != 1)
                    return Result.getFastResult(0, cmd).setObj(jobj);
                else
                    EventBus.getDefault().post(jobj);
                break;
            }
            case 3011:{
                Map<String, Object> inData = new HashMap<String, Object>();
                inData.put("pfe_id", "");
                inData.put("device_id", "");
                inData.put("channel", "");
                // The returned event is discarded; success opens PayActivity with the order id,
                // and a string error is posted on EventBus inside requestWechatPayOrder.
                requestWechatPayOrder(cmd, inData, jsondata);
                break;
            }
        }
        return null;
    }

    /**
     * Starts from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set before startActivity.
     */
    private void startPayActivity(String jsondata,int cmd,String oid){
        Intent intent = new Intent(BitdogInterface.getInstance().getApplicationContext(), PayActivity.class);
        intent.putExtra("jsondata",jsondata);
        intent.putExtra("cmd",cmd);
        intent.putExtra("oId",oid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BitdogInterface.getInstance().getApplicationContext().startActivity(intent);
    }

    private void startGoogleActivity(String jsondata,int cmd,String oid){
        Intent intent = new Intent(BitdogInterface.getInstance().getApplicationContext(), PayActivity.class);
        intent.putExtra("jsondata",jsondata);
        intent.putExtra("cmd",cmd);
        intent.putExtra("oId",oid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BitdogInterface.getInstance().getApplicationContext().startActivity(intent);
    }


    /**
     * Passes this object as the login, server and logout callback, so results come back to the
     * overrides in this class.
     */
    public ThirdLoginControl getControl(){
        if(control == null){
            control = new ThirdLoginControl(this,this,this);
        }
        return control;
    }


    private Result thirdLoginAuthorize(final int cmd, String jsondata, int mode) {
        // Clears the cached login_user_id before any check, so even a rejected or malformed
        // attempt leaves it reset.
        StringCache.getInstance().addCache("login_user_id", "");
        // Mode 2 is refused with 20002 without starting a login or posting an event.
        if(mode == 2)
            return Result.getFastResult(20002, cmd);

        String loginType = "";
        // Missing input is reported both ways: posted for listeners and returned to the direct
        // caller.
        if(TextUtils.isEmpty(jsondata)) {
            EventBus.getDefault().post(Result.getFastResult(10004,cmd));
            return Result.getFastResult(10004,cmd);
        }
        try {
            JSONObject jobj = new JSONObject(jsondata);
            // optInt yields 0 for a missing "who", which matches no case, leaves loginType empty
            // and ends in the error path below.
            int who = jobj.optInt("who");
            String localIp = jobj.optString("local_ip");
            int isAutoLogin = jobj.optInt("auto", 0);
            // Each "who" value maps to a ThirdLoginControl index: who 1 starts index 1, who 3
            // starts 0 and who 5 starts 2. onThirdLoginSuccess uses those same indices to choose
            // WeChat, Google or Line. For who 2 and 4 only the type name is set.
            switch (who) {
                case 1:{
                    loginType = "WECHAT";
                    getControl().login(1);
                    break;
                }
                case 2:{
                    loginType = "Facebook";
                    break;
                }
                case 3:{
                    loginType = "GooglePlus";
                    getControl().login(0);
                    break;
                }
                case 4:{
                    loginType = "Twitter";
                    break;
                }
                case 5:{
                    loginType = "Line";
                    getControl().login(2);
                    break;
                }
            }

            // Code 0 means only that a login was started or a type was recognised; the real
            // outcome arrives through the callbacks.
            if(!TextUtils.isEmpty(loginType)){
                return Result.getFastResult(0,cmd);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached for an unknown "who" or a JSON parse failure. The error is posted, and null
        // makes worked return null as well.
        EventBus.getDefault().post(Result.getFastResult(10004,cmd));
        return null;
    }

    /**
     * 判断twitter是否安装
     */
    private boolean checkInstallTwitter() {
        PackageManager pm = BitdogInterface.getInstance().getApplicationContext().getPackageManager();
        try {
            pm.getApplicationInfo("com.twitter.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every event carries cmd. A null Result leaves only cmd set. On exec result 0, a JSONObject
     * response fills end_time and check_result from its "data" object. Otherwise a String response
     * becomes the error message.
     */
    public PayResultEvent requestPaypalOrder(int cmd, Map<String, Object> paramsMap, String jsondata) {
        PayResultEvent payEvent = new PayResultEvent();
        Result result =  mHttpRequest.commonRequest(paramsMap, jsondata, HttpAPI.actionCheckPayPalOrder, cmd, 2, true);
        payEvent.setCmd(cmd);
        if (result != null) {
            payEvent.setResultCode(result.getExecResult());
            Object obj = result.getObj();
            if (obj != null) {
                if(result.getExecResult() == 0){
                    if(obj instanceof JSONObject){
                        JSONObject jsonObject = ((JSONObject) obj).optJSONObject("data");
                        // optJSONObject returns null when "data" is missing or not an object, so
                        // the fields are set only when it is present.
                        if (jsonObject != null) {
                            payEvent.setmTimeInfo(jsonObject.optString("end_time"));
                            payEvent.setmUseCloud(jsonObject.optString("check_result"));
                        }
                    }
                }else{
                    if(obj instanceof String){
                        payEvent.setErrMsg(String.valueOf(obj));
                    }
                }
            }
        }
        return payEvent;
    }

    //礼品兑换
    private PayResultEvent requestGiftToUserOrder(int cmd, Map<String, Object> paramsMap, String jsondata) {
        // Same response handling as requestPaypalOrder, against the gift-redemption endpoint.
        PayResultEvent payEvent = new PayResultEvent();
        Result result =  mHttpRequest.commonRequest(paramsMap, jsondata, HttpAPI.actionUsingTheGiftForDeviceFromUs, cmd, 2, true);
        payEvent.setCmd(cmd);
        if (result != null) {
            payEvent.setResultCode(result.getExecResult());
            Object obj = result.getObj();
            if (obj != null) {
                // Logs every non-null response, successful or not, before it is interpreted.
                KLog.getInstance().e("requestGiftToUserOrder##%s", obj.toString()).print();
                if(result.getExecResult() == 0){
                    if(obj instanceof JSONObject){
                        JSONObject jsonObject = ((JSONObject) obj).optJSONObject("data");
                        if (jsonObject != null) {
                            payEvent.setmTimeInfo(jsonObject.optString("end_time"));
                            payEvent.setmUseCloud(jsonObject.optString("check_result"));
                        }
                    }
                }else{
                    if(obj instanceof String){
                        payEvent.setErrMsg(String.valueOf(obj));
                    }
                }
            }
        }
        return payEvent;
    }

    private PayResultEvent requestWechatPayOrder(int cmd, Map<String, Object> paramsMap, String jsondata) {
        PayResultEvent payEvent = new PayResultEvent();
        // Creates a WeChat cloud-storage pay order; success is handed straight to PayActivity
        // rather than returned.
        Result result =  mHttpRequest.commonRequest(paramsMap, jsondata, HttpAPI.actionPayCloudStorageOrderByWeChat, cmd, 2, true);
        payEvent.setCmd(cmd);
        if (result != null) {
            payEvent.setResultCode(result.getExecResult());
            Object obj = result.getObj();
            if (obj != null) {
                if(result.getExecResult() == 0){
                    if(obj instanceof JSONObject){
                       // Here "data" is read as a plain string, the order id, and passed to
                       // PayActivity as oId together with the original jsondata and cmd.
                       String oId = ((JSONObject) obj).optString("data");
                        startPayActivity(jsondata,cmd,oId);
                    }
                }else{
                    if(obj instanceof String){
                        payEvent.setErrMsg(String.valueOf(obj));
                        // Posted here because worked drops this method's return value; without the
                        // post a string error would never reach listeners.
                        EventBus.getDefault().post(payEvent);
                    }
                }
            }
        }
        return payEvent;
    }

    public PayResultEvent checkWechatPayOrder(int cmd, Map<String, Object> paramsMap, String jsondata) {
        PayResultEvent payEvent = new PayResultEvent();
        // Queries a WeChat order with the same parsing as requestPaypalOrder: "data" supplies
        // end_time and check_result on success.
        Result result =  mHttpRequest.commonRequest(paramsMap, jsondata, HttpAPI.actionCheckWeChatOrder, cmd, 2, true);
        payEvent.setCmd(cmd);
        if (result != null) {
            payEvent.setResultCode(result.getExecResult());
            Object obj = result.getObj();
            if (obj != null) {
                if(result.getExecResult() == 0){
                    if(obj instanceof JSONObject){
                        JSONObject jsonObject = ((JSONObject) obj).optJSONObject("data");
                        if (jsonObject != null) {
                            payEvent.setmTimeInfo(jsonObject.optString("end_time"));
                            payEvent.setmUseCloud(jsonObject.optString("check_result"));
                        }
                    }
                }else{
                    if(obj instanceof String){
                        payEvent.setErrMsg(String.valueOf(obj));
                    }
                }
            }
        }
        return payEvent;
    }

    @Override
    public void onThirdLoginSuccess(final int type,final String token,final String extra) {
        // The login result is handed to BitdogInterface.post as a Runnable instead of being
        // processed inline in the callback.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Reset for every successful third-party login, whichever provider succeeded.
                WorkContext.isGoogleLogin = false;
                // type is the index given to getControl().login: 0 Google, 1 WeChat, 2 Line. Each
                // server login runs under command 2004 so listeners can match it to the original
                // request; any other type does nothing.
                switch (type){
                    case 1:{
                        accountAction.wechatLogin(2004,token,"");
                        break;
                    }
                    case 0:{
                        accountAction.googleLogin(2004,token,"");
                        break;
                    }
                    case 2:{
                        accountAction.lineLogin(2004,token,"");
                        break;
                    }
                }
            }
        },1);

    }

    @Override
    public void onThirdLoginError(int type, final int i, String s) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The provider's error code is translated to a platform code under command 2004:
                // -100007 becomes 30003, -100003 becomes 30006 and anything else 30002.
                if (i == -100007) {
                    EventBus.getDefault().post(Result.getFastResult(30003, 2004));
                }else if(i == -100003) {
                    EventBus.getDefault().post(Result.getFastResult(30006, 2004));
                }else {
                    EventBus.getDefault().post(Result.getFastResult(30002, 2004));
                }
            }
        },1);
    }

    @Override
    public void onLoginServerNotFound(int i, String s) {

    }

    @Override
    public void onThirdLogoutSuccess(int i) {
        // Logout outcomes are only logged; no event or cache change follows.
        Log.e("退出登录","成功" + i);
    }

    @Override
    public void onThirdLogoutError(int i, String s) {
        Log.e("退出登录","异常 " + i + " - " + s);
    }
}
