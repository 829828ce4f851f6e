package com.common.appview.photoview;

import android.graphics.RectF;

/**
 * Interface definition for a callback to be invoked whenever the Matrix has changed for a
 * {@link PhotoView}.
 *
 * 当照片视图的矩阵有变化就调用此类
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     * 
     * 在Drawable设置Matrix变化时的回调，比如说View Bounds bound改变的时候或者是放大，也可能是PhotoView放大了的监听，就会触发
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
