/* Stand-in for the maker's SDK renderer of GLPlayView (com.xc.hdscreen.view.GLRenderer, not served
 * by any registry). It decodes nothing: each frame clears the area that renderVideo set. */
package com.xc.hdscreen.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    private final int playerId;
    private int x;
    private int y;
    private int width;
    private int height;

    GLRenderer(int playerId, int width, int height) {
        this.playerId = playerId;
        this.width = width;
        this.height = height;
    }

    /** Sets where the player's picture goes in the view (offset and size in pixels). */
    public synchronized void renderVideo(int playerId, int x, int y, int width, int height) {
        if (playerId != this.playerId) {
            return;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (width > 0 && height > 0) {
            gl.glViewport(x, y, width, height);
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
