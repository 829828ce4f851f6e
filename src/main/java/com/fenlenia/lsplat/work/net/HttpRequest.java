/*
 * Sends one command's parameters either as a JSON POST through the shared HTTP client or as an IoT
 * API call, and turns the answer into a Result keyed by the command number. Both paths build the
 * body in parameters and end in deliver, which posts the Result on the default EventBus when mode
 * is 1 and returns it in every mode. Each call blocks the calling thread until an answer or
 * failure arrives, and the IoT path also stops at 30 seconds.
 */
package com.fenlenia.lsplat.work.net;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The workers' requests to the cloud API and to the IoT cloud. Both block until the answer is in
 * and give a Result for the command: code 0 with the answer as obj, or the refusal's code with its
 * message as obj. With mode 1 the Result is also posted on EventBus.
 *
 * The request's parameters: with fill, the keys of params, each taking the value of the same key
 * in the command's JSON, or the value in params when the JSON lacks it; without fill, the JSON as
 * it is.
 */
public class HttpRequest {
    /** The cloud server's answer could not be had or read. */
    public static final int NO_ANSWER = 10006;
    /** The session is over: the cloud server answers this code, and the cookie is dropped. */
    public static final int SESSION_OVER = 15;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public Result commonRequest(Map<String, Object> params, String json, String url, int cmd, int mode, boolean fill) {
        return commonRequest(params, json, url, cmd, mode, fill, true);
    }

    /**
     * @param errorAsText a refusal's obj is its message; otherwise the whole answer, whose "data"
     *                    some screens read on a refusal too
     */
    public Result commonRequest(Map<String, Object> params, String json, String url, int cmd, int mode,
                                boolean fill, boolean errorAsText) {
        Result result;
        try {
            JSONObject body = parameters(params, json, fill);
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = HttpHelper.getInstance().getClient().newCall(request).execute()) {
                // An empty or non-JSON body makes the JSONObject constructor throw, and the outer
                // catch turns that into NO_ANSWER. A JSON answer without "code" also gets
                // NO_ANSWER.
                JSONObject answer = new JSONObject(response.body() == null ? "" : response.body().string());
                int code = answer.optInt("code", NO_ANSWER);
                // The cookie is cleared while the answer is read, before the Result is returned or
                // posted.
                if (code == SESSION_OVER) {
                    HttpHelper.getInstance().clearCookie();
                }
                // For example, {"code":3,"msg":"x"} gives code 3 with obj "x" when errorAsText is
                // true, or the whole JSONObject when it is false. Code 0 always carries the whole
                // answer.
                result = Result.getFastResult(code, cmd).setObj(code == 0 || !errorAsText ? answer : answer.optString("msg"));
            }
        } catch (Exception e) {
            // Any exception, from a parameter JSON that doesn't parse to a network error, yields
            // NO_ANSWER.
            result = Result.getFastResult(NO_ANSWER, cmd);
        }
        return deliver(result, mode);
    }

    public Result iotHttpRequest(Map<String, Object> params, String json, String path, String apiVersion, int cmd, int mode) {
        return iotHttpRequest(params, json, path, apiVersion, cmd, mode, true, true);
    }

    /**
     * The IoT cloud answers 200 for success; its data, as JSON text, is the Result's obj.
     */
    public Result iotHttpRequest(Map<String, Object> params, String json, String path, String apiVersion, int cmd,
                                 int mode, boolean fill, boolean errorAsText) {
        // The Result starts as NO_ANSWER and is final so the anonymous callback can fill it.
        // onFailure leaves it at NO_ANSWER.
        final Result result = Result.getFastResult(NO_ANSWER, cmd);
        try {
            Map<String, Object> values = new HashMap<>();
            JSONObject body = parameters(params, json, fill);
            // The IoT request takes a Map, so the top-level entries of the JSON body are copied
            // into one. Nested values stay org.json objects.
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, body.get(key));
            }
            IoTRequest request = new IoTRequestBuilder().setPath(path).setScheme(Scheme.HTTPS)
                    .setApiVersion(apiVersion).setAuthType("iotAuth").setParams(values).build();
            final CountDownLatch done = new CountDownLatch(1);
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    done.countDown();
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    if (response.getCode() == 200) {
                        // the callers read the data as its JSON text
                        result.setExecResult(0).setObj(response.getData() == null ? null : response.getData().toString());
                    } else {
                        // A refusal's obj is the response's localized message, or its raw data
                        // when errorAsText is false.
                        result.setExecResult(response.getCode()).setObj(errorAsText ? response.getLocalizedMsg() : response.getData());
                    }
                    done.countDown();
                }
            });
            // The wait is capped at 30 seconds. If it runs out, await returns without an
            // exception, and the Result goes out with whatever the callback has set by then, or
            // NO_ANSWER if nothing.
            done.await(30, TimeUnit.SECONDS);
        } catch (JSONException | InterruptedException e) {
            // A parameter JSON that doesn't parse, or an interrupted wait, reports NO_ANSWER.
            result.setExecResult(NO_ANSWER);
        }
        return deliver(result, mode);
    }

    private static JSONObject parameters(Map<String, Object> params, String json, boolean fill) throws JSONException {
        // A null or blank json counts as an empty object. Without fill, or with null params, that
        // object is sent unchanged.
        JSONObject given = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
        if (!fill || params == null) {
            return given;
        }
        JSONObject body = new JSONObject();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // For example, params {a:1, b:2} and json {"a":5,"c":7} give {"a":5,"b":2}. The json
            // wins where it has the key, params supply the rest, and c, which is not in params, is
            // dropped.
            body.put(param.getKey(), given.has(param.getKey()) ? given.get(param.getKey()) : param.getValue());
        }
        return body;
    }

    private static Result deliver(Result result, int mode) {
        // Only mode 1 posts. Any other mode just returns the Result to the caller.
        if (mode == 1) {
            EventBus.getDefault().post(result);
        }
        return result;
    }
}
