/*
 * Draws the scan-page overlay: a frame around the camera's framing rectangle, four corner
 * brackets, a looping scan effect and an optional hint line below the frame. onDraw does nothing
 * until a CameraManager with a non-null framing rectangle is set. On the first drawn frame it
 * caches that rectangle, builds paths, paints, gradients and the drawable bounds once, and starts
 * one endless ValueAnimator. Each animator tick moves a shared Matrix that offsets both gradient
 * shaders and the drawable bounds, then calls invalidate() so the next onDraw shows the new
 * position. Style setters must run before the first draw, since the cached objects are never
 * rebuilt.
 */
package com.aliyun.iot.ilop.page.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.aliyun.iot.aep.sdk.scan.scansurface.AScanView;

/**
 * 扫码页面上扫描框和扫描动画相关的View
 */
public final class ScanOverlayView extends AScanView {
    /**
     * 相机framing Rect
     */
    private Rect framingRect;
    /**
     * 相机管理器
     */
    private CameraManager cameraManager;
    /**
     * 边框画笔
     */
    private Paint framePaint;
    /**
     * 边框样式
     */
    private int frameColor;
    private float frameStrokeWidth;
    /**
     * 扫描画笔
     */
    private Paint gridPaint;
    /**
     * Fill paint for styles 1 and 2; its shader is fillGradient, so only the moving coloured band
     * inside the frame is visible.
     */
    private Paint fillPaint;
    /**
     * 渐变色
     */
    private int gradientColor;
    /**
     * Both gradients use gradientMatrix as their local matrix, so the grid shading and the fill
     * band move together.
     */
    private LinearGradient gridGradient;
    private LinearGradient fillGradient;
    /**
     * 扫描动画
     */
    private ValueAnimator scanAnimator;
    /**
     * Duration in milliseconds, read only when the animator is first created.
     */
    private int scanDuration;
    /**
     * 渐变的平移矩阵
     */
    private Matrix gradientMatrix;
    /**
     * 四个拐角的画笔
     */
    private Paint cornerPaint;
    /**
     * 角的相关参数
     */
    private float cornerRatio;
    /**
     * Starts at 50 but is replaced by framing width times cornerRatio when the corner path is
     * built.
     */
    private float cornerLength;
    private int cornerColor;
    private Path cornerPath;
    private float cornerWidth;
    /**
     * 扫码样式
     */
    private int scanStyle = 2;
    /**
     * 提示text
     */
    private String text;
    private float textOffsetY;
    private TextPaint textPaint;
    private float textWidth;
    /**
     * 网格只需要绘制一次
     */
    private Path gridPath;
    /**
     * Cells per side; the grid has gridLineCount + 1 lines in each direction, so both edges are
     * included.
     */
    private int gridLineCount;
    private float gridStrokeWidth;

    /**
     * Only styled when scanStyle is 3; its bounds are moved by the animator, not drawn at a fixed
     * place.
     */
    private Drawable scanDrawable;
    private int scanDrawableHeight;
    private Rect scanDrawableBounds;

    public ScanOverlayView(Context context) {
        this(context, null);
    }

