package com.fenlenia.lsplat.linelogin;

import com.fenlenia.lsplat.baselogin.ErrorCodeType;
import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;

/**
 * Stand-in for the LINE sign-in provider (login type 2), which ThirdLoginControl loads by name. The
 * LINE SDK is served by no registry and its sign-in service can't be had here, so a sign-in
 * always ends as the SDK reports a phone without LINE: an error to the registered callbacks.
 */
public class LineLoginControl implements ILoginControl {

    @Override
    public void init() {
    }

    @Override
    public void login(ILoginCallback loginCallback) {
        ThirdLoginCallbackManager.getInstance().registerCallback(loginCallback);
        ThirdLoginCallbackManager.getInstance().onThirdLoginError(2, ErrorCodeType.ERROR_NOT_INSTALL_SERVICE, "LINE is not available");
    }

    @Override
    public void logout(ILogoutCallback logoutCallback) {
        if (logoutCallback != null) {
            logoutCallback.onThirdLogoutSuccess(2);
        }
    }
}
