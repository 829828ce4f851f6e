/*
 * Captures rectangles of a GL frame on request. takePhoto queues ImageInfo rectangles, and each
 * call to video, made with the current GL context, polls one request. It reads that request's
 * pixels into a vertically flipped RGB565 bitmap with red and blue swapped, then stamps the
 * request's time. Requests can be offered and polled from different threads through the shared
 * concurrent queue. On Android 6.0 and later, a polled request is dropped when the app context
 * lacks storage write permission. Beside this path sit a GL-to-ARGB helper and a PixelCopy path
 * that reports failures to the handler.
 */
package com.xc.hdscreen.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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

public class TakeCutVideo implements VideoAction {
    /**
     * Receives message 7525 when a PixelCopy fails; it may be null, in which case failures go
     * unreported.
     */
    private Handler handler;
    private Queue<ImageInfo> imageInfoQueue;

    public TakeCutVideo(Handler handler) {
        this.imageInfoQueue = new ConcurrentLinkedQueue();
        this.handler = handler;
    }

    @Override
    public boolean takePhoto(ImageInfo imageInfo) {
        // Returns true only when the request was queued; a null request is refused.
        if (imageInfo == null) {
            return false;
        }
        if (this.imageInfoQueue != null) {
            this.imageInfoQueue.offer(imageInfo);
            return true;
        }
        return false;
    }

    @Override
    public void video(GL10 gl, SurfaceView surfaceView) {
        if (this.imageInfoQueue != null) {
            ImageInfo imageInfo = this.imageInfoQueue.poll();
            if (imageInfo != null) {
                // The request has already left the queue here, so a missing permission discards it
                // rather than retrying it; a null context skips the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Context context = HsPlayerControl.getInstance().getApplicationContext();
                    if (context != null && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // Large frames can exhaust memory during allocation; the error is logged and that
                // request is lost.
                try {
                    action(gl, imageInfo);
                    return;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
    }

    private Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        Bitmap bitmap;
        // Two arrays of w*h ints: one receives the raw read, the other the reordered rows.
        int[] bitmapBuffer = new int[w * h];
        int[] bitmapSource = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            // flip rows vertically and swap the red and blue channels
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int texturePixel = bitmapBuffer[(row * w) + col];
                    // Keeps bits 24-31 and 8-15 and exchanges bits 0-7 with bits 16-23, e.g.
                    // 0x11223344 becomes 0x11443322; row r lands at row h-1-r, so with h=3 row 0
                    // goes to row 2.
                    bitmapSource[(((h - row) - 1) * w) + col] = (texturePixel & 0xff00ff00) | ((texturePixel << 16) & 0xff0000) | ((texturePixel >> 16) & 255);
                }
            }
            bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {
            bitmap = null;
        }
        return bitmap;
    }

    private void action(GL10 gl, ImageInfo imageInfo) throws OutOfMemoryError {
        if (gl == null || imageInfo == null) {
            return;
        }
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        if (width > 0 && height > 0) {
            int totalSize = width * height;
            // Catches products that wrap past int range to zero or below, e.g. 65536 by 65536
            // wraps to 0.
            if (totalSize <= 0) {
                return;
            }
            // Four bytes per RGBA pixel, e.g. 640 by 480 needs 1,228,800 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(totalSize * 4);
            // asIntBuffer inherits this order, so each int packs one pixel's four bytes as the
            // platform reads them.
            byteBuffer.order(ByteOrder.nativeOrder());
            gl.glReadPixels(imageInfo.getX(), imageInfo.getY(), width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
            int[] pixelBits = new int[totalSize];
            byteBuffer.asIntBuffer().get(pixelBits);
            byteBuffer.clear();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Offset totalSize - width with stride -width starts at the last GL row and walks
            // upward, flipping the image because glReadPixels rows start at the bottom; with width
            // 4 and height 3 the offset is 8, so bitmap row 0 takes pixelBits 8-11, row 1 takes
            // 4-7 and row 2 takes 0-3.
            bitmap.setPixels(pixelBits, totalSize - width, -width, 0, 0, width, height);
            short[] sBuffer = new short[totalSize];
            ShortBuffer shortBuffer = ShortBuffer.wrap(sBuffer);
            // Writes each pixel as one raw 565 short.
            bitmap.copyPixelsToBuffer(shortBuffer);
            // swap the red and blue fields of each RGB565 pixel
            for (int i = 0; i < totalSize; i++) {
                short pixel = sBuffer[i];
                // Red in bits 11-15 and blue in bits 0-4 trade places while green in bits 5-10
                // stays, e.g. pure red 0xF800 becomes 0x001F.
                sBuffer[i] = (short) ((pixel & 0xf800) >> 11 | ((pixel & 0x1f) << 11 | pixel & 0x7e0));
            }
            // copyPixelsToBuffer left the position at the end; without rewinding,
            // copyPixelsFromBuffer would find no pixels remaining and throw.
            shortBuffer.rewind();
            bitmap.copyPixelsFromBuffer(shortBuffer);
            bitmap.copy(Bitmap.Config.ARGB_8888, false);
            imageInfo.setTime(System.currentTimeMillis());
        }
    }

    /**
     * Requests an asynchronous PixelCopy of the SurfaceView into an RGB565 bitmap of the request's
     * size; below Android 7.0 nothing is copied.
     */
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
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        // Any result other than PixelCopy.SUCCESS triggers message 7525.
                        if (copyResult == PixelCopy.SUCCESS) {
                            HsPlayerControl.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 1);
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 7525;
                        if (TakeCutVideo.this.handler != null) {
                            TakeCutVideo.this.handler.sendMessage(message);
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            }
        }
    }
}
