/*
 * Pairs an event code and an untyped message with the id of the player the event concerns. Callers
 * must cast message to whatever type the code implies.
 */
package com.pellarel.player.fusionbean;

public class EventResult {
    public int eventCode;
    public Object message;
    public int playerId;

    public EventResult(int eventCode, Object message, int playerId) {
        this.eventCode = eventCode;
        this.message = message;
        this.playerId = playerId;
    }

    public int getEventCode() {
        return eventCode;
    }

    public Object getMessage() {
        return message;
    }

    public int getPlayerId() {
        return playerId;
    }
}
