/*
 * Static helpers only; the private constructor stops instances. parse turns a right list into a
 * mask, has tests one bit of it, and all gives the mask that holds every bit.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONArray;

/**
 * The rights an account has on a device, as a mask: right n is bit n (EqupInfo.checkChannelSupportPermission
 * takes the right's number, e.g. 12 for PTZ). The cloud API answers a device's rights as a list of
 * right numbers, or nothing when every right is given.
 */
public final class DevicePermisionParse {
    public static final int PREVIEW = 1;
    public static final int PLAYBACK = 2;
    public static final int PTZ = 12;

    private DevicePermisionParse() {
    }

    /** Every right. */
    public static int all() {
        // All 32 bits set (-1), so has is true for every right from 0 to 31.
        return ~0;
    }

    /** The mask of a list of right numbers; a missing list gives every right. */
    public static int parse(JSONArray rights) {
        if (rights == null) {
            return all();
        }
        int mask = 0;
        for (int i = 0; i < rights.length(); i++) {
            // Non-integer entries read as -1, and the range check below then drops them.
            int right = rights.optInt(i, -1);
            // Java shifts an int by only the low 5 bits, so 1 << 32 would land on bit 0; the check
            // drops such rights. For example, [1, 2, 12] gives 0x1006, and an empty array gives 0,
            // meaning no rights.
            if (right >= 0 && right < 32) {
                mask |= 1 << right;
            }
        }
        return mask;
    }

    public static boolean has(int mask, int right) {
        // The same range check means an out-of-range right is never reported as held, even against
        // all().
        return right >= 0 && right < 32 && (mask & (1 << right)) != 0;
    }
}
