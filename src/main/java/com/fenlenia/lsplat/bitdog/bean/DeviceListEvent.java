/*
 * Immutable holder; the receiving screen matches tag and tag2 before using the list.
 */
package com.fenlenia.lsplat.bitdog.bean;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices (one per chosen channel) that a device-choosing screen hands back to the screen
 * that opened it: tag is the request code it was opened with, tag2 tells which of that screen's
 * lists they are for (0 the players' list).
 */
public class DeviceListEvent {
    private final int tag;
    private final int tag2;
    private final List<EqupInfo> obj;

    public DeviceListEvent(int tag, int tag2, List<EqupInfo> obj) {
        this.tag = tag;
        this.tag2 = tag2;
        // A null list becomes an empty one, so getObj never returns null. A list that is given is
        // kept rather than copied, so later changes by the sender show through.
        this.obj = obj == null ? new ArrayList<EqupInfo>() : obj;
    }

    public int getTag() {
        return tag;
    }

    public int getTag2() {
        return tag2;
    }

    public List<EqupInfo> getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "DeviceListEvent{tag=" + tag + ", tag2=" + tag2 + ", obj=" + obj + '}';
    }
}
