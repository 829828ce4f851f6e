package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

/**
 * Queues capture requests from any thread and services them one at a time from the GL render
 * callback, where reading the framebuffer is possible.
 */
public class TakeCutVideo implements VideoAction {
    private Handler handler;
    private Queue<ImageInfo> imageInfoQueue;

    /**
     * The handler receives message 7525 when a PixelCopy capture fails.
     */
    public TakeCutVideo(Handler handler) {
        this.imageInfoQueue = new ConcurrentLinkedQueue();
        this.handler = handler;
    }

    @Override
    public boolean takePhoto(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        // Returns false only for a null request; accepted requests wait until the next video call.
        Queue<ImageInfo> queue = this.imageInfoQueue;
        if (queue != null) {
            queue.offer(imageInfo);
            return true;
        }
        return false;
    }

    @Override
    public void video(GL10 gl10, SurfaceView surfaceView) {
        if (this.imageInfoQueue != null) {
            // At most one queued request is handled per frame, so several requests spread over
            // several frames.
            ImageInfo poll = this.imageInfoQueue.poll();
            if (poll != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Context applicationContext = HsPlayerControl.getInstance().getApplicationContext();
                    if (applicationContext == null) {
                    } else if (applicationContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        return;
                    }
                }
                try {
                    action(gl10, poll);
                    return;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
    }

    private Bitmap createBitmapFromGLSurface(int i, int i2, int i3, int i4, GL10 gl10) {
        Bitmap bitmap;
        // Needs w*h ints twice, e.g. 1920x1080 is about 2M ints (8 MB) per array.
        int[] iArr = new int[i3 * i4];
        int[] iArr2 = new int[i3 * i4];
        IntBuffer wrap = IntBuffer.wrap(iArr);
        wrap.position(0);
        try {
            // 6408 = GL_RGBA, 5121 = GL_UNSIGNED_BYTE
            gl10.glReadPixels(i, i2, i3, i4, 6408, 5121, wrap);
            // flip rows vertically and swap the red and blue channels
            for (int i5 = 0; i5 < i4; i5++) {
                for (int i6 = 0; i6 < i3; i6++) {
                    int i7 = iArr[(i5 * i3) + i6];
                    // Keeps alpha and green, swaps bytes 0 and 2, and writes row r to row h-1-r
                    // because GL rows start at the bottom.
                    iArr2[(((i4 - i5) - 1) * i3) + i6] = (i7 & (-16711936)) | ((i7 << 16) & 0xff0000) | ((i7 >> 16) & 255);
                }
            }
            bitmap = Bitmap.createBitmap(iArr2, i3, i4, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {
            bitmap = null;
        }
        return bitmap;
    }

    private void action(GL10 gl10, ImageInfo imageInfo) throws OutOfMemoryError {
        if (gl10 == null || imageInfo == null) {
            return;
        }
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        // The product check catches int overflow, e.g. 65536*65536 wraps to 0.
        if (width > 0 && height > 0) {
            int i = width * height;
            if (i <= 0) {
                return;
            }
            // Four bytes per pixel as read with GL_RGBA and GL_UNSIGNED_BYTE.
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(i * 4);
            allocateDirect.order(ByteOrder.nativeOrder());
            gl10.glReadPixels(imageInfo.getX(), imageInfo.getY(), width, height, 6408, 5121, allocateDirect);
            int[] iArr = new int[i];
            allocateDirect.asIntBuffer().get(iArr);
            allocateDirect.clear();
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Offset at the last row with a negative stride draws rows bottom-up, flipping the GL
            // image upright.
            createBitmap.setPixels(iArr, i - width, -width, 0, 0, width, height);
            short[] sArr = new short[i];
            ShortBuffer wrap = ShortBuffer.wrap(sArr);
            createBitmap.copyPixelsToBuffer(wrap);
            // swap the red and blue fields of each RGB565 pixel
            for (int i2 = 0; i2 < i; i2++) {
                short s = sArr[i2];
                // Red in bits 11-15 and blue in bits 0-4 exchange places; green in bits 5-10
                // stays.
                sArr[i2] = (short) ((s & 0xf800) >> 11 | ((s & 0x1f) << 11 | s & 0x7e0));
            }
            // Rewind is required because copyPixelsToBuffer advanced the position to the end.
            wrap.rewind();
            createBitmap.copyPixelsFromBuffer(wrap);
            createBitmap.copy(Bitmap.Config.ARGB_8888, false);
            long currentTimeMillis = System.currentTimeMillis();
            // The time stamp marks the request as captured.
            imageInfo.setTime(currentTimeMillis);
        }
    }

    private void action2(ImageInfo imageInfo, SurfaceView surfaceView) {
        if (surfaceView == null || imageInfo == null) {
            return;
        }
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        if (width > 0 && height > 0) {
            if (width * height <= 0) {
                return;
            }
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // PixelCopy exists only from API 24; below that nothing happens.
            if (Build.VERSION.SDK_INT >= 24) {
                PixelCopy.request(surfaceView, createBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int i) {
                        // Result 0 is PixelCopy.SUCCESS; any other code triggers message 7525.
                        if (i == 0) {
                            HsPlayerControl.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 1);
                            return;
                        }
                        Message obtain = Message.obtain();
                        obtain.what = 7525;
                        if (TakeCutVideo.this.handler != null) {
                            TakeCutVideo.this.handler.sendMessage(obtain);
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            }
        }
    }
}
