/*
 * Reads fresh display metrics from the stored context on every call instead of caching them; the
 * string argument picks the axis.
 */
package com.player.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for checking whether a player view fills the screen width.
 */
public class ScreenUtil {

    private final Context context;

    public ScreenUtil(Context context) {
        this.context = context;
    }

    /** "width" or "height" of the current display in pixels; any other name gives 0. */
    public int getScreenSize(String which) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Putting the constant first means a null argument gives 0 instead of throwing.
        if ("width".equals(which)) {
            return metrics.widthPixels;
        }
        if ("height".equals(which)) {
            return metrics.heightPixels;
        }
        return 0;
    }
}
