/*
 * Builds one ContentValues row from the file on disk and the caller's numbers, then inserts it
 * into the external video table. The file itself is only read for its path, its name and its
 * length, and nothing is copied.
 */
package com.player.action;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registers a recorded video with the system media store so that the gallery lists it. Used under
 * legacy external storage, where the file already lies in a shared folder.
 */
public final class AlbumNotifyHelper {

    private AlbumNotifyHelper() {
    }

    /**
     * Inserts filePath as an mp4 video taken at createTime (epoch ms), width x height pixels,
     * lasting duration ms. Returns the new content Uri, or null when the store refused it.
     */
    public static Uri insertVideoToMediaStore(Context context, String filePath, long createTime,
                                              int width, int height, long duration) {
        File file = new File(filePath);
        // The media store keeps DATE_ADDED and DATE_MODIFIED in seconds but DATE_TAKEN in
        // milliseconds, e.g. a createTime of 5,999 ms is stored as 5 s in the first two and as
        // 5999 in DATE_TAKEN.
        long seconds = createTime / 1000;
        ContentValues values = new ContentValues();
        // The row points at the file where it already lies, by its absolute path.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // File.length() gives 0 for a missing file, so the row is still built, with size 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, seconds);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, seconds);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        // DURATION, like DATE_TAKEN, takes milliseconds as the caller passes them.
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, createTime);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
