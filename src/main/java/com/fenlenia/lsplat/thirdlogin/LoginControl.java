/*
 * Resolves an integer login type to a lazily created third-party login controller for
 * AbsLoginControl. Type 0 maps to the Google class, 1 to WeChat and 2 to LINE, and each is loaded
 * by name through Class.forName, so this code compiles without those classes present. A created
 * controller is init()-ed and then cached in its field, so later calls for the same type reuse it.
 * If a class cannot be found, a toast asks the user to enable that service and the method returns
 * null, as it does for any other type.
 */
package com.fenlenia.lsplat.thirdlogin;

import android.widget.Toast;

import com.fenlenia.lsplat.baselogin.AbsLoginControl;
import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class LoginControl extends AbsLoginControl {

    /**
     * Fully qualified names passed to Class.forName; they must match the provider classes exactly,
     * or the lookup fails with ClassNotFoundException.
     */
    private static final String GOOGLELOGIN_CLASS_NAME = "com.fenlenia.lsplat.googlelogin.GoogleLoginControl";
    private static final String WECHATLOGIN_CLASS_NAME = "com.fenlenia.lsplat.wechatlogin.WechatLoginControl";
    private static final String LINELOGIN_CLASS_NAME = "com.fenlenia.lsplat.linelogin.LineLoginControl";

    /**
     * Cached controllers, each null until creation for its type succeeds; they belong to this
     * LoginControl instance and are not shared with other instances.
     */
    private ILoginControl googleControl;
    private ILoginControl wechatControl;
    private ILoginControl lineControl;

    public LoginControl(ILoginCallback loginCallback, ILogoutCallback logoutCallback, ILoginServerCallback loginServerCallback) {
        super(loginCallback, logoutCallback, loginServerCallback);
    }

    /**
     * Returns null for an unknown type or a failed creation, so each later call for that type
     * attempts creation again.
     */
    @Override
    protected ILoginControl getLoginControlByType(int loginType) {
        switch (loginType) {
            case 0:
                if (googleControl == null) {
                    try {
                        ILoginControl google = (ILoginControl) getInstance(Class.forName(GOOGLELOGIN_CLASS_NAME));
                        google.init();
                        // Assigned only after init() returns, so a controller whose init() throws
                        // is never cached.
                        googleControl = google;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        showToast("请开启谷歌服务开关");
                    } catch (Exception e) {
                        // Also catches the exception init() throws when getInstance returned null,
                        // as well as failures inside init(); the field stays null and null is
                        // returned.
                        e.printStackTrace();
                    }
                }
                return googleControl;
            case 1:
                if (wechatControl == null) {
                    try {
                        ILoginControl wechat = (ILoginControl) getInstance(Class.forName(WECHATLOGIN_CLASS_NAME));
                        wechat.init();
                        wechatControl = wechat;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        showToast("请开启微信服务开关");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return wechatControl;
            case 2:
                if (lineControl == null) {
                    try {
                        ILoginControl line = (ILoginControl) getInstance(Class.forName(LINELOGIN_CLASS_NAME));
                        line.init();
                        lineControl = line;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        showToast("请开启LINE服务开关");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return lineControl;
        }
        return null;
    }

    /**
     * Returns early when no app context is set, so no Toast is built; otherwise the context is
     * read again inside the posted Runnable when it runs.
     */
    private void showToast(final String msg) {
        if (CommonAppIdDataManager.getInstance().getAppContext() == null) {
            return;
        }

        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonAppIdDataManager.getInstance().getAppContext(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs an accessible no-argument constructor; on access or instantiation failure it logs the
     * error and returns null instead of throwing.
     */
    private Object getInstance(Class<?> clz) {
        try {
            return clz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
