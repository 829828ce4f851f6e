/*
 * Sends one GET per call through a client with 15-second connect and read limits. httpRequest
 * reads the whole body before deciding the outcome. An HTTP error status goes to onError, and so
 * does a JSON body with a non-zero errcode. Anything else goes to onSuccess, including text that
 * is not JSON.
 */
package com.fenlenia.lsplat.wechatlogin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP GETs of the WeChat OAuth flow (access token, user info, token check and refresh).
 * Each request runs on OkHttp's own threads and answers its callback once:
 * onSuccess with the body text, onError with the HTTP status or with WeChat's non-zero
 * "errcode" and "errmsg", onFailure when the server could not be reached.
 */
public class WeChatLoginHttpUtils {

    public interface ApiCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode, String message);

        void onFailure(IOException e);
    }

    /**
     * Each instance builds its own client, with its own connections and threads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public void httpRequest(String url, final ApiCallback<String> callback) {
        Request request;
        try {
            // A malformed url fails at once, on the calling thread, wrapped as an IOException for
            // onFailure instead of being thrown.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(new IOException("bad url: " + url, e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                // The body is read and closed before the status is checked, so the connection is
                // released on every path.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                if (!response.isSuccessful()) {
                    // Reports the HTTP status and reason phrase, for example 404 with "Not Found";
                    // the body text is dropped.
                    callback.onError(response.code(), response.message());
                    return;
                }
                int errCode = 0;
                String errMsg = "";
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing errcode counts as 0, so an answer without it is a success. For
                    // example, {"errcode":1,"errmsg":"x"} goes to onError(1, "x").
                    errCode = json.optInt("errcode", 0);
                    errMsg = json.optString("errmsg", "");
                } catch (JSONException ignored) {
                    // not JSON: handed over as it is
                }
                if (errCode != 0) {
                    callback.onError(errCode, errMsg);
                } else {
                    callback.onSuccess(body);
                }
            }
        });
    }
}
