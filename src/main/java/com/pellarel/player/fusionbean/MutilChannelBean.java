/*
 * Holds channel and stream lists as org.json arrays plus a player string. All three are public
 * fields that start null, and the getters and setters read and write them directly.
 */
package com.pellarel.player.fusionbean;

import org.json.JSONArray;

public class MutilChannelBean {

    public JSONArray getChannels() {
        return channels;
    }

    public void setChannels(JSONArray channels) {
        this.channels = channels;
    }

    public JSONArray getStreams() {
        return streams;
    }

    public void setStreams(JSONArray streams) {
        this.streams = streams;
    }

    public String getPlayers() {
        return players;
    }

    public void setPlayers(String players) {
        this.players = players;
    }

    public JSONArray channels;
    public JSONArray streams;
    public String players;


}
