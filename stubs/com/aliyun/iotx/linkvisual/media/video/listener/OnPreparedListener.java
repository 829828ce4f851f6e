/* Stand-in for the LinkVisual SDK's OnPreparedListener (not served by any registry): told, on the
 * main thread, that the source is ready to start. */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPreparedListener {

    void onPrepared();
}
