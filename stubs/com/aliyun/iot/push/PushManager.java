/* Stand-in for the Aliyun IoT push SDK's PushManager (not served by any registry): keeps whether
 * the signed-in user is bound to push, in memory; no push service is contacted. */
package com.aliyun.iot.push;

import android.util.Log;

public final class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private boolean userBound;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Unbinds the current user from push; a call with no bound user changes nothing. */
    public synchronized void unbindUser() {
        Log.d(TAG, "unbindUser, was bound: " + userBound);
        userBound = false;
    }
}
