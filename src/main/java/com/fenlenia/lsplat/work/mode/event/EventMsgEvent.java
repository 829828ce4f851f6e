/*
 * Immutable result of the alarm-event page query: command, result code and the events of that
 * page. All are set once in the constructor.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.IEventMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of command 3002: one page of a device's alarm events of one day, newest first; an
 * empty list on a refusal (resultCode not 0) or past the last page.
 */
public class EventMsgEvent {
    private final int cmd;
    private final int resultCode;
    private final List<IEventMsg> eventMsgs;

    public EventMsgEvent(int cmd, int resultCode, List<IEventMsg> eventMsgs) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // A null list is replaced by an empty one, so a reader recognises the last page by an
        // empty list, never by null. A non-null list is shared, not copied.
        this.eventMsgs = eventMsgs == null ? new ArrayList<IEventMsg>() : eventMsgs;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<IEventMsg> getEventMsgs() {
        return eventMsgs;
    }

    @Override
    public String toString() {
        return "EventMsgEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", events=" + eventMsgs + '}';
    }
}
