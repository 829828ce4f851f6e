/*
 * Builds and launches intents for taking a photo, picking a gallery image, square-cropping with
 * uCrop and playing a video, and turns a returned Uri into a readable file path. Files are handed
 * to other apps as content Uris from the app's file provider where possible. Camera and gallery
 * launches all go through start, which sets the shared Constant.isPhotoOrCamera flag before the
 * app is left. The Activity and Fragment overloads differ only in which one receives the result.
 * The camera's file Uri, or the gallery's data.getData(), can be passed to initUCrop as its
 * source.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenlenia.lsplat.bitdog.base.Constant;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera, gallery, crop and video player hand-offs. The answers come back to the caller's
 * onActivityResult: REQUEST_CAMERA (5001) after a photo was written to the given file,
 * REQUEST_GALLERY (5002) with the picked image in data.getData(), and UCrop.REQUEST_CROP with the
 * cropped image in UCrop.getOutput(data).
 */
public class MediaUtils {

    public static final int REQUEST_CAMERA = 5001;
    public static final int REQUEST_GALLERY = 5002;
    /** Side of the square image that initUCrop produces at most, in pixels. */
    private static final int CROP_MAX_SIZE = 800;

    private MediaUtils() {
    }

    /** A new name for a photo, from the current time: "IMG_20240131_235959.jpg". */
    public static String getPhotoFileName() {
        // Locale.US keeps the digits ASCII whatever the device language is. Names are unique only
        // per second, so two calls within one second return the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * A content Uri for the file that other apps may open (through the app's file provider,
     * authority package + ".fileProvider"); a file Uri before Android 7 or where no such provider
     * is declared.
     */
    public static Uri getImgUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        // From Android 7 (API 24), file Uris passed to other apps are rejected, which is why a
        // content Uri is used from then on.
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        try {
            // The authority must match a provider declared under exactly this name.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException, thrown for instance when the file lies outside the
            // provider's configured paths, falls back to a plain file Uri.
            return Uri.fromFile(file);
        }
    }

    public static void takePhoto(File outFile, Activity activity) {
        Intent intent = cameraIntent(activity, outFile);
        start(activity, null, intent, REQUEST_CAMERA);
    }

    public static void takePhoto(File outFile, Fragment fragment) {
        // requireContext throws when the fragment is not attached, before anything is launched.
        Intent intent = cameraIntent(fragment.requireContext(), outFile);
        start(null, fragment, intent, REQUEST_CAMERA);
    }

    public static void openLocalImage(Activity activity) {
        start(activity, null, galleryIntent(), REQUEST_GALLERY);
    }

    public static void openLocalImage(Fragment fragment) {
        start(null, fragment, galleryIntent(), REQUEST_GALLERY);
    }

    /** Crops source to a square, written as a new file in outDir. */
    public static void initUCrop(Uri source, File outDir, Activity activity) {
        if (source == null) {
            return;
        }
        // uCrop starts its own screen from the activity, and the result comes back under
        // UCrop.REQUEST_CROP.
        cropOf(source, outDir).start(activity);
    }

    public static void initUCrop(Uri source, File outDir, Fragment fragment) {
        if (source == null) {
            return;
        }
        Context context = fragment.requireContext();
        // Started from the fragment itself, so the result reaches the fragment's onActivityResult.
        fragment.startActivityForResult(cropOf(source, outDir).getIntent(context), UCrop.REQUEST_CROP);
    }

    /**
     * A file path for a picked image: the path itself for a file Uri, the media store's path where
     * it gives one, otherwise a copy of the content in the app's cache folder. Null when the content
     * cannot be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri's path is returned without checking that the file exists.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for. A missing column, a null or unreadable path, or a
            // RuntimeException from the query all lead to the copy below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                // A stored path is used only when this process can actually read the file.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every way out, including the early return of path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri);
    }

    /** Opens the video file (or stream address) in a player app. */
    public static void playVideo(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) {
            return;
        }
        Uri uri = path.contains("://") ? Uri.parse(path) : getImgUri(context, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Lets the player read a content Uri from this app's provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no player installed, nothing is shown; the exception is only logged.
            e.printStackTrace();
        }
    }

    private static Intent cameraIntent(Context context, File outFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without outFile, no EXTRA_OUTPUT is set, and the camera returns only a small thumbnail
        // in the result extras.
        if (outFile != null) {
            File dir = outFile.getParentFile();
            // Creates the missing parent folders so the camera app has somewhere to write the
            // file.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getImgUri(context, outFile));
            // The write grant lets the camera app write through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in external media storage.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static UCrop cropOf(Uri source, File outDir) {
        if (outDir != null && !outDir.exists()) {
            outDir.mkdirs();
        }
        // A millisecond timestamp gives every crop its own file. Earlier crops are kept, not
        // overwritten.
        File out = new File(outDir, "crop_" + System.currentTimeMillis() + ".jpg");
        // The result is square and scaled so neither side exceeds 800 px; for example, a 3000×3000
        // crop comes back as 800×800.
        return UCrop.of(source, Uri.fromFile(out))
                .withAspectRatio(1, 1)
                .withMaxResultSize(CROP_MAX_SIZE, CROP_MAX_SIZE);
    }

    /**
     * Starts the camera or gallery. Leaving for them must not count as going to the background
     * (which would bring up the gesture lock on return), hence Constant.isPhotoOrCamera.
     */
    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // Set before launching, so it is already true when this activity goes to the background.
        Constant.isPhotoOrCamera = true;
        try {
            // The fragment wins when both are given, so the result goes to the fragment.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // Reset because no outside screen was opened.
            Constant.isPhotoOrCamera = false;
            e.printStackTrace();
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        // Named by milliseconds. Copies stay in the cache folder until something clears it.
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, and then there is nothing to copy.
            if (in == null) {
                return null;
            }
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes the partly written file so no broken image is left behind.
            out.delete();
            return null;
        }
    }
}
