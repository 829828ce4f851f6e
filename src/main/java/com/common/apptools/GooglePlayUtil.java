/*
 * Reads the installer package that the system recorded for this app to pick a channel name. Also
 * sends the user to the app's store listing, trying the Play Store app first and a web page
 * second.
 */
package com.common.apptools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells where the app was installed from and opens its store page.
 */
public class GooglePlayUtil {
    public static final String CHANNEL_GOOGLE_PLAY = "googleplay";
    public static final String CHANNEL_DEFAULT = "defaultservice";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * "googleplay" when the Play Store installed the app, otherwise "defaultservice" (a side-loaded
     * build, which updates itself by downloading the package).
     */
    public static String getPublicChannel(Context context) {
        if (context == null) {
            return CHANNEL_DEFAULT;
        }
        String installer = null;
        try {
            // The installer is null for an app installed outside a store, for example over adb,
            // which gives the default channel; the call throws IllegalArgumentException for a
            // package that is not installed.
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return PLAY_STORE_PACKAGE.equals(installer) ? CHANNEL_GOOGLE_PLAY : CHANNEL_DEFAULT;
    }

    /**
     * Opens the app's page in the Play Store app, or in a browser when the store is missing.
     * Works with an application context.
     */
    public static void openAppRating(Context context) {
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Restricting the intent to the store package keeps other apps that handle market links
        // out; a missing store raises ActivityNotFoundException.
        intent.setPackage(PLAY_STORE_PACKAGE);
        // Starting an activity from a context that is not an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }
}
