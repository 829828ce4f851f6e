/*
 * Wraps one shared OkHttpClient in a lazily created singleton and offers synchronous and
 * asynchronous GET and POST helpers. Every helper except postJson adds a Cookie header from
 * buildCookie, which maps the SDK language to a server language code and appends the IoT identity
 * as a session id when a credential manager exists. JSON POST bodies come from buildParams, which
 * wraps the caller's map in an envelope carrying request number, lifetime, product id and client
 * id. Replies go through solveResponse (synchronous) or solveCallBack (asynchronous), which parse
 * the body as JSON and call NetCall.success with the data field when code is 0, and failed
 * otherwise. getData and postJson return raw results instead.
 */
package com.aliyun.iot.ilop.herospeed.http;

import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import android.util.Log;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.ilop.herospeed.HSApplication;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
    /**
     * This single client serves every call, so its connection pool, timeouts and interceptor apply
     * to all requests made through this class.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Set once by getInstance and reused afterwards; nothing else assigns it.
     */
    private static OkHttpUtil mInstance;
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Zero-length array used only as the monitor object for the lock in getInstance.
     */
    private static final byte[] LOCKER = new byte[0];
    /**
     * Timeouts in seconds, applied in the constructor: 60 to connect, 100 to read and 60 to write.
     */
    public static final int CONNECT_TIMEOUT = 60;
    public static final int READ_TIMEOUT = 100;
    public static final int WRITE_TIMEOUT = 60;

    /**
     * Sent as the string "1" in the pId field of every envelope built by buildParams.
     */
    public static final int PRODUCT_EN_PID = 1;
    public static final int DEBUG_EN_PID = 3;


    /**
     * Private, so the client is only ever built through getInstance.
     */
    private OkHttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);//读取超时
        // Added as an application interceptor, so every request from this client passes through
        // HttpHelper.CLOUD_SERVER, including postJson, which sets no cookie.
        builder.addInterceptor(HttpHelper.CLOUD_SERVER);
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);//连接超时
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);//写入超时
        mOkHttpClient = builder.build();
    }

    public static OkHttpUtil getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building a client.
        if (mInstance == null) {
            synchronized (LOCKER) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtil();
                }
            }
        }
        return mInstance;
    }

    //GET方式获取数据

    /**
     * 获取网络数据
     * 同步数据获取
     *
     * @param url 网络数据url
     * @return 返回网络到的数据
     */
    public Response getData(String url) {
        Response response = null;
        Request.Builder builder_ = new Request.Builder();
        // The Cookie header carries the language and, when a credential manager exists, the
        // session identity; see buildCookie.
        builder_.addHeader("Cookie", buildCookie());
        Request request = builder_
                .get()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        try {
            // Blocks the calling thread, so this must not run on the Android main thread.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when execute threw. Otherwise the caller owns the response and must close it,
        // whatever its HTTP status.
        return response;
    }


    //post方式提交

    /**
     * POST请求方式，提交数据
     * 同步数据请求
     *
     * @param url      提交数据的url
     * @param params   ? = value 的数据内容集合，没有为null
     * @param callback 处理服务器返回结果的回调
     */
    public void postData(String url, Map<String, Object> params, NetCall callback) {
        // Wraps params in the JSON envelope; a null or empty map still yields an envelope whose
        // param is an empty string.
        String post_Params = buildParams(params);
        Log.d("OKHttpUtil params =", " ##url##  " + url + " ##params##  " + post_Params);
        // Sent as application/json even when the string is empty because buildParams hit a
        // JSONException.
        RequestBody body = RequestBody.create(JSON,post_Params);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Cookie", buildCookie());

        Request request = builder
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        Response response = null;
        try {
            // Runs synchronously, so the NetCall is invoked on this same thread before postData
            // returns.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null response here, left by an I/O failure, reaches the callback as failed(null).
        solveResponse(response, callback);
    }


    public void getDataAsyn(String url, final NetCall callback) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Cookie", buildCookie());
        Request request = builder
                .get()
                .url(url)
                .build();
        Call okHttpCall = mOkHttpClient.newCall(request);
        // The call is enqueued, so this returns at once and the callback runs later on an OkHttp
        // worker thread, not the main thread.
        solveCallBack(okHttpCall, callback);
    }


    /**
     * POST请求方式，提交数据
     * 异步数据请求
     *
     * @param url     提交数据的url
     * @param params  ? = value 的数据内容集合，没有为null
     * @param retcall 服务器返回后对其进行操作的回调
     */
    public void postDataAsyn(String url, Map<String, String> params, NetCall retcall) {
        // Unlike postMapAsyn, this sends plain form-encoded fields with no envelope.
        RequestBody requestBody = setRequestBody(params);//将Map里面的参数添加到RequestBody
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Cookie", buildCookie());
        Request request = builder
                .post(requestBody)
                .url(url)
                .build();
        Call okHttpCall = mOkHttpClient.newCall(request);
        solveCallBack(okHttpCall, retcall);

    }


    /**
     * 为post方式数据请求设置内容
     *
     * @param params 所有内容的集合
     * @return 设置好内容后的RequestBody
     */
    private RequestBody setRequestBody(Map<String, String> params) {
        RequestBody body = null;
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();//构建表单
        //表单
        if (params != null) {
            //遍历map中所有参数到builder
            for (String key : params.keySet()) {
                String key_ = key.toString();
                // Each map entry becomes one form field; a null map gives an empty form body.
                formEncodingBuilder.add(key_, params.get(key_));//添加到build

                Log.d("post http", "post_Params===" + key_ + "====" + params.get(key_));
            }
        }
        body = formEncodingBuilder.build();//生成表单实体对象

        return body;
    }


    /**
     * Posts the given JSON as is, with no cookie and no envelope, and returns the raw body text.
     */
    public String postJson(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url).post(body)
                .build();

        Response response = mOkHttpClient.newCall(request).execute();
        // Only 2xx codes count as success; any other code becomes an IOException whose message
        // includes the response.
        if (response.isSuccessful()) {

            return response.body().string();
        } else {
            throw new IOException("Unexpected code " + response);
        }
    }


    /**
     * POST请求方式，提交对象
     * 异步数据请求
     *
     * @param url     提交数据的url
     * @param params  ? = value 的数据内容对象，没有为null
     * @param retcall 服务器返回后对其进行操作的回调
     */
    public void postMapAsyn(String url, Map<String, Object> params, NetCall retcall) {
        String post_Params = buildParams(params);
        Log.d("OKHttpUtil params =", " ##url##  " + url + " ##params##  " + post_Params);
        // Same envelope and content type as postData, but sent asynchronously through
        // solveCallBack.
        RequestBody requestBody = RequestBody.create(JSON, post_Params);
        Request.Builder builder = new Request.Builder();

        builder.addHeader("Cookie", buildCookie());

        Request request = builder
                .post(requestBody)
                .url(url)
                .build();

        Call okHttpCall = mOkHttpClient.newCall(request);
        solveCallBack(okHttpCall, retcall);

    }

    /**
     * Result contract: failed(" ") on network failure, failed(null) on a missing body or non-JSON
     * text, success(data) when code is 0, and failed(msg) otherwise. The HTTP status is not
     * checked, so a JSON body with a non-2xx status still follows its code field.
     */
    private void solveCallBack(Call okHttpCall, final NetCall netCall) {
        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A single space rather than null, which lets callers tell a transport failure
                // from a parse failure.
                netCall.failed(" ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String response_ = null;
                if (null != response.body()) {
                    // Reads and closes the body, which can only be read once.
                    response_ = response.body().string();
                } else {
                    netCall.failed(null);
                    return;
                }
                Log.d("OKHttpUtil response== ", response_);
                try {
                    JSONObject json = new JSONObject(response_);
                    // optInt returns 0 when code is missing or not numeric, so such a reply also
                    // takes the success path. Example: {"code":0,"data":{"id":5}} calls success
                    // with the text {"id":5}.
                    if (json.optInt("code") == 0) {
                        response_ = json.optString("data");
                        netCall.success(response_);
                    } else {
                        // optString yields an empty string when msg is absent, so failed may
                        // receive "".
                        response_ = json.optString("msg");
                        netCall.failed(response_);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // Reached when the body is not a JSON object, such as an HTML error page.
                    netCall.failed(null);
                }
            }
        });
    }

    /**
     * Synchronous counterpart of solveCallBack with the same code, data and msg rules, except that
     * a network failure arrives as a null response and is reported as failed(null) rather than
     * failed(" ").
     */
    private void solveResponse(Response response, final NetCall callback) {
        String response_ = null;
        if (null != response && null != response.body()) {
            try {
                // If reading the body fails, the result is failed(null).
                response_ = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                callback.failed(null);
                return;
            }
        } else {
            callback.failed(null);
            return;
        }

        Log.d("OKHttpUtil response== ", response_);
        try {
            JSONObject json = new JSONObject(response_);
            // Example: {"code":2,"msg":"bad"} yields failed("bad"), while a reply with no code
            // counts as 0 and so as success.
            int code = json.optInt("code");
            String data = json.optString("msg");
            if (code == 0) {
                response_ = json.optString("data");
                callback.success(response_);
            } else {
                callback.failed(data);
            }
        } catch (JSONException e) {

            e.printStackTrace();
            callback.failed(null);
        }

    }

    /**
     * Builds the Cookie value "language=xx", plus ";PHPSESSID=" and the IoT identity when a
     * credential manager is available.
     */
    private String buildCookie() {

        //根据系统语言确定cookie中的语言
        String localLanguage = IoTSmart.getLanguage();
        // Only the part before the first hyphen is kept, e.g. "zh-CN" becomes "zh".
        String language = localLanguage.split("-")[0];
        Log.d("local_language===", language);
        // Chinese maps to "cn" only when the device locale's country is CN, TW or HK; language
        // "zh" with country US matches none of the later branches and ends as "en". Some codes are
        // rewritten, such as "it" to "ita" and "ru" to "py", and any unlisted language becomes
        // "en".
        if ((language.equals("zh") || language.equals("cn"))
                && (Locale.getDefault().getCountry()).equals("CN")
                || (language.equals("zh") || language.equals("cn"))
                && Locale.getDefault().getCountry().equals("TW")
                || (language.equals("zh") || language.equals("cn"))
                && Locale.getDefault().getCountry().equals("HK")) {
            language = "cn";
        } else if (language.equals("hu")) {
            //匈牙利
            language = "hu";
        } else if (language.equals("vi")) {
            //越南语
            language = "vi";
        } else if (language.equals("it")) {
            //意大利语
            language = "ita";
        } else if (language.equals("ru")) {
            //俄语
            language = "py";
        } else if (language.equals("fr")) {
            //法语
            language = "fr";
        } else if (language.equals("por")) {
            //葡萄牙语
            language = "por";
        } else if (language.equals("de")) {
            //德语
            language = "de";
        } else if (language.equals("lt")) {
            //立陶宛
            language = "lt";
        } else if (language.equals("ko")) {
            //韩文
            language = "ko";
        } else if (language.equals("es")) {
            //西班牙
            language = "es";
        } else if (language.equals("en")) {
            //英文
            language = "en";
        } else if (language.equals("pl")) {
            //波兰
            language = "pl";
        } else {
            //英文
            language = "en";
        }

        // Looked up on every call rather than cached, so each request reads the identity as it
        // stands when the request is built.
        IoTCredentialManage credentialManage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());

        if (credentialManage != null) {
            // The session id value is the IoT identity string, giving e.g.
            // "language=en;PHPSESSID=" followed by that identity.
            return "language=" + language + ";PHPSESSID=" + credentialManage.getIoTIdentity();
        } else {
            return "language=" + language;
        }

    }

    /**
     * Builds the JSON envelope used by postData and postMapAsyn, and returns an empty string if
     * any put throws.
     */
    private String buildParams(Map<String, ?> params) {
        String paramsStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // requestNo is the current time in milliseconds as a string, so two requests built in
            // the same millisecond share it.
            jsonObject.put("requestNo", "" + System.currentTimeMillis());
            // All envelope values are strings: liveTime "30", pId "1" from PRODUCT_EN_PID and
            // clientId "402".
            jsonObject.put("liveTime", "30");
            jsonObject.put("pId", "" + PRODUCT_EN_PID);
            jsonObject.put("clientId", "402");
            if (params != null && params.size() != 0) {
                JSONObject jsonObjectParam = new JSONObject();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Entries with a null key or value are dropped, e.g. {"a":1,"b":null} becomes
                    // param {"a":1}.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        jsonObjectParam.put(entry.getKey(),entry.getValue());
                    }
                }
                jsonObject.put("param", jsonObjectParam);
            } else {
                // With no params, param is an empty string rather than an empty object.
                jsonObject.put("param","");
            }
            paramsStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsStr;
    }


    /**
     * Returns the same identity that buildCookie sends as PHPSESSID, or an empty string when no
     * credential manager is available.
     */
    public static String getIdentityID() {
        IoTCredentialManage credentialManage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());
        String identityID = "";
        if (credentialManage != null) {
            identityID = credentialManage.getIoTIdentity();
            return identityID;
        } else {
            return identityID;
        }
    }
}
