/*
 * A Scroller that ignores the duration callers pass and runs every scroll over a fixed time: 2000
 * ms, unless changed with setScrollDuration. initViewPagerScroll puts this object into a ViewPager
 * by reflection, so the pager's page changes use that time. The duration is read on each
 * startScroll call, so it can be changed before or after injection.
 */
package com.aliyun.iot.ilop.herospeed.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    /**
     * 默认滑动时间
     */
    private int mScrollDuration = 2000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setScrollDuration(int time) {
        mScrollDuration = time;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded. For example, a 200 ms request still runs for
        // mScrollDuration.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * 通过反射将ViewPager的mScroller替换为当前ViewPagerScroller对象
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // If the private field cannot be found or set, the stack trace is printed and the
            // pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
