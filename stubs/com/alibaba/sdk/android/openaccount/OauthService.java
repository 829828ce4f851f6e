/* Stand-in for the Alibaba OpenAccount SDK's OauthService (not served by any registry): sign-in
   through a third-party platform. No platform's sign-in is present here, so oauth() reports a
   failure to its callback; no authorization screen is ever started. */
package com.alibaba.sdk.android.openaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

public class OauthService {
    /** Failure code: no sign-in provider for the requested platform. */
    public static final int ERROR_PLATFORM_UNAVAILABLE = 10010;

    public void oauth(Activity activity, int platform, final LoginCallback callback) {
        final String message = "sign-in platform " + platform + " is not available";
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onFailure(ERROR_PLATFORM_UNAVAILABLE, message));
        }
    }

    /**
     * Passes an authorization screen's result on. oauth() never opens such a screen here, so there
     * is no pending sign-in and the result is ignored.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
