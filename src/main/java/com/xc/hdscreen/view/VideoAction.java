/*
 * Contract for queuing capture requests with takePhoto and servicing them from the GL render loop
 * through video.
 */
package com.xc.hdscreen.view;

import android.view.SurfaceView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import javax.microedition.khronos.opengles.GL10;

public interface VideoAction {
    boolean takePhoto(ImageInfo imageInfo);

    void video(GL10 gl10, SurfaceView surfaceView);
}
