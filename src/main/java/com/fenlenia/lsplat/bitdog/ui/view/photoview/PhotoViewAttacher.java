/*
 * Turns touch gestures on an ImageView into changes of one matrix and draws the picture through
 * it. The drawn matrix is baseMatrix (the fit, redone by updateBaseMatrix on layout or picture
 * changes) followed by suppMatrix (the user's zoom and move, changed by scaleBy and the scroll
 * handler). Every change ends in applyMatrix, which pulls the picture back into the view, sets the
 * image matrix and reports the new rectangle. onTouch feeds each event to the scale and gesture
 * detectors and settles who owns the drag, and each listener is called only when set.
 */
package com.fenlenia.lsplat.bitdog.ui.view.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.common.appview.photoview.OnMatrixChangedListener;
import com.common.appview.photoview.OnOutsidePhotoTapListener;
import com.common.appview.photoview.OnScaleChangedListener;

/**
 * Makes a plain ImageView zoomable: pinch or double tap to zoom (1x to 3x), drag to move a zoomed
 * picture, single tap and long press reported to listeners. The picture is first fitted and
 * centred in the view; the user's zoom and move sit on top of that fit. When a drag reaches the
 * picture's edge the touch is left to the parent, so a ViewPager around it still turns pages.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Called on a single tap on the picture, with the tap's place as fractions (0..1) of the
     * picture's width and height.
     */
    public interface OnPhotoTapListener {
        /**
         * For example, a picture drawn at left 100 and 800 wide, tapped at x 500, gives x = 0.5.
         */
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * When this is false, pinches and double taps do nothing, while drags, taps and long presses
     * still work.
     */
    private boolean zoomable;
    /** Fits the drawable into the view, centred. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and move, applied after the fit. */
    private final Matrix suppMatrix = new Matrix();
    /**
     * A scratch matrix that getDrawMatrix rebuilds on each call, so its contents change with the
     * next call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect reuses this rectangle, so the result it returns changes with the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsideTapListener;
    private OnScaleChangedListener scaleChangeListener;
    private OnMatrixChangedListener matrixChangeListener;
    private View.OnLongClickListener longClickListener;

    /**
     * The size of the picture last fitted, -1 before any, which onLayoutChange compares against to
     * spot a new picture.
     */
    private int lastDrawableWidth = -1;
    private int lastDrawableHeight = -1;

    public PhotoViewAttacher(ImageView imageView, boolean zoomable, Context context) {
        this.imageView = imageView;
        this.zoomable = zoomable;
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Such a factor is skipped so the matrix never takes NaN or infinite values.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                scaleBy(factor, detector.getFocusX(), detector.getFocusY());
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
                // Drags are ignored while a pinch runs, so two fingers only zoom.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the last step from the old place to the new one,
                // hence the minus; applyMatrix then pulls the picture back to its edges.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                boolean clampedX = applyMatrix();
                // A picture that cannot move further sideways gives the drag back to the parent.
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                if (parent != null) {
                    // The view keeps the touch while the picture can still move sideways, or while
                    // it is zoomed and the drag is mostly up or down. At a side edge with a
                    // sideways drag, the parent may take it.
                    parent.requestDisallowInterceptTouchEvent(!clampedX || getScale() > MIN_SCALE && Math.abs(distanceY) > Math.abs(distanceX));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap wait, so a double tap never
                // also counts as one.
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        float x = (e.getX() - rect.left) / rect.width();
                        float y = (e.getY() - rect.top) / rect.height();
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, x, y);
                    }
                } else if (outsideTapListener != null) {
                    outsideTapListener.onOutsidePhotoTap(PhotoViewAttacher.this.imageView);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!PhotoViewAttacher.this.zoomable) {
                    return false;
                }
                // Below 2 (with a small margin for rounding) a double tap goes to 2, and otherwise
                // back to 1, so the factor is 2 from 1 and 1/3 from 3.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        this.outsideTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        this.scaleChangeListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Turning zoom off also drops any zoom the user had and fits the picture again.
        if (!zoomable) {
            update();
        }
    }

    /**
     * Drops the user's zoom and fits the current picture again. The fit is also redone after the
     * pending work on the view's thread, so a bitmap set right after this call is fitted too.
     */
    public void update() {
        suppMatrix.reset();
        updateBaseMatrix();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                updateBaseMatrix();
            }
        });
    }

    /**
     * The user's zoom: 1 is the fitted picture.
     */
    public float getScale() {
        // Without rotation MSKEW_Y is 0, so this is suppMatrix's horizontal scale.
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Where the picture is drawn in the view now, or null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's own size, mapped through the fit and the user's zoom, gives where it
        // lands in the view.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a picture nothing is handled here, and the touch goes on to the view as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getScale() > MIN_SCALE) {
            // A zoomed picture takes the drag first; onScroll hands it back at an edge.
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            // A pinch that ended below the fit springs back to it.
            scaleBy(MIN_SCALE / getScale(), v.getWidth() / 2f, v.getHeight() / 2f);
        }
        // Returning true consumes every touch, so the ImageView's own click handling never runs
        // while a picture is shown, and taps come only through the listeners here.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keeps the fit in step with the view: any change of bounds refits, and so does a new
        // picture of another size within the same bounds. The user's zoom stays in both cases.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
        } else {
            Drawable d = imageView.getDrawable();
            if (d != null && (d.getIntrinsicWidth() != lastDrawableWidth || d.getIntrinsicHeight() != lastDrawableHeight)) {
                updateBaseMatrix();
            }
        }
    }

    /**
     * Zooms by factor around (focusX, focusY), kept between the smallest and largest zoom (a
     * pinch may go a little below the fit, which springs back on release).
     */
    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // For example, at 2.8 a factor of 1.2 wants 3.36, which is capped to 3, so 3 / 2.8 ≈ 1.07
        // is applied; the floor is 0.75.
        float target = Math.max(MIN_SCALE * 0.75f, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        // Scaling around the focus keeps the point under the fingers in place before applyMatrix
        // centres or clamps the picture.
        suppMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange(applied, focusX, focusY);
        }
    }

    private void updateBaseMatrix() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        if (d != null) {
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // The size is recorded even when the view has no size yet, so onLayoutChange won't
            // refit the same picture, while the bounds change of the first real layout still does.
            lastDrawableWidth = dw;
            lastDrawableHeight = dh;
            if (viewWidth > 0 && viewHeight > 0 && dw > 0 && dh > 0) {
                // For example, a 2000×1000 picture in a 1000×1000 view scales by 0.5 to 1000×500
                // and moves down 250 to sit centred.
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                        Matrix.ScaleToFit.CENTER);
            }
        }
        applyMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user's matrix after the fit, so zoom and move are measured in
        // view pixels.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Keeps the picture on screen (centred where it is smaller than the view, its edges at the
     * view's where larger), shows it, and tells whether it stands against a side edge.
     */
    private boolean applyMatrix() {
        boolean againstSide = true;
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // For example, a 600-wide picture at left 100 in a 1000-wide view gets dx = 200 - 100
            // = 100 and sits centred at 200, while a wider one at left 50 gets dx = -50 to meet
            // the left edge.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left >= 0) {
                dx = -rect.left;
            } else if (rect.right <= viewWidth) {
                dx = viewWidth - rect.right;
            } else {
                // Only a wider picture with room to move on both sides is free, and that is when
                // the scroll handler lets the view keep a sideways drag.
                againstSide = false;
            }
            // The correction goes into suppMatrix, so it stays part of the user's move.
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            RectF shown = getDisplayRect();
            if (shown != null) {
                matrixChangeListener.onMatrixChanged(shown);
            }
        }
        return againstSide;
    }
}
