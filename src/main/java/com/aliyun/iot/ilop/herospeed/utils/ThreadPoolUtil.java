package com.aliyun.iot.ilop.herospeed.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool for shell B's background work (cloud requests and the parsing of their answers).
 * Up to four tasks run at once, the rest wait in order; idle threads end after 30 s.
 */
public class ThreadPoolUtil {
    private static final int THREADS = 4;
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "hs-pool-" + COUNT.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        POOL = pool;
    }

    private ThreadPoolUtil() {
    }

    /** Runs the task on a pool thread; a null task is ignored. */
    public static void execute(Runnable task) {
        if (task != null) {
            POOL.execute(task);
        }
    }
}
