/*
 * Draws a divider after each list item. getItemOffsets reserves mSize pixels below or to the right
 * of every child, and onDraw paints the line in that gap, beneath the items.
 */
package com.common.appview.secondqrylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.common.appview.R;

/**
 * A thin line after every item of a list: below each row for LinearLayout.VERTICAL, to the right
 * of each column for LinearLayout.HORIZONTAL.
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    /**
     * Any value other than LinearLayout.VERTICAL is treated as horizontal.
     */
    private final int mOrientation;
    private final int mSize;

    public RvDividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // Half a dp, rounded, and at least 1 px: density 1 gives round(0.5) = 1, density 3 gives
        // round(1.5) = 2, and density 0.75 gives 0, which is raised to 1.
        mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
        mPaint.setColor(ContextCompat.getColor(context, R.color.appview_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding each child's translation keeps the line with items that are moving in an
            // animation.
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (mOrientation == LinearLayout.VERTICAL) {
                // Spans the list's width inside its padding, so the line lines up with padded
                // content.
                c.drawRect(parent.getPaddingLeft(), child.getBottom() + ty,
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + ty + mSize, mPaint);
            } else {
                c.drawRect(child.getRight() + tx, parent.getPaddingTop(),
                        child.getRight() + tx + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
