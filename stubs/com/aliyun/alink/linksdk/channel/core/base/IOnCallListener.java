/* Stand-in for the Aliyun Link SDK's IOnCallListener (not served by any registry): result of an
 * asynchronous channel send; needUISafety asks for delivery on the main thread. */
package com.aliyun.alink.linksdk.channel.core.base;

public interface IOnCallListener {

    void onSuccess(ARequest request, AResponse response);

    void onFailed(ARequest request, AError error);

    boolean needUISafety();
}
