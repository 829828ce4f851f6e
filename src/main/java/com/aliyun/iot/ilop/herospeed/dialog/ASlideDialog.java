/*
 * Builds a dialog from one inflated layout, places its window against the chosen edge in onCreate,
 * and animates the content in from that edge on every show. The constructor inflates the view and
 * holds it, so newInstance callers can wire it up before showing. onCreate sizes the transparent
 * window. show adds a one-shot pre-draw listener that sets the start offset once the view has been
 * measured.
 */
package com.aliyun.iot.ilop.herospeed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that holds one layout against an edge of the screen and slides in from that edge when
 * shown. A tap outside closes it only when setCanceledOnTouchOutside(true) is set; the views of the
 * layout are found with findViewById once newInstance has returned.
 */
public class ASlideDialog extends Dialog {

    /** The screen edge the dialog sits on and slides in from. */
    public enum Gravity {
        Top, Bottom, Left, Right
    }

    private static final long SLIDE_DURATION = 250;

    private final Gravity gravity;
    private final View contentView;

    protected ASlideDialog(Context context, Gravity gravity, int layoutResId) {
        super(context);
        // A null gravity means Bottom, so the switches below never see null.
        this.gravity = gravity == null ? Gravity.Bottom : gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = View.inflate(context, layoutResId, null);
        setContentView(contentView);
        // Taps outside are ignored by default; callers must turn them on explicitly.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the dialog around layoutResId; the layout is inflated at once, so its views can be
     * looked up before the first show.
     */
    public static ASlideDialog newInstance(Context context, Gravity gravity, int layoutResId) {
        return new ASlideDialog(context, gravity, layoutResId);
    }

    public Gravity getGravity() {
        return gravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        boolean vertical = gravity == Gravity.Top || gravity == Gravity.Bottom;
        // Full width along a top or bottom edge, full height along a side edge.
        params.width = vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        // Top and Bottom hug their edge; Left and Right also centre vertically, with START and END
        // following the layout direction.
        params.gravity = toWindowGravity(gravity);
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // The window must be shown first so the content is attached and measured before the slide
        // starts.
        super.show();
        slideIn();
    }

    /**
     * Starts the content just beyond its edge and moves it into place, at the first draw after the
     * show, when its size is known.
     */
    private void slideIn() {
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the offset is set only on the first draw of this show, not on
                // every frame.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = contentView.getWidth();
                int height = contentView.getHeight();
                // Example: Left with content 300 px wide starts at translationX -300; Bottom with
                // height 200 starts at translationY 200; the other axis stays 0.
                contentView.setTranslationX(gravity == Gravity.Left ? -width : gravity == Gravity.Right ? width : 0);
                contentView.setTranslationY(gravity == Gravity.Top ? -height : gravity == Gravity.Bottom ? height : 0);
                // Then both offsets run back to 0 over SLIDE_DURATION milliseconds, which is 250.
                contentView.animate().translationX(0).translationY(0).setDuration(SLIDE_DURATION).start();
                // Returning true lets this frame draw, already at the offset, so the content never
                // flashes in its final place.
                return true;
            }
        });
    }

    private static int toWindowGravity(Gravity gravity) {
        switch (gravity) {
            case Top:
                return android.view.Gravity.TOP;
            case Left:
                return android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL;
            case Right:
                return android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;
            default:
                // Bottom is also the default branch, and the constructor's null rule sends null
                // here as well.
                return android.view.Gravity.BOTTOM;
        }
    }
}
