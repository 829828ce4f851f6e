/*
 * Previews one camera snapshot in a dialog and writes JPEG pictures to external storage. The
 * dialog keeps the bitmap given by setImageBitmap. A tap on Save hands that bitmap and a
 * timestamped file to the shared writer thread. Back on the main thread it shows a toast and
 * either dismisses or re-enables Save. The static helpers use the same writer and JPEG routine but
 * report nothing back. All writes from any dialog or helper queue on one thread, so they never run
 * at once and finish in the order they were submitted.
 */
package com.aliyun.iot.hs.ipcview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.hs.ipcview.R;
import com.aliyun.iot.hs.ipcview.enums.Contacts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a snapshot taken from a live camera with the camera's name; Save writes it as a JPEG into
 * the app's gallery folder (external storage, Contacts.childFilePath) as "name-millis.jpg".
 * <p>
 * The static helpers keep the pictures other screens show: a video's thumbnail and a camera's
 * latest frame, both in Contacts.deviceImg, named "videoName.jpg" and "iotId.jpg". Files are
 * written one at a time on a background thread.
 */
public class SnapshotPreviewDialog extends Dialog {
    private static final String TAG = "SnapshotPreviewDialog";
    /**
     * One worker shared by every dialog and helper; it is not tied to a dialog, so a write still
     * finishes after its dialog is dismissed.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private static final int JPEG_QUALITY = 90;

    /**
     * Posts results from the writer back to the main thread, where views and toasts must be
     * touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView titleTx;
    private final ImageView snapshotIv;
    private final TextView saveTx;
    private Bitmap bitmap;
    /**
     * Starts empty so the saved file name never begins with null.
     */
    private String deviceTitle = "";

    public SnapshotPreviewDialog(Context context) {
        super(context);
        // Must come before setContentView: a window feature cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sbviews_dialog_snapshot_preview);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleTx = findViewById(R.id.sbviews_snapshot_title);
        snapshotIv = findViewById(R.id.sbviews_snapshot_image);
        saveTx = findViewById(R.id.sbviews_snapshot_save);
        findViewById(R.id.sbviews_snapshot_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery();
            }
        });
    }

    public void setDeviceTitle(String title) {
        deviceTitle = title == null ? "" : title;
        titleTx.setText(deviceTitle);
    }

    public void setImageBitmap(Bitmap snapshot) {
        bitmap = snapshot;
        snapshotIv.setImageBitmap(snapshot);
        // Save works only while there is a bitmap; setImageBitmap(null) disables it.
        saveTx.setEnabled(snapshot != null);
    }

    private void saveToGallery() {
        if (bitmap == null) {
            return;
        }
        // Stays disabled until the write reports back, so repeated taps cannot queue several
        // copies.
        saveTx.setEnabled(false);
        final Bitmap picture = bitmap;
        // Example: title Door saved at millis 1234 gives Door-1234.jpg in the gallery folder.
        final File file = new File(folder(Contacts.childFilePath), safeName(deviceTitle) + "-" + System.currentTimeMillis() + ".jpg");
        // The application context outlives the dialog, so the toast can still be shown after the
        // dialog is dismissed.
        final Context appContext = getContext().getApplicationContext();
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                final boolean saved = writeJpeg(picture, file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, saved ? R.string.image_browse_save_success : R.string.image_browse_save_failed,
                                Toast.LENGTH_SHORT).show();
                        if (saved) {
                            dismiss();
                        } else {
                            saveTx.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the thumbnail of a recording: name is the video's file name without ".mp4".
     */
    public static void saveVideoImg(Context context, Bitmap bitmap, String name) {
        saveInBackground(bitmap, new File(folder(Contacts.deviceImg), safeName(name) + ".jpg"));
    }

    /**
     * Keeps the latest frame of a camera, which the device lists show as its picture.
     */
    public static void saveDeviceImgToGallery(Context context, Bitmap bitmap, String iotId) {
        saveInBackground(bitmap, new File(folder(Contacts.deviceImg), safeName(iotId) + ".jpg"));
    }

    private static void saveInBackground(final Bitmap bitmap, final File file) {
        if (bitmap == null) {
            return;
        }
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                writeJpeg(bitmap, file);
            }
        });
    }

    private static File folder(String childPath) {
        return new File(Environment.getExternalStorageDirectory(), childPath);
    }

    /**
     * A file name without path separators, so a name cannot leave its folder.
     */
    private static String safeName(String name) {
        // Example: a/b\c becomes a_b_c; null becomes empty text, which gives the helpers a file
        // named just .jpg.
        return name == null ? "" : name.replace('/', '_').replace('\\', '_');
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        // Creates missing folders first; if that fails, nothing is written and false comes back.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Log.w(TAG, "cannot create " + parent);
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Try-with-resources closes the stream; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return false;
        }
    }
}
