/* Stand-in for the Aliyun IoT SDK's IoTCallback (not served by any registry): the answer to
 * IoTAPIClient.send, delivered on a background thread (callers post to the UI thread themselves). */
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {

    /** The request could not be carried out at all (no answer from the cloud). */
    void onFailure(IoTRequest request, Exception e);

    /** The cloud answered; getCode() is 200 on success, an error code otherwise. */
    void onResponse(IoTRequest request, IoTResponse response);
}