    public ScanOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanOverlayView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
    }

    /**
     * Sets the default look; every value here can be overridden by the setters below, but only
     * before the first onDraw.
     */
    private void init() {
        frameColor = 0;
        frameStrokeWidth = 2;
        cornerColor = Color.WHITE;
        cornerWidth = 8;
        scanDuration = 1800;
        /*设置角默认长度，绘制时按framingRect的宽度 0.06 重新计算*/
        cornerLength = 50;
        cornerRatio = 0.06f;

        gridLineCount = 40;
        gridStrokeWidth = 2;

        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(20);
        }

        /*分割线画笔*/
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(gridStrokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Default colour of the moving band; setScancolor replaces it only if called before the
        // gradients are created.
        gradientColor = Color.parseColor("#3f99ee00");


        gradientMatrix = new Matrix();
        // Offsets both shaders by 30 px until the first animator update replaces this translation.
        gradientMatrix.setTranslate(0, 30);

    }

    @Override
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        if (cameraManager.getFramingRect() == null) {
            return;
        }

        // The framing rectangle is read once and kept, so later changes in the camera manager's
        // rectangle do not move the overlay.
        if (this.framingRect == null) {
            this.framingRect = cameraManager.getFramingRect();
        }

        // Both helpers build their objects only while the field is null, so repeated draws reuse
        // the same path and paints.
        initCornerPath();
        initFramePaint();

        /*画扫描框的边框*/
        canvas.drawRect(framingRect, framePaint);
        /*画四个角的形状*/
        canvas.drawPath(cornerPath, cornerPaint);

        /*扫描风格渲染，默认用网格风格*/
        switch (scanStyle) {
            // Drawable style: the drawable's top runs from the frame top to bottom minus its
            // height, e.g. frame 100..500 with height 50 gives tops 100..450, so it stays inside
            // the frame. If no drawable is set, nothing is drawn but the animator still runs.
            case 3:
                setupDrawableBounds();
                startScanAnimation(framingRect.top, framingRect.bottom - scanDrawableHeight);
                if (scanDrawable != null) {
                    scanDrawable.draw(canvas);
                }
                Log.d("draw", "onDraw: ");
                break;

            // Default style: grid lines plus the fill band, both shaded by gradients that move
            // together from -height to 0.
            case 2:
                initGridPath();
                initFillGradient();
                startScanAnimation(-framingRect.height(), 0);
                canvas.drawPath(gridPath, gridPaint);
                canvas.drawRect(framingRect, fillPaint);
                break;
            case 1:
                initFillGradient();
                startScanAnimation(-framingRect.height(), 0);
                canvas.drawRect(framingRect, fillPaint);
                break;
            // Any value other than 1, 2 or 3 draws only the grid with its moving gradient.
            default:
                initGridPath();
                startScanAnimation(-framingRect.height(), 0);
                canvas.drawPath(gridPath, gridPaint);
                break;
        }

        /*绘制提示*/
        if (!TextUtils.isEmpty(this.text) && textPaint != null) {
            // Centres the text horizontally using the width measured in setText; the y value is
            // the text baseline, textOffsetY below the frame bottom.
            canvas.drawText(this.text, (getMeasuredWidth() - textWidth) / 2,
                    framingRect.bottom + textOffsetY,
                    textPaint);
        }
    }

    private void initFramePaint() {
        // frameColor defaults to 0, which is fully transparent, so the frame line is invisible
        // unless setFrameStyle gives it a colour.
        if (framePaint == null) {
            /*画边框*/
            this.framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.framePaint.setColor(frameColor);
            this.framePaint.setStrokeWidth(frameStrokeWidth);
            this.framePaint.setStyle(Paint.Style.STROKE);
            this.framePaint.setColor(frameColor);
            this.framePaint.setStrokeWidth(frameStrokeWidth);

        }
    }

    private void initCornerPath() {
        if (cornerPath == null) {
            /*根据比例重新设定参数*/
            this.cornerLength = framingRect.width() * cornerRatio;
            /*控制偏差*/
            int offset = (int) (cornerWidth / 2);
            Rect rect = new Rect(framingRect.left - offset, framingRect.top - offset,
                    framingRect.right + offset,
                    framingRect.bottom + offset);
            this.cornerPath = new Path();
            cornerPath.moveTo(rect.left, rect.top + cornerLength);
            cornerPath.lineTo(rect.left, rect.top);
            cornerPath.lineTo(rect.left + cornerLength, rect.top);
            /*右上角*/
            cornerPath.moveTo(rect.right - cornerLength, rect.top);
            cornerPath.lineTo(rect.right, rect.top);
            cornerPath.lineTo(rect.right, rect.top + cornerLength);
            /*右下角*/
            cornerPath.moveTo(rect.right, rect.bottom - cornerLength);
            cornerPath.lineTo(rect.right, rect.bottom);
            cornerPath.lineTo(rect.right - cornerLength, rect.bottom);
            /*左下角*/
            cornerPath.moveTo(rect.left + cornerLength, rect.bottom);
            cornerPath.lineTo(rect.left, rect.bottom);
            cornerPath.lineTo(rect.left, rect.bottom - cornerLength);
        }
        if (cornerPaint == null) {
            /*画四个角*/
            cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cornerPaint.setColor(cornerColor);
            cornerPaint.setStrokeWidth(cornerWidth);
            cornerPaint.setStyle(Paint.Style.STROKE);
            cornerPaint.setColor(cornerColor);
            cornerPaint.setStrokeWidth(cornerWidth);
        }
    }

    private void initFillGradient() {
        if (fillGradient == null) {
            // The colour band sits between 85% and 99% of the gradient span, and CLAMP keeps
            // everything past the ends transparent. For a frame 100..500 the span is 100..504, so
            // the band peaks near y 500; translated by -400 it peaks near the top.
            fillGradient = new LinearGradient(0, framingRect.top, 0, framingRect.bottom + framingRect.height() * 0.01f, new int[]{0x00000000, 0x00000000, gradientColor, 0x00000000}, new float[]{0, 0.85f, 0.99f, 1}, Shader.TileMode.CLAMP);
            fillGradient.setLocalMatrix(gradientMatrix);
            fillPaint.setShader(fillGradient);
        }
    }


    public void setupDrawableBounds() {
        if (scanDrawable != null && this.scanDrawableBounds == null) {
            // A height of 0 means unset and falls back to 50 px.
            this.scanDrawableHeight = this.scanDrawableHeight == 0 ? 50 : this.scanDrawableHeight;
            this.scanDrawableBounds = new Rect(
                    framingRect.left,
                    framingRect.top,
                    framingRect.right,
                    framingRect.top + this.scanDrawableHeight);
            this.scanDrawable.setBounds(scanDrawableBounds);
        }
    }

    private void initGridPath() {
        if (gridPath == null) {
            this.gridPath = new Path();
            /*确定扫码框的线条*/
            float spaceWidth = framingRect.width() / (gridLineCount + 0.f);
            float spaceHeight = framingRect.height() / (gridLineCount + 0.f);

            for (int i = 0; i <= gridLineCount; i++) {
                gridPath.moveTo(framingRect.left + i * spaceWidth, framingRect.top);
                gridPath.lineTo(framingRect.left + i * spaceWidth, framingRect.bottom);
            }
            for (int i = 0; i <= gridLineCount; i++) {
                gridPath.moveTo(framingRect.left, framingRect.top + i * spaceHeight);
                gridPath.lineTo(framingRect.right, framingRect.top + i * spaceHeight);
            }
        }

        if (gridGradient == null) {
            /*扫描动画过程由上至下并且有渐变色的效果*/
            gridGradient = new LinearGradient(0, framingRect.top, 0, framingRect.bottom + framingRect.height() * 0.01f, new int[]{0x00000000, 0x00000000, gradientColor, 0x00000000}, new float[]{0, 0.5f, 0.99f, 1}, Shader.TileMode.CLAMP);
            gridGradient.setLocalMatrix(gradientMatrix);
            gridPaint.setShader(gridGradient);
        }
    }


    /**
     * 开启扫描线向下运动的动画
     */
    public void startScanAnimation(int start, int end) {
        // Only the first call creates the animator, so the start and end values from the first
        // drawn style stay in use; later calls from each redraw do nothing.
        if (scanAnimator == null) {
            scanAnimator = new ValueAnimator();
            scanAnimator.setDuration(scanDuration);
            // For the gradient styles start is -height and end is 0, so the band sweeps from the
            // top of the frame to the bottom, slowing near the end, and then restarts.
            scanAnimator.setFloatValues(start, end);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setInterpolator(new DecelerateInterpolator());
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (gradientMatrix != null) {
                        float value = (float) animation.getAnimatedValue();
                        // The animated value is used directly as the vertical shader offset in
                        // pixels.
                        gradientMatrix.setTranslate(0, value);
                        /*两个shader都同步平移*/
                        if (gridGradient != null) {
                            gridGradient.setLocalMatrix(gradientMatrix);
                        }
                        if (fillGradient != null) {
                            fillGradient.setLocalMatrix(gradientMatrix);
                        }

                        if (scanDrawableBounds != null) {
                            // Keeps the drawable height fixed while its top follows the animated
                            // value.
                            scanDrawableBounds.set(scanDrawableBounds.left,
                                    (int) value,
                                    scanDrawableBounds.right,
                                    (int) (value + scanDrawableHeight));
                            scanDrawable.setBounds(scanDrawableBounds);
                        }
                        // Schedules the next onDraw, which redraws with the moved shaders and
                        // bounds.
                        invalidate();
                    }

                }
            });
            scanAnimator.start();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation when the view leaves the window, so its updates no longer
        // call invalidate() on a detached view.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }


    /*样式设置*/
    public void setScancolor(int color) {
        // Takes effect only if set before the first draw builds the gradients.
        this.gradientColor = color;
    }

    public void setScanAnimatorDuration(int duration) {
        this.scanDuration = duration;
    }

    /**
     * The ratio scales the frame width into the corner arm length; all three values are read only
     * when the corner path and paint are first built.
     */
    public void setCornerStyle(int cornerColor, float cornerWidth, float ratio) {
        this.cornerColor = cornerColor;
        this.cornerWidth = cornerWidth;
        this.cornerRatio = ratio;


    }

    /**
     * 1 = fill band only, 2 = grid plus fill band, 3 = moving drawable, anything else = grid only.
     */
    public void setScanStyle(int style) {
        this.scanStyle = style;
    }

    public void setFrameStyle(int color, float strokeWidth) {
        this.frameColor = color;
        this.frameStrokeWidth = strokeWidth;
    }

    /**
     * Measures the text width here so onDraw can centre it; the colour and size replace the white
     * 20 px defaults from init().
     */
    public void setText(String text, float offestY, int color, int textSize) {
        this.text = text;
        this.textOffsetY = offestY;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        this.textWidth = textPaint.measureText(text);
    }
}
