/*
 * Google sign-in provider behind ILoginControl: login registers the callback and opens the sign-in
 * activity, and logout ends the app's Google session. The application context from
 * CommonAppIdDataManager is used for both, so no activity has to be passed in.
 */
package com.fenlenia.lsplat.googlelogin;

import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.googlelogin.activity.GoogleSigninActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * The Google provider that ThirdLoginControl loads by name (login type 0): GoogleSigninActivity
 * runs the sign-in and reports its token or error to the registered callbacks.
 */
public class GoogleLoginControl implements ILoginControl {

    @Override
    public void init() {
    }

    @Override
    public void login(ILoginCallback loginCallback) {
        // Registered before the activity starts, so the callback is in place when the activity
        // reports its result.
        ThirdLoginCallbackManager.getInstance().registerCallback(loginCallback);
        GoogleSigninActivity.startActivity(CommonAppIdDataManager.getInstance().getAppContext());
    }

    /** Ends this app's Google session, so the next sign-in asks for an account again. */
    @Override
    public void logout(ILogoutCallback logoutCallback) {
        // signOut only starts an asynchronous Play Services task; its result is not awaited.
        GoogleSignIn.getClient(CommonAppIdDataManager.getInstance().getAppContext(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
        if (logoutCallback != null) {
            // Success is reported at once with 0, whether or not the sign-out task has finished.
            logoutCallback.onThirdLogoutSuccess(0);
        }
    }
}
