/*
 * Pairs a current-time string with a player id in a plain mutable holder, with no validation or
 * derived state.
 */
package com.fenlenia.lsplat.btv.player.bean;

public class PostCurrTime {
    private String currentTime;

    private int playerId;

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }
}
