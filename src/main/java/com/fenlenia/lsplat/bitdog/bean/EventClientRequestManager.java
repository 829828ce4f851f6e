/*
 * Immutable. The payload is an untyped Object, so each receiver casts it according to the action.
 */
package com.fenlenia.lsplat.bitdog.bean;

/**
 * EventBus message between the main screen's fragments: an action name such as
 * "orientation_portrait", "orientation_landscape" or "select_time_playback", with an optional
 * payload (the chosen Calendar for "select_time_playback").
 */
public class EventClientRequestManager {

    private final String action;
    private final Object object;

    public EventClientRequestManager(String action) {
        // For actions that carry nothing; getObject then returns null.
        this(action, null);
    }

    public EventClientRequestManager(String action, Object object) {
        this.action = action;
        this.object = object;
    }

    public String getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
