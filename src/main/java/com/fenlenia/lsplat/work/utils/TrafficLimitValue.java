/*
 * Stores the index of the chosen monthly mobile-data allowance and turns it into a byte count. get
 * checks whatever is stored before returning it, so getMaxBytes always reads LIMITS_MB within
 * bounds.
 */
package com.fenlenia.lsplat.work.utils;

import com.fenlenia.lsplat.work.R;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

/**
 * The monthly mobile-data allowance the user picks in the settings (a spinner over array_2). The
 * choice is kept as its index in StringCache; the traffic count (DBAction.updateFlowData) compares
 * the month's mobile bytes with getMaxBytes().
 */
public class TrafficLimitValue {
    /** The spinner's entries; the same order as LIMITS_MB. */
    public static final int array_2 = R.array.work_traffic_limit_values;

    /**
     * The key stores the index as a decimal string, not the MB value itself.
     */
    private static final String CACHE_KEY = "traffic_limit_index";
    /** The allowances in MB, in the order of array_2. */
    private static final long[] LIMITS_MB = {100, 200, 500, 1024, 2048, 5120};
    /**
     * Index 2 is the 500 MB entry of LIMITS_MB.
     */
    private static final int DEFAULT_INDEX = 2;

    private static final TrafficLimitValue instance = new TrafficLimitValue();

    private TrafficLimitValue() {
    }

    public static TrafficLimitValue getInstance() {
        return instance;
    }

    /**
     * The chosen index into array_2; the default (500 MB) when nothing valid is stored.
     */
    public int get() {
        String stored = StringCache.getInstance().queryCache(CACHE_KEY, String.valueOf(DEFAULT_INDEX));
        try {
            int index = Integer.parseInt(stored);
            // A stored index outside the table, such as 6 or -1, is treated like no value, so
            // getMaxBytes cannot index past LIMITS_MB.
            if (index >= 0 && index < LIMITS_MB.length) {
                return index;
            }
        } catch (NumberFormatException e) {
            // falls through to the default
        }
        return DEFAULT_INDEX;
    }

    /**
     * Keeps the choice; indexes outside array_2 are refused.
     */
    public void save(int index) {
        if (index < 0 || index >= LIMITS_MB.length) {
            return;
        }
        StringCache.getInstance().addCache(CACHE_KEY, String.valueOf(index));
    }

    /** The chosen allowance in bytes. */
    public long getMaxBytes() {
        // LIMITS_MB holds longs, so the product cannot overflow. Index 5 gives 5120 * 1024 * 1024
        // = 5368709120 bytes, which is beyond the int range.
        return LIMITS_MB[get()] * 1024L * 1024L;
    }
}
