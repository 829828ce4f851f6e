/* Stand-in for the Aliyun IoT SDK's LoginBusiness (not served by any registry): a plain in-memory
 * sign-in session. It is not the account server: login opens a session for the credentials handed
 * to it, logout ends it, and callbacks run on the main thread. */
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
     * Signs in without a credential of its own: an open session is kept, otherwise a new session
     * with a fresh user id is opened (the account form is handled by the caller's login page).
     */
    public static void login(final ILoginCallback callback) {
        synchronized (LoginBusiness.class) {
            if (currentUser == null) {
                currentUser = newUser(UUID.randomUUID().toString());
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
