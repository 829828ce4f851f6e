package com.common.appview.photoview;

/**
 * Callback when the photo is dragged
 * 当图片View拖动时候的预留接口
 */
public interface OnViewDragListener {

    /**
     * Callback for when the photo is dragged at a specific rate.
     * 用户从开头拖动
     * @param dx delta of dragging on x
     * @param dy delta of dragging on y
     */
    void onDrag(float dx, float dy);
}
