/* Stand-in for the maker's SDK VR surface (com.android.opengles.GLFrameSurface, not served by any
 * registry): a GLSurfaceView whose GLFrameRenderer is set by the app on the first FrameSize.
 * isRun + runSmooth() turn the view slowly (hDegrees); in sensor mode (eyeMode 3) the gyroscope
 * moves it until unRigisterListener(). Snapshots go through FrameCapture to the renderer's handler. */
package com.android.opengles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fh.lib.FHSDK;
import com.xc.hdscreen.view.FrameCapture;
import com.xc.hdscreen.view.VideoAction;

import javax.microedition.khronos.opengles.GL10;

public class GLFrameSurface extends GLSurfaceView implements VideoAction {
    private static final long SMOOTH_STEP_MS = 40;
    private static final float SMOOTH_STEP_DEGREES = 0.5f;

    /** Whether the smooth automatic rotation runs. */
    public boolean isRun;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile GLFrameRenderer frameRender;
    private volatile FrameCapture capture;
    private volatile boolean rendererSet;
    private boolean smoothing;
    private SensorManager sensorManager;
    private long lastSensorTime;

    private final SensorEventListener gyroListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (lastSensorTime != 0 && GLFrameRenderer.eyeMode == 3) {
                float seconds = (event.timestamp - lastSensorTime) / 1e9f;
                float maxV = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + (float) Math.toDegrees(event.values[1]) * seconds) % 360f;
                GLFrameRenderer.vDegrees = Math.max(-maxV, Math.min(maxV,
                        GLFrameRenderer.vDegrees + (float) Math.toDegrees(event.values[0]) * seconds));
                requestRender();
            }
            lastSensorTime = event.timestamp;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public GLFrameSurface(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        rendererSet = true;
        if (renderer instanceof GLFrameRenderer) {
            frameRender = (GLFrameRenderer) renderer;
            capture = new FrameCapture(frameRender.handler);
            registerListener();
        }
    }

    public GLFrameRenderer getFrameRender() {
        return frameRender;
    }

    @Override
    public void requestRender() {
        if (rendererSet) {
            super.requestRender();
        }
    }

    /** Starts the automatic rotation if isRun is set; it stops by itself once isRun is cleared. */
    public void runSmooth() {
        if (!isRun || smoothing) {
            return;
        }
        smoothing = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!isRun) {
                    smoothing = false;
                    return;
                }
                GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + SMOOTH_STEP_DEGREES) % 360f;
                requestRender();
                main.postDelayed(this, SMOOTH_STEP_MS);
            }
        });
    }

    public void unRigisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(gyroListener);
            sensorManager = null;
        }
        lastSensorTime = 0;
    }

    private void registerListener() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyro != null && sensorManager == null) {
            manager.registerListener(gyroListener, gyro, SensorManager.SENSOR_DELAY_GAME);
            sensorManager = manager;
        }
    }

    @Override
    public boolean takePhoto(ImageInfo imageInfo) {
        return capture != null && capture.takePhoto(imageInfo, this);
    }

    @Override
    public void video(GL10 gl10, SurfaceView surfaceView) {
        if (capture != null) {
            capture.video(gl10, surfaceView);
        }
    }
}
