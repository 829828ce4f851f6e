/* Stand-in for the LinkVisual SDK's OnVideoSizeChangedListener (not served by any registry): told,
 * on the main thread, that the picture size changed. */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);
}
