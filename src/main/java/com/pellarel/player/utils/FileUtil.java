/*
 * Stateless static helpers with no shared state: a clock formatter, a folder getter and a
 * recursive size sum.
 */
package com.pellarel.player.utils;

import java.io.File;
import java.util.Locale;

/**
 * File and time helpers of the player screens.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * A duration in milliseconds as a clock for the talk and call pop-ups: "00:00", "01:05", and
     * "1:02:03" from one hour on.
     */
    public static String formatTime(long millis) {
        // Negative input counts as 0; e.g. 3,723,000 ms gives 3723 s, so 1 h, 2 min and 3 s, and
        // "1:02:03", while 65,000 ms gives "01:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** The folder at path, created with its parents when it does not exist yet. */
    public static File getDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked: when creation fails the same File is still
            // returned, and callers see that only through exists().
            dir.mkdirs();
        }
        return dir;
    }

    /** Total size in bytes of the files under file (a file gives its own length; missing gives 0). */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the folder cannot be read, so such a folder adds 0.
        if (children != null) {
            for (File child : children) {
                // Recurses into subfolders, so a tree's size is the sum of all file lengths at
                // every depth.
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
