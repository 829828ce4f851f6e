/* Stand-in for the LinkVisual SDK's LiveIntercomV2 (not served by any registry): talk to a camera.
 * There is no audio device or device link here, so no microphone buffer is captured or sent; start
 * reports talk ready and recording started, stop reports recording ended, all on the main thread.
 * A released intercom answers start with an error. */
package com.aliyun.iotx.linkvisual.media.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

public class LiveIntercomV2 {

    public enum LiveIntercomMode {
        SingleTalk
    }

    private static final int ERROR_RELEASED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String iotId;
    private volatile LiveIntercomV2Listener listener;
    private boolean talking;
    private boolean released;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams audioParams) {
        // In this stub context, mode and audioParams are ignored, and iotId is kept only for the
        // error text. The SDK uses the audio parameters for the format it captures and sends.
        this.iotId = iotId;
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (released) {
            mainHandler.post(() -> {
                LiveIntercomV2Listener l = listener;
                if (l != null) {
                    l.onError(new LiveIntercomException(ERROR_RELEASED, "intercom with " + iotId + " was released"));
                }
            });
            return;
        }
        if (talking) {
            return;
        }
        talking = true;
        mainHandler.post(() -> {
            LiveIntercomV2Listener l = listener;
            if (l != null) {
                l.onTalkReady();
                l.onRecordStart();
            }
        });
    }

    public synchronized void stop() {
        if (!talking) {
            return;
        }
        talking = false;
        mainHandler.post(() -> {
            LiveIntercomV2Listener l = listener;
            if (l != null) {
                l.onRecordEnd();
            }
        });
    }

    public synchronized void release() {
        stop();
        released = true;
    }
}
