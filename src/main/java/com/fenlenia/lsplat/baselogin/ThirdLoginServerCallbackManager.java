/*
 * A singleton that tells every registered ILoginServerCallback when a login service is not found.
 * It uses the same pool-then-MainHandler dispatch as ThirdLoginCallbackManager. AbsLoginControl
 * adds its server callback here on construction and removes it on release.
 */
package com.fenlenia.lsplat.baselogin;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class ThirdLoginServerCallbackManager extends AbsCallbackManager<ILoginServerCallback> {

    private static ThirdLoginServerCallbackManager manager = null;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static ThirdLoginServerCallbackManager getInstance(){
        if (manager == null){
            synchronized (ThirdLoginServerCallbackManager.class){
                if (manager == null){
                    manager = new ThirdLoginServerCallbackManager();
                }
            }
        }
        return manager;
    }

    public void onLoginServerNotFound(final int type, final String serviceName) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && callbacks.size() > 0) {
                    // If a callback is removed during the loop, get(i) may throw; the catch logs
                    // the error and continues with the next index.
                    for (int i = 0; i < callbacks.size(); i++) {
                        try {
                            // Captured as a final local so each posted Runnable keeps its own
                            // callback.
                            final ILoginServerCallback iLoginServerCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps a callback's exception from escaping into the thread
                                    // that runs MainHandler's posts.
                                    try {
                                        iLoginServerCallback.onLoginServerNotFound(type, serviceName);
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

}
