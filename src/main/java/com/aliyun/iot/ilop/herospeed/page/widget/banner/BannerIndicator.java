/*
 * A View that draws one dot per page. setCount and setCurrent store the state and ask for a new
 * layout or a redraw, onMeasure sizes the view to the dots plus padding, and onDraw places the row
 * of dots in the middle. Sizes are given in dp and converted to pixels once, in the constructor.
 */
package com.aliyun.iot.ilop.herospeed.page.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.minovel.bitpark.R;

/**
 * A row of dots, one per banner page, with the current page's dot in the highlight colour. The
 * dots are centred in the view; with fewer than two pages nothing is drawn.
 */
public class BannerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final int normalColor;
    private final int selectedColor;
    private int count;
    private int current;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A radius of 3dp and a gap of 8dp between neighbouring dot edges, scaled by density; at
        // density 2 these are 6 px and 16 px.
        radius = 3 * density;
        spacing = 8 * density;
        normalColor = ContextCompat.getColor(context, R.color.sbviews_indicator_normal);
        selectedColor = ContextCompat.getColor(context, R.color.sbviews_indicator_selected);
    }

    /**
     * Sets how many dots there are; the current dot is kept inside the new range.
     */
    public void setCount(int count) {
        // A negative count becomes 0.
        this.count = Math.max(0, count);
        // A current dot that falls outside the new range resets to 0; for example, current 4 and
        // then setCount(3) gives current 0.
        if (current >= this.count) {
            current = 0;
        }
        // requestLayout is needed because the measured width depends on count; invalidate alone
        // would redraw at the old size.
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /**
     * Highlights the dot at position (0-based); positions outside the range are ignored.
     */
    public void setCurrent(int position) {
        // With count 0 every position is ignored. A position equal to current is skipped, so it
        // does not trigger a needless redraw.
        if (position < 0 || position >= count || position == current) {
            return;
        }
        current = position;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is all the dot diameters plus the gaps. With 3 dots at density 2 that is 3·12
        // + 2·16 = 68 px, plus padding. resolveSize then respects an exact or at-most size from
        // the parent.
        int wanted = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count < 2) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * spacing;
        // x starts at the centre of the first dot, with the whole row centred in the view's width.
        // With width 100 and total 68, x starts at 16 + 6 = 22 and steps 28 px per dot.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
