/* Stand-in for the maker's SDK play view (com.xc.hdscreen.view.GLPlayView, not served by any
 * registry): a GLSurfaceView bound to one player id whose GLRenderer draws nothing. Snapshots
 * (VideoAction.takePhoto) are written by FrameCapture and reported to the handler given here. */
package com.xc.hdscreen.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import javax.microedition.khronos.opengles.GL10;

public class GLPlayView extends GLSurfaceView implements VideoAction {
    private final GLRenderer renderer;
    private final FrameCapture capture;
    private volatile boolean rendererSet;

    public GLPlayView(Context context, int playerId, int width, int height, Handler handler, String deviceId) {
        super(context);
        renderer = new GLRenderer(playerId, width, height);
        capture = new FrameCapture(handler);
    }

    public GLRenderer getPlayGLRenderer() {
        return renderer;
    }

    /** The render thread starts only once the view is in a window. */
    @Override
    protected void onAttachedToWindow() {
        if (!rendererSet) {
            setRenderer(renderer);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            rendererSet = true;
        }
        super.onAttachedToWindow();
    }

    @Override
    public void requestRender() {
        if (rendererSet) {
            super.requestRender();
        }
    }

    @Override
    public boolean takePhoto(ImageInfo imageInfo) {
        return capture.takePhoto(imageInfo, this);
    }

    @Override
    public void video(GL10 gl10, SurfaceView surfaceView) {
        capture.video(gl10, surfaceView);
    }
}
