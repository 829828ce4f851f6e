/*
 * Sends the user to the system settings so a permission can be turned on by hand. It tries the
 * app's own details page first and falls back to the general settings screen when no activity
 * handles that page.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings where the user can grant the app a permission it may no longer ask
 * for.
 */
public class JumpPermissionUtils {

    private JumpPermissionUtils() {
    }

    /**
     * Opens this app's page in the system settings; where a device has no such page, the general
     * settings screen.
     */
    public static void GoToSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" Uri selects which app's details page is shown.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Settings opens in a task of its own instead of on top of this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Second attempt with the plain settings screen. If that also has no handler, the
                // call ends having shown nothing.
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // no settings app on this device
            }
        }
    }
}
