/*
 * Broadcasts payment results (success, error, cancel) to every registered IPayControlCallback.
 * Each public method hands the work to the inherited thread pool, which walks the list and posts
 * one task per callback to MainHandler, so the caller never waits on listeners. AbsPayControl
 * registers and unregisters the callbacks that receive these events.
 */
package com.fenlenia.lsplat.basepay;

import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class ThirdPayCallbackManager extends AbsCallbackManager<IPayControlCallback> {

    /**
     * Created on the first getInstance call; the second null check under the class lock keeps two
     * racing threads from each building an instance.
     */
    private static ThirdPayCallbackManager manager;

    public static ThirdPayCallbackManager getInstance() {
        if (manager == null) {
            synchronized (ThirdPayCallbackManager.class) {
                if (manager == null) {
                    manager = new ThirdPayCallbackManager();
                }
            }
        }
        return manager;
    }

    public void onThirdPaySuccess(final int type) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                // The list is read when the pool task runs, not when onThirdPaySuccess is called,
                // so a callback registered in between still gets the event.
                if (callbacks != null && callbacks.size() > 0) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        // If a callback is unregistered between size() and get(i), get can throw;
                        // the outer catch prints it and the loop goes on with the next index.
                        try {
                            final IPayControlCallback iPayCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Catching here keeps one failing listener from stopping the
                                    // others; with two listeners and type 1, each gets its own
                                    // posted onThirdPaySuccess(1) task.
                                    try {
                                        iPayCallback.onThirdPaySuccess(type);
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

    /**
     * Uses the same path as success; type, errorCode and errorMsg are final so the nested tasks
     * can capture them unchanged.
     */
    public void onThirdPayError(final int type, final int errorCode, final String errorMsg) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && callbacks.size() > 0) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        try {
                            final IPayControlCallback iPayCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iPayCallback.onThirdPayError(type, errorCode, errorMsg);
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

    /**
     * Cancel follows the same path; type uses the ThirdPayType values, 0 for WeChat and 1 for
     * PayPal.
     */
    public void onThirdPayCancel(final int type) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && callbacks.size() > 0) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        try {
                            final IPayControlCallback iPayCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iPayCallback.onThirdPayCancel(type);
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
