/* Stand-in for the Aliyun IoT SDK's scan CameraManager (not served by any registry): there is no
 * camera here; it computes the scan frame from the preview view's size and keeps the torch state. */
package com.aliyun.iot.aep.sdk.scan.manager.camera;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class CameraManager {

    private static final String TAG = "CameraManager";
    /** Side of the square scan frame, as a share of the preview's shorter side. */
    private static final float FRAME_RATIO = 0.625f;

    private final View previewView;
    private float verticalPosition = 0.5f;
    private boolean torchOn;

    public CameraManager(View previewView) {
        this.previewView = previewView;
    }

    /** Where the frame's centre sits, from 0 (top) to 1 (bottom) of the preview. */
    public void setVerticalPosition(float position) {
        this.verticalPosition = Math.max(0f, Math.min(1f, position));
    }

    /** The square scan frame in preview coordinates, or null while the preview has no size. */
    public Rect getFramingRect() {
        if (previewView == null) {
            return null;
        }
        int width = previewView.getWidth();
        int height = previewView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int side = (int) (Math.min(width, height) * FRAME_RATIO);
        int left = (width - side) / 2;
        int top = (int) (height * verticalPosition) - side / 2;
        top = Math.max(0, Math.min(height - side, top));
        return new Rect(left, top, left + side, top + side);
    }

    public void setTorch(boolean on) {
        torchOn = on;
        Log.d(TAG, "torch " + (torchOn ? "on" : "off") + " (no camera present)");
    }
}
