/*
 * Lets the event screens show and page cloud-account and IoT-cloud alarm events through one type.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * One alarm event as the event screens show it, from the cloud account (EventMsgInfo) or from the
 * IoT cloud (IotEventMsgInfo).
 */
public interface IEventMsg extends Serializable {
    /** The event's id: the paging cursor of 3002 and the id that 3008 / 2084 delete. */
    String getIdPos();

    /** When the event happened, milliseconds since 1970 as text. */
    String getCreate_time();

    String getDevice_name();

    /** The event's picture (an URL), or "". */
    String getPic();

    /** The alarm type, a number as text. */
    String getType();

    /**
     * False for EventMsgInfo and true for IotEventMsgInfo, telling the screens which cloud the
     * event came from.
     */
    boolean isIotDevice();
}
