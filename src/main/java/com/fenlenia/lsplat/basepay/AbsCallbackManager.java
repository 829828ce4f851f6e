/*
 * Base for listener registries: keeps a copy-on-write list of callbacks, which can be walked while
 * others register, and a pool of ten threads that subclasses use to send events.
 */
package com.fenlenia.lsplat.basepay;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public abstract class AbsCallbackManager<T> {

    protected List<T> callbacks;
    protected ExecutorService service = Executors.newFixedThreadPool(10);

    protected AbsCallbackManager() {
        callbacks = new CopyOnWriteArrayList<>();
    }

    public synchronized void registerCallback(T callback) {
        // Null is ignored, and a callback already present (by equals) is not added twice.
        if (callback == null) return;
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(T callback) {
        if (callback == null) return;
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

}
