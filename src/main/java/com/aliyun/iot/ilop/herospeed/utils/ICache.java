/*
 * Contract for a cache of T values keyed by K, with optional per-entry timeouts on add and change;
 * the mutators return whether they succeeded.
 */
package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * 描    述：对外提供cache 抽象
 */
public interface ICache<T, K> {

    void init(Context context);

    boolean addCache(T t, K k);

    boolean addCache(T t, K k, long timeOut, TimeUnit timeUnit);

    boolean changeCache(K k, T newT);

    boolean changeCache(K k, T newT, long timeOut, TimeUnit timeUnit);

    boolean delCache(K k);

    T queryCache(K k, K v);

}
