/*
 * Mutable pair of a device and a channel index, with both settable after construction; the
 * no-argument constructor leaves info null and mode 0.
 */
package com.pellarel.player.bean;

import com.fenlenia.lsplat.work.mode.EqupInfo;

/**
 * A device channel picked for playing: the device and the channel index (mode) on it.
 */
public class ChooseItem {

    private EqupInfo info;
    private int mode;

    public ChooseItem() {
    }

    public ChooseItem(EqupInfo info, int mode) {
        this.info = info;
        this.mode = mode;
    }

    public EqupInfo getInfo() {
        return info;
    }

    public void setInfo(EqupInfo info) {
        this.info = info;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
