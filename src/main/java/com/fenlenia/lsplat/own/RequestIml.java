/*
 * Turns a command code and its JSON input into an HTTP call, then broadcasts the outcome through
 * Own. Each response is tagged with the command and the caller's response code so the caller can
 * match it. For a known command the outcome is the HTTP result, status 10002 for empty or unusable
 * input, or 10006 when the wrapper returns no result. Unknown command codes produce no response,
 * and the thread blocks while the request runs.
 */
package com.fenlenia.lsplat.own;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class RequestIml {

    void exec(int cmd , String jsonStr , int responseCmd) {
        switch (cmd) {
            case OwnCmd.LOGIN_WEB:
                if(TextUtils.isEmpty(jsonStr)) {
                    error(cmd , 10002 , responseCmd);
                } else {
                    try {
                        JSONObject jsbj = new JSONObject(jsonStr);
                        // optString yields an empty string for a missing key, so absent
                        // credentials are still sent rather than rejected here.
                        String account = jsbj.optString("account");
                        String pwd = jsbj.optString("password");
                        boolean supportAli = checkSupportAli();
                        Map<String , Object> params = new HashMap<>();
                        params.put("password" , pwd);
                        params.put("user_name" , account);
                        // is_ali reports whether the application context is an instance of the
                        // class checked in checkSupportAli.
                        params.put("is_ali" , supportAli);
                        String url = "https://www.account-host.example/origin/account/login";
                        httpRequest(cmd , url , params , responseCmd);
                    } catch (Exception e) {
                        error(cmd , 10002 , responseCmd);
                    }
                }
                break;
            case OwnCmd.LOGIN_BY_THIRD:
                if(TextUtils.isEmpty(jsonStr)) {
                    error(cmd , 10002 , responseCmd);
                } else {
                    try {
                        JSONObject jsbj = new JSONObject(jsonStr);
                        String token = jsbj.optString("token");
                        // Example: {"token":"t","type":2} sends id_token=t plus an empty google
                        // field to the second endpoint; a missing or unknown type leaves params
                        // empty and falls through to error 10002.
                        int type = jsbj.optInt("type" , 0);
                        Map<String , Object> params = new HashMap<>();
                        String url = "";
                        if(type == 1) {
                            params.put("refresh_token" , token);
                            url = "https://www.account-host.example/as/account/WxLogin";
                        } else if(type == 2) {
                            params.put("id_token" , token);
                            params.put("google" , "");
                            url = "https://www.account-host.example/origin/account/google";
                        } else if(type == 3) {
                            params.put("token" , token);
                            url = "https://www.account-host.example/origin/account/line-login";
                        }

                        // An empty map means no type matched, and is_ali is added only after this
                        // check so it cannot make an unmatched type look valid.
                        if(params.size() > 0) {
                            params.put("is_ali" , checkSupportAli());
                            httpRequest(cmd , url , params , responseCmd);
                            // Returning here skips the error call below, which otherwise runs both
                            // when no type matched and when parsing or the request threw.
                            return;
                        }
                    } catch (Exception e) {}
                    error(cmd , 10002 , responseCmd);
                }
                break;
            case OwnCmd.HTTP_REQUEST:
                if(TextUtils.isEmpty(jsonStr)) {
                    error(cmd , 10002 , responseCmd);
                } else {
                    try {
                        JSONObject jsbj = new JSONObject(jsonStr);
                        Map<String , Object> params = new HashMap<>();
                        // A missing url gives an empty string, which is still passed on to the
                        // wrapper.
                        String url = jsbj.optString("url");
                        // Every key except url is forwarded with its JSON value unchanged, so
                        // nested objects and arrays stay JSON types. Example: {"url":"u","a":1}
                        // requests u with params {a=1}.
                        Iterator iterator = jsbj.keys();
                        while (iterator.hasNext()) {
                            String key = (String)iterator.next();
                            if("url".equals(key)) {
                                continue;
                            }
                            Object v = jsbj.opt(key);
                            params.put(key , v);
                        }
                        httpRequest(cmd , url , params , responseCmd);
                    } catch (Exception e) {
                        error(cmd , 10002 , responseCmd);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void httpRequest(int cmd , String url , Map<String , Object> params , int responseCmd) {
        Result ret = HttpRequestWrapper.getInstance().requestAction(url , params);
        postResult(cmd , ret , responseCmd);
    }

    private void error(int cmd , int status ,  int responseCmd) {
        Own.getInstance().postResponse(status , cmd , responseCmd , null);
    }

    private void postResult(int cmd , Result ret , int responseCmd) {
        if(ret == null) {
            error(cmd , 10006 , responseCmd);
            return;
        }

        // The wrapper's exec result becomes the status code and its response text becomes the
        // result; postResponse turns a null response into an empty string.
        Own.getInstance().postResponse(ret.getExecResult() , cmd , responseCmd , ret.getResponse());
    }

    private boolean checkSupportAli() {
        boolean flag = false;
        try {
            Class c2 = Class.forName("com.aliyun.iot.aep.sdk.framework.AApplication");
            // True only when the class is present and the application context is an instance of
            // it; a missing class throws ClassNotFoundException, which leaves the flag false.
            if (c2.isInstance(Own.getInstance().getContext())) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }
}
