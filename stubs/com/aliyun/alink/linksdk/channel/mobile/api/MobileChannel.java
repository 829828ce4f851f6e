/* Stand-in for the Aliyun Link SDK's MobileChannel (not served by any registry): the phone's MQTT
 * connection to the IoT cloud. This build has no cloud sign-in, so the channel never connects and
 * has no client id ("deviceName&productKey" once connected). */
package com.aliyun.alink.linksdk.channel.mobile.api;

public class MobileChannel {

    private static final MobileChannel INSTANCE = new MobileChannel();

    private volatile String clientId;

    private MobileChannel() {
    }

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    /** The connected client's id, or null while the channel is not connected. */
    public String getClientId() {
        return clientId;
    }
}
