/*
 * Continues CountrySetCallback's relogin: once the existing session has logged out, it starts the
 * auth-code login and hands the result to LogoutLoginCallback. A failed logout ends the chain
 * without any login.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.fenlenia.lsplat.work.action.LoginHandle;

class LogoutCallback implements ILogoutCallback {
    final CountrySetCallback setCallback;

    LogoutCallback(CountrySetCallback callback) {
        this.setCallback = callback;
    }

    @Override
    public void onLogoutSuccess() {
        LoginBusiness.authCodeLogin(LoginHandle.getInstance().getAliCode(), new LogoutLoginCallback(this));
    }

    @Override
    public void onLogoutFailed(int i, String s) {

    }
}
