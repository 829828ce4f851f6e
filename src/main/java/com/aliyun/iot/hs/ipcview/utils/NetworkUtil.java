/*
 * Maps the active network to NetworkStateEnum; a null context, a missing service or a disconnected
 * network all give NONE.
 */
package com.aliyun.iot.hs.ipcview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the phone's current network from the system's ConnectivityManager.
 */
public class NetworkUtil {

    /** The active network's kind, or NONE when no network is connected. */
    public static NetworkStateEnum getCurrentNetworkState(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkStateEnum.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkStateEnum.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkStateEnum.MOBILE;
            // Any other type, such as Ethernet or VPN, is OTHER rather than NONE.
            default:
                return NetworkStateEnum.OTHER;
        }
    }
}
