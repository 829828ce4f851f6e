/* Stand-in for the Alibaba OpenAccount SDK's OpenAccountUIService (not served by any registry):
   the account operations that the app's screens call. */
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

import java.util.Map;

public interface OpenAccountUIService {
    /** Changes profile fields (e.g. "displayName") of the signed-in account. */
    void updateProfile(Context context, Map<String, Object> profile, LoginCallback callback);
}
