/*
 * Decides, gesture by gesture, whether the parents may take over a touch. On down it claims the
 * touch for itself, on each move it claims it only while canMoveWith says this list can follow the
 * whole displacement from the down point, and on up or cancel it releases the claim. Once a parent
 * intercepts, this view gets a cancel and the rest of the gesture goes to the parent.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for the strips of snapshots and faces under the players. While a drag along its
 * scroll direction can still move it, it keeps its parents (pages, drawers) from taking the
 * touch; at an end, or across, the parents get it as usual.
 */
public class MyRecycleView extends RecyclerView {
    private float downX;
    private float downY;

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (parent != null) {
                    // The touch is claimed at once, so no parent can intercept before the first
                    // move shows which way the drag goes.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (parent != null) {
                    // The total distance from the down point is used, not the last step, so small
                    // jitters don't flip the decision.
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    parent.requestDisallowInterceptTouchEvent(canMoveWith(dx, dy));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether a finger moved by (dx, dy) since it went down drags this list: mostly along the
     * list's direction and with room left that way (a finger moving left scrolls toward the end).
     */
    private boolean canMoveWith(float dx, float dy) {
        LayoutManager lm = getLayoutManager();
        if (lm == null) {
            return false;
        }
        if (lm.canScrollHorizontally() && Math.abs(dx) >= Math.abs(dy)) {
            // For example, dx -30 and dy 10 on a horizontal list is a leftward drag, so this asks
            // whether the list can scroll toward its end (1). Equal distances count as along the
            // list.
            return canScrollHorizontally(dx < 0 ? 1 : -1);
        }
        if (lm.canScrollVertically() && Math.abs(dy) > Math.abs(dx)) {
            return canScrollVertically(dy < 0 ? 1 : -1);
        }
        return false;
    }
}
