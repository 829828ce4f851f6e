/*
 * Binds one set of login, logout and server callbacks to a backend that the subclass picks for
 * each call through getLoginControlByType. The constructor registers the server callback with
 * ThirdLoginServerCallbackManager, and release removes it and clears all references.
 */
package com.fenlenia.lsplat.baselogin;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;

public abstract class AbsLoginControl {

    private ILoginCallback loginCallback;

    private ILogoutCallback logoutCallback;

    private ILoginServerCallback serverCallback;

    private ILoginControl loginControl;

    public AbsLoginControl(ILoginCallback loginCallback, ILogoutCallback logoutCallback, ILoginServerCallback serverCallback){
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        this.serverCallback = serverCallback;
        ThirdLoginServerCallbackManager.getInstance().registerCallback(serverCallback);
    }

    protected abstract ILoginControl getLoginControlByType(int logintype);

    public void login(int type){
        // Each call replaces the current backend. A null result for an unknown type makes login do
        // nothing.
        loginControl = getLoginControlByType(type);
        if (loginControl != null) {
            loginControl.login(loginCallback);
        }
    }

    public void logout(int type){
        // Re-resolves the backend for the given type, so logout does not depend on an earlier
        // login call.
        loginControl = getLoginControlByType(type);
        if (loginControl != null) {
            loginControl.logout(logoutCallback);
        }
    }

    /**
     * Undoes the registration done in the constructor and drops the callbacks, so these listeners
     * receive no further events through the managers.
     */
    public void release(){
        loginControl = null;
        ThirdLoginCallbackManager.getInstance().unregisterCallback(loginCallback);
        ThirdLoginServerCallbackManager.getInstance().unregisterCallback(serverCallback);
        loginCallback = null;
        logoutCallback = null;
        serverCallback = null;
    }
}
