/*
 * Finds which runtime permissions are missing, requests them, and sorts a missing set into "may
 * still ask" or "must go to settings". requestMorePermissions records every permission it asks for
 * in a private preference file. The callback form of checkMorePermissions later combines that
 * record with the system's rationale flag. A permission can therefore count as refused for good
 * only after it has gone through requestMorePermissions at least once.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests. The result of a request arrives in the activity's
 * onRequestPermissionsResult under the request code given here; isPermissionRequestSuccess reads
 * it.
 * <p>
 * To tell "denied with don't ask again" from "never asked", every permission requested through
 * this class is remembered in the app's preferences: a missing permission that the system gives no
 * rationale for and that was asked before counts as turned down for good.
 */
public class MyPermissionUtils {

    /**
     * Name of the preference file. Its keys are permission names, and each value is true once that
     * permission has been requested.
     */
    private static final String PREFS = "my_permission_utils";

    private MyPermissionUtils() {
    }

    public static boolean checkPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Any state other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the permissions of the list that are not granted yet, in their order
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions == null) {
            return missing;
        }
        for (String p : permissions) {
            // Null and empty entries are skipped; they are neither granted nor missing. For
            // example, {CAMERA, null, ""} with camera granted gives an empty list.
            if (p != null && !p.isEmpty() && !checkPermission(context, p)) {
                missing.add(p);
            }
        }
        return missing;
    }

    /**
     * Calls back onHasPermission when all are granted. Otherwise onUserHasAlreadyTurnedDownAndDontAsk
     * when at least one missing permission was asked before and may not be asked again (the user has
     * to go to the settings), else onUserHasAlreadyTurnedDown (a request will show the system
     * dialog). Both get the missing permissions.
     */
    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> missing = checkMorePermissions(context, permissions);
        if (callBack == null) {
            return;
        }
        if (missing.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        // Copied to an array for the varargs callbacks.
        String[] denied = missing.toArray(new String[0]);
        boolean dontAsk = false;
        for (String p : missing) {
            // One such permission is enough. For example, with CAMERA never asked and STORAGE
            // asked before and now without a rationale, the result is
            // onUserHasAlreadyTurnedDownAndDontAsk with both.
            if (wasAsked(context, p) && !shouldShowRationale(context, p)) {
                dontAsk = true;
                break;
            }
        }
        if (dontAsk) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
        } else {
            callBack.onUserHasAlreadyTurnedDown(denied);
        }
    }

    /**
     * Asks for the permissions that are still missing. context must be an Activity; anything else
     * cannot show the system dialog and is ignored.
     */
    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        // Only an Activity can show the system dialog, so any other context leaves without asking.
        if (!(context instanceof Activity)) {
            return;
        }
        List<String> missing = checkMorePermissions(context, permissions);
        // When everything is granted, nothing is requested and onRequestPermissionsResult is not
        // called.
        if (missing.isEmpty()) {
            return;
        }
        // The permissions are marked before the request, so they count as asked even if the dialog
        // is dismissed. This class never clears the record.
        markAsked(context, missing);
        // Only the missing permissions are requested, so grantResults covers just those.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Calls back onHasPermission at once when all are granted, otherwise requests the missing ones
     * under requestCode (the answer goes to onRequestPermissionsResult).
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        // A null or empty permissions array has nothing missing and goes straight to
        // onHasPermission.
        if (checkMorePermissions(context, permissions).isEmpty()) {
            if (callBack != null) {
                callBack.onHasPermission();
            }
        } else {
            // The outcome after the dialog arrives only through onRequestPermissionsResult, never
            // through callBack.
            requestMorePermissions(context, permissions, requestCode);
        }
    }

    /**
     * @return true when the request answered grants every permission it asked for
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // An empty array, which is what a cancelled request delivers, counts as failure.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean shouldShowRationale(Context context, String permission) {
        // Before API 23 there is never a rationale. A context that is not an Activity always gives
        // false, so a permission asked before then counts as don't-ask.
        return context instanceof Activity
                && Build.VERSION.SDK_INT >= 23
                && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    private static boolean wasAsked(Context context, String permission) {
        // False for any permission that was never requested through this class.
        return prefs(context).getBoolean(permission, false);
    }

    private static void markAsked(Context context, List<String> permissions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String p : permissions) {
            editor.putBoolean(p, true);
        }
        // apply writes to disk in the background, but the new values can be read from these
        // preferences at once.
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        // Uses the application context where there is one, so every caller reads the same file.
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface PermissionCheckCallBack {
        /** Every permission is granted. */
        void onHasPermission();

        /** Some are missing and may still be asked for. */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** Some are missing and the user chose not to be asked again. */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public interface PermissionRequestSuccessCallBack {
        /** Every permission is already granted. */
        void onHasPermission();
    }
}
