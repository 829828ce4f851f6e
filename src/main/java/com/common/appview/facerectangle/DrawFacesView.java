/*
 * Draws a red outline for each face rectangle it is given and hides itself when a two-second timer
 * finishes. updateFaces swaps in a new rectangle list and redraws, removeRect flags the next draw
 * to wipe the canvas, and each onDraw calls start on the timer.
 */
package com.common.appview.facerectangle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：人脸区域绘制
 */

public class DrawFacesView extends View {

    /**
     * Held by reference, not copied; drawing stops at the first null entry, so rectangles after it
     * are never drawn.
     */
    private List<RectangleBean> mRectangleBeans;
    private Paint paint;
    /**
     * Set by removeRect; reset by updateFaces or after one clearing draw.
     */
    private boolean isClear;

    private CountDownTimer countDownTimer;

    public DrawFacesView(Context context) {
        this(context, null);
    }

    public DrawFacesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawFacesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        mRectangleBeans = new ArrayList<>();
        // The tick interval equals the whole duration and onTick is empty, so only onFinish
        // matters, and it makes this view invisible.
        countDownTimer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                DrawFacesView.this.setVisibility(INVISIBLE);
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (RectangleBean rectangleBean : mRectangleBeans) {
            if (rectangleBean == null) {
                break;
            }
            RectF rectF = new RectF(rectangleBean.left, rectangleBean.top,
                    rectangleBean.right, rectangleBean.bottom);
            canvas.drawRect(rectF, paint);
        }

        // The clear runs after the rectangles are drawn, so a cleared frame shows nothing even
        // while the list still holds entries.
        if (isClear) {
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            isClear = false;
        }

        countDownTimer.start();
    }

    public void updateFaces(List<RectangleBean> rectangleBeans) {
        mRectangleBeans = rectangleBeans;
        isClear = false;
        invalidate();
    }

    public void removeRect() {
        isClear = true;
        invalidate();
    }
}
