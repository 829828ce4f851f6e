/* Stand-in for the Aliyun IoT start page's LocationUtil (not served by any registry): asks the
 * system LocationManager whether location is on, reminds the user to turn it on, and requests one
 * network fix when permission is granted (the country itself comes from LocateTask). */
package com.aliyun.iot.ilop.startpage.list.main.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

public final class LocationUtil {

    private static final String TAG = "LocationUtil";

    private LocationUtil() {
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = locationManager(context);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void remindStartLocateService(Context context) {
        if (context != null) {
            Toast.makeText(context, "Turn on location services to find your country", Toast.LENGTH_SHORT).show();
        }
    }

    public static void requestLocation(Context context) {
        LocationManager manager = locationManager(context);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        if (context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "location fix: " + location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "location permission missing", e);
        }
    }

    private static LocationManager locationManager(Context context) {
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
