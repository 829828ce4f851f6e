/* Stand-in for the LinkVisual SDK's LiveIntercomV2Listener (not served by any registry): intercom
 * events, told on the main thread. */
package com.aliyun.iotx.linkvisual.media.audio.listener;

import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;

public interface LiveIntercomV2Listener {

    void onTalkReady();

    void onRecordStart();

    void onRecordBufferReceived(byte[] buffer, int size, int sampleRate);

    void onRecordEnd();

    void onError(LiveIntercomException exception);
}
