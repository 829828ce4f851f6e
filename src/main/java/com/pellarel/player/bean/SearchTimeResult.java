/*
 * Bundles a ChooseItem, a JniResponseBean and a player id into one mutable holder. It is created
 * empty and filled through its setters, so the item and response stay null and the player id stays
 * 0 until set.
 */
package com.pellarel.player.bean;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

public class SearchTimeResult {
    private  ChooseItem item;
    private  JniResponseBean response;
    private  int playerId;

    public SearchTimeResult() {
    }

    public ChooseItem getItem() {
        return item;
    }

    public void setItem(ChooseItem item) {
        this.item = item;
    }

    public JniResponseBean getResponse() {
        return response;
    }

    public void setResponse(JniResponseBean response) {
        this.response = response;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    /**
     * Prints the response, the player id and the item in that order; a field that is still null
     * prints as the text null.
     */
    @Override
    public String toString() {
        return "SearchTimeResult{" +
                "response=" + response +
                ", playerId=" + playerId +
                ", item=" + item +
                '}';
    }
}
