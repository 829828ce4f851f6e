/* Stand-in for the Aliyun Link SDK's IOnSubscribeListener (not served by any registry): result of a
 * topic subscription; needUISafety asks for delivery on the main thread. */
package com.aliyun.alink.linksdk.channel.core.persistent;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IOnSubscribeListener {

    void onSuccess(String topic);

    void onFailed(String topic, AError error);

    boolean needUISafety();
}
