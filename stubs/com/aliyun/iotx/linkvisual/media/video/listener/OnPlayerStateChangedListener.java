/* Stand-in for the LinkVisual SDK's OnPlayerStateChangedListener (not served by any registry):
 * told, on the main thread, that the playback state changed: 1 idle, 2 buffering, 3 ready
 * (playing), 4 ended. */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPlayerStateChangedListener {

    void onPlayerStateChange(int playerState);
}
