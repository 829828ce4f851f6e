/*
 * Builds and hands out the app's private media folders, creating each one on first request, and
 * copies finished pictures and videos into the phone's shared media. All folder paths come from
 * getRootDir, which needs the bus's application context, so any path call throws until
 * BitdogInterface.init has run. getGroup, getDir and isExternalStorageLegacy work without that
 * context. writeImageMediaFile and writeVideoMediaFile share writeMediaFile, which uses MediaStore
 * from Android 10 on and a plain file copy plus media scan before that. initDir can run any number
 * of times, because each folder and marker is made only when missing.
 */
package com.fenlenia.lsplat.work.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders, all under its own external files folder (its internal files folder when the
 * phone has no external storage):
 * <pre>
 * media/image/&lt;group&gt;/   pictures taken (getMediaImgDir)
 * media/video/&lt;group&gt;/   finished .mp4 videos (getMediaVideoDir)
 * media/h264/&lt;group&gt;/    raw recordings while they are made (getMediaH264Dir)
 * media/video_cover/      one .jpeg cover per video, named like the video (getMediaVideoImg)
 * icon/                   account and face pictures being edited (getIconFileDir)
 * cache/                  scratch files (getCacheFileDir)
 * </pre>
 * Groups: 1 live preview, 2 playback, 3 VR (fish-eye), 4 cloud videos, 5 AI face pictures. Every
 * folder is returned with a trailing separator (callers append the file name) and is made on demand.
 * The write*MediaFile methods copy a picture or video into the phone's shared media collection
 * (MediaStore, under Pictures/ or Movies/ + app folder + the play mode's folder, getDir).
 */
public class FileManager {
    private static final String MEDIA = "media";
    /**
     * Name of the app folder under the shared Pictures/ and Movies/ folders, used by both copy
     * routes.
     */
    private static final String SHARED_FOLDER = "LSPlat";

    /**
     * Only static methods; no instance is made.
     */
    private FileManager() {
    }

    /**
     * Makes every folder; called once the bus has its context.
     */
    public static void initDir() {
        // Pictures exist for all five groups, videos for groups 1 to 4 and raw recordings for 1 to
        // 3, so there is no face video folder and no cloud raw folder.
        for (int group = 1; group <= 5; group++) {
            getMediaImgDir(group);
            if (group <= 4) {
                getMediaVideoDir(group);
            }
            if (group <= 3) {
                getMediaH264Dir(group);
            }
        }
        getMediaVideoImg();
        getIconFileDir();
        getCacheFileDir();
        // The raw recordings and covers are working files; the gallery should not list them.
        noMedia(new File(getMediaRoot(), "h264"));
        noMedia(new File(getMediaVideoImg()));
    }

    /** The root every folder of this class lies in. */
    public static File getRootDir() {
        Context context = context();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal folder
        // is used instead, and every path below moves with it.
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /** The folder of all pictures and videos (media/). */
    public static File getMediaRoot() {
        // Unlike the getMedia*Dir methods, this only builds the path and does not create the
        // folder.
        return new File(getRootDir(), MEDIA);
    }

    /**
     * For example, group 2 gives <root>/media/image/playback/, which is created if missing.
     */
    public static String getMediaImgDir(int group) {
        return dir(MEDIA + File.separator + "image" + File.separator + groupName(group));
    }

    public static String getMediaVideoDir(int group) {
        return dir(MEDIA + File.separator + "video" + File.separator + groupName(group));
    }

    public static String getMediaH264Dir(int group) {
        return dir(MEDIA + File.separator + "h264" + File.separator + groupName(group));
    }

    public static String getMediaVideoImg() {
        return dir(MEDIA + File.separator + "video_cover");
    }

    public static String getIconFileDir() {
        return dir("icon");
    }

    public static String getCacheFileDir() {
        return dir("cache");
    }

    /**
     * The folder group of a play mode: 1, 8 and 257 live preview (1); 2 and 258 playback (2); 4 and
     * 260 VR (3); any other mode counts as live preview.
     */
    public static int getGroup(int playMode) {
        // For example, mode 258 gives 2 and mode 8 gives 1. This never returns 4 or 5, so the
        // cloud and face folders are reached only by passing those groups directly.
        switch (playMode) {
            case 2:
            case 258:
                return 2;
            case 4:
            case 260:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The folder, inside the shared Pictures/ or Movies/ app folder, for media of a play mode
     * ("Preview", "Playback" or "VR").
     */
    public static String getDir(int playMode) {
        // Mode 260 maps to group 3 and so to "VR"; unknown modes fall through getGroup's default
        // to "Preview".
        switch (getGroup(playMode)) {
            case 2:
                return "Playback";
            case 3:
                return "VR";
            default:
                return "Preview";
        }
    }

    /**
     * Whether the app still writes straight to shared storage (before Android 10, or with legacy
     * storage kept): then callers register their files with MediaStore themselves; otherwise they
     * copy them with writeImageMediaFile / writeVideoMediaFile.
     */
    public static boolean isExternalStorageLegacy() {
        // The SDK check comes first, so Environment.isExternalStorageLegacy, which exists only
        // from Android 10, is never called on older phones.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    /**
     * Copies a picture into the shared collection, Pictures/&lt;app folder&gt;/&lt;dir&gt;/.
     *
     * @return where the copy is (a content Uri, or a file Uri before Android 10), null when it failed
     */
    public static Uri writeImageMediaFile(File file, String dir) {
        return writeMediaFile(file, dir, false);
    }

    /**
     * Copies a video into the shared collection, Movies/&lt;app folder&gt;/&lt;dir&gt;/.
     *
     * @return where the copy is, null when it failed
     */
    public static Uri writeVideoMediaFile(File file, String dir) {
        return writeMediaFile(file, dir, true);
    }

    /**
     * Whether dir holds a non-empty file of that name (e.g. a cloud video already downloaded).
     */
    public static boolean checkLinkedFiles(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(dir, fileName);
        // A zero-length file counts as missing, so an empty leftover is not taken for a finished
        // download.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Whether file lies inside the app's folder (getRootDir), after resolving "..", links and the
     * like. Used before deleting files named by a caller.
     */
    public static boolean isInAppDir(File file) {
        try {
            // The trailing separator stops a sibling folder whose name merely starts with the
            // root's name from matching; the root folder itself also does not count as inside.
            String root = getRootDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            // When a path cannot be resolved, the file is treated as outside, so callers do not
            // delete it.
            return false;
        }
    }

    private static Uri writeMediaFile(File file, String dir, boolean video) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // With no dir the copy lands directly in the app folder, e.g. Pictures/LSPlat.
        String sub = TextUtils.isEmpty(dir) ? "" : File.separator + dir;
        String top = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // Below Android 10 there is no RELATIVE_PATH or IS_PENDING, so the file is copied by path
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return copyToPublicDir(file, top + File.separator + SHARED_FOLDER + sub);
        }
        ContentResolver resolver = context().getContentResolver();
        Uri collection = video
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file.getName(), video));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, top + File.separator + SHARED_FOLDER + sub);
        // DATE_TAKEN is in milliseconds, like lastModified, so the gallery sorts the copy by when
        // the file was last written.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        // IS_PENDING 1 keeps the entry hidden from other apps until the copy is finished and the
        // flag is cleared below.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri;
        try {
            uri = resolver.insert(collection, values);
        } catch (RuntimeException e) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("no stream for " + uri);
            }
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            // Removes the half-written pending entry, so a failed copy leaves nothing in the
            // collection.
            resolver.delete(uri, null, null);
            return null;
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
        // Clearing IS_PENDING publishes the item; the update's row count is not checked, and the
        // Uri is returned either way.
        resolver.update(uri, done, null, null);
        return uri;
    }

    /** Before Android 10: a plain copy into the public folder, then a media scan. */
    @SuppressWarnings("deprecation")
    private static Uri copyToPublicDir(File file, String relative) {
        File target = new File(Environment.getExternalStorageDirectory(), relative);
        if (!target.isDirectory() && !target.mkdirs()) {
            return null;
        }
        // A file of the same name in the target is overwritten, since FileOutputStream truncates
        // it.
        File copy = new File(target, file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
        } catch (IOException e) {
            return null;
        }
        // The scan runs in the background with no callback, so the Uri may be returned before the
        // gallery lists the file.
        MediaScannerConnection.scanFile(context(), new String[]{copy.getAbsolutePath()}, null, null);
        return Uri.fromFile(copy);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static String mimeType(String name, boolean video) {
        String lower = name.toLowerCase();
        if (video) {
            // Matching ignores case, so clip.H264 is video/avc; every other video name is
            // video/mp4.
            return lower.endsWith(".h264") ? "video/avc" : "video/mp4";
        }
        // Only .png is told apart; any other picture name is image/jpeg.
        return lower.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static String groupName(int group) {
        switch (group) {
            case 1:
                return "preview";
            case 2:
                return "playback";
            case 3:
                return "vr";
            case 4:
                return "cloud";
            case 5:
                return "face";
            default:
                // Unknown groups still get a folder; for example, group 7 becomes group7.
                return "group" + group;
        }
    }

    private static String dir(String relative) {
        File dir = new File(getRootDir(), relative);
        if (!dir.isDirectory()) {
            // The result of mkdirs is not checked, so the path is returned even if the folder
            // could not be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static void noMedia(File dir) {
        // A .nomedia file in a folder tells the media scanner to skip that folder and its
        // subfolders.
        File marker = new File(dir, ".nomedia");
        if (!marker.exists()) {
            try {
                dir.mkdirs();
                marker.createNewFile();
            } catch (IOException e) {
                // the gallery may then list the working files; nothing else depends on it
            }
        }
    }

    private static Context context() {
        Context context = BitdogInterface.getInstance().getApplicationContext();
        if (context == null) {
            // Throws rather than building paths on a null context.
            throw new IllegalStateException("BitdogInterface.init has not run: no context for the app's folders");
        }
        return context;
    }
}
