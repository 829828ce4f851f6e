/*
 * Wraps a PopupWindow so subclasses only declare a layout and wire its views. createPopup lazily
 * calls initAttributes, inflates the layout, and builds the window from the stored size, animation
 * and outside-tap flag, then calls initViews. Settings changed before creation wait in fields and
 * are read at that point. setAnimationStyle and setFocusAndOutsideEnable also reach a window that
 * already exists, while the dim settings are read only when a show method runs. Both show methods
 * add a colour overlay to the root view before showing. The window's dismiss listener removes it
 * before calling the caller's listener, so at most one overlay exists at a time.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Base of the app's pop-ups: a PopupWindow around one inflated layout.
 * <p>
 * A subclass sets the layout and the window's look in initAttributes() (setContentView,
 * setAnimationStyle, ...), then finds its views in initViews(). createPopup() runs both once and
 * returns this; the show methods call it too. The window always takes focus, so text fields work
 * and Back closes it; whether a tap outside closes it is setFocusAndOutsideEnable /
 * setOutsideTouchable. With dimming on, the screen under the pop-up is covered with the dim colour
 * while it shows.
 */
public abstract class BaseCustomPopup {
    protected Context mContext;

    /**
     * Null until createPopup; isShowing, dismiss and getContentView all tolerate that state.
     */
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * Stays 0 until initAttributes calls setContentView, and inflating id 0 throws, so every
     * subclass must set it.
     */
    private int mLayoutId;
    /**
     * Either pixels or the negative LayoutParams constants WRAP_CONTENT / MATCH_PARENT;
     * measureSpec reads both forms.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mAnimationStyle;
    private boolean mOutsideDismiss = true;
    private boolean mBackgroundDimEnable;
    private float mDimValue = 0.5f;
    private int mDimColor = Color.BLACK;
    /**
     * The root view carrying the current dim overlay, paired with mDimDrawable; both are null
     * whenever no dim is on screen.
     */
    private ViewGroup mDimParent;
    private ColorDrawable mDimDrawable;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public BaseCustomPopup(Context context) {
        this.mContext = context;
    }

    /**
     * Sets the layout and the window's look; runs once, before the views exist.
     */
    protected abstract void initAttributes();

    /**
     * Finds the views in the inflated layout; runs once, after initAttributes.
     */
    protected abstract void initViews(View view);

