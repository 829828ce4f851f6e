/*
 * Holds a process-wide singleton that keeps the application context and a map of HTTP header
 * values, both filled by init. It sends command results back as broadcasts limited to the app's
 * own package. init must run before postResponse, because until then the context is null and
 * sendBroadcast returns without sending. The app key is a Base64 string holding JSON whose
 * btv.head array of objects supplies the header entries.
 */
package com.fenlenia.lsplat.own;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Own {

    private static final String RESPONSE_ACTION = "com.hs.app.base.lib.action.SEND_RESPONSE";
    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";
    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";

    private static final Own ourInstance = new Own();

    static Own getInstance() {
        return ourInstance;
    }

    /**
     * Filled only by parseAppKey and never cleared, so a second init adds to or overwrites entries
     * from the first; the getter hands out this live map itself.
     */
    private final Map<String,String> httpHeadParamMap = new HashMap<>();
    private Context applicationContext;

    private Own() {
    }

    void init(Context context , String appkey) {
        // Keeping the application context rather than the caller's context stops a receiver or
        // activity context from being held by the singleton.
        applicationContext = context.getApplicationContext();
        parseAppKey(appkey);
    }

    public Context getContext(){
        return applicationContext;
    }

    public Map<String,String> getHttpHeadParamMap() {
        return httpHeadParamMap;
    }

    void postResponse(int code , int cmd , int sure_cmd , String ret) {
        // A null result becomes the empty string, so receivers always find a String under the
        // result key.
        if(ret == null) {
            ret = "";
        }

        Intent intent = new Intent(RESPONSE_ACTION);
        intent.putExtra(RESPONSE_CMD_KEY , cmd);
        intent.putExtra(RESPONSE_SURE_CMD_KEY , sure_cmd);
        intent.putExtra(RESPONSE_CODE_KEY , code);
        intent.putExtra(RESPONSE_RESULT_KEY , ret);

        sendBroadcast(intent , null);
    }

    private void	sendBroadcast(Intent intent , String receiverPermission) {
        if(getContext() == null || intent == null) {
            return;
        }

        // Limiting the intent to this app's own package keeps the response from reaching receivers
        // in other apps.
        intent.setPackage(getContext().getPackageName());

        // From Android O on, implicit broadcasts do not reach manifest-declared receivers, so
        // every matching receiver is resolved and sent its own explicit intent; if none match,
        // nothing is sent.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if(TextUtils.isEmpty(receiverPermission)) {
                getContext().sendBroadcast(intent);
            } else {
                getContext().sendBroadcast(intent , receiverPermission);
            }
        } else {
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent, 0);
            if (matches.size() >= 1) {
                for(ResolveInfo mi : matches) {
                    // Each receiver gets a fresh copy, so setting the component does not change
                    // the shared intent or the next copy.
                    Intent explicit = new Intent(intent);
                    ComponentName cn = new ComponentName(mi.activityInfo.applicationInfo.packageName , mi.activityInfo.name);
                    explicit.setComponent(cn);
                    if(TextUtils.isEmpty(receiverPermission)) {
                        getContext().sendBroadcast(explicit);
                    } else {
                        getContext().sendBroadcast(explicit , receiverPermission);
                    }
                }
            }
        }
    }

    private void parseAppKey(String appkey) {
        // Base64.decode throws IllegalArgumentException on malformed input, and the JSONException
        // catch below does not cover that, so it propagates out of init.
        byte[] encodeData = Base64.decode(appkey, Base64.DEFAULT);
        String json = new String(encodeData);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("btv")) {
                JSONObject btvObj = jsonObject.optJSONObject("btv");
                if(btvObj != null && btvObj.has("head")) {
                    JSONArray headArray = btvObj.optJSONArray("head");
                    if(headArray != null) {
                        for(int i = 0 ; i < headArray.length() ; i ++) {
                            JSONObject obj = headArray.optJSONObject(i);
                            // Every key/value pair of every header object is flattened into one
                            // map, with later duplicates overwriting earlier ones; values are read
                            // as strings, so numbers become their text form.
                            Iterator iterator = obj.keys();
                            while (iterator.hasNext()) {
                                String key = (String)iterator.next();
                                String v = obj.optString(key);
                                httpHeadParamMap.put(key , v);
                            }
                        }
                        LogUtils.d("own init parseAppKey http head OK ");
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops parsing partway through, and any headers already added stay in
            // the map.
            LogUtils.e("own init parseAppKey error , e = " + e);
        }
    }
}
