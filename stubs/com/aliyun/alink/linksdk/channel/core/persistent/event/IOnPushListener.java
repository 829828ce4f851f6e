/* Stand-in for the Aliyun Link SDK's IOnPushListener (not served by any registry): receives messages
 * pushed on the persistent channel. */
package com.aliyun.alink.linksdk.channel.core.persistent.event;

public interface IOnPushListener {

    boolean shouldHandle(String topic);

    void onCommand(String topic, byte[] payload);
}
