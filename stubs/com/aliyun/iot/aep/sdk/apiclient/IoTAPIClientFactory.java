/* Stand-in for the Aliyun IoT SDK's IoTAPIClientFactory (not served by any registry): hands out the
 * one API client of the process (see IoTAPIClient). */
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {

    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}
