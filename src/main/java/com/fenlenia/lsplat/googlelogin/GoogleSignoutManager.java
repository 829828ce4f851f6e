/*
 * Static helper that ends the Google session kept after a login, using the same default sign-in
 * options as GoogleLoginControl so it targets the same client.
 */
package com.fenlenia.lsplat.googlelogin;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Signs the Google account out of this app once the app's own login has used it, so the next
 * Google login asks for an account again. GoogleSigninActivity keeps the account signed in after
 * handing its token over; this ends that session.
 */
public final class GoogleSignoutManager {

    /**
     * No instances: the class only holds the static signout.
     */
    private GoogleSignoutManager() {
    }

    /**
     * Starts the sign-out and returns at once; Play Services finishes it in the background. Does
     * nothing without an activity or when no Google account is signed in to this app.
     */
    public static void signout(Activity activity) {
        // Skips the client entirely when nothing is signed in, so calling it repeatedly is
        // harmless.
        if (activity == null || GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        // The returned task is ignored, so a failed sign-out goes unreported to the caller.
        client.signOut();
    }
}
