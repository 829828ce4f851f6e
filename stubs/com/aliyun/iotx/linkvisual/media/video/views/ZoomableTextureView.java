/* Stand-in for the LinkVisual SDK's ZoomableTextureView (not served by any registry): a TextureView
 * that pinch-zooms (1x up to the max scale) and drags its picture through setTransform, reports taps
 * and long presses, and reports drags pulled past an edge of the picture with the distance pulled
 * so far in that gesture. */
package com.aliyun.iotx.linkvisual.media.video.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {

    public interface OnZoomableTextureListener {

        void onScaleChanged(ZoomableTextureView view, float scale);

        /** Return true when handled; otherwise a zoomed-in view zooms back out. */
        boolean onDoubleTap(ZoomableTextureView view, MotionEvent event);

        boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent event);

        void onLongPress(ZoomableTextureView view, MotionEvent event);
    }

    public interface OnViewEdgeListener {

        /** The first pull past an edge in the current gesture. */
        void onViewEdgeFirstTouched();

        /** Dragged rightwards past the picture's left edge. */
        void onLeftEdge(ZoomableTextureView view, float distance);

        /** Dragged leftwards past the picture's right edge. */
        void onRightEdge(ZoomableTextureView view, float distance);

        /** Dragged downwards past the picture's top edge. */
        void onTopEdge(ZoomableTextureView view, float distance);

        /** Dragged upwards past the picture's bottom edge. */
        void onBottomEdge(ZoomableTextureView view, float distance);
    }

    private static final long ZOOM_OUT_MS = 200;

    private final Matrix transform = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnZoomableTextureListener zoomableTextureListener;
    private OnViewEdgeListener viewEdgeListener;
    private ValueAnimator zoomAnimator;

    private float maxScale = 2f;
    private float scale = 1f;
    private float translateX;
    private float translateY;

    private boolean edgeTouched;
    private float pullLeft;
    private float pullRight;
    private float pullTop;
    private float pullBottom;

    public ZoomableTextureView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return zoomableTextureListener != null && zoomableTextureListener.onSingleTapConfirmed(ZoomableTextureView.this, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean handled = zoomableTextureListener != null && zoomableTextureListener.onDoubleTap(ZoomableTextureView.this, e);
                if (!handled && scale > 1f) {
                    zoomOut(true);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (zoomableTextureListener != null) {
                    zoomableTextureListener.onLongPress(ZoomableTextureView.this, e);
                }
            }
        });
    }

    public void setOnZoomableTextureListener(OnZoomableTextureListener listener) {
        this.zoomableTextureListener = listener;
    }

    public void setOnViewEdgeListener(OnViewEdgeListener listener) {
        this.viewEdgeListener = listener;
    }

    /** Largest zoom a pinch may reach; at least 1. */
    public void setMaxScale(float maxScale) {
        this.maxScale = Math.max(1f, maxScale);
        if (scale > this.maxScale) {
            zoomBy(this.maxScale / scale, 0, 0);
        }
    }

    /** Back to 1x with the picture filling the view, animated or at once. */
    public void zoomOut(boolean animate) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
        if (!animate) {
            setZoom(1f, 0f, 0f);
            return;
        }
        final float fromScale = scale;
        final float fromX = translateX;
        final float fromY = translateY;
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        zoomAnimator.setDuration(ZOOM_OUT_MS);
        zoomAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            setZoom(fromScale + (1f - fromScale) * f, fromX * (1f - f), fromY * (1f - f));
        });
        zoomAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeTouched = false;
            pullLeft = 0;
            pullRight = 0;
            pullTop = 0;
            pullBottom = 0;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(scale, translateX, translateY);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(maxScale, scale * factor));
        float applied = newScale / scale;
        setZoom(newScale, focusX - (focusX - translateX) * applied, focusY - (focusY - translateY) * applied);
    }

    private void dragBy(float dx, float dy) {
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        float wantX = translateX + dx;
        float wantY = translateY + dy;
        float x = clamp(wantX, minX, 0f);
        float y = clamp(wantY, minY, 0f);
        setZoom(scale, x, y);
        reportPull(wantX - x, wantY - y);
    }

    private void reportPull(float overX, float overY) {
        if (viewEdgeListener == null || (overX == 0f && overY == 0f)) {
            return;
        }
        if (!edgeTouched) {
            edgeTouched = true;
            viewEdgeListener.onViewEdgeFirstTouched();
        }
        if (overX > 0f) {
            pullLeft += overX;
            viewEdgeListener.onLeftEdge(this, pullLeft);
        } else if (overX < 0f) {
            pullRight -= overX;
            viewEdgeListener.onRightEdge(this, pullRight);
        }
        if (overY > 0f) {
            pullTop += overY;
            viewEdgeListener.onTopEdge(this, pullTop);
        } else if (overY < 0f) {
            pullBottom -= overY;
            viewEdgeListener.onBottomEdge(this, pullBottom);
        }
    }

    private void setZoom(float newScale, float x, float y) {
        boolean scaleChanged = newScale != scale;
        scale = newScale;
        translateX = clamp(x, getWidth() - getWidth() * scale, 0f);
        translateY = clamp(y, getHeight() - getHeight() * scale, 0f);
        transform.reset();
        transform.postScale(scale, scale);
        transform.postTranslate(translateX, translateY);
        setTransform(transform);
        if (scaleChanged && zoomableTextureListener != null) {
            zoomableTextureListener.onScaleChanged(this, scale);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
