package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;

import com.common.apptools.SizeUtil;

/**
 * Screen size for shell B's lists; the measuring is SizeUtil's.
 */
public class ScreenTools {

    /** Width of the current display in pixels. */
    public static int getScreenWidth(Context context) {
        return SizeUtil.getScreenWidth(context);
    }
}
