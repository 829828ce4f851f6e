/* Stand-in for the Aliyun IoT SDK's ILoginCallback (not served by any registry): the result of a
 * LoginBusiness sign-in, delivered on the main thread. */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {

    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
