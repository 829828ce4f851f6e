/*
 * Builds JSON request bodies, posts them through HttpHelper and turns each reply into a Result.
 * Every body carries a timestamp as requestNo, a fixed liveTime of "30", the app version and each
 * non-empty header value from Own, with the caller's parameters under "param". requestAction picks
 * a body builder by URL and posts the body. A non-zero transport code is passed through. A reply
 * that is empty, not JSON or carries code 15 becomes 10006, and any other JSON reply becomes 0.
 */
package com.fenlenia.lsplat.own;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpRequestWrapper {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to obtain it.
     */
    private static final HttpRequestWrapper ourInstance = new HttpRequestWrapper();

    static HttpRequestWrapper getInstance() {
        return ourInstance;
    }

    private HttpRequestWrapper() {
    }

    /**
     * Any exception while reading versionName yields an empty string, so the body can still be
     * built.
     */
    private String getAppVersion() {
        try {
            return Own.getInstance().getContext().getPackageManager().
                    getPackageInfo(Own.getInstance().getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private String buildParams(Map<String, ?> params) {
        return buildParams(params, false);
    }

    /**
     * On non-platform hosts the "pId" header is left out and a lone parameter is sent bare, so
     * {"id":5} gives "param":5. On the platform host it gives "param":{"id":5}. A JSONException
     * returns the empty string.
     */
    private String buildParams(Map<String, ?> params, boolean isPlatformHost) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("requestNo", System.currentTimeMillis() + "");
            json.put("liveTime", "30");
            json.put("appVersion", getAppVersion());
            for (Map.Entry<String, String> kv : Own.getInstance().getHttpHeadParamMap().entrySet()) {
                if (TextUtils.isEmpty(kv.getValue()))   //  不能传递空字段
                    continue;
                if (!isPlatformHost && "pId".equals(kv.getKey()))
                    continue;
                json.put(kv.getKey(), kv.getValue());
            }
            // Null or empty params still send "param" as an empty string, so the key is always
            // present.
            if (null == params || params.size() == 0) {
                json.put("param", "");
            } else {
                JSONObject paramJson = new JSONObject();
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    // The size check below counts skipped entries, so a single entry with a null
                    // value leaves "param" as an empty object.
                    if (param.getKey() == null || param.getValue() == null)
                        continue;
                    // a single parameter is sent as the bare value
                    if (!isPlatformHost && params.size() == 1) {
                        json.put("param", param.getValue());
                        return json.toString();
                    }
                    paramJson.put(param.getKey(), param.getValue());
                }
                json.put("param", paramJson);
            }
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the same body as buildParams does for the platform host: every non-empty header value
     * including "pId", and parameters always wrapped in an object, even when there is only one.
     */
    private String buildAllParams(Map<String, ?> params) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("requestNo", System.currentTimeMillis() + "");
            json.put("liveTime", "30");
            json.put("appVersion", getAppVersion());
            for (Map.Entry<String, String> kv : Own.getInstance().getHttpHeadParamMap().entrySet()) {
                if (TextUtils.isEmpty(kv.getValue()))   //  不能传递空字段
                    continue;
                json.put(kv.getKey(), kv.getValue());
            }
            if (null == params || params.size() == 0) {
                json.put("param", "");
            } else {
                JSONObject paramJson = new JSONObject();
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (param.getKey() == null || param.getValue() == null)
                        continue;
                    paramJson.put(param.getKey(), param.getValue());
                }
                json.put("param", paramJson);
            }
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Result requestAction(final String urlString, final Map<String, ?> params) {
        // This prefix match decides both whether "pId" is sent and whether a single parameter is
        // wrapped.
        boolean isPlatformHost = urlString.startsWith("https://www.platform.example/");
        HttpResult<String> result;
        // This exact URL always gets the fully wrapped body from buildAllParams, whatever the host
        // check says.
        if ("https://www.device-service.example/common/device/check-device-is-exist".equals(urlString)) {
            result = HttpHelper.getInstance().postString(urlString, buildAllParams(params), null);
        } else {
            result = HttpHelper.getInstance().postString(urlString, buildParams(params, isPlatformHost), null);
        }
        // A null result from HttpHelper becomes 10006 with no response attached.
        if (null == result) {
            return Result.getFastResult(10006, 0);
        }
        int code = result.resultCode();
        // Transport code 0 only means the post went through; the reply body is checked next.
        if (code == 0) {
            String resultValue = result.getResult();
            if (!TextUtils.isEmpty(resultValue)) {
                try {
                    LogUtils.d(urlString + " params = %s , http request result = %s", params, resultValue);
                    JSONObject jsonObject = new JSONObject(resultValue);
                    // code 15: session no longer valid, drop the stored cookie
                    if (jsonObject.optInt("code") == 15) {
                        // After clearing the cookie, control falls through to the 10006 return
                        // below.
                        HttpHelper.getInstance().clearCookie();
                    } else {
                        return Result.getFastResult(0, 0).setResponse(resultValue);
                    }
                } catch (JSONException e) {
                }
            }
            // Reached for an empty body, a code-15 reply, or a body that is not valid JSON; the
            // raw text is still attached.
            return Result.getFastResult(10006, 0).setResponse(resultValue);
        } else {
            // A non-zero transport code is passed through unchanged, together with whatever body
            // came back.
            return Result.getFastResult(code, 0).setResponse(result.getResult());
        }
    }
}
