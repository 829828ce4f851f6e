/*
 * Immutable result of the alarm-device query: the command, its result code and the device list.
 * All three are set once in the constructor.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of command 3001: the account's devices that have alarm events, newest first; an
 * empty list on a refusal (resultCode not 0).
 */
public class AlarmDeviceList {
    private final int cmd;
    private final int resultCode;
    private final List<AlarmDeviceInfo> alarmDeviceLists;

    public AlarmDeviceList(int cmd, int resultCode, List<AlarmDeviceInfo> alarmDeviceLists) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // A null list becomes a new empty one, so readers can always iterate it. A non-null list
        // is kept by reference, not copied, so the caller's later changes show through
        // getAlarmDeviceLists.
        this.alarmDeviceLists = alarmDeviceLists == null ? new ArrayList<AlarmDeviceInfo>() : alarmDeviceLists;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<AlarmDeviceInfo> getAlarmDeviceLists() {
        return alarmDeviceLists;
    }

    @Override
    public String toString() {
        return "AlarmDeviceList{cmd=" + cmd + ", resultCode=" + resultCode + ", devices=" + alarmDeviceLists + '}';
    }
}
