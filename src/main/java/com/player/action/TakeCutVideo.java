/*
 * Takes snapshots of rendered video. takePhoto queues a request, and video, which receives a GL10
 * handle, takes at most one request per call. It reads that request's rectangle from the frame
 * buffer, fixes the row order and colour order, and writes a JPEG. The file goes into the
 * request's directory next to a .nomedia marker and can be recorded in the device media database
 * and the system media store. The result is posted to the handler as 7524 on success or 7525 on
 * failure. A second path copies a SurfaceView through PixelCopy instead of reading GL pixels.
 */
package com.player.action;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.utils.FileUtil;
import com.xc.hdscreen.view.VideoAction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

public class TakeCutVideo implements VideoAction {
    /**
     * A concurrent queue lets takePhoto add requests on one thread while video removes them on
     * another.
     */
    private Queue<ImageInfo> imageInfoQueue = new ConcurrentLinkedQueue<ImageInfo>();
    /**
     * Receives the result message of each save; when it is null, no result is sent.
     */
    private Handler handler;

    public TakeCutVideo(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean takePhoto(ImageInfo imageInfo) {
        // A null request is refused with false. Any other request is queued and true is returned
        // before any pixels are read.
        if (imageInfo == null) {
            return false;
        }
        if (imageInfoQueue != null) {
            imageInfoQueue.offer(imageInfo);
            return true;
        }
        return false;
    }

    @Override
    public void video(GL10 gl, SurfaceView surfaceView) {
        if (imageInfoQueue != null) {
            // poll removes the request up front, so a request that stops early below is not tried
            // again.
            ImageInfo imageInfo = imageInfoQueue.poll();
            if (imageInfo != null) {
                // From API 23 the write storage permission must be granted at run time; without it
                // nothing is saved and no message is sent. If no application context is available,
                // the check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Context context = BitdogInterface.getInstance().getApplicationContext();
                    if (context != null && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                try{
                    // An OutOfMemoryError from the large buffers is caught so the render call goes
                    // on; no result message is sent in that case.
                    action(gl, imageInfo);
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                }
            }
        }
    }

    private Bitmap createBitmapFromGLSurface (int x, int y, int w, int h, GL10 gl){
        // Allocates two w*h int arrays: one receives the GL rows, and the other receives the
        // reordered pixels handed to createBitmap.
        int bitmapBuffer[] = new int [w * h];
        int bitmapSource[] = new int [w * h];
        IntBuffer intBuffer = IntBuffer.wrap (bitmapBuffer);
        intBuffer.position (0);

        try{
            gl.glReadPixels (x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            for (int i = 0; i < h; i++){
                offset1 = i * w;
                // GL rows start at the bottom, so row i is written to row h-i-1; with h = 4, row 0
                // becomes row 3.
                offset2 = (h - i - 1) * w;
                for (int j = 0; j < w; j++){
                    int texturePixel = bitmapBuffer[offset1 + j];
                    // Red and blue bytes swap while alpha and green stay in place under mask
                    // 0xff00ff00; for example, 0xFF332211 becomes 0xFF112233.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        }catch (GLException e){
            // A GLException from the read returns null instead of a bitmap.
            return null;
        }
        return Bitmap.createBitmap (bitmapSource, w, h, Bitmap.Config.ARGB_8888);
    }

    private void action(GL10 gl, ImageInfo imageInfo) throws OutOfMemoryError {
        if (gl == null || imageInfo == null) {
            return;
        }
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        // Width and height must be positive, and the product is checked again in case it wrapped
        // to zero or below.
        if (width <= 0 || height <= 0) {
            return;
        }
        int totalSize = width * height;
        if (totalSize <= 0) {
            return;
        }
        // Allocates four bytes per RGBA pixel in native byte order, so the int view reads each
        // pixel as one int.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(totalSize * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(imageInfo.getX(), imageInfo.getY(), width, height,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
        int pixelBits[] = new int[totalSize];
        byteBuffer.asIntBuffer().get(pixelBits);
        byteBuffer.clear();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // An offset of totalSize - width with a stride of -width starts at the last row read and
        // walks upward, which flips the GL image. With width 4 and height 3, bitmap row 0 comes
        // from ints 8 to 11 and row 2 from ints 0 to 3.
        bitmap.setPixels(pixelBits, totalSize - width, -width, 0, 0, width, height);
        // The RGB_565 pixels are copied out as shorts so the channels can be reordered in place.
        short sBuffer[] = new short[totalSize];
        ShortBuffer shortBuffer = ShortBuffer.wrap(sBuffer);
        bitmap.copyPixelsToBuffer(shortBuffer);

        // 将BGR转化成RGB
        for (int i = 0; i < totalSize; ++i) {
            short v = sBuffer[i];
            // Swaps the 5-bit fields at bits 11-15 and bits 0-4 and keeps the 6-bit green field;
            // for example, 0xF800 becomes 0x001F. Masking after the short is widened keeps its
            // sign extension out of the result.
            sBuffer[i] = (short) (((v & 0xf800) >> 11) | ((v & 0x001f) << 11) | (v & 0x07e0));
        }

        // rewind is needed because copyPixelsToBuffer moved the buffer position to the end;
        // without it, copyPixelsFromBuffer would find too few pixels left.
        shortBuffer.rewind();
        bitmap.copyPixelsFromBuffer(shortBuffer);
        bitmap.copy(Bitmap.Config.ARGB_8888, false);

        // The capture time is set before saving, so the database entry made below carries it.
        imageInfo.setTime(System.currentTimeMillis());
        String path = imageInfo.getPath();
        File file = FileUtil.getDir(path);
        File imageFile = new File(file, imageInfo.getFileName());
        // The .nomedia file keeps media scanners from indexing the folder; a failure to create it
        // is ignored.
        File noMediaFile = new File(file, ".nomedia");
        try {
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }
        } catch (Exception e) {
        }

        Message message = Message.obtain();
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            // 7524 is set only after compress and flush. An exception from this point on,
            // including one from the database or media store steps after the file is written,
            // leaves 7525.
            message.what = 7524;
            // Only requests flagged for the database are recorded. On legacy external storage the
            // file is registered with MediaStore and a scan broadcast; otherwise FileManager
            // writes it into the directory for the request's play mode.
            if(imageInfo.isShouldInsertDB()){
                DBAction.getInstance().insertDeviceMedia(imageInfo);
                if(FileManager.isExternalStorageLegacy()){
                    MediaStore.Images.Media.insertImage(
                            BitdogInterface.getInstance().getApplicationContext().getContentResolver(),
                            imageFile.getAbsolutePath(), imageFile.getName(), null);
                    Uri uri = Uri.fromFile(imageFile);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    BitdogInterface.getInstance().getApplicationContext().sendBroadcast(intent);
                }else{
                    FileManager.writeImageMediaFile(imageFile,FileManager.getDir(imageInfo.getPlayMode()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            message.what = 7525;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The result is sent after the stream is closed.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private void action2(ImageInfo imageInfo, SurfaceView surfaceView) {
        if (surfaceView == null || imageInfo == null) {
            return;
        }
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int totalSize = width * height;
        if (totalSize <= 0) {
            return;
        }
        // A one-element array lets the anonymous listener reach the bitmap through a final local.
        final Bitmap bitmaps[] = new Bitmap[1];
        bitmaps[0] = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // PixelCopy needs API 24; on older versions nothing is captured and no message is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PixelCopy.request(surfaceView, bitmaps[0], new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                //写SD卡
                                Message message = Message.obtain();
                                // The message starts as 7525 and becomes 7524 only after the JPEG
                                // is flushed; the empty catch keeps whichever value it has.
                                message.what = 7525;
                                String path = imageInfo.getPath();
                                File file = FileUtil.getDir(path);
                                File imageFile = new File(file, imageInfo.getFileName());
                                imageInfo.setTime(System.currentTimeMillis());
                                File noMediaFile = new File(file, ".nomedia");
                                try {
                                    if (!noMediaFile.exists()) {
                                        noMediaFile.createNewFile();
                                    }
                                } catch (Exception e) {
                                }
                                BufferedOutputStream outputStream = null;
                                try {
                                    outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
                                    bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                    outputStream.flush();
                                    message.what = 7524;
                                    //插入媒体库数据
                                    if(imageInfo.isShouldInsertDB()){
                                        DBAction.getInstance().insertDeviceMedia(imageInfo);
                                        if(FileManager.isExternalStorageLegacy()){
                                            //插入媒体数据库
                                            MediaStore.Images.Media.insertImage(BitdogInterface.getInstance().getApplicationContext().getContentResolver(),
                                                    imageFile.getAbsolutePath(), imageFile.getName(), null);
                                            Uri uri = Uri.fromFile(imageFile);
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                            BitdogInterface.getInstance().getApplicationContext().sendBroadcast(intent);
                                        }else{
                                            FileManager.writeImageMediaFile(imageFile,FileManager.getDir(imageInfo.getPlayMode()));
                                        }
                                    }
                                } catch (Exception ex) {
                                    // 消息保持当前的结果
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            }
                        },1);
                    } else {
                        // A failed copy reports 7525 at once, without touching the file system.
                        Message message = Message.obtain();
                        message.what = 7525;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }
}
