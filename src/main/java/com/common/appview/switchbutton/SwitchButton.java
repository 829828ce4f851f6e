/*
 * Every change of state goes through setCheckedInternal, which sets mChecked, moves the thumb and
 * tells the listener only for a tap. onDraw takes the track colour from mChecked and the thumb's
 * place from mThumbPosition, so the colour switches at once while the thumb slides. performClick
 * is the only path counted as the user's, and the only one that animates.
 */
package com.common.appview.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.common.appview.R;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right when on. A tap
 * toggles it and tells the OnCheckedChangeListener; setChecked from code changes the state
 * without telling the listener, so screens can show a stored state without acting on it again.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    /**
     * One paint serves both track and thumb; its colour is set before each shape is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw, so drawing allocates nothing.
     */
    private final RectF mRect = new RectF();
    private final int mOnColor;
    private final int mOffColor;
    private final int mThumbColor;
    private boolean mChecked;
    /** 0 = thumb on the left (off), 1 = on the right (on). */
    private float mThumbPosition;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOnColor = ContextCompat.getColor(context, R.color.appview_switch_on);
        mOffColor = ContextCompat.getColor(context, R.color.appview_switch_off);
        mThumbColor = ContextCompat.getColor(context, R.color.appview_switch_thumb);
        // Clickable, so the framework turns a tap into performClick.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        setCheckedInternal(checked, false);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Counts as a change from code: no animation and no listener call.
        setCheckedInternal(!mChecked, false);
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener already reads the new
        // isChecked.
        setCheckedInternal(!mChecked, true);
        return super.performClick();
    }

    private void setCheckedInternal(boolean checked, boolean fromUser) {
        // When the state is unchanged there is no listener call and no redraw.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        animateThumb(checked ? 1f : 0f, fromUser);
        if (fromUser && mListener != null) {
            // Called after mChecked is set, so the listener and isChecked agree.
            mListener.onCheckedChanged(this, checked);
        }
    }

    private void animateThumb(float target, boolean animate) {
        if (mAnimator != null) {
            // A running slide is stopped first, or its later frames would overwrite the new
            // position.
            mAnimator.cancel();
        }
        // Changes from code, and changes made before the view is attached, jump straight to the
        // end.
        if (!animate || !isAttachedToWindow()) {
            mThumbPosition = target;
            invalidate();
            return;
        }
        // Starts from the current position, so reversing mid-slide goes back from where the thumb
        // is.
        mAnimator = ValueAnimator.ofFloat(mThumbPosition, target).setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp plus padding; at density 2 that is 96 by 56 pixels before padding.
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Half the inner height, so both ends of the track are full half-circles.
        float radius = height / 2f;
        mPaint.setColor(mChecked ? mOnColor : mOffColor);
        if (!isEnabled()) {
            mPaint.setAlpha(128);
        }
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The thumb sits 10% of the height inside the track: a height of 56 gives radius 28, inset
        // 5.6 and thumb radius 22.4.
        float inset = height * 0.1f;
        float thumbRadius = radius - inset;
        // The centre runs from left + radius at 0 to left + width - radius at 1; width 96 and
        // radius 28 give 28 to 68 from the left padding.
        float cx = left + radius + (width - 2 * radius) * mThumbPosition;
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Repaints so that the track's alpha follows the enabled state.
        invalidate();
    }
}
