/* Stand-in for the Aliyun IoT SDK's AScanView (not served by any registry): the base View drawn over
 * the scan preview; MZXingManager hands it the CameraManager whose frame it draws. */
package com.aliyun.iot.aep.sdk.scan.scansurface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;

public abstract class AScanView extends View {

    public AScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setCameraManager(CameraManager cameraManager);
}
