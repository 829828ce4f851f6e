/*
 * Models one row of the grouped device list: either a named group holding its devices, or a
 * separator row with empty id and name made by line(). The fixed ids SHARED_ID and LOCAL_ID mark
 * the shared group and the phone-local group, and the group owns its device list, which setDevices
 * replaces with a copy.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device group of the account's device list (the device tree's top rows): the account's own
 * groups, "1" for the devices shared with the account and "-1" for the devices of this phone
 * (direct and serial-number devices). A line is only a separator row.
 */
public class Group implements Serializable {
    private static final long serialVersionUID = -2086318562300873517L;
    public static final String SHARED_ID = "1";
    public static final String LOCAL_ID = "-1";

    private String groupId;
    private String groupName;
    private boolean line;
    /**
     * Starts empty rather than null, so getDevices and toString work on a new group.
     */
    private ArrayList<EqupInfo> devices = new ArrayList<>();

    public Group() {
    }

    public Group(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /** A separator row. */
    public static Group line() {
        Group group = new Group("", "");
        group.line = true;
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    /**
     * Returns the live list, so adding to it changes this group.
     */
    public List<EqupInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<? extends EqupInfo> devices) {
        // A null argument yields an empty list; any other list is copied, so later changes to the
        // caller's list do not reach the group.
        this.devices = devices == null ? new ArrayList<EqupInfo>() : new ArrayList<EqupInfo>(devices);
    }

    @Override
    public String toString() {
        return "Group{groupId='" + groupId + "', groupName='" + groupName + "', devices=" + devices.size() + '}';
    }
}
