/*
 * Abstract base that gives IPlayer implementations shared bookkeeping: the current play-state
 * bitmask, the bound device, the video and required sizes, and one slot per listener type.
 * Subclasses call changeStatus to publish a new state; it stores the mask and notifies the state
 * listener, and the is* methods each test one bit of that mask. Playback, PTZ, recording and talk
 * operations stay abstract for subclasses to supply. release clears every listener slot so no
 * callbacks reach the caller afterwards.
 */
package com.fenlenia.lsplat.hsplayer;

public abstract class PlayerIml implements IPlayer {
    /**
     * Bitmask of PLAY_STATE_* flags; starts as IDLE (1) with no other bits set.
     */
    private int status = PLAY_STATE_IDLE;
    /**
     * Taken only around the write in changeStatus.
     */
    private final Object lock = new Object();
    private IDevice device;

    public int width, height;

    private int needWidth, needHeight;//播放所需要的宽度和高度

    private IPlayer.OnCompletionListener onCompletionListener;
    private IPlayer.OnErrorListener onErrorListener;
    private IPlayer.OnInfoListener onInfoListener;
    private IPlayer.OnPlayerStateChangedListener onPlayerStateChangedListener;
    private IPlayer.OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private IPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    /**
     * Replaces the whole mask rather than OR-ing into it, so callers must pass every flag that
     * should stay set. When READY is present BUFFERING is dropped: READY | BUFFERING = 4 | 2 = 6
     * becomes 4. The listener is called after the lock is released.
     */
    public void changeStatus(int changeStatus) {
        if ((changeStatus & PLAY_STATE_READY) > 0) {
            changeStatus &= ~PLAY_STATE_BUFFERING;
        }
        synchronized (lock) {
            status = changeStatus;
        }
        if (onPlayerStateChangedListener != null) {
            onPlayerStateChangedListener.onPlayerStateChange(status);
        }
    }

    public IDevice getDevice() {
        return device;
    }

    public void setDevice(IDevice device) {
        this.device = device;
    }


    public int getStatus() {
        return status;
    }

    /**
     * Writes the mask directly, with no BUFFERING clearing and no listener notification, unlike
     * changeStatus.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getNeedWidth() {
        return needWidth;
    }

    public void setNeedWidth(int needWidth) {
        this.needWidth = needWidth;
    }

    public int getNeedHeight() {
        return needHeight;
    }

    public void setNeedHeight(int needHeight) {
        this.needHeight = needHeight;
    }

    /**
     * True while the READY bit is set, e.g. status 20 gives 20 & 4 = 4, so playing.
     */
    public boolean isPlaying() {
        return (status & PLAY_STATE_READY) > 0;
    }

    public boolean isLoading() {
        return (status & PLAY_STATE_BUFFERING) > 0;
    }

    public boolean isRecording() {
        return (status & PLAY_STATE_RECORDING) > 0;
    }

    public boolean isTalking() {
        return (status & PLAY_STATE_TALK_ON) > 0;
    }

    public boolean isNVRTalking() {
        return (status & PLAY_STATE_NVR_TALK) > 0;
    }

    public boolean isSoundOn() {
        return (status & PLAY_STATE_SOUND_ON) > 0;
    }

    public OnSeekCompleteListener getOnSeekCompleteListener() {
        return onSeekCompleteListener;
    }

    public OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
        return onVideoSizeChangedListener;
    }

    public OnRenderedFirstFrameListener getOnRenderedFirstFrameListener() {
        return onRenderedFirstFrameListener;
    }

    public OnPlayerStateChangedListener getOnPlayerStateChangedListener() {
        return onPlayerStateChangedListener;
    }

    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    @Override
    public void setVRMode(int vrModeSwitch) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.onRenderedFirstFrameListener = listener;
    }

    @Override
    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.onPlayerStateChangedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }


    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void release() {
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onPlayerStateChangedListener = null;
        onRenderedFirstFrameListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
    }


}
