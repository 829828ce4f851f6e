/* Stand-in for the LinkVisual SDK's MqttSignalChannelCallback (not served by any registry): receives
 * P2P signalling text that MqttSignalChannel takes from its downstream topic. */
package com.aliyun.iotx.linkvisual.media.video.p2p;

public interface MqttSignalChannelCallback {

    void onDataReceived(String data);
}