    /**
     * Builds the window and its views on the first call; later calls do nothing.
     */
    public BaseCustomPopup createPopup() {
        if (mPopupWindow != null) {
            return this;
        }
        initAttributes();
        // Inflated against a throwaway parent so the layout's own root size (e.g. 280dp) is read
        // and used where the window size is WRAP_CONTENT.
        mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, new FrameLayout(mContext), false);
        ViewGroup.LayoutParams rootParams = mContentView.getLayoutParams();
        // Only a non-negative root size is a real pixel size; WRAP_CONTENT and MATCH_PARENT are
        // negative and are skipped. E.g. a 280dp root at density 2 gives 560 px in place of
        // WRAP_CONTENT, while an explicit pixel width from setContentView is kept.
        if (rootParams != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT && rootParams.width >= 0) {
            mWidth = rootParams.width;
        }
        if (rootParams != null && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT && rootParams.height >= 0) {
            mHeight = rootParams.height;
        }
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(true);
        // Transparent, so only the layout's own background is drawn.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 0 means no style was set, so the window keeps its default animation.
        if (mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setOutsideTouchable(mOutsideDismiss);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallows the touches that would close the window from outside.
                if (mOutsideDismiss) {
                    return false;
                }
                // Coordinates are relative to v. E.g. a DOWN at x = -5, or at y equal to v's
                // height, lies outside and is swallowed, while one inside returns false and
                // reaches the views.
                int x = (int) event.getX();
                int y = (int) event.getY();
                return event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()));
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal of the window, so the dim never outlives it.
                removeDim();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        // Runs last, so subclasses find their views in a fully built window and getView already
        // works.
        initViews(mContentView);
        return this;
    }

    public BaseCustomPopup setContentView(int layoutId, int width, int height) {
        mLayoutId = layoutId;
        mWidth = width;
        mHeight = height;
        return this;
    }

    public BaseCustomPopup setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        if (mPopupWindow != null) {
            mPopupWindow.setAnimationStyle(animationStyle);
        }
        return this;
    }

    /**
     * Whether a tap outside the pop-up closes it.
     */
    public BaseCustomPopup setFocusAndOutsideEnable(boolean enable) {
        // The touch interceptor reads this field on each touch, so changing it on a showing pop-up
        // takes effect at the next touch.
        mOutsideDismiss = enable;
        if (mPopupWindow != null) {
            mPopupWindow.setOutsideTouchable(enable);
        }
        return this;
    }

    /**
     * Same as setFocusAndOutsideEnable: whether a tap outside closes the pop-up.
     */
    public BaseCustomPopup setOutsideTouchable(boolean touchable) {
        return setFocusAndOutsideEnable(touchable);
    }

    public BaseCustomPopup setBackgroundDimEnable(boolean enable) {
        // Read only when a show method runs; toggling it while the pop-up shows changes nothing
        // until the next show.
        mBackgroundDimEnable = enable;
        return this;
    }

    /**
     * Opacity of the dim, 0 (none) to 1 (opaque).
     */
    public BaseCustomPopup setDimValue(float dimValue) {
        // Clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0; addDim later turns 0.5 into alpha 127.
        mDimValue = Math.max(0f, Math.min(1f, dimValue));
        return this;
    }

    public BaseCustomPopup setDimColor(int color) {
        mDimColor = color;
        return this;
    }

    /**
     * Turns dimming off, and lifts the dim of a showing pop-up.
     */
    public BaseCustomPopup clearBackgroundDim() {
        mBackgroundDimEnable = false;
        removeDim();
        return this;
    }

    public BaseCustomPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /**
     * Text colour setters for pop-ups that have such texts; here they change nothing.
     */
    public BaseCustomPopup setSureTextColor(int color) {
        return this;
    }

    public BaseCustomPopup setCancelTextColor(int color) {
        return this;
    }

    public BaseCustomPopup setHintTextColor(int color) {
        return this;
    }

    public BaseCustomPopup setContentTextColor(int color) {
        return this;
    }

    public PopupWindow getPopupWindow() {
        // Creates the window first, so the caller never gets null.
        createPopup();
        return mPopupWindow;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * A view of the inflated layout, or null before createPopup.
     */
    public <T extends View> T getView(int id) {
        // The generic findViewById lets callers assign without a cast, but a wrong view type still
        // fails at the assignment.
        return mContentView == null ? null : mContentView.<T>findViewById(id);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Shows the pop-up in the window of parent, placed by gravity and offsets as PopupWindow does.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        createPopup();
        // Returning while already showing keeps a second dim from being laid over the screen
        // without a second window.
        if (parent == null || mPopupWindow.isShowing()) {
            return;
        }
        addDim(parent);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Centres the pop-up on the anchor view.
     */
    public void showAtAnchorView(View anchor, int verticalGravity, int horizontalGravity) {
        showAtAnchorView(anchor, verticalGravity, horizontalGravity, 0, 0);
    }

    /**
     * Places the pop-up against the anchor: verticalGravity is a VerticalGravity (CENTER, ABOVE,
     * BELOW, ALIGN_TOP, ALIGN_BOTTOM), horizontalGravity a HorizontalGravity (CENTER, LEFT, RIGHT,
     * ALIGN_LEFT, ALIGN_RIGHT); x and y move it further.
     */
    public void showAtAnchorView(View anchor, int verticalGravity, int horizontalGravity, int x, int y) {
        createPopup();
        if (anchor == null || mPopupWindow.isShowing()) {
            return;
        }
        // The content is measured before showing, because its size is needed to place it above,
        // beside or centred on the anchor.
        int[] size = measureContent(anchor);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // E.g. anchor top 100, anchor height 40, content height 200: ABOVE gives -100, BELOW 140,
        // ALIGN_BOTTOM -60, ALIGN_TOP 100, and any other value centres it at 100 + (40 - 200) / 2
        // = 20.
        switch (verticalGravity) {
            case VerticalGravity.ABOVE:
                top -= size[1];
                break;
            case VerticalGravity.BELOW:
                top += anchor.getHeight();
                break;
            case VerticalGravity.ALIGN_BOTTOM:
                top += anchor.getHeight() - size[1];
                break;
            case VerticalGravity.ALIGN_TOP:
                break;
            default:
                top += (anchor.getHeight() - size[1]) / 2;
                break;
        }
        // Same scheme across. LEFT puts the pop-up's right edge at the anchor's left edge, and
        // RIGHT puts its left edge at the anchor's right edge. Unknown values centre it.
        switch (horizontalGravity) {
            case HorizontalGravity.LEFT:
                left -= size[0];
                break;
            case HorizontalGravity.RIGHT:
                left += anchor.getWidth();
                break;
            case HorizontalGravity.ALIGN_RIGHT:
                left += anchor.getWidth() - size[0];
                break;
            case HorizontalGravity.ALIGN_LEFT:
                break;
            default:
                left += (anchor.getWidth() - size[0]) / 2;
                break;
        }
        addDim(anchor);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left + x, top + y);
    }

    private int[] measureContent(View anchor) {
        View root = anchor.getRootView();
        // Measured against the root view's size, the largest space the window could take.
        mContentView.measure(measureSpec(mWidth, root.getWidth()), measureSpec(mHeight, root.getHeight()));
        return new int[]{mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight()};
    }

    private static int measureSpec(int size, int available) {
        // E.g. 560 gives exactly 560, MATCH_PARENT exactly the available size, and WRAP_CONTENT or
        // any other negative at most the available size.
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST);
    }

    private void addDim(View anchor) {
        // Removes an earlier overlay first, so repeated shows never stack dims.
        removeDim();
        if (!mBackgroundDimEnable || !(anchor.getRootView() instanceof ViewGroup)) {
            return;
        }
        mDimParent = (ViewGroup) anchor.getRootView();
        mDimDrawable = new ColorDrawable(mDimColor);
        // The bounds come from the root's size at show time.
        mDimDrawable.setBounds(0, 0, mDimParent.getWidth(), mDimParent.getHeight());
        // E.g. 0.5 gives 127 and 1 gives 255.
        mDimDrawable.setAlpha((int) (255 * mDimValue));
        mDimParent.getOverlay().add(mDimDrawable);
    }

    private void removeDim() {
        // With no dim present this only clears the fields, so both the dismiss listener and
        // clearBackgroundDim can call it at any time.
        if (mDimParent != null && mDimDrawable != null) {
            mDimParent.getOverlay().remove(mDimDrawable);
        }
        mDimParent = null;
        mDimDrawable = null;
    }
}
