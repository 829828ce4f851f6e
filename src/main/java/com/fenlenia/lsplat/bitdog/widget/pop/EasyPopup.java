/*
 * Exposes the base popup's builder setters under covariant return types, so a caller can chain
 * configuration and finish with createPopup without casting back. Its initAttributes and initViews
 * hooks do nothing, so a popup built this way has only the layout, animation, focus and dim
 * settings the chain gave it.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.view.View;

import com.common.appview.pop.BaseCustomPopup;

/**
 * Pop-up whose layout and look the caller sets in a chain, e.g.
 * {@code new EasyPopup(ctx).setContentView(layout, w, h).setAnimationStyle(style)...createPopup()};
 * the caller then finds the layout's views with getView. The setters return EasyPopup so the
 * chain keeps this type.
 */
public class EasyPopup extends BaseCustomPopup {

    /**
     * Only stores the context; nothing is inflated until the caller's chain sets the content view
     * and creates the popup.
     */
    public EasyPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // Everything was set by the caller's chain before createPopup.
    }

    @Override
    protected void initViews(View view) {
        // The caller looks its views up itself.
    }

    /**
     * Returning this, not the base type, is what lets createPopup sit anywhere in a chain of
     * EasyPopup calls.
     */
    @Override
    public EasyPopup createPopup() {
        super.createPopup();
        return this;
    }

    /**
     * Each override only calls the base setter and returns this; no setter adds behaviour of its
     * own.
     */
    @Override
    public EasyPopup setContentView(int layoutId, int width, int height) {
        super.setContentView(layoutId, width, height);
        return this;
    }

    @Override
    public EasyPopup setAnimationStyle(int animationStyle) {
        super.setAnimationStyle(animationStyle);
        return this;
    }

    @Override
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        super.setFocusAndOutsideEnable(enable);
        return this;
    }

    @Override
    public EasyPopup setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        return this;
    }

    @Override
    public EasyPopup setBackgroundDimEnable(boolean enable) {
        super.setBackgroundDimEnable(enable);
        return this;
    }

    @Override
    public EasyPopup setDimValue(float dimValue) {
        super.setDimValue(dimValue);
        return this;
    }

    @Override
    public EasyPopup setDimColor(int color) {
        super.setDimColor(color);
        return this;
    }
}
