/*
 * Each constant runs a Runnable on a different kind of thread behind the single method run, so
 * callers pick a thread by constant. The executors and the Handler are per-constant fields,
 * created once when the enum loads and shared by every caller.
 */
package com.fenlenia.lsplat.core.interf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where a posted Runnable runs: IO_Thread on a pool for blocking work, Background_Thread on one
 * serial thread, AndroidMainThread on the main Looper, Default_Thread on the calling thread.
 */
public enum ThreadWrapper {
    IO_Thread {
        // A cached pool starts a new thread when none is free, so many blocking tasks can run at
        // once with no order between them.
        private final ExecutorService pool = Executors.newCachedThreadPool();

        @Override
        public void run(Runnable runnable) {
            pool.execute(runnable);
        }
    },
    Background_Thread {
        // Tasks run one at a time in submission order, so state touched only from
        // Background_Thread tasks needs no lock among them.
        private final ExecutorService serial = Executors.newSingleThreadExecutor();

        @Override
        public void run(Runnable runnable) {
            serial.execute(runnable);
        }
    },
    AndroidMainThread {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run(Runnable runnable) {
            // post queues the task and returns at once, even when the caller is already on the
            // main thread.
            handler.post(runnable);
        }
    },
    Default_Thread {
        @Override
        public void run(Runnable runnable) {
            // Runs synchronously before run returns, so any exception reaches the caller.
            runnable.run();
        }
    };

    public abstract void run(Runnable runnable);
}
