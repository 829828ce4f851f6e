/* Stand-in for the Alibaba OpenAccount SDK's LoginCallback (not served by any registry): told the
   session after a sign-in succeeds, or a code and message when it fails. */
package com.alibaba.sdk.android.openaccount.callback;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public interface LoginCallback {
    void onSuccess(OpenAccountSession session);

    void onFailure(int code, String message);
}
