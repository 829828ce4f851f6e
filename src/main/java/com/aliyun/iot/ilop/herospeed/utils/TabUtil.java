package com.aliyun.iot.ilop.herospeed.utils;

import com.common.apptools.SizeUtil;
import com.google.android.material.tabs.TabLayout;

/**
 * Tab layout helper for shell B's screens; the work is SizeUtil's.
 */
public class TabUtil {

    /**
     * Gives each tab the same share of the width with leftDp and rightDp margins, so the
     * selection indicator is narrower than the tab (after layout).
     */
    public static void reflex(TabLayout tabLayout, int leftDp, int rightDp) {
        SizeUtil.reflex(tabLayout, leftDp, rightDp);
    }
}
