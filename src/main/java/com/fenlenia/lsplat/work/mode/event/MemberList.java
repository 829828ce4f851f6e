/*
 * Collects the sharing answer for one device. cmd and resultCode are fixed at construction.
 * Members and message are added later through chained setters, and bought channels through the
 * ChannelInfo that getChannelInfo returns. Every list and text starts empty, and null inputs
 * become empty values, so no getter returns null.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to cmd 2033: the accounts a device is shared with, and which of its channels have a
 * cloud storage plan bought.
 */
public class MemberList {
    private int cmd;
    private int resultCode;
    private String errMsg = "";
    private List<Member> members = new ArrayList<>();
    /**
     * MemberList has no setter for this field, so it is filled in place through
     * getChannelInfo().setChannels_were_bought.
     */
    private ChannelInfo channelInfo = new ChannelInfo();

    public MemberList(int cmd, int resultCode) {
        this.cmd = cmd;
        this.resultCode = resultCode;
    }

    /** Channels (from 1) of the device with a cloud storage plan bought. */
    public static class ChannelInfo {
        private ArrayList<Integer> channels_were_bought = new ArrayList<>();

        public List<Integer> getChannels_were_bought() {
            return channels_were_bought;
        }

        public void setChannels_were_bought(List<Integer> channels) {
            // The channels are copied into a new list, so later changes to the caller's list don't
            // reach this one.
            channels_were_bought = channels == null ? new ArrayList<Integer>() : new ArrayList<>(channels);
        }
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public MemberList setErrMsg(String errMsg) {
        this.errMsg = errMsg == null ? "" : errMsg;
        return this;
    }

    public List<Member> getMembers() {
        return members;
    }

    public MemberList setMembers(List<? extends Member> members) {
        // Copying into a new ArrayList<Member> also lets a list of any Member subtype be stored as
        // a List<Member>. The copy is separate from the caller's list.
        this.members = members == null ? new ArrayList<Member>() : new ArrayList<Member>(members);
        return this;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    @Override
    public String toString() {
        return "MemberList{cmd=" + cmd + ", resultCode=" + resultCode + ", members=" + members
                + ", bought=" + channelInfo.channels_were_bought + ", errMsg='" + errMsg + "'}";
    }
}
