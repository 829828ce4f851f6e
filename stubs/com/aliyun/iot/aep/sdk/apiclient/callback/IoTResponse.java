/* Stand-in for the Aliyun IoT SDK's IoTResponse (not served by any registry): the cloud's answer to
 * one request: a code (200 = success), the data (an org.json JSONObject or JSONArray, a String id,
 * or null) and a message for errors. */
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {

    private final String id;
    private final int code;
    private final Object data;
    private final String message;

    public IoTResponse(String id, int code, Object data, String message) {
        this.id = id;
        this.code = code;
        this.data = data;
        this.message = message;
    }

    /** The id of the request this answers. */
    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /** The error text shown to users; this cloud writes its messages in English only. */
    public String getLocalizedMsg() {
        return message;
    }

    @Override
    public String toString() {
        return "IoTResponse{id=" + id + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
