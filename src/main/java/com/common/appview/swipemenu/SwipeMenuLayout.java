/*
 * Measuring sizes the row from its content and adds the visible menu widths into mMenuWidth.
 * Layout puts every child side by side from x 0, so the menus sit past the right edge. The menu is
 * shown by scrolling the row itself, with scrollX running from 0 (shut) to mMenuWidth (open).
 * onInterceptTouchEvent watches gestures the children own and takes one once it turns sideways;
 * onTouchEvent then moves the scroll with the finger and passes the end position to animateTo. The
 * two handlers share mDownX, mLastX and mDragging, and a new touch or a detach stops any running
 * slide first.
 */
package com.common.appview.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content (full width) and whose other children are menu
 * buttons kept to the right of it, out of sight. Dragging the row to the left reveals the menu; on
 * release it opens fully when more than half is showing, otherwise it closes. A tap on the content
 * of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Distance in pixels the finger must travel sideways before a move counts as a drag rather
     * than a tap.
     */
    private final int mTouchSlop;
    private boolean mSwipeEnable = true;
    /**
     * Sum of the visible menu widths and the largest scroll the row is driven to.
     */
    private int mMenuWidth;
    private float mDownX;
    private float mDownY;
    /**
     * X of the finger at the last applied step; each move scrolls by the difference from it.
     */
    private float mLastX;
    private boolean mDragging;
    /**
     * The running open or close slide, or null; kept so that a new touch can stop it.
     */
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Clickable, so that with swiping off, super.onTouchEvent still takes the touch and
        // performClick runs.
        setClickable(true);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
        if (!swipeEnable) {
            // Shuts at once, because with swiping off no drag could close the row later.
            quickClose();
        }
    }

    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    /**
     * Slides the menu shut.
     */
    public void smoothClose() {
        animateTo(0);
    }

    /**
     * Shuts the menu at once.
     */
    public void quickClose() {
        // Stops the slide first, or its next frame would scroll the row open again.
        cancelAnimation();
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        // When resolveSize overrides the content's wish, for example 300 wide under an exact 360,
        // the content is measured again at exactly the row's size so that it fills the row.
        if (content.getMeasuredWidth() != width || content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Counted again on every pass, so hiding or adding a button changes how far the row opens.
        mMenuWidth = 0;
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // Menus get an unlimited width. A fixed width in their layout params is used as it is,
            // and MATCH_PARENT, having nothing to match, measures like WRAP_CONTENT. Their height
            // is forced to the row's.
            int menuWidth = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width);
            menu.measure(menuWidth, menuHeight);
            mMenuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If the menu gets narrower while open, for example scrolled 160 and one of two 80-wide
        // buttons gone, the scroll is pulled back to the new 80.
        if (getScrollX() > mMenuWidth) {
            scrollTo(mMenuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // ev.getX() is in the row's own frame and is not shifted by the scroll, so the content
            // shows from 0 to getWidth() - getScrollX(). With width 360 and scroll 120, a down at
            // x 200 is taken, and one at x 300 goes on to the menu button under it.
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                // A touch on the content of an open row is taken here, to close the row.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The gesture is taken only once it is past the slop and more sideways than
                // vertical, so a parent list still scrolls vertically. After true is returned, the
                // child under the finger gets a cancel and later events come to onTouchEvent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            // Reached when no child took the down or when the down was intercepted; returning true
            // keeps the rest of the gesture here.
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only sideways travel is checked here, because the touch already belongs to the
                // row.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    // Moving the finger left makes the scroll grow: scroll 0, last x 300, now 250
                    // gives a target of 50, which is then held within 0 to mMenuWidth.
                    int target = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, target)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Opens only past half: with mMenuWidth 160, a scroll of 81 opens and 80
                    // closes.
                    animateTo(getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0);
                } else if (getScrollX() > 0) {
                    // A tap on the content of an open row closes the row instead of clicking.
                    smoothClose();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only a finished tap on a shut row clicks; a cancel never does.
                    performClick();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a slide so that its updates no longer scroll a row that has left the window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * The row follows the finger from where it went down, so the travel before the drag was
     * recognised counts too.
     */
    private void startDrag() {
        mDragging = true;
        mLastX = mDownX;
        if (getParent() != null) {
            // Keeps the parent list from taking the rest of the gesture as its own scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void animateTo(int scrollX) {
        cancelAnimation();
        if (getScrollX() == scrollX) {
            return;
        }
        // Slides from wherever a drag or an earlier slide left the scroll to the target, over 200
        // ms.
        mAnimator = ValueAnimator.ofInt(getScrollX(), scrollX).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Set to null so later checks see no slide running; a cancelled slide leaves the row
            // where it stopped.
            mAnimator = null;
        }
    }
}
