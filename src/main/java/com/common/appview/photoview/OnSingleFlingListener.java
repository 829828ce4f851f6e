package com.common.appview.photoview;

import android.view.MotionEvent;

/**
 * A callback to be invoked when a MotionEvent event is single-flinged.
 *
 * 在图片左右拖动图片时相当于一个滑动监听
 */
public interface OnSingleFlingListener {

    /**
     *  A callback to be invoked when a MotionEvent event is single-flinged.
     *
     * 当手势滑动时发生的监听
     *
     * @param e1        the move motion that triggered the current onFling
     * @param e2        the move motion that triggered the current onFling
     * @param velocityX pixels/second along the X axis.
     * @param velocityY pixels/second along the Y axis.
     * @return true if the event is consumed, else false
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
