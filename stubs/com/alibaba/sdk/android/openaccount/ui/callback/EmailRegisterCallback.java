/* Stand-in for the Alibaba OpenAccount SDK's EmailRegisterCallback (not served by any registry): a
   LoginCallback that is also told when the activation mail has gone out. */
package com.alibaba.sdk.android.openaccount.ui.callback;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

public interface EmailRegisterCallback extends LoginCallback {
    void onEmailSent(String email);
}
