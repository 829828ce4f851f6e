/*
 * Wraps a file in a content URI from the app's FileProvider and sends it in an ACTION_SEND
 * chooser, with the MIME type set by the image or video entry point.
 */
package com.common.apptools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a saved picture or video through the system share sheet.
 */
public class ShareUtil {

    public static void shareImage(Context context, File file, String title) {
        share(context, file, title, "image/*");
    }

    public static void shareVideo(Context context, File file, String title) {
        share(context, file, title, "video/*");
    }

    /**
     * The file goes out through the app's file provider (authority package + ".fileProvider");
     * the title is the share sheet's title and the subject. A missing file shares nothing.
     */
    private static void share(Context context, File file, String title, String type) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // the provider is configured to serve.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IllegalArgumentException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return;
            }
            uri = Uri.fromFile(file);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        // Lets the receiving app read the content URI without holding storage permission itself.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, title);
        // A context that is not an activity needs NEW_TASK to start the chooser.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
