/*
 * A RelativeLayout that builds two single-line TextViews in code: the left one sits at the start
 * edge and the right one at the end edge, both vertically centred. Each has 16dp of horizontal
 * padding, and the bar is at least 48dp high. The setters forward to these two views, and the
 * getters expose them for anything else.
 */
package com.aliyun.iot.ilop.herospeed.page.widget.customToolBar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A title bar with a back text on the left and a text on the right (for example the chosen
 * country, which may carry a compound icon). Each side has its own click listener.
 */
public class CustomToolBar extends RelativeLayout {
    private final TextView textLeft;
    private final TextView textRight;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dp converted to pixels for this display and truncated; at density 2.5, 16dp is 40 px and
        // 48dp is 120 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        setMinimumHeight(minHeight);

        textLeft = newSideText(context, padding);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // START and END follow the layout direction, so in a right-to-left layout the back text
        // sits on the right.
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(textLeft, leftParams);

        textRight = newSideText(context, padding);
        // The gap between the right text and its compound icon is a quarter of the padding, 10 px
        // at density 2.5.
        textRight.setCompoundDrawablePadding(padding / 4);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(textRight, rightParams);
    }

    /**
     * Shared setup, so both sides get the same gravity, padding, 16sp text and single line.
     */
    private static TextView newSideText(Context context, int padding) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(padding, 0, padding, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setSingleLine(true);
        return text;
    }

    public void setLeftBackText(CharSequence text) {
        textLeft.setText(text);
    }

    public void setLeftBackTextColor(int color) {
        textLeft.setTextColor(color);
    }

    /**
     * Size in pixels, as getDimensionPixelOffset gives it.
     */
    public void setLeftBackTextSize(int sizePx) {
        // COMPLEX_UNIT_PX keeps the value from being scaled again, so a value given in sp or dp
        // would show too small.
        textLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /**
     * Paints the bar with a colour resource (R.color...).
     */
    public void setBgColor(int colorResId) {
        // It takes a resource id, not a colour value. ContextCompat.getColor throws
        // Resources.NotFoundException for an id that does not exist.
        setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRightText(CharSequence text) {
        textRight.setText(text);
    }

    /**
     * The listener sits on the TextView, so only taps on the text and its padding reach it, not
     * the rest of the bar.
     */
    public void setLeftOnClickListener(View.OnClickListener listener) {
        textLeft.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        textRight.setOnClickListener(listener);
    }

    public TextView getTextLeft() {
        return textLeft;
    }

    public TextView getTextRight() {
        return textRight;
    }
}
