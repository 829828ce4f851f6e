/*
 * Declares a keyed cache: look up by two keys, add or change an entry with an optional lifetime,
 * and delete by key.
 */
package com.talroria.appbaselib.iml;

import java.util.concurrent.TimeUnit;

public interface ICache<K,T> {
    T queryCache(K className, K methodName);

    boolean addCache(K className, T methodRet);
    boolean addCache(K className, T methodRet, long time, TimeUnit unit);

    boolean changeCache(K className, T methodRet);
    boolean changeCache(K className, T methodRet, long time, TimeUnit unit);

    boolean delCache(K className);
}
