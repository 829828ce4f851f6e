/*
 * Keeps a process-wide list of payment-result callbacks and delivers each result to every
 * registered callback on the main thread through MainHandler. Registration ignores null and
 * duplicates. Delivery walks the list on a new background thread and posts one task per callback.
 * A callback that unregisters itself while running therefore does not affect tasks already posted.
 */
package com.fenlenia.lsplat.paypal;

import com.fenlenia.lsplat.baselogin.util.MainHandler;
import com.fenlenia.lsplat.paypal.interfaces.ThirdPayPalCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThirdPayPalCallbackManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ThirdPayPalCallbackManager manager;

    public static ThirdPayPalCallbackManager getInstance() {
        if(manager == null) {
            synchronized (ThirdPayPalCallbackManager.class) {
                if(manager == null) {
                    manager = new ThirdPayPalCallbackManager();
                }
            }
        }
        return manager;
    }

    /**
     * A copy-on-write list lets the delivery thread read it while callbacks are added or removed,
     * without a ConcurrentModificationException.
     */
    private List<ThirdPayPalCallback> callbacks = new CopyOnWriteArrayList<>();
    private ThirdPayPalCallbackManager() {

    }

    public synchronized void registerCallback(ThirdPayPalCallback callback) {
        if(callback == null)
            return;
        if(!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(ThirdPayPalCallback callback) {
        if(callback == null)
            return;

        if(callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public void onpPayPalResult() {
        new Thread() {
            @Override
            public void run() {
                if (callbacks != null) {
                    if (callbacks.size() > 0) {
                        for (int i = 0; i < callbacks.size(); i++) {
                            final ThirdPayPalCallback thirdPayPalCallback = callbacks.get(i);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An exception from one callback is printed and does not
                                        // stop the others, since each runs in its own posted task.
                                        thirdPayPalCallback.onpPayPalResult();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

}
