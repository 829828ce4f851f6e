/*
 * Turns touch events into an ordered list of grid indices 0 to 8 and draws the dots, the path
 * between them and a line to the finger. A down event starts a pattern, moves add dots through
 * pick, and up hands the pattern to the callback through finish. finish then posts mClear, which
 * resets everything after SHOW_RESULT_MS unless a new touch removes it first. onSizeChanged sets
 * the geometry of the square, centred grid, which every hit test and draw uses.
 */
package com.common.appview.lockpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.common.appview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern with one finger. The pattern is the dots
 * passed, in order, as digits 1 to 9 (row by row from the top left), e.g. "1235"; passing over a
 * dot between two chosen ones picks it up too. When the finger lifts, the callback gets the
 * pattern and a Result to mark it right or wrong; the drawing then shows in the matching colour for
 * a moment and clears.
 */
public class GestureLockView extends View {

    public interface GestureLockCallback {
        void onFinish(String password, Result result);
    }

    /**
     * The verdict on a finished pattern; right unless the callback says otherwise.
     */
    public static class Result {
        /**
         * Starts right, so a callback that never calls setRight, or no callback at all, shows the
         * pattern in the chosen colour.
         */
        private boolean right = true;

        public void setRight(boolean right) {
            this.right = right;
        }

        public boolean isRight() {
            return right;
        }
    }

    private static final long SHOW_RESULT_MS = 800;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final List<Integer> mChosen = new ArrayList<>();
    private final int mNormalColor;
    private final int mChosenColor;
    private final int mWrongColor;
    private GestureLockCallback mCallback;
    /**
     * Side of one grid cell in pixels; it is 0 until the first size change, and while it is 0
     * touches pick nothing and nothing is drawn.
     */
    private float mCell;
    private float mLeft;
    private float mTop;
    private float mFingerX;
    private float mFingerY;
    private boolean mDrawing;
    private boolean mShowWrong;

    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalColor = ContextCompat.getColor(context, R.color.appview_lock_normal);
        mChosenColor = ContextCompat.getColor(context, R.color.appview_lock_chosen);
        mWrongColor = ContextCompat.getColor(context, R.color.appview_lock_wrong);
    }

    public void setCallback(GestureLockCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unspecified side takes the other side's size, so the view stays square in a scrolling
        // container.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        int size = Math.min(width, height);
        // Only an exact size is kept as given; otherwise the smaller side is used, so at most 300
        // wide and at most 500 high gives 300 by 300.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float side = Math.min(w, h);
        mCell = side / 3f;
        // The grid is centred: a 300 by 400 view gets 100 px cells, no left offset and a top
        // offset of 50.
        mLeft = (w - side) / 2f;
        mTop = (h - side) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pending clear from the last pattern is dropped so it cannot wipe the new one
                // mid-draw.
                removeCallbacks(mClear);
                reset();
                mDrawing = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    pick(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        mFingerX = x;
        mFingerY = y;
        invalidate();
        // Always true, so the view keeps receiving the move and up events of this gesture.
        return true;
    }

    private void pick(float x, float y) {
        if (mCell <= 0) {
            return;
        }
        // The cast truncates toward zero, so a point just left of or above the grid still maps to
        // cell 0; the distance check below rejects it.
        int col = (int) ((x - mLeft) / mCell);
        int row = (int) ((y - mTop) / mCell);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return;
        }
        float dx = x - centerX(col);
        float dy = y - centerY(row);
        // Only a touch within 0.35 of a cell from a dot's centre counts, leaving space between
        // dots where sliding selects nothing.
        if (dx * dx + dy * dy > (mCell * 0.35f) * (mCell * 0.35f)) {
            return;
        }
        int index = row * 3 + col;
        if (mChosen.contains(index)) {
            return;
        }
        if (!mChosen.isEmpty()) {
            int last = mChosen.get(mChosen.size() - 1);
            int midRow = last / 3 + row;
            int midCol = last % 3 + col;
            // The row sum and column sum are both even only when a cell lies exactly halfway: from
            // 0 to 8 they are 2 and 2, adding 4; from 0 to 2 they are 0 and 2, adding 1; from 0 to
            // 5 the row sum 1 is odd, so nothing is added.
            if (midRow % 2 == 0 && midCol % 2 == 0) {
                int middle = (midRow / 2) * 3 + midCol / 2;
                if (!mChosen.contains(middle)) {
                    mChosen.add(middle);
                }
            }
        }
        mChosen.add(index);
    }

    private void finish() {
        mDrawing = false;
        // A touch that chose no dot ends here, with no callback and no delayed clear.
        if (mChosen.isEmpty()) {
            return;
        }
        StringBuilder password = new StringBuilder();
        for (int index : mChosen) {
            // Indices are shifted by one, so the top row followed by the centre gives "1235".
            password.append(index + 1);
        }
        Result result = new Result();
        if (mCallback != null) {
            // The callback runs before the result is read, so setRight must be called inside
            // onFinish to change the colour.
            mCallback.onFinish(password.toString(), result);
        }
        mShowWrong = !result.isRight();
        postDelayed(mClear, SHOW_RESULT_MS);
    }

    private void reset() {
        mChosen.clear();
        mDrawing = false;
        mShowWrong = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending clear so it does not run on a view that has left the window.
        removeCallbacks(mClear);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCell <= 0) {
            return;
        }
        int activeColor = mShowWrong ? mWrongColor : mChosenColor;
        float ring = mCell * 0.3f;
        mPaint.setStrokeWidth(Math.max(2f, mCell * 0.02f));
        for (int i = 0; i < 9; i++) {
            float cx = centerX(i % 3);
            float cy = centerY(i / 3);
            boolean chosen = mChosen.contains(i);
            mPaint.setColor(chosen ? activeColor : mNormalColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, ring, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, chosen ? ring * 0.35f : ring * 0.15f, mPaint);
        }
        if (mChosen.isEmpty()) {
            return;
        }
        mPath.reset();
        for (int n = 0; n < mChosen.size(); n++) {
            int i = mChosen.get(n);
            if (n == 0) {
                mPath.moveTo(centerX(i % 3), centerY(i / 3));
            } else {
                mPath.lineTo(centerX(i % 3), centerY(i / 3));
            }
        }
        if (mDrawing) {
            // The open end to the finger is drawn only while the pattern is being made, not while
            // the result shows.
            mPath.lineTo(mFingerX, mFingerY);
        }
        mPaint.setColor(activeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(3f, mCell * 0.03f));
        canvas.drawPath(mPath, mPaint);
    }

    private float centerX(int col) {
        return mLeft + mCell * (col + 0.5f);
    }

    private float centerY(int row) {
        return mTop + mCell * (row + 0.5f);
    }
}
