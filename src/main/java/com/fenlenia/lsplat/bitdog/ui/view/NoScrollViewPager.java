/*
 * Lets a flag switch off the pager's own drag handling while keeping its pages and page changes
 * made in code. Both touch hooks return false when noScroll is set, so the pager neither takes a
 * gesture from a page nor consumes one itself.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off, so that the pages change only through the tabs or
 * setCurrentItem (the main screen's pages hold players that take horizontal drags themselves).
 */
public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With true, drags no longer turn the page; the pages themselves still get their touches.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public boolean isNoScroll() {
        return noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves the whole gesture with the child page.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    /**
     * Only this one-argument form is changed, so callers of setCurrentItem(item, smoothScroll)
     * still choose for themselves.
     */
    @Override
    public void setCurrentItem(int item) {
        // Without swiping, a page change is a jump, not a slide across the pages between.
        super.setCurrentItem(item, !noScroll);
    }
}
