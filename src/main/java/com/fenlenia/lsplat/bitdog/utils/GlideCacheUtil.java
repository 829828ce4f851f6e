/*
 * Clears Glide's memory and disk caches from any calling thread, running each clear on the kind of
 * thread Glide accepts for it, and deletes files under a folder depth-first. The single shared
 * instance holds no state. Both clears capture only the application context in their task, so a
 * posted or background clear does not hold the passed activity. clearImageAllCache starts both
 * clears and returns without waiting, so the disk clear may still be running afterwards.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Clears Glide's image caches and deletes temporary picture folders.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /** Clears Glide's memory cache and, on a worker thread, its disk cache. */
    public void clearImageAllCache(Context context) {
        // Memory goes first. On the main thread it is finished before the disk clear starts; from
        // a worker thread it is only posted, so the two can finish in either order.
        clearImageMemoryCache(context);
        clearImageDiskCache(context);
    }

    /** Glide requires this on the main thread; from another thread it is posted there. */
    public void clearImageMemoryCache(Context context) {
        // Falls back to context itself when getApplicationContext returns null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearMemory();
            }
        };
        // myLooper is null on a plain worker thread, so such a thread takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clear.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clear);
        }
    }

    /** Glide forbids this on the main thread, so it runs on a worker thread from there. */
    public void clearImageDiskCache(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearDiskCache();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Each call starts a new thread, and nothing waits for it or reports when it ends.
            new Thread(clear, "glide-disk-clear").start();
        } else {
            // From a worker thread the caller blocks until Glide has emptied the disk cache.
            clear.run();
        }
    }

    /** Deletes everything inside dir; dir itself stays. */
    public void deleteFolderFile(File dir) {
        // A null dir is ignored. Passing false keeps dir itself and removes only its contents.
        if (dir != null) {
            deleteFolderFile(dir.getAbsolutePath(), false);
        }
    }

    /**
     * Deletes the file at path, or everything inside the folder at path; the folder itself only
     * when deleteThisPath is true.
     */
    public void deleteFolderFile(String path, boolean deleteThisPath) {
        // A null or empty path returns without deleting anything.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // listFiles returns null when the folder cannot be listed; the folder's contents then
            // stay in place.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are always removed together with their own folders, depth-first.
                    // For a/b/c.jpg the order is c.jpg, then b.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                // A folder is deleted only once it is empty, so a child that could not be removed
                // keeps this folder too. Results are not checked.
                file.delete();
            }
        } else if (file.exists()) {
            file.delete();
        }
    }
}
