package com.aliyun.iot.ilop.herospeed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of one colour, as large as fits the view and centred in it, with a thin grey rim
 * so that a white circle still shows on a white row.
 */
public class CircleView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        rimPaint.setColor(Color.LTGRAY);
    }

    /**
     * Takes a colour text as Color.parseColor reads it ("#RRGGBB", "#AARRGGBB" or a name such as
     * "red"); a "#" is added to bare hex digits. Text that is no colour leaves the circle as it is.
     */
    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        String text = color.trim();
        if (!text.startsWith("#") && text.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            text = "#" + text;
        }
        try {
            setColor(Color.parseColor(text));
        } catch (IllegalArgumentException e) {
            // Not a colour: keep the current one.
        }
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return fillPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - rimPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, rimPaint);
    }
}
