/*
 * A zoomable texture view that turns the base view's tap gestures into single and double click
 * calls on an optional MyClickCallBack. Each constructor calls init, which installs an edge
 * listener that only logs and a zoom listener that remembers the latest scale. Single taps are
 * always forwarded. Double taps are forwarded only while that scale is 1 or less; otherwise
 * onDoubleTap returns false.
 */
package com.player.iot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.common.apptools.log.KLog;
import com.player.view.SingleDoubleClickListener;

public class IotPlayTextureView extends ZoomableTextureView {

    public IotPlayTextureView(Context context) {
        super(context);
        init();
    }

    public IotPlayTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IotPlayTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Edge callbacks only log the reported values and change no state.
        setOnViewEdgeListener(new OnViewEdgeListener() {
            @Override
            public void onViewEdgeFirstTouched() {
                KLog.getInstance().d("debug IotPlayTextureView onViewEdgeFirstTouched").print();
            }

            @Override
            public void onBottomEdge(ZoomableTextureView view, float value) {
                KLog.getInstance().d("debug IotPlayTextureView onBottomEdge value = " + value).print();
            }

            @Override
            public void onTopEdge(ZoomableTextureView view, float value) {
                KLog.getInstance().d("debug IotPlayTextureView onTopEdge value = " + value).print();
            }

            @Override
            public void onRightEdge(ZoomableTextureView view, float value) {
                KLog.getInstance().d("debug IotPlayTextureView onRightEdge value = " + value).print();
            }

            @Override
            public void onLeftEdge(ZoomableTextureView view, float value) {
                KLog.getInstance().d("debug IotPlayTextureView onLeftEdge value = " + value).print();
            }
        });

        setOnZoomableTextureListener(new OnZoomableTextureListener() {

            // Last scale reported by onScaleChanged; it starts at 0, so double taps are forwarded
            // until a scale above 1 has been reported.
            private float value = 0;

            @Override
            public void onScaleChanged(ZoomableTextureView view, float scale) {
                value = scale;
                KLog.getInstance().d("debug IotPlayTextureView onScaleChanged value = " + scale).print();
            }

            @Override
            public boolean onDoubleTap(ZoomableTextureView view, MotionEvent e) {
                KLog.getInstance().d("debug IotPlayTextureView onScaleChanged onDoubleTap").print();
                // While zoomed in, e.g. scale 2.0, the tap returns false and no click is sent; at
                // 1.0 it is forwarded.
                if (value > 1) {
                    return false;
                }

                if (singleDoubleClickListener != null) {
                    singleDoubleClickListener.doubleClick();
                }

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent e) {
                // Forwarded whatever the current scale is.
                KLog.getInstance().d("debug IotPlayTextureView onScaleChanged onSingleTapConfirmed").print();
                if (singleDoubleClickListener != null) {
                    singleDoubleClickListener.oneClick();
                }
                return true;
            }

            @Override
            public void onLongPress(ZoomableTextureView view, MotionEvent e) {
                KLog.getInstance().d("debug IotPlayTextureView onScaleChanged onLongPress").print();
            }
        });
    }

    /**
     * Optional tap receiver; when null, taps are only logged but are still reported as handled by
     * returning true.
     */
    private SingleDoubleClickListener.MyClickCallBack singleDoubleClickListener;

    public void setSingleDoubleClickListener(SingleDoubleClickListener.MyClickCallBack singleDoubleClickListener) {
        this.singleDoubleClickListener = singleDoubleClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling, including the gestures above, is left entirely to the base class.
        return super.onTouchEvent(event);
    }
}
