/* Stand-in for the Alibaba OpenAccount SDK's RequestCode (not served by any registry): request
   codes of the SDK's screens started for a result. */
package com.alibaba.sdk.android.openaccount.ui;

public final class RequestCode {
    /** LoginDoubleCheckWebActivity, the extra verification page. */
    public static final int NO_CAPTCHA_REQUEST_CODE = 0x4e43;

    private RequestCode() {
    }
}
