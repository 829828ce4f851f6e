package com.aliyun.iot.ilop.herospeed.media.player.intercombusinuss;

/**
 * What a camera window hears from its talk-back (intercom) session, on the main thread.
 */
public interface LiveIntercomCallback {

    /** Talking has started: the microphone goes to the camera, so live audio should be muted. */
    void startSuccess();

    /** Talking has ended normally. */
    void endLiveIntercom();

    /** Talking failed or broke off; msg says why. */
    void errorLiveInter(String msg);
}
