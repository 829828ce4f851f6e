/* Stand-in for the Alibaba OpenAccount SDK's EmailResetPasswordCallback (not served by any
   registry): a LoginCallback that is also told when the reset mail has gone out. */
package com.alibaba.sdk.android.openaccount.ui.callback;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

public interface EmailResetPasswordCallback extends LoginCallback {
    void onEmailSent(String email);
}
