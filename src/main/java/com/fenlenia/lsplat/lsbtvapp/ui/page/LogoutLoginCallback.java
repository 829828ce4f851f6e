/*
 * Handles the result of the auth-code login that follows a logout, in the same way as
 * LoginCallback. On success it sets status 4, sends command 2075 with the country reached through
 * the LogoutCallback chain and saves the user id; on failure it sets status 8.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.pellarel.lsapc.lsacore.BitdogInterface;

class LogoutLoginCallback implements ILoginCallback {
    final LogoutCallback logoutCallback;

    LogoutLoginCallback(LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    @Override
    public void onLoginSuccess() {
        LoginHandle.getInstance().updateStatus(4);
        BitdogInterface.getInstance().exec(2075, String.format("{\"country\":\"%s\"}", logoutCallback.setCallback.country.domainAbbreviation), 1);
        WorkContext.saveUserId();
    }

    @Override
    public void onLoginFailed(int i, String s) {
        LoginHandle.getInstance().updateStatus(8);
    }
}
