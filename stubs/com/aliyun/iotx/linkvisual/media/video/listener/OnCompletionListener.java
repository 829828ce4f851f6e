/* Stand-in for the LinkVisual SDK's OnCompletionListener (not served by any registry): told, on
 * the main thread, that a recording played to its end. */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnCompletionListener {

    void onCompletion();
}
