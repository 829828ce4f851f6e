/*
 * Sends HTTPS requests with the iotAuth auth type through the IoT SDK client and turns each reply
 * into either a string result or a failure message on a NetCall. Callers take the one shared
 * instance from getInstance and pass a path, an API version and a parameter map to one of two post
 * methods. The outcome comes back only through the callback. Both methods build identical
 * requests; they differ in how a successful JSONObject reply is unwrapped and in whether status
 * 401 gets its own failure value.
 */
package com.aliyun.iot.ilop.herospeed.http;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.hs.ipcview.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class IOTHttpUtil {
    private static IOTHttpUtil mInstance;
    /**
     * A zero-length array used only as the monitor while the instance is created.
     */
    private static final byte[] LOCKER = new byte[0];

    /**
     * Creates the instance lazily on first use. The outer null check skips locking once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from each building one.
     */
    public static IOTHttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (LOCKER) {
                if (mInstance == null) {
                    mInstance = new IOTHttpUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns at once with no result; success or failure arrives later on netCall. The url goes
     * into setPath, so a platform path is expected here rather than a full web address.
     */
    public void postMapAsyn(String url,
                        String version,
                        Map<String, Object> params,
                        final NetCall netCall) {
        // Logs the whole parameter map through its toString, so every value sent appears in the
        // log.
        LogUtils.i("IOTHttpUtil params =", " ##url##  " + url  +
                " ##params##  " + params
        );
        IoTRequest request = new IoTRequestBuilder()
                .setPath(url)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        // Takes a client from a new factory on every call; no client is kept on the instance.
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        solveCallBack(client, request, netCall);
    }

    private void solveCallBack(IoTAPIClient client,
                               IoTRequest request,
                               final NetCall netCall) {
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // Transport errors reach the caller only as the exception's toString text, so the
                // exception type is lost.
                netCall.failed(e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        Object object = response.getData();
                        LogUtils.i("IOTHttpUtil object =", " ##object##  " + object     );
                        // A JSONObject reply is unwrapped one level. {"data":{"a":1}} yields the
                        // string {"a":1}, and {"items":[1,2]} yields [1,2]. Because data is tested
                        // first, an object holding both keys yields only data; an object with
                        // neither key is passed whole.
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject)object;
                            if (jsonObject.has("data")) {
                                netCall.success(jsonObject.optString("data"));
                            } else if (jsonObject.has("items")) {
                                netCall.success(jsonObject.optString("items"));
                            } else {
                                netCall.success(object.toString());
                            }
                        } else {
                            // Other payloads, such as a JSONArray, go through toString, and a null
                            // payload becomes the empty string, so success never receives null
                            // here.
                            netCall.success(object == null ? "" : object.toString());
                        }
                    } else if (response.getCode() == 401) {
                        // Status 401 is reported as the literal text "401" instead of the server
                        // message, so callers can recognise it by comparing strings.
                        netCall.failed("401");
                    } else {
                        netCall.failed(response.getLocalizedMsg());
                    }
                } else {
                    // A missing response is reported with a null message, so failed must accept
                    // null.
                    netCall.failed(null);
                }
            }
        });
    }

    //返回完整的结果数据，不对data这个key做处理
    public void postMapAsynForFirstData(String url,
                                String version,
                                Map<String, Object> params,
                                final NetCall netCall) {
        LogUtils.i("IOTHttpUtil params =", " ##url##  " + url  +
                " ##params##  " + params
        );
        IoTRequest request = new IoTRequestBuilder()
                .setPath(url)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        solveFirstDataCallBack(client, request, netCall);
    }

    private void solveFirstDataCallBack(IoTAPIClient client,
                               IoTRequest request,
                               final NetCall netCall) {
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                netCall.failed(e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        Object object = response.getData();
                        LogUtils.i("IOTHttpUtil object =", " ##object##  " + object     );
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject)object;

                            // Passes the entire object text, keeping data, items and any sibling
                            // keys. For example, {"code":0,"data":{}} reaches the caller
                            // unchanged.
                            netCall.success(jsonObject.toString());


                        } else {
                            netCall.success(object == null ? "" : object.toString());
                        }
                    } else {
                        // There is no 401 branch here: every non-200 code, 401 included, is
                        // reported with the localized message, unlike solveCallBack.
                        netCall.failed(response.getLocalizedMsg());
                    }
                } else {
                    netCall.failed(null);
                }
            }
        });
    }
}
