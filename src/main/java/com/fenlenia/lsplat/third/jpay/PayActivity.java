/*
 * Runs one payment requested by another screen and reports its outcome as a PayResultEvent tagged
 * with the requesting command. onCreate reads the JSON extras, subscribes to EventBus and, by the
 * cmd extra, either builds a payment page URL and sends it through exec as command 2099, or sends
 * the order JSON as command 2098. ThirdPayWork answers on EventBus with an event whose cmd is 2098
 * or 2099. onEvent turns that answer into a new event carrying mCmd, posts it and finishes the
 * activity.
 */
package com.fenlenia.lsplat.third.jpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.third.login.WebLoginOrPayWork;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    /**
     * mJsonData holds the payment parameters; mOid is a separate JSON string whose order_id is
     * read and whose full text is the 2098 payload.
     */
    private String mJsonData, mOid;
    private String mPfcId;
    /**
     * Command that started this screen, or -1 when the extra is absent; every event this class
     * posts carries it, so the requesting screen can recognise its own answer.
     */
    private int mCmd;
    private String mDeviceId, userId;
    private String mBaseApi;
    private int channelID;
    private String paypalUrl;
    private String mOrderId;
    private JSONObject jsonObject;
    private PayResultEvent payResultEvent;
    /**
     * Chooses which JSON keys are read and how the payment URL and the order check are built:
     * iot_id for IoT, device_id and channel otherwise.
     */
    private boolean isIot = false;
    private String iotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mJsonData = intent.getStringExtra("jsondata");
        mCmd = intent.getIntExtra("cmd", -1);
        mOid = intent.getStringExtra("oId");
        if (intent.hasExtra("isIot")) {
            isIot = intent.getBooleanExtra("isIot", false);
        }

        // Without jsondata nothing is started and the activity never subscribes, so no result will
        // arrive.
        if (mJsonData == null) {
            return;

        }
        // Subscribing before exec means an answer posted while exec runs still reaches onEvent.
        EventBus.getDefault().register(this);
        switch (mCmd) {
            case 3010:
                try {
                    jsonObject = new JSONObject(mJsonData);
                    if (isIot) {
                        iotId = jsonObject.optString("iot_id");
                    } else {
                        mDeviceId = jsonObject.optString("device_id");
                        // A missing or non-numeric "channel" gives 0.
                        channelID = jsonObject.optInt("channel");
                    }

                    mBaseApi = jsonObject.optString("base_api");
                    userId = jsonObject.optString("user_id");
                    mPfcId = jsonObject.optString("pfe_id");

                    // The order id comes from the oId extra, not from jsondata, and is kept for
                    // the check after a 2098 success.
                    mOrderId = new JSONObject(mOid).optString("order_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The IoT URL is the server's base_api with a query string appended, so base_api
                // must already end where parameters can follow; a channel of 0 is sent as
                // "channel=0".
                if (isIot) {
                    paypalUrl = mBaseApi + String.format("c_id=%s&app_id=3&iot_id=%s&user_id=%s&lan=%s&is_sand=false", mPfcId, iotId, userId, getAppLanguage());
                } else {
                    paypalUrl = String.format("https://www.payhost.example/home/order/paypal?user_id=%s&device_id=%s&channel=%s&pfe_id=%s&key=bitvision&is_sand=false&lan=%s", userId, mDeviceId, String.valueOf(channelID), mPfcId, getAppLanguage());
                }
                // ThirdPayWork handles 2099 by calling pay with type 1 and the URL.
                BitdogInterface.getInstance().exec(2099, paypalUrl, 1);
                break;

            // Both commands take the same path: the oId JSON itself is sent as 2098, which
            // ThirdPayWork passes to pay with type 0.
            case 2087:
            case 3011:
                try {
                    jsonObject = new JSONObject(mJsonData);
                    if (isIot) {
                        iotId = jsonObject.optString("iot_id");
                    } else {
                        mDeviceId = jsonObject.optString("device_id");
                        channelID = jsonObject.optInt("channel");
                    }

                    mOrderId = new JSONObject(mOid).optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BitdogInterface.getInstance().exec(2098, mOid, 1);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent result) {

        // ThirdPayWork answers a WeChat payment (type 0) as 2098; a success is checked with the
        // server before the screen that asked hears of it.
        if (result.getCmd() == 2098) {
            // Codes come from ThirdPayWork: 0 success, 20009 pay server not found, 30004
            // cancelled, 30006 error.
            switch (result.getResultCode()) {
                case 0:

                    // For IoT the check is handed off as command 2088 with order, iot_id and
                    // pay_config, and the activity finishes without posting a result itself.
                    if (isIot) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("order_id", mOrderId);
                            jsonObject1.put("iot_id", iotId);
                            jsonObject1.put("pay_config", "bitvision-android");
                            BitdogInterface.getInstance().exec(2088, jsonObject1.toString(), 1);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON failure while building the request is reported as 30006 with
                            // the exception message, if any.
                            payResultEvent = new PayResultEvent();
                            payResultEvent.setCmd(mCmd);
                            if (e.getMessage() != null) {
                                payResultEvent.setErrMsg(e.getMessage());
                            }
                            payResultEvent.setResultCode(30006);
                            EventBus.getDefault().post(payResultEvent);
                            finish();
                        }
                    } else {
                        WebLoginOrPayWork webLoginOrPayWork = new WebLoginOrPayWork();
                        Map checkOrder = new HashMap();
                        checkOrder.put("order_id", "");
                        checkOrder.put("device_id", "");
                        checkOrder.put("channel", "");

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("order_id", mOrderId);
                            jsonObject.put("device_id", mDeviceId);
                            jsonObject.put("channel", channelID);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The order check runs on a new thread, off the main thread onEvent is
                        // delivered on, and the event it returns is posted unchanged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                payResultEvent = webLoginOrPayWork.checkWechatPayOrder(mCmd, checkOrder, jsonObject.toString());
                                EventBus.getDefault().post(payResultEvent);
                                finish();
                            }
                        }).start();
                    }
                    break;

                // Cancel and server-not-found are passed through with their own codes but carry
                // mCmd instead of 2098.
                case 20009:
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(20009);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                    break;
                case 30004:
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(30004);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                    break;
                case 30006:
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setErrMsg(result.getErrMsg());
                    payResultEvent.setResultCode(30006);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                    break;
            }
        } else if (result.getCmd() == 2099) {
            if (result.getResultCode() != 0) {
                payResultEvent = new PayResultEvent();
                payResultEvent.setCmd(mCmd);
                payResultEvent.setErrMsg(result.getErrMsg());
                payResultEvent.setResultCode(30006);
                EventBus.getDefault().post(payResultEvent);
                finish();
            } else {
                payResultEvent = new PayResultEvent();
                payResultEvent.setCmd(mCmd);
                payResultEvent.setResultCode(0);
                EventBus.getDefault().post(payResultEvent);
                finish();
            }

        }


    }


    /**
     * Maps the stored language_key setting to the lan parameter of the payment URL. A missing key
     * reads as "-1", which falls to the default and gives the device locale's language; "3" gives
     * "en", and both "1" and "2" give "cn".
     */
    private static String getAppLanguage() {

        String lan = "cn";

        StringCache sc = StringCache.getInstance();
        String lan2 = sc.queryCache("language_key", String.valueOf(-1));
        switch (lan2) {
            case "0":
                lan = Locale.getDefault().getLanguage();
                break;
            case "1":
                lan = "cn";
                break;
            case "2":
                lan = "cn";
                break;
            case "3":
                lan = "en";
                break;
            case "4":
                lan = "hu";
                break;
            case "5":
                lan = "vi";
                break;
            case "6":
                lan = "it";
                break;
            case "7":
                lan = "ru";
                break;
            case "8":
                lan = "fr";
                break;
            case "9":
                lan = "por";
                break;
            case "10":
                lan = "de";
                break;
            case "11":
                lan = "lt";
                break;
            case "12":
                lan = "pl";
                break;
            case "13":
                lan = "es";
                break;
            case "14":
                lan = "ko";
                break;
            case "15":
                lan = "iw";
                break;
            case "16":
                lan = "ar";
                break;
            default:
                lan = Locale.getDefault().getLanguage();
                break;
        }

        return lan;
    }

}
