/*
 * Adapts the IoT client's callback to Handler messages. A transport failure, a non-200 answer and
 * a success each become exactly one message of their own type. On success the answer's data is
 * first normalised to a JSONArray and parsed into device entries. With a null handler nothing is
 * sent.
 */
package com.aliyun.iot.ilop.herospeed.page.ota.business.listener;

import android.os.Handler;
import android.os.Message;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.herospeed.page.ota.bean.OTADeviceSimpleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the cloud's OTA list (/thing/ota/listByUser), handed to the screen's Handler as one
 * message: MSG_OTA_LIST_SUCCESS with the List&lt;OTADeviceSimpleInfo&gt; in obj,
 * MSG_OTA_LIST_FAILED with the cloud's IoTResponse when it answered with an error, or
 * MSG_REQUEST_ERROR with the exception when no answer came.
 */
public class OTAListActivityBusinessListener implements IoTCallback {

    public static final int MSG_OTA_LIST_SUCCESS = 0x11001;
    public static final int MSG_OTA_LIST_FAILED = 0x21001;
    public static final int MSG_REQUEST_ERROR = 2;

    /**
     * Only 200 counts as success. Any other code, or a null response, sends MSG_OTA_LIST_FAILED
     * with that response, possibly null, as obj.
     */
    private static final int CODE_OK = 200;

    private final Handler handler;

    public OTAListActivityBusinessListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        send(MSG_REQUEST_ERROR, e);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        if (response == null || response.getCode() != CODE_OK) {
            send(MSG_OTA_LIST_FAILED, response);
            return;
        }
        // The success message always carries a list, never null: parse ends in parseList, which
        // returns an empty list for a null array.
        send(MSG_OTA_LIST_SUCCESS, parse(response.getData()));
    }

    /** The list is the data itself or, in a paged answer, its "data" array. */
    private static List<OTADeviceSimpleInfo> parse(Object data) {
        JSONArray array = null;
        // Already-parsed JSON is used directly. Any other data is read from its text: a leading
        // "[" means a bare array, anything else is read as an object whose "data" array is taken.
        // For example, the text {"data":[{"iotId":"a"}]} gives one entry, and text that fails to
        // parse gives an empty list.
        if (data instanceof JSONArray) {
            array = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            array = ((JSONObject) data).optJSONArray("data");
        } else if (data != null) {
            String text = data.toString().trim();
            try {
                array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("data");
            } catch (Exception e) {
                array = null;
            }
        }
        return OTADeviceSimpleInfo.parseList(array);
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            // Message.obtain takes a message from the system pool. sendToTarget delivers it on the
            // handler's looper, which is the main looper in OTAListActivity.
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }
}
