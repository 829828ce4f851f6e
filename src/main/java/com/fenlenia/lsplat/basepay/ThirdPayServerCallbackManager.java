/*
 * Tells every registered IPayServerCallback that no payment service was found for a type, using
 * the same pool-then-MainHandler path as the result manager. It is a separate lazily created
 * singleton with its own callback list and its own ten-thread pool.
 */
package com.fenlenia.lsplat.basepay;

import com.fenlenia.lsplat.basepay.interfaces.IPayServerCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class ThirdPayServerCallbackManager extends AbsCallbackManager<IPayServerCallback> {

    private static ThirdPayServerCallbackManager manager;

    public static ThirdPayServerCallbackManager getInstance() {
        if (manager == null) {
            synchronized (ThirdPayServerCallbackManager.class) {
                if (manager == null) {
                    manager = new ThirdPayServerCallbackManager();
                }
            }
        }
        return manager;
    }

    /**
     * className is passed on unchanged as the callback's methodName argument.
     */
    public void onPayServerNotFound(final int type,final String className) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && callbacks.size() > 0) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        // Each callback gets its own posted task; an exception from get or from
                        // the listener is printed and the loop continues.
                        try {
                            final IPayServerCallback iPayServerCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iPayServerCallback.onPayServerNotFound(type, className);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
