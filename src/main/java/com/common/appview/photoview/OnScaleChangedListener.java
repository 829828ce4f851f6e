package com.common.appview.photoview;

/**
 * A callback to be invoked when the scale changes.
 * 相当于放大监听
 */
public interface OnScaleChangedListener {
    /**
     * A callback to be invoked when the scale changes.
     *
     * @param scaleFactor - the factor by which the current scale has changed
     * @param focusX      - focal point X position
     * @param focusY      - focal point Y position
     */
     void onScaleChange(float scaleFactor, float focusX, float focusY);
}
