package com.aliyun.iot.ilop.herospeed.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.common.apptools.SizeUtil;

/**
 * Rounds a view's corners by clipping it to a rounded outline, so its background and children
 * (an image, for example) are cut at the corners.
 */
public class CornerUtil {

    /** Clips the view to a rounded rectangle of its own size whose corner radius is radiusDp dp. */
    public static void clipViewCornerByDp(View view, int radiusDp) {
        if (view == null) {
            return;
        }
        final float radius = SizeUtil.dp2px(radiusDp, view.getContext());
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
