/*
 * Turns the touches and scroll positions of a horizontal bar into six listener calls.
 * dispatchTouchEvent reports the start of a touch at once and, on lift, starts a 50 ms poll
 * (settleCheck) that reports the end once the position holds still. onScrollChanged and
 * onSizeChanged feed updateEdges, which compares the position with the first child's overflow and
 * calls the listener only when the left or right state flips. The listener may be null or set at
 * any time, and the states are tracked even without one.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView for the players' tool bar that tells its listener when a touch starts and
 * when scrolling has come to rest after it, and when the bar reaches or leaves either end (the
 * screens show "more" arrows from these).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Callbacks of the bar. Down comes when a finger touches the bar, Up once the finger has left
     * and any fling has stopped; the edge calls come as the scroll position reaches or leaves an
     * end.
     */
    public interface IScrollStateListener {
        void onScrollMostRight();

        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollFromMostRight();

        void onScrollDown();

        void onScrollUp();
    }

    private static final long SETTLE_CHECK_MS = 50;

    private IScrollStateListener listener;
    /**
     * These are the start states before the first layout, and onSizeChanged corrects them, so a
     * bar whose content fits gets onScrollMostRight once.
     */
    private boolean atLeft = true;
    private boolean atRight = false;
    /**
     * The position seen at the last poll, with -1 meaning no poll is running.
     */
    private int lastScrollX = -1;

    /** Calls onScrollUp once the position stops changing after the finger has left. */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            // Two reads 50 ms apart that match mean any fling has stopped: lifted at 420 and read
            // at 460, it polls again, and 460 read twice reports Up.
            if (getScrollX() == lastScrollX) {
                lastScrollX = -1;
                if (listener != null) {
                    listener.onScrollUp();
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, SETTLE_CHECK_MS);
            }
        }
    };

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        this.listener = listener;
    }

    /**
     * Watches every touch on the bar, also those that start on one of its buttons.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops a pending poll, so the previous touch never reports Up after
                // this Down.
                removeCallbacks(settleCheck);
                lastScrollX = -1;
                if (listener != null) {
                    listener.onScrollDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastScrollX = getScrollX();
                removeCallbacks(settleCheck);
                // Any earlier poll is removed first, so only one runs at a time.
                postDelayed(settleCheck, SETTLE_CHECK_MS);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateEdges(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateEdges(getScrollX());
    }

    /**
     * Works out whether the bar stands at its left or right end and reports each change.
     */
    private void updateEdges(int scrollX) {
        boolean left = scrollX <= 0;
        // For example, an 800-pixel child in a 500-pixel bar without padding gives a maximum of
        // 300, so scrollX 300 is the right end.
        boolean right = scrollX >= maxScrollX();
        if (left != atLeft) {
            atLeft = left;
            if (listener != null) {
                if (left) {
                    listener.onScrollMostLeft();
                } else {
                    listener.onScrollFromMostLeft();
                }
            }
        }
        if (right != atRight) {
            atRight = right;
            if (listener != null) {
                if (right) {
                    listener.onScrollMostRight();
                } else {
                    listener.onScrollFromMostRight();
                }
            }
        }
    }

    private int maxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        // This is zero when the content fits, so then both ends hold at once.
        return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the poll so it neither keeps posting nor calls the listener for a detached bar.
        removeCallbacks(settleCheck);
        super.onDetachedFromWindow();
    }
}
