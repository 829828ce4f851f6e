/*
 * Draws a coloured strip behind the status bar by adding a plain view to the activity's decor
 * view. The strip is sized once, at construction, from the system's status_bar_height dimension,
 * and pinned to the top. The enable call only toggles the strip's visibility. The two colour
 * setters only change its background, so they can be called in any order, before or after
 * enabling.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Paints a colour behind the status bar of a screen whose content is laid out under a transparent
 * status bar: a view as tall as the status bar is put at the top of the window's decor view and
 * given the tint colour. It stays hidden until setStatusBarTintEnabled(true).
 */
public class SystemBarTintManager {

    private final Activity activity;
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        statusBarTintView = new View(activity);
        // Full width, and exactly as tall as the status bar. When the height lookup gives 0, the
        // strip takes no space at all.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        // A window may not exist yet, and a decor view that is not a ViewGroup cannot hold
        // children. In either case the strip is never attached and the setters change nothing
        // visible.
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        // addView appends the strip as the decor view's last child, so it draws over the content
        // that lies under the transparent status bar.
        if (decor instanceof ViewGroup) {
            ((ViewGroup) decor).addView(statusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** @param colorRes a colour resource id, e.g. R.color.title_red; 0 leaves the bar clear */
    public void setStatusBarTintResource(int colorRes) {
        // Id 0 is never looked up as a resource; it maps straight to a transparent background.
        setStatusBarTintColor(colorRes == 0 ? Color.TRANSPARENT : ContextCompat.getColor(activity, colorRes));
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    /** Height of the system status bar in pixels, 0 where the system does not say. */
    private int getStatusBarHeight() {
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, which is why the height
        // falls back to 0 instead of being read.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
