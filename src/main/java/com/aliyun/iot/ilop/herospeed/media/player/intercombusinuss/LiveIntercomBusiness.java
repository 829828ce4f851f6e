/*
 * Wraps one intercom object per device and turns its listener events into calls on the callback,
 * keeping a talking flag that only those events and release change. startLiveIntercom and
 * stopLiveIntercom only forward to the intercom. The flag turns true when recording actually
 * starts, not when start is called, and turns false on record end, on error or on release. The
 * callback may be null, and then the events only update the flag.
 */
package com.aliyun.iot.ilop.herospeed.media.player.intercombusinuss;

import android.content.Context;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

/**
 * The talk-back session of one camera: one-way talk, mono 8 kHz G.711A, over LinkVisual's
 * LiveIntercomV2. start and stop follow a held talk button; release ends the session for good.
 */
public class LiveIntercomBusiness {
    private static final String TAG = "LiveIntercomBusiness";

    private final String iotId;
    private final LiveIntercomV2 liveIntercom;
    private final LiveIntercomCallback callback;
    /**
     * Written by the listener and by releaseLiveIntercom, and read by isTalking.
     */
    private boolean talking;

    public LiveIntercomBusiness(Context context, String iotId, LiveIntercomCallback callback) {
        this.iotId = iotId;
        this.callback = callback;
        liveIntercom = new LiveIntercomV2(context, iotId, LiveIntercomV2.LiveIntercomMode.SingleTalk,
                AudioParams.AUDIOPARAM_MONO_8K_G711A);
        liveIntercom.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
            @Override
            public void onTalkReady() {
                Log.d(TAG, "talk ready " + LiveIntercomBusiness.this.iotId);
            }

            @Override
            public void onRecordStart() {
                // Set here and not in startLiveIntercom, so isTalking stays false between the
                // start request and the record start event.
                talking = true;
                if (callback != null) {
                    callback.startSuccess();
                }
            }

            // Recorded buffers are not used by this class.
            @Override
            public void onRecordBufferReceived(byte[] buffer, int size, int sampleRate) {
            }

            @Override
            public void onRecordEnd() {
                talking = false;
                if (callback != null) {
                    callback.endLiveIntercom();
                }
            }

            @Override
            public void onError(LiveIntercomException e) {
                // An error also ends talking, so isTalking reads false afterwards even without an
                // onRecordEnd.
                talking = false;
                if (callback != null) {
                    callback.errorLiveInter(e.getMessage());
                }
            }
        });
    }

    public String getIotId() {
        return iotId;
    }

    public boolean isTalking() {
        return talking;
    }

    public void startLiveIntercom() {
        liveIntercom.start();
    }

    public void stopLiveIntercom() {
        liveIntercom.stop();
    }

    public void releaseLiveIntercom() {
        liveIntercom.release();
        // Cleared directly, so isTalking reads false after release without waiting for any event;
        // the callback is not told.
        talking = false;
    }
}
