/*
 * Keeps one shared instance that listens to the orientation sensor for a single activity, which it
 * holds only weakly. Each reading passes through onDegrees, which turns degrees into one of three
 * orientations and drops readings in the gaps and repeats of the last band before asking the
 * activity to rotate. The listener stops itself once the activity is gone or finishing.
 */
package com.common.apptools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the screen of one activity with the phone, from the orientation sensor, while started.
 * The first reading after start only records how the phone is held, so an orientation the screen
 * chose itself (a full-screen button) stays until the phone is turned. Nothing turns while the
 * system's auto-rotate setting is off.
 */
public class ScreenOrientationUtil {
    private static final ScreenOrientationUtil INSTANCE = new ScreenOrientationUtil();

    private OrientationEventListener listener;
    private WeakReference<Activity> activityRef;
    /**
     * -1 means no reading yet; none of the orientation constants returned by toOrientation is -1.
     */
    private int lastBand = -1;

    public static ScreenOrientationUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the sensor for this activity; a running start for another one is stopped.
     */
    public void start(Activity activity) {
        stop();
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        lastBand = -1;
        // The listener is built on the application context, so the listener itself does not hold
        // the activity.
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                onDegrees(degrees);
            }
        };
        // Without a usable sensor the listener is never enabled, and the screen never turns from
        // here.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
        activityRef = null;
    }

    private void onDegrees(int degrees) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            stop();
            return;
        }
        int band = toOrientation(degrees);
        if (band == -1 || band == lastBand) {
            return;
        }
        // The first band is only stored: an activity put in landscape by a button stays landscape
        // while the phone is held upright, until the phone moves into another band.
        boolean first = lastBand == -1;
        lastBand = band;
        if (first || !autoRotateOn(activity)) {
            return;
        }
        activity.setRequestedOrientation(band);
    }

    /**
     * Degrees from the sensor to a screen orientation; -1 between the bands (no change).
     */
    static int toOrientation(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return -1;
        }
        // Each band spans about 60 degrees, with 30-degree gaps between bands, so a phone held
        // near 45 degrees keeps its current orientation instead of flipping; e.g. 95 gives reverse
        // landscape, 45 and 180 give -1.
        if (degrees < 30 || degrees > 330) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (degrees > 60 && degrees < 120) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        if (degrees > 240 && degrees < 300) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return -1;
    }

    private static boolean autoRotateOn(Activity activity) {
        // A setting that cannot be read counts as on (the default 1).
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
    }
}
