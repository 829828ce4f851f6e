/* Stand-in for the maker's SDK VR (fisheye) renderer (com.android.opengles.GLFrameRenderer, not
 * served by any registry). The view settings are static and shared, as the callers expect; it
 * decodes and projects nothing: each frame only clears the surface. */
package com.android.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    public static int displayMode;
    public static int eyeMode;
    public static float vDegrees;
    public static float hDegrees;
    public static float depth;
    /** Handle of the current dewarp window, passed to FHSDK. */
    public static long hwin;
    public static boolean isPlayer;
    public static int mScreenWidth;
    public static int mScreenHeight;

    private static final AtomicLong WINDOWS = new AtomicLong();
    private static GLFrameRenderer instance;

    private final GLSurfaceView view;
    final Handler handler;
    private int frameWidth;
    private int frameHeight;

    public GLFrameRenderer(Context context, GLSurfaceView view, int width, int height, Handler handler,
                           int frameWidth, int frameHeight) {
        this.view = view;
        this.handler = handler;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        mScreenWidth = width;
        mScreenHeight = height;
        hwin = WINDOWS.incrementAndGet();
        synchronized (GLFrameRenderer.class) {
            instance = this;
        }
    }

    /** The renderer created last. */
    public static synchronized GLFrameRenderer getInstance() {
        return instance;
    }

    public synchronized void refreshFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (view != null) {
            view.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
