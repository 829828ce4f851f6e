/*
 * Draws a full track ring, then an arc over it whose sweep is the progress share of 360 degrees
 * from the top, and centres the percentage text. setProgerss clamps the value and redraws only
 * when the value changes.
 */
package com.common.appview.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.common.appview.R;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100, with the percentage in
 * the middle.
 */
public class CircleProgressBar extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mTrackColor;
    private final int mProgressColor;
    /**
     * Starts at 0, so a new bar shows an empty ring and 0%.
     */
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackColor = ContextCompat.getColor(context, R.color.appview_progress_track);
        mProgressColor = ContextCompat.getColor(context, R.color.appview_progress);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(mProgressColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the progress, kept within 0 to 100.
     */
    public void setProgerss(int progress) {
        int value = Math.max(0, Math.min(100, progress));
        if (value != mProgress) {
            mProgress = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side of the content area; with nothing left inside the
        // padding, nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 10f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half the stroke lies outside the radius, so subtracting it keeps the ring inside: a 200
        // px square gives stroke 20, radius 90 and an oval from 10 to 190.
        float radius = (size - stroke) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(mTrackColor);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(mProgressColor);
        // -90 degrees is the top of the circle; progress 25 sweeps 90 degrees clockwise to the
        // right-hand side.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mRingPaint);
        mTextPaint.setTextSize(size / 4f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's middle sits on cy.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mProgress + "%", cx, baseline, mTextPaint);
    }
}
