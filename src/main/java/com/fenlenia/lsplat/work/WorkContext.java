/*
 * Static state shared by workers and screens: the app variant, the signed-in cloud account and
 * whether it came from Google, plus a helper that copies the IoT session's user id into the string
 * cache.
 */
package com.fenlenia.lsplat.work;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

/**
 * Process-wide facts the workers and screens share.
 */
public class WorkContext {
    /**
     * Which app this is: 2 is this cloud-account viewer; other values are the LAN-only variant,
     * which skips the platform and uses its own player layout.
     */
    public static int CONTEXT_APP = 2;

    /** The account signed in to the cloud, "" when none. */
    public static String ACCOUNT = "";

    /** Whether the current session came from a Google sign-in. */
    public static boolean isGoogleLogin = false;

    /**
     * Keeps the IoT session's user id under "login_user_id", or "" when no IoT session is open.
     */
    public static void saveUserId() {
        // The null check on getUserInfo means an open session without user info stores "" instead
        // of throwing.
        String userId = LoginBusiness.isLogin() && LoginBusiness.getUserInfo() != null
                ? LoginBusiness.getUserInfo().userId : "";
        StringCache.getInstance().addCache("login_user_id", userId);
    }
}
