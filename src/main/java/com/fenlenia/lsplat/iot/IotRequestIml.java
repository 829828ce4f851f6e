/*
 * Carries out the commands forwarded by the receiver: 30001 sends an arbitrary authenticated HTTPS
 * API call, 30002 logs in with an auth code, and 30003 logs out. Each handled command answers
 * through Iot.postResponse. The answer goes either through error, with a fixed code and a null
 * result, or through postResult, with the outcome code and a result string. Login state is held by
 * LoginBusiness. The user id cached in StringCache under LOGIN_ID_KEY decides whether an existing
 * session can be kept.
 */
package com.fenlenia.lsplat.iot;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.push.PushManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class IotRequestIml {

    private static final String LOGIN_ID_KEY = "login_id_mk";

    /**
     * Commands other than 30001, 30002 and 30003 fall through the switch, and no response is
     * posted.
     */
    void exec(int cmd, String params, int responseCmd) {
        switch (cmd) {
            // generic HTTP request
            case 30001:
                // Error code 10002 marks params that are missing or are not valid JSON.
                if (TextUtils.isEmpty(params)) {
                    error(cmd, 10002, responseCmd);
                } else {
                    try {
                        JSONObject param = new JSONObject(params);
                        Map<String, Object> para = new HashMap<>();
                        // optString gives an empty string when "url" or "version" is absent, so a
                        // missing value is not caught here.
                        String path = param.optString("url");
                        String version = param.optString("version");
                        // Every key except "url" becomes a request parameter, so "version" is also
                        // sent as a parameter. Example:
                        // {"url":"/living/home/query","version":"1.0.0","pageNo":1} gives path
                        // /living/home/query, version 1.0.0 and params {version:"1.0.0",
                        // pageNo:1}.
                        Iterator<String> keys = param.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if ("url".equals(key)) {
                                continue;
                            }
                            para.put(key, param.opt(key));
                        }
                        httpRequest(cmd, path, version, para, responseCmd);
                    } catch (Exception e) {
                        // Also catches anything thrown while the request is built and sent
                        // synchronously inside httpRequest.
                        error(cmd, 10002, responseCmd);
                    }
                }
                break;
            // login
            case 30002:
                if (TextUtils.isEmpty(params)) {
                    error(cmd, 10002, responseCmd);
                } else {
                    try {
                        JSONObject param = new JSONObject(params);
                        //auth code
                        String code = param.optString("code");
                        // A missing "code" becomes an empty string and is still passed on.
                        authLogin(code, cmd, responseCmd);
                    } catch (Exception e) {
                        error(cmd, 10002, responseCmd);
                    }
                }
                break;
            // logout
            case 30003:
                // Logout needs no params, so params is ignored for this command.
                logout(cmd, responseCmd);
                break;
        }
    }

    private void logout(final int cmd, final int responseCmd) {
        if (LoginBusiness.isLogin()) {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    // The push channel is unbound from the user only after the session logout
                    // succeeds.
                    PushManager.getInstance().unbindUser();
                    postResult(cmd, 0, "", responseCmd);
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                    postResult(cmd, i, s, responseCmd);
                }
            });
        } else {
            // Not being logged in counts as a successful logout: result code 0 and an empty
            // result.
            postResult(cmd, 0, "", responseCmd);
        }
    }

    /**
     * An existing session is kept when its user id equals the cached login id. If the ids differ,
     * the session is logged out and this method runs again. If the cached id or the user info is
     * missing, the existing session is reported as success without using the new code.
     */
    private void authLogin(final String code, final int cmd, final int responseCmd) {
        if (LoginBusiness.isLogin()) {
            String loginID = StringCache.getInstance().queryCache(LOGIN_ID_KEY, "");
            UserInfo userInfo = LoginBusiness.getUserInfo();
            if (!TextUtils.isEmpty(loginID) && userInfo != null) {
                if (loginID.equals(userInfo.userId)) {
                    postResult(cmd, 0, "", responseCmd);
                } else {
                    LoginBusiness.logout(new ILogoutCallback() {
                        @Override
                        public void onLogoutSuccess() {
                            // The retry checks isLogin again, so once the session has been cleared
                            // the code is used in authCodeLogin.
                            authLogin(code, cmd, responseCmd);
                        }

                        @Override
                        public void onLogoutFailed(int i, String s) {
                            postResult(cmd, i, s, responseCmd);
                        }
                    });
                }
            } else {
                postResult(cmd, 0, "", responseCmd);
            }
        } else {
            LoginBusiness.authCodeLogin(code, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    postResult(cmd, 0, "", responseCmd);
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    postResult(cmd, i, s, responseCmd);
                }
            });
        }
    }

    /**
     * Builds an HTTPS request with iotAuth authentication from the caller's path, version and
     * params, and sends it through a new IoTAPIClient. The reply arrives in the callbacks, not as
     * a return value.
     */
    private void httpRequest(final int cmd, String path, String version, Map<String, Object> param, final int responseCmd) {
        if (param == null) {
            // Null params become an empty map, so setParams always receives a map.
            param = new HashMap<>();
        }
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(param).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Code 10004 marks a transport failure or a missing response.
                error(cmd, 10004, responseCmd);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse != null) {
                    int code = ioTResponse.getCode();
                    // Code 200 is mapped to 0 so that success matches the login and logout
                    // results. Any other code passes through unchanged; for example, 401 is posted
                    // as 401 together with whatever data came back.
                    if (code == 200) {
                        code = 0;
                    }
                    Object object = ioTResponse.getData();
                    // Null data becomes an empty string, so this caller never hands postResult a
                    // null.
                    String result = object != null ? object.toString() : "";
                    postResult(cmd, code, result, responseCmd);
                } else {
                    error(cmd, 10004, responseCmd);
                }
            }
        });
    }

    private void error(int cmd, int errorCode, int responseCmd) {
        // Errors always post a null result, so a receiver can tell them apart from results by the
        // null.
        Iot.getInstance().postResponse(errorCode, cmd, responseCmd, null);
    }

    /**
     * A null result is turned into error 10006 instead of being posted. Among the shown callers,
     * only a failure message s from the login SDK can be null here.
     */
    private void postResult(int cmd, int resultCode, String result, int responseCmd) {
        if (result == null) {
            error(cmd, 10006, responseCmd);
        } else {
            Iot.getInstance().postResponse(resultCode, cmd, responseCmd, result);
        }
    }
}
