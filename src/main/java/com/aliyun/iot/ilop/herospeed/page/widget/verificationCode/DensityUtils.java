/*
 * Forwards dp-to-pixel conversion to SizeUtil.dp2px, which takes its arguments in the opposite
 * order.
 */
package com.aliyun.iot.ilop.herospeed.page.widget.verificationCode;

import android.content.Context;

import com.common.apptools.SizeUtil;

/**
 * dp to pixel conversion for shell B's views; the conversion is SizeUtil's.
 */
public class DensityUtils {

    /** dp in pixels on this display, rounded. */
    public static int dp2px(Context context, float dp) {
        return SizeUtil.dp2px(dp, context);
    }
}
