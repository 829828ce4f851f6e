/*
 * Runs short translate animations on views. Four public entry points feed one private slide
 * routine, which either shows a view and moves it into place or moves it out and then hides it. A
 * separate routine loops a view up and down inside its parent. A later slide on the same view
 * replaces the earlier one, which is why the hiding step checks that its own animation is still
 * the current one.
 */
package com.common.apptools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the player's control bars and the scan line of the QR screen.
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    /**
     * Slides the view down out of sight, then hides it (GONE).
     */
    public static void bottomOut(Context context, View view) {
        slide(view, 0f, 1f, true);
    }

    /**
     * Shows the view and slides it up into place from below.
     */
    public static void bottomIn(Context context, View view) {
        slide(view, 1f, 0f, false);
    }

    /**
     * Slides the view up out of sight, then hides it (GONE).
     */
    public static void translateUpDowm(View view) {
        slide(view, 0f, -1f, true);
    }

    /**
     * Shows the view and slides it down into place from above.
     */
    public static void translateDowmUp(View view) {
        slide(view, -1f, 0f, false);
    }

    /**
     * Moves the view (a scan line) down over its parent's height and back up, until the view is
     * detached or its animation cleared.
     */
    public static void scaleUpDowm(View view) {
        if (view == null) {
            return;
        }
        // The Y end is 0.9 of the parent's height, so the line stops short of the bottom edge: in
        // a 400 px parent it travels from 0 to 360 px.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        // REVERSE plays every second pass backwards, so the line runs down and back up instead of
        // jumping to the top.
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * fromY and toY are fractions of the view's own height. A hiding slide sets GONE at its end,
     * unless another animation has replaced it on the view by then.
     */
    private static void slide(final View view, float fromY, float toY, final boolean hideAtEnd) {
        if (view == null) {
            return;
        }
        // The view is made visible before starting, so the first frame already draws it at its
        // offset; a hiding slide leaves visibility alone until its end.
        if (!hideAtEnd) {
            view.setVisibility(View.VISIBLE);
        }
        // Example: bottomIn on a 48 px bar starts it 48 px below its place and ends it at its
        // place.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        if (hideAtEnd) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // If a showing slide was started on the view meanwhile, getAnimation returns
                    // that newer one and the view stays visible.
                    if (view.getAnimation() == animation) {
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        view.startAnimation(animation);
    }
}
