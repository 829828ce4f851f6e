/* Stand-in for the Aliyun IoT SDK's ILogoutCallback (not served by any registry): the result of a
 * LoginBusiness sign-out, delivered on the main thread. */
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {

    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
