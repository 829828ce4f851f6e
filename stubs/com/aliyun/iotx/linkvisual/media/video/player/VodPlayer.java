/* Stand-in for the LinkVisual SDK's VodPlayer (not served by any registry): plays a recorded span of
 * a camera's card, with the plain behaviour of PlainPlayer (no stream is received in this build).
 * The span gives the duration; the position runs with the clock while ready, seekTo moves it, and
 * reaching the end reports state 4 and completion. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.os.SystemClock;

import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;

public class VodPlayer extends PlainPlayer {

    private volatile OnCompletionListener onCompletionListener;
    private volatile long durationMs;
    private volatile long positionMs;
    private volatile long playingSince;
    private final Runnable completion = this::complete;

    public VodPlayer(Context context) {
        super(context);
    }

    /**
     * Recording of camera iotId from beginTime to endTime (device seconds) of type recordType; the
     * three options in between are accepted and have no effect here.
     */
    public void setDataSourceByIPCRecordTime(String iotId, int beginTime, int endTime, boolean encrypted,
                                             int encryptType, int seekTime, int recordType) {
        setSource("record:" + iotId + "/" + beginTime + "-" + endTime + "/" + recordType);
        durationMs = Math.max(0, endTime - beginTime) * 1000L;
        positionMs = 0;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public long getDuration() {
        return durationMs;
    }

    /** Milliseconds from the start of the span. */
    public long getCurrentPosition() {
        if (getPlayState() != STATE_READY) {
            return positionMs;
        }
        // Position here is clock time since entering ready, capped at the duration, rather than
        // the point the SDK's player has reached in the stream.
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - playingSince);
    }

    /** Moves to ms from the start of the span, clamped to it. */
    public void seekTo(long ms) {
        final long target = Math.max(0, Math.min(durationMs, ms));
        mainHandler.post(() -> {
            positionMs = target;
            if (getPlayState() == STATE_READY) {
                playingSince = SystemClock.elapsedRealtime();
                scheduleCompletion();
            }
        });
    }

    @Override
    void onPlaying() {
        playingSince = SystemClock.elapsedRealtime();
        scheduleCompletion();
    }

    @Override
    void onStopped() {
        positionMs = getCurrentPosition();
        mainHandler.removeCallbacks(completion);
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        mainHandler.postDelayed(completion, Math.max(0, durationMs - positionMs));
    }

    private void complete() {
        positionMs = durationMs;
        changeState(STATE_ENDED);
        OnCompletionListener listener = onCompletionListener;
        if (listener != null) {
            listener.onCompletion();
        }
    }
}
