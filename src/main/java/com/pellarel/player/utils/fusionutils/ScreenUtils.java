/*
 * Gives one window's size as the display width divided by a column count picked from the window
 * count, with the height at three quarters of that width.
 */
package com.pellarel.player.utils.fusionutils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of one player window of the fusion preview grid. The grid spans the screen width and has
 * as many columns as PlayerControl.setPlayerViews gives it (1 window: 1, 4: 2, 9: 3, 16: 4, any
 * other count: 2); each window keeps the 4:3 shape of the other play areas.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getCurrentWidth(Activity activity, int players) {
        // Integer division, e.g. a 1080-pixel width with 9 windows gives 3 columns of 360 pixels.
        return screenWidth(activity) / columns(players);
    }

    public static int getCurrentHeight(Activity activity, int players) {
        // Multiplies before dividing to keep precision, e.g. 360 * 3 / 4 = 270.
        return getCurrentWidth(activity, players) * 3 / 4;
    }

    private static int columns(int players) {
        switch (players) {
            case 1:
                return 1;
            case 9:
                return 3;
            case 16:
                return 4;
            default:
                // Four windows and every count not listed, including 0, end up here, so the
                // divisor is never zero.
                return 2;
        }
    }

    private static int screenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
