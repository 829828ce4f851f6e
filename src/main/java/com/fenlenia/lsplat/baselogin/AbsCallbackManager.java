/*
 * Base for listener registries. It keeps a list with no nulls and no duplicates, plus a pool of
 * ten threads that subclasses use to dispatch events.
 */
package com.fenlenia.lsplat.baselogin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsCallbackManager<T> {

    /**
     * Copy-on-write lets the pool threads iterate while registration changes the list.
     */
    protected List<T> callbacks = new CopyOnWriteArrayList<>();

    protected ExecutorService service = Executors.newFixedThreadPool(10);

    /**
     * synchronized makes the contains-then-add check atomic, so concurrent calls cannot add the
     * same callback twice.
     */
    public synchronized void registerCallback(T callback){
        if (callback == null){
            return;
        }
        if (!callbacks.contains(callback)){
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(T callback){
        if (callback == null){
            return;
        }
        if (callbacks.contains(callback)){
            callbacks.remove(callback);
        }
    }

}
