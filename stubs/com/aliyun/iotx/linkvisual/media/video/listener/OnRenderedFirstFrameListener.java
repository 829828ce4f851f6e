/* Stand-in for the LinkVisual SDK's OnRenderedFirstFrameListener (not served by any registry):
 * told, on the main thread, that the first picture was drawn. */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnRenderedFirstFrameListener {

    void onRenderedFirstFrame();
}
