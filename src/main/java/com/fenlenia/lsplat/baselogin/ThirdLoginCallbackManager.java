/*
 * A singleton that sends each login result to every registered ILoginCallback. Each event goes to
 * the inherited thread pool, which walks the list and posts one Runnable per callback through
 * MainHandler. Exceptions are caught both around each lookup and inside each posted Runnable, so
 * one failing callback does not stop the rest from being called.
 */
package com.fenlenia.lsplat.baselogin;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class ThirdLoginCallbackManager extends AbsCallbackManager<ILoginCallback> {
    private static ThirdLoginCallbackManager manager = null;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static ThirdLoginCallbackManager getInstance(){
        if (manager == null){
            synchronized (ThirdLoginCallbackManager.class){
                if (manager == null){
                    manager = new ThirdLoginCallbackManager();
                }
            }
        }
        return manager;
    }

    /**
     * The parameters are final because the anonymous Runnables capture them.
     */
    public void onThirdLoginSuccess(final int type, final String idToken, final String accountName) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && callbacks.size() > 0) {
                    // size() is read on every pass. If a callback is removed mid-loop, get(i) can
                    // throw, and the catch below logs the error and moves on to the next index.
                    for (int i = 0; i < callbacks.size(); i++) {
                        try {
                            // A final local per pass makes each posted Runnable call its own
                            // callback, not whichever one index i points to later.
                            final ILoginCallback iLoginCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps a callback's exception from escaping into the thread
                                    // that runs MainHandler's posts.
                                    try {
                                        iLoginCallback.onThirdLoginSuccess(type, idToken, accountName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same dispatch path as onThirdLoginSuccess, with an error code and message in place
     * of the token and account name.
     */
    public void onThirdLoginError(final int type, final int errorCode, final String errorMsg) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && callbacks.size() > 0) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        try {
                            final ILoginCallback iLoginCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iLoginCallback.onThirdLoginError(type, errorCode, errorMsg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e){e.printStackTrace();}
                    }
                }
            }
        });
    }
}
