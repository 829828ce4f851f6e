/*
 * Runs a Google sign-in and reports the outcome to ThirdLoginCallbackManager: the ID token and
 * display name on success, or a numeric code and message on failure. onCreate checks Play services
 * first, then tries a silent sign-in on the IO thread with the client ID from
 * CommonAppIdDataManager. If the silent attempt fails with a sign-in-required status, the
 * interactive sign-in screen is launched for a result, and onActivityResult parses the returned
 * intent on the IO thread. Most paths call finish() right after reporting, so the activity lives
 * for a single attempt.
 */
package com.fenlenia.lsplat.googlelogin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.core.interf.ThreadWrapper;
import com.fenlenia.lsplat.googlelogin.R;

public class GoogleSigninActivity extends Activity {
    private static final String TAG = GoogleSigninActivity.class.getSimpleName();
    /**
     * Request code for the interactive sign-in screen; onActivityResult acts only when the
     * returned code equals this value.
     */
    private static final int REQUEST_CODE_SIGN_IN = 654;
    /**
     * Passed to the Play services error dialog; onActivityResult handles only
     * REQUEST_CODE_SIGN_IN, so a result carrying this code triggers nothing.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Google status code that both result handlers map to the client error -100003.
     */
    private static final int NETWORK_ERROR_CODE = 7;
    //用户取消
    private static final int CANCLE_CODE = 12501;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a non-Activity Context, such as
     * an application context, which Android otherwise rejects.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context,GoogleSigninActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_login);
        if (checkPlayServices()){
            // googleLogin touches the Play services client, so it runs on the IO thread; any
            // exception it throws is reported as -100006 on the UI thread before the activity
            // finishes.
            ThreadWrapper.IO_Thread.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        googleLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThirdLoginCallbackManager.getInstance().onThirdLoginError(0, -100006, "谷歌登录异常");
                                finish();
                            }
                        });
                    }
                }
            });
        }else {
            // checkPlayServices may already have shown Google's resolution dialog, but the error
            // is still reported and the activity finished here.
            onThridLoginError(-100006,getString(R.string.not_support_google));
            finish();
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            Window window = this.getWindow();
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // Forces the window fully opaque each time the activity becomes visible; failures are
            // only printed.
            localLayoutParams.alpha = 1f;
            window.setAttributes(localLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For an error the user can resolve, Google's
     * error dialog is shown before returning false; other errors return false with no UI.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Forwards the ID token requested through requestIdToken in googleLogin plus the display name;
     * the leading 0 is passed to the manager unchanged, as in onThridLoginError.
     */
    private void onThirdLoginSuccess(GoogleSignInAccount signInAccount){
        ThirdLoginCallbackManager.getInstance().onThirdLoginSuccess(0,signInAccount.getIdToken(),signInAccount.getDisplayName());
    }

    private void onThridLoginError(int errorCode,String errorMsg){
        ThirdLoginCallbackManager.getInstance().onThirdLoginError(0,errorCode,errorMsg);
    }

    private void googleLogin() throws Exception {
        String googleClientId = CommonAppIdDataManager.getInstance().getGoogleClientId();
        log("googleClientId = " +googleClientId);
        // DEFAULT_SIGN_IN plus requestIdToken makes the returned account carry an ID token for the
        // configured client ID; requestEmail adds the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // silentSignIn returns a Task that may already be complete when a cached account exists,
        // so success is checked at once and everything else goes to a completion listener.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        if (task.isSuccessful()) {
            GoogleSignInAccount result = task.getResult();
            if (result != null){
                onThirdLoginSuccess(result);
            }else {
                onThridLoginError(-100005,"task successful signInAccount is null");
            }
            finish();
        } else {
            // Final copy so the anonymous listener can build the interactive sign-in intent if the
            // silent attempt needs it.
            final GoogleSignInClient google = mGoogleSignInClient;
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        // getResult(ApiException.class) rethrows a failed task as ApiException,
                        // whose status code selects the branch below.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if (account != null){
                            onThirdLoginSuccess(account);
                        }else {
                            onThridLoginError(-100005,"task not successful signInAccount is null");
                        }
                        finish();
                    } catch (ApiException apiException) {
                        apiException.printStackTrace();
                        // SIGN_IN_REQUIRED means no usable cached account, so the interactive
                        // screen is launched and the method returns without finish(), keeping the
                        // activity alive to receive onActivityResult.
                        if (apiException.getStatusCode() ==CommonStatusCodes.SIGN_IN_REQUIRED) {
                            Intent intent = google.getSignInIntent();
                            startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
                            return;
                        }else if (apiException.getStatusCode() == CANCLE_CODE){
                            onThridLoginError(-100007,"-100007 - " +GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                        }else if (apiException.getStatusCode() == NETWORK_ERROR_CODE) {
                            onThridLoginError(-100003,"-100003 - " +GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                        } else {
                            onThridLoginError(apiException.getStatusCode(),apiException.getStatusCode()+" - " +GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                        }
                        finish();
                    }

                }
            });

        }
    }

    /**
     * Empty body, so every message passed in, including the client ID, is discarded.
     */
    private void log(String msg){
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Parsing moves to the IO thread. Only REQUEST_CODE_SIGN_IN is handled; any other request
        // code reports nothing and does not finish the activity.
        ThreadWrapper.IO_Thread.run(new Runnable() {
            @Override
            public void run() {
                if (requestCode == REQUEST_CODE_SIGN_IN) {
                    // A missing result intent is reported as -100005 and ends the attempt.
                    if (data == null) {
                        onThridLoginError(-100005,"result data is null");
                        finish();
                        return;
                    }
                    log(data.toString());
                    // getSignedInAccountFromIntent turns the result intent into a Task, checked
                    // the same way as the silent sign-in.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (task == null) {
                        onThridLoginError(-100005,"result data task is null");
                        finish();
                        return;
                    }
                    if (task.isSuccessful()) {
                        GoogleSignInAccount signInAccount = task.getResult();
                        if (signInAccount != null){
                            onThirdLoginSuccess(signInAccount);
                        }else {
                            onThridLoginError(-100005,"result task successful signInAccount is null");
                        }
                        finish();
                    }else {
                        task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                try {
                                    final GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                                    if (signInAccount != null){
                                        // Success is reported from a further IO-thread task, so
                                        // the finish() below can run before the callback manager
                                        // receives the account.
                                        ThreadWrapper.IO_Thread.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                onThirdLoginSuccess(signInAccount);
                                            }
                                        });
                                    }else {
                                        onThridLoginError(-100005,"result task not successful signInAccount is null");
                                    }
                                } catch (ApiException apiException) {
                                    apiException.printStackTrace();
                                    // Same mapping as the silent path, except SIGN_IN_REQUIRED has
                                    // no special branch and falls into the pass-through case.
                                    if (apiException.getStatusCode() ==CANCLE_CODE){
                                        onThridLoginError(-100007,"-100007 - " +GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                                    }else if (apiException.getStatusCode() == NETWORK_ERROR_CODE) {
                                        onThridLoginError(-100003,"-100003 - " +GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                                    } else {
                                        onThridLoginError(apiException.getStatusCode(),apiException.getStatusCode()+" - " +GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                                    }
                                }
                                // Runs after the success, null and error branches alike, so every
                                // completed interactive attempt finishes the activity.
                                finish();
                            }
                        });
                    }

                }
            }
        });

    }
}
