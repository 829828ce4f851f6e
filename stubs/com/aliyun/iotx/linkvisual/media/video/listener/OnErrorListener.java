/* Stand-in for the LinkVisual SDK's OnErrorListener (not served by any registry): told, on the
 * main thread, that playback failed. */
package com.aliyun.iotx.linkvisual.media.video.listener;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface OnErrorListener {

    void onError(PlayerException exception);
}
