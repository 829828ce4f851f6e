/* Part of the stand-in for the maker's SDK views (not served by any registry): serves snapshot
 * requests of GLPlayView and GLFrameSurface. When the app named a capture class in
 * AppContext.BV_TAKE_PHOTO_CLASS (a VideoAction with a Handler constructor), the request goes to
 * it and is served at once with a blank frame, since the stand-in renders nothing; otherwise a
 * small grey JPEG is written at the request's path and 7524 (obj = the ImageInfo) or 7525 is sent
 * to the handler. */
package com.xc.hdscreen.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.fenlenia.lsplat.btv.player.bean.AppContext;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

public final class FrameCapture {
    private static final String TAG = "FrameCapture";
    private static final int MAX_SIDE = 320;
    private static final int GREY = 0xFF202020;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "frame-capture");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler handler;
    private final VideoAction appCapture;

    public FrameCapture(Handler handler) {
        this.handler = handler;
        this.appCapture = loadAppCapture(handler);
    }

    public boolean takePhoto(final ImageInfo info, final SurfaceView view) {
        if (info == null) {
            return false;
        }
        if (appCapture != null) {
            if (!appCapture.takePhoto(info)) {
                return false;
            }
            WORKER.execute(() -> appCapture.video(blankFrame(), view));
            return true;
        }
        WORKER.execute(() -> writeJpeg(info));
        return true;
    }

    public void video(GL10 gl, SurfaceView view) {
        if (appCapture != null) {
            appCapture.video(gl, view);
        }
    }

    private static VideoAction loadAppCapture(Handler handler) {
        String name = AppContext.BV_TAKE_PHOTO_CLASS;
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            return (VideoAction) Class.forName(name).getConstructor(Handler.class).newInstance(handler);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "capture class " + name + " unusable, writing snapshots directly", e);
            return null;
        }
    }

    private void writeJpeg(ImageInfo info) {
        int w = info.getWidth() > 0 ? info.getWidth() : MAX_SIDE;
        int h = info.getHeight() > 0 ? info.getHeight() : MAX_SIDE * 9 / 16;
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        File file = target(info);
        int what = 7525;
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                info.setTime(System.currentTimeMillis());
                what = 7524;
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            bitmap.recycle();
        }
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, what == 7524 ? info : null));
        }
    }

    /** The path is a folder, or already the whole file path when it ends with the file name. */
    private static File target(ImageInfo info) {
        File path = new File(info.getPath() == null ? "" : info.getPath());
        String name = info.getFileName();
        if (name == null || name.isEmpty() || path.getName().equals(name)) {
            return path;
        }
        return new File(path, name);
    }

    /** A GL10 whose framebuffer holds one dark grey frame; every other call does nothing. */
    private static GL10 blankFrame() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (method.getDeclaringClass() == Object.class) {
                        if ("equals".equals(name)) {
                            return proxy == args[0];
                        }
                        return "hashCode".equals(name) ? System.identityHashCode(proxy) : "blank GL frame";
                    }
                    if ("glReadPixels".equals(name) && args != null && args.length == 7 && args[6] instanceof Buffer) {
                        fill((Buffer) args[6]);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        return 0;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == float.class) {
                        return 0f;
                    } else if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
    }

    /** Absolute puts, so the buffer's position stays where the reader expects it. */
    private static void fill(Buffer buffer) {
        if (buffer instanceof IntBuffer) {
            IntBuffer ints = (IntBuffer) buffer;
            for (int i = 0; i < ints.limit(); i++) {
                ints.put(i, GREY);
            }
        } else if (buffer instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) buffer;
            for (int i = 0; i < bytes.limit(); i++) {
                bytes.put(i, (byte) (i % 4 == 3 ? 0xFF : 0x20));
            }
        }
    }
}
