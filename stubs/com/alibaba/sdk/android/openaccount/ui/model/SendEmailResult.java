/* Stand-in for the Alibaba OpenAccount SDK's SendEmailResult (not served by any registry): the
   answer to a "send me a mail token" request, as the callers fill and read it. */
package com.alibaba.sdk.android.openaccount.ui.model;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;

public class SendEmailResult {
    public String email;
    public String emailToken;
    public String smsCheckTrustToken;
    /** Set only when the service asks for an extra verification first. */
    public CheckCodeResult checkCodeResult;
}
