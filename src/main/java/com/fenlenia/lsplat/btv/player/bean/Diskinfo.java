/*
 * Bean for one recorder disk, filled by parseList during DeviceNativeInfo.parse; capacities are
 * read as long because byte counts can exceed the int range.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One hard disk of a recorder: the port it sits on (sent back as "DiskPort" to format it) and its
 * total and free capacity in bytes.
 */
public class Diskinfo implements Serializable {
    private int diskPort;
    private long diskTotalCap;
    private long diskAvlCap;

    /** Reads [{"DiskPort", "disk_total_cap", "disk_avl_cap"}]; null for a missing array. */
    static List<Diskinfo> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Diskinfo> disks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Non-object entries are dropped, so the list can be shorter than the array and its
            // positions need not match the array's indexes.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Diskinfo disk = new Diskinfo();
            disk.diskPort = item.optInt("DiskPort");
            // optLong gives 0 when a capacity key is missing.
            disk.diskTotalCap = item.optLong("disk_total_cap");
            disk.diskAvlCap = item.optLong("disk_avl_cap");
            disks.add(disk);
        }
        return disks;
    }

    public int getDiskPort() {
        return diskPort;
    }

    public long getDiskTotalCap() {
        return diskTotalCap;
    }

    public long getDiskAvlCap() {
        return diskAvlCap;
    }
}
