/*
 * Converts density-independent sizes to pixels from the display metrics. Also rewrites the tab
 * views of a Material TabLayout, later on its message queue, so they share its width equally.
 */
package com.common.apptools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

/**
 * dp to pixel conversions and screen size.
 */
public class SizeUtil {

    public static int dp2px(float dp, Context context) {
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15 px and 3 dp gives 4.5,
        // rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(float dp, Context context) {
        return dp2px(dp, context);
    }

    public static int getScreenWidth(Context context) {
        // The current width in pixels, which swaps with the height when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gives each tab of the layout the same share of the width, with leftDp and rightDp margins,
     * so the selection indicator is narrower than the tab. Runs after layout.
     */
    public static void reflex(final TabLayout tabLayout, final int leftDp, final int rightDp) {
        if (tabLayout == null) {
            return;
        }
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The first child is expected to be the strip that holds the tab views; anything
                // else leaves the tabs as they are.
                if (tabLayout.getChildCount() == 0 || !(tabLayout.getChildAt(0) instanceof ViewGroup)) {
                    return;
                }
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                int left = dp2px(leftDp, tabLayout.getContext());
                int right = dp2px(rightDp, tabLayout.getContext());
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    if (!(tab.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                        continue;
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    // Width 0 with weight 1 makes the strip split its width evenly: a 360 px strip
                    // with 3 tabs and 8 px margins on each side gives each tab 104 px plus 16 px
                    // of margin.
                    params.width = 0;
                    params.weight = 1;
                    params.leftMargin = left;
                    params.rightMargin = right;
                    tab.setLayoutParams(params);
                }
                // Asks the strip to measure again with the new parameters.
                strip.requestLayout();
            }
        });
    }
}
