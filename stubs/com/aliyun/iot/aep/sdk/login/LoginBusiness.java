/* Stand-in for the Aliyun IoT SDK's LoginBusiness (not served by any registry): a plain in-memory
 * sign-in session. It is not the account server: login opens the session of the account signed in
 * on OpenAccount (its id, name and e-mail), authCodeLogin one for the code handed to it, logout
 * ends both, and callbacks run on the main thread. */
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class LoginBusiness {

    /** Error code reported when a sign-in is asked for without a credential. */
    private static final int ERROR_NO_CREDENTIAL = 10001;

    private static UserInfo currentUser;

    private LoginBusiness() {
    }

    public static synchronized boolean isLogin() {
        return currentUser != null;
    }

    public static synchronized UserInfo getUserInfo() {
        return currentUser;
    }

    /**
     * Signs in with the OpenAccount account: an open session is kept, else the account signed in on
     * OpenAccount opens one; with none, the sign-in that the login page has started is waited for
     * (as the OpenAccount login callback) and its failure is reported with its code.
     */
    public static void login(final ILoginCallback callback) {
        synchronized (LoginBusiness.class) {
            if (currentUser == null) {
                OpenAccountSession account = OpenAccountSDK.getService(SessionManagerService.class).getSession();
                if (account == null) {
                    OpenAccountUIServiceImpl._loginCallback = new LoginCallback() {
                        @Override
                        public void onSuccess(OpenAccountSession session) {
                            OpenAccountUIServiceImpl._loginCallback = null;
                            login(callback);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            OpenAccountUIServiceImpl._loginCallback = null;
                            if (callback != null) {
                                callback.onLoginFailed(code, message);
                            }
                        }
                    };
                    return;
                }
                currentUser = newUser(account.getUserId());
                currentUser.userNick = account.getDisplayName();
                currentUser.userEmail = account.getEmail();
                currentUser.userPhone = account.getMobile();
            }
            IoTCredentialManageImpl.setSessionIdentity(currentUser.userId);
        }
        postSuccess(callback);
    }

    /**
     * Signs in with an authorization code (or token). The same code always maps to the same user
     * id; an empty code is refused.
     */
    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        if (TextUtils.isEmpty(authCode)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoginFailed(ERROR_NO_CREDENTIAL, "auth code is empty");
                    }
                }
            });
            return;
        }
        String userId = UUID.nameUUIDFromBytes(authCode.getBytes(StandardCharsets.UTF_8)).toString();
        synchronized (LoginBusiness.class) {
            currentUser = newUser(userId);
            IoTCredentialManageImpl.setSessionIdentity(userId);
        }
        postSuccess(callback);
    }

    /** Ends the session; ending when no session is open also counts as success. */
    public static void logout(final ILogoutCallback callback) {
        synchronized (LoginBusiness.class) {
            currentUser = null;
            IoTCredentialManageImpl.setSessionIdentity(null);
            OpenAccountSDK.getService(SessionManagerService.class).logout();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
            }
        });
    }

    private static UserInfo newUser(String userId) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        return user;
    }

    private static void postSuccess(final ILoginCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
