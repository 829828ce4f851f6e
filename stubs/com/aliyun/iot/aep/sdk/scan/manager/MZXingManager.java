/* Stand-in for the Aliyun IoT SDK's MZXingManager (not served by any registry): decodes QR and
 * other codes from a picture file with zxing on a worker thread and reports to the
 * OnDecodeOverListener on the main thread. There is no camera here, so the preview side only has
 * the scan frame of its CameraManager and never reports preview results. */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.aliyun.iot.aep.sdk.scan.scansurface.AScanView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MZXingManager {

    /** Longest side a picture is scaled down to before decoding. */
    private static final int MAX_PICTURE_SIDE = 1280;

    private final Activity activity;
    private final Fragment fragment;
    private final CameraManager cameraManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    private OnDecodeOverListener listener;
    private AScanView scanView;
    private volatile boolean released;
    private boolean showingPicFromAlbum;

    public MZXingManager(Activity activity, SurfaceView previewView) {
        this(activity, null, previewView);
    }

    public MZXingManager(Fragment fragment, SurfaceView previewView) {
        this(null, fragment, previewView);
    }

    private MZXingManager(Activity activity, Fragment fragment, SurfaceView previewView) {
        this.activity = activity;
        this.fragment = fragment;
        this.cameraManager = new CameraManager(previewView);
    }

    public void setOnDecodeResultListener(OnDecodeOverListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void setViewScanView(AScanView scanView) {
        this.scanView = scanView;
        if (scanView != null) {
            scanView.setCameraManager(cameraManager);
            scanView.invalidate();
        }
    }

    /** Where the scan frame's centre sits, from 0 (top) to 1 (bottom) of the preview. */
    public void scanAreaVerticalPosition(float position) {
        cameraManager.setVerticalPosition(position);
        if (scanView != null) {
            scanView.invalidate();
        }
    }

    /** Resumes preview scanning; with no camera only the scan frame is redrawn. */
    public void wakeup() {
        if (scanView != null) {
            scanView.invalidate();
        }
    }

    /** Pauses preview scanning; with no camera there is nothing to stop. */
    public void dormant() {
    }

    public boolean isShowingPicFromAlbum() {
        return showingPicFromAlbum;
    }

    /** Leaves the album picture and goes back to preview scanning after delayMillis. */
    public void restartPreviewDecode(long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    showingPicFromAlbum = false;
                    wakeup();
                }
            }
        }, Math.max(0, delayMillis));
    }

    public void releaseSelf() {
        released = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        decodeExecutor.shutdownNow();
    }

    /** Decodes the picture at path; the result comes to onDecodeSucessFormPic or onDecodeFailFromPic. */
    public void decodefrompic(final String path) {
        if (released) {
            return;
        }
        showingPicFromAlbum = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decodeFile(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverPictureResult(text);
                    }
                });
            }
        });
    }

    private void deliverPictureResult(String text) {
        OnDecodeOverListener target = listener;
        if (released || target == null || !ownerAlive()) {
            return;
        }
        if (text != null) {
            target.onDecodeSucessFormPic(text);
        } else {
            target.onDecodeFailFromPic();
        }
    }

    private boolean ownerAlive() {
        if (fragment != null) {
            return fragment.isAdded();
        }
        return activity == null || !activity.isFinishing();
    }

    private static String decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_PICTURE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            return decodeBitmap(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    private static String decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap[] attempts = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))
        };
        for (BinaryBitmap attempt : attempts) {
            try {
                Result result = reader.decodeWithState(attempt);
                return result.getText();
            } catch (ReaderException e) {
                reader.reset();
            }
        }
        return null;
    }
}
