/* Stand-in for the Alibaba OpenAccount SDK's CheckCodeResult (not served by any registry): the
   extra verification a server asks for, as the callers fill and read it. */
package com.alibaba.sdk.android.openaccount.model;

public class CheckCodeResult {
    /** Address of the verification page. */
    public String clientVerifyData;
    public String checkCodeId;
    public String checkCodeUrl;
}
