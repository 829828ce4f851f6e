/*
 * Table-driven login type lookup. Instead of a fixed switch, it asks ThirdLoginTypeManager for the
 * class name registered for the type, loads and init()s that class by reflection, and stores the
 * result in the manager's control map. Because that map belongs to a singleton, a controller
 * created here is reused by every ThirdLoginControl instance. A missing class is reported through
 * ThirdLoginServerCallbackManager.onLoginServerNotFound with the type and class name, not through
 * a toast.
 */
package com.fenlenia.lsplat.thirdlogin;

import android.widget.Toast;

import com.fenlenia.lsplat.baselogin.AbsLoginControl;
import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.ThirdLoginServerCallbackManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class ThirdLoginControl extends AbsLoginControl {
    private static final String TAG = ThirdLoginControl.class.getSimpleName();

    public ThirdLoginControl(ILoginCallback loginCallback, ILogoutCallback logoutCallback, ILoginServerCallback loginServerCallback) {
        super(loginCallback, logoutCallback, loginServerCallback);
    }

    /**
     * A key that is present with a null value is treated like an absent key, so creation is tried
     * again; otherwise the cached controller is returned.
     */
    @Override
    protected ILoginControl getLoginControlByType(int loginType) {
        if (ThirdLoginTypeManager.getInstance().getControlMap().containsKey(loginType)) {
            ILoginControl loginControl = ThirdLoginTypeManager.getInstance().getControlMap().get(loginType);
            return loginControl == null ? createLoginControl(loginType) : loginControl;
        } else {
            return createLoginControl(loginType);
        }
    }

    /**
     * Returns null on any failure and writes to the map only after init() succeeds, so a failed
     * type is retried on its next request.
     */
    private ILoginControl createLoginControl(int loginType) {
        ILoginControl control = null;
        // Declared before the try so the ClassNotFoundException handler can pass it on; it needs
        // an initial value for that use to compile.
        String className = "";
        try {
            className = ThirdLoginTypeManager.getInstance().getClassNameByType(loginType);
            control = (ILoginControl) getInstance(Class.forName(className));
            control.init();
            ThirdLoginTypeManager.getInstance().getControlMap().put(loginType, control);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ThirdLoginServerCallbackManager.getInstance().onLoginServerNotFound(loginType, className);
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when getInstance returns null, because init() then throws on a null
            // reference.
            control = null;
        }
        return control;
    }

    /**
     * Returns early when no app context is set; otherwise the context is read again inside the
     * Runnable when it runs.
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
