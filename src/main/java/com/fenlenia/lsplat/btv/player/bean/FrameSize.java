/*
 * Immutable holder of one player's decoded frame dimensions, built once from the native message
 * and afterwards only read through its getters.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * Size of the decoded frames of one player, sent by the native layer with message 7826 when the
 * first frame (or a new frame size) arrives.
 */
public class FrameSize {
    /**
     * All three fields are final and set only in the constructor, so an instance never changes
     * after it is handed out.
     */
    private final int playerId;
    private final int frameWidth;
    private final int frameHeight;

    public FrameSize(int playerId, int frameWidth, int frameHeight) {
        this.playerId = playerId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
