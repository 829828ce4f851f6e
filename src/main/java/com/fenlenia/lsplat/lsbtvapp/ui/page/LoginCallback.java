/*
 * Handles the result of the auth-code login that CountrySetCallback starts when no session exists.
 * On success it sets LoginHandle status 4, sends command 2075 with the chosen country and saves
 * the user id; on failure it sets status 8.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.pellarel.lsapc.lsacore.BitdogInterface;

class LoginCallback implements ILoginCallback {
    final CountrySetCallback setCallback;

    LoginCallback(CountrySetCallback callback) {
        this.setCallback = callback;
    }

    @Override
    public void onLoginSuccess() {
        LoginHandle.getInstance().updateStatus(4);
        BitdogInterface.getInstance().exec(2075, String.format("{\"country\":\"%s\"}", setCallback.country.domainAbbreviation), 1);
        WorkContext.saveUserId();
    }

    @Override
    public void onLoginFailed(int i, String s) {
        LoginHandle.getInstance().updateStatus(8);
    }
}
