/*
 * Process-wide singleton that sets up the IoT SDK and sends results back to the app. init must run
 * first: it keeps the application context, reads FCM ids out of the base64 JSON app key, hands
 * them to SDKInitHelper, pushes the current locale's language string to IoTSmart and initializes
 * StringCache. updateLanguage later re-sends the language only when it has changed. postResponse
 * packs a command result into an intent and broadcasts it, restricted to this app's package.
 */
package com.fenlenia.lsplat.iot;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.ilop.herospeed.SDKInitHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class Iot {

    private static final Iot ourInstance = new Iot();

    public static Iot getInstance() {
        return ourInstance;
    }

    private Context applicationContext;
    private String fcmSenId;
    private String fcmApplicationId;

    /**
     * Last language string sent to IoTSmart; updateLanguage compares against it to skip repeat
     * calls.
     */
    private String lastLanguage = "";

    private Iot() {
    }

    /**
     * parseAppKey runs before initIot because initIot passes the parsed FCM ids; if parsing fails
     * they stay null and the SDK is still initialized. Failures while setting the language are
     * ignored.
     */
    void init(Context context, String appKey) {
        this.applicationContext = context.getApplicationContext();
        parseAppKey(appKey);
        initIot();
        try {
            Locale locale = getLocale();
            if (locale != null) {
                lastLanguage = LanguageManager.makeLanguageString(locale);
                IoTSmart.setLanguage(LanguageManager.makeLanguageString(locale));
            }
        } catch (Exception ignored) {
        }
        StringCache.getInstance().init(context);
    }

    void updateLanguage() {
        try {
            Locale locale = getLocale();
            if (locale == null) {
                return;
            }
            String currentLanguage = LanguageManager.makeLanguageString(locale);
            // setLanguage is called only when the locale's string differs from the last one sent,
            // and the new value is then remembered.
            if (lastLanguage != null && !lastLanguage.equals(currentLanguage)) {
                IoTSmart.setLanguage(LanguageManager.makeLanguageString(locale));
                lastLanguage = currentLanguage;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes the key from base64 and reads iot.push.fcm.senId and appId. Missing iot or push
     * objects leave the ids untouched; any exception, including a push object without fcm, is
     * caught and logged.
     */
    private void parseAppKey(String appKey) {
        byte[] data = Base64.decode(appKey, Base64.DEFAULT);
        String text = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(text);
            if (jsonObject.has("iot")) {
                JSONObject iot = jsonObject.optJSONObject("iot");
                if (iot != null && iot.has("push")) {
                    JSONObject push = iot.optJSONObject("push");
                    if (push != null) {
                        JSONObject fcm = push.optJSONObject("fcm");
                        fcmSenId = fcm.optString("senId");
                        fcmApplicationId = fcm.optString("appId");
                        LogUtils.d("iot init parseAppKey fcm value OK ");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("iot init parseAppKey error , e = " + e);
        }
    }

    private void initIot() {
        String packageName = applicationContext.getPackageName();
        LogUtils.d("initIot iot packageName = " + packageName);
        SDKInitHelper.init(applicationContext, fcmSenId, fcmApplicationId, LogUtils.enable());
    }

    private static final String RESPONSE_ACTION = "com.hs.app.base.lib.action.SEND_RESPONSE";
    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";
    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";


    /**
     * A null errorText becomes "" so receivers always find a string under the result key.
     */
    void postResponse(int errorCode, int responseCmd, int sureCmd, String errorText) {
        if (errorText == null) {
            errorText = "";
        }
        Intent intent = new Intent(RESPONSE_ACTION);
        intent.putExtra(RESPONSE_CMD_KEY, responseCmd);
        intent.putExtra(RESPONSE_SURE_CMD_KEY, sureCmd);
        intent.putExtra(RESPONSE_CODE_KEY, errorCode);
        intent.putExtra(RESPONSE_RESULT_KEY, errorText);
        sendBroadcast(intent, null);
    }


    /**
     * Does nothing before init has stored a context. The intent is limited to this package; from
     * Android O on, implicit broadcasts no longer reach manifest receivers, so each resolved
     * receiver gets its own copy with an explicit component.
     */
    private void sendBroadcast(Intent intent, String permission) {
        if (applicationContext == null || intent == null) {
            return;
        }
        intent.setPackage(applicationContext.getPackageName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(permission)) {
                applicationContext.sendBroadcast(intent);
            } else {
                applicationContext.sendBroadcast(intent, permission);
            }
        } else {
            // Android O+: send an explicit broadcast to each matching receiver
            List<ResolveInfo> receivers = applicationContext.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (receivers.size() >= 1) {
                for (ResolveInfo resolveInfo : receivers) {
                    // A copy per receiver keeps setComponent from changing the shared intent
                    // between iterations.
                    Intent tempIntent = new Intent(intent);
                    tempIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                    if (!TextUtils.isEmpty(permission)) {
                        applicationContext.sendBroadcast(tempIntent, permission);
                    } else {
                        applicationContext.sendBroadcast(tempIntent);
                    }
                }
            }
        }
    }


    /**
     * Returns null before init. On API 24 and later the first entry of the locale list is used,
     * falling back to the older single locale field if that throws or gives null.
     */
    private Locale getLocale() {
        if (applicationContext == null) {
            return null;
        }
        Configuration cfg = applicationContext.getResources().getConfiguration();
        Locale conf = cfg.locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                conf = cfg.getLocales().get(0);
            } catch (Exception e) {
                conf = cfg.locale;
            }

            if (conf == null) {
                conf = cfg.locale;
            }
        }

        return conf;
    }

}
