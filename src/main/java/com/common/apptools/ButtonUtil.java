/*
 * Decides whether a click should be ignored by comparing the monotonic elapsed-time clock with the
 * last accepted click, either across all callers or per button id; both methods share the class
 * lock.
 */
package com.common.apptools;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against fast repeated clicks. A click that comes less than MIN_INTERVAL after the last
 * accepted one is reported as fast; rejected clicks do not move the window on.
 */
public class ButtonUtil {
    private static final long MIN_INTERVAL = 500;
    private static final Map<Integer, Long> LAST_CLICK_BY_ID = new HashMap<>();
    /**
     * -1 means no click has been accepted yet, so the first click always passes.
     */
    private static long lastClick = -1;

    /**
     * One guard for all buttons that use it.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: a click accepted at 1000 ms makes a click at 1300 fast and leaves the time at
        // 1000, so a click at 1600 passes.
        if (lastClick >= 0 && now - lastClick < MIN_INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }

    /**
     * A guard per view id, so each button debounces on its own.
     */
    public static synchronized boolean isFastDoubleClick(int buttonId) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK_BY_ID.get(buttonId);
        if (last != null && now - last < MIN_INTERVAL) {
            return true;
        }
        LAST_CLICK_BY_ID.put(buttonId, now);
        return false;
    }
}
