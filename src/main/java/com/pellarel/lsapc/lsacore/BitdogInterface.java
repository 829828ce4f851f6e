/*
 * Routes numbered commands to registered worker modules and holds process-wide session state: the
 * application, the database helper and an in-memory key/value map. registeredWorker collects
 * worker classes, and init instantiates them and gives each one its own single-thread executor.
 * exec then finds the first worker that claims a command and either runs it inline or queues it on
 * that worker's executor. Until init has created the workers, exec finds none and answers every
 * command with NOT_SUPPORT.
 */
package com.pellarel.lsapc.lsacore;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.core.interf.ErrorCode;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The command bus. Screens send numbered commands with a JSON text; the first registered worker
 * whose isMyCmd takes the command carries it. With mode 2 the worker runs on the calling thread
 * and its Result is returned. With any other mode (the screens use 1) the worker runs on its own
 * background thread, one command after the other in the order they were sent, so that a command
 * sees the effect of those sent before it; exec answers at once that the command was accepted,
 * and the worker posts the real answer on EventBus. A command that no worker takes gets ErrorCode.NOT_SUPPORT, which
 * mode 1 also posts.
 */
public class BitdogInterface {
    private static final BitdogInterface instance = new BitdogInterface();

    /**
     * Registration order fixes both the creation order in init and the order in which workerFor
     * asks workers; a class registered twice is kept once.
     */
    private final List<Class<? extends LSCoreInterface.Worker>> workerClasses = new ArrayList<>();
    /**
     * Copy-on-write, so an exec iterating it sees a stable snapshot even while init rebuilds the
     * list.
     */
    private final List<LSCoreInterface.Worker> workers = new CopyOnWriteArrayList<>();
    /**
     * One single-thread executor per worker: commands for the same worker run strictly in
     * submission order, while different workers can run at the same time.
     */
    private final Map<LSCoreInterface.Worker, ExecutorService> workerThreads = new ConcurrentHashMap<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private Application application;
    private SQLiteOpenHelper database;

    private BitdogInterface() {
    }

    public static BitdogInterface getInstance() {
        return instance;
    }

    /**
     * Workers are registered before init, which creates them in registration order.
     */
    public void registeredWorker(Class<? extends LSCoreInterface.Worker> worker) {
        if (worker != null && !workerClasses.contains(worker)) {
            workerClasses.add(worker);
        }
    }

    public void init(Application application, SQLiteOpenHelper database) {
        this.application = application;
        this.database = database;
        StringCache.getInstance().init(application);
        workers.clear();
        // Executors from an earlier init are shut down; tasks they already accepted still finish,
        // but nothing new can be queued on them.
        for (ExecutorService thread : workerThreads.values()) {
            thread.shutdown();
        }
        workerThreads.clear();
        for (Class<? extends LSCoreInterface.Worker> workerClass : workerClasses) {
            try {
                // newInstance needs an accessible no-argument constructor. Any failure, including
                // one thrown from worker.init, aborts init with IllegalStateException, and the
                // workers created before it stay registered.
                LSCoreInterface.Worker worker = workerClass.newInstance();
                worker.init();
                workers.add(worker);
                workerThreads.put(worker, Executors.newSingleThreadExecutor());
            } catch (Exception e) {
                throw new IllegalStateException("cannot create worker " + workerClass.getName(), e);
            }
        }
    }

    public Result exec(final int cmd, final String json, final int mode) {
        final LSCoreInterface.Worker worker = workerFor(cmd);
        if (worker == null) {
            Result result = Result.getFastResult(ErrorCode.NOT_SUPPORT, cmd);
            // Only mode 1 callers receive answers on EventBus, so only they get a post; every mode
            // also gets the result as the return value.
            if (mode == 1) {
                EventBus.getDefault().post(result);
            }
            return result;
        }
        if (mode == 2) {
            // The worker runs on the caller's thread, outside its executor, so this call is not
            // ordered with commands already queued for the same worker.
            return worker.worked(cmd, json, mode);
        }
        workerThreads.get(worker).execute(new Runnable() {
            @Override
            public void run() {
                worker.worked(cmd, json, mode);
            }
        });
        // execResult 0 here only means the command was queued. The Result that worked returns on
        // the executor is discarded, so the real answer must come from the worker's own EventBus
        // post.
        return Result.getFastResult(0, cmd);
    }

    private LSCoreInterface.Worker workerFor(int cmd) {
        // The first match wins: if two workers claim the same cmd, the one registered earlier
        // always gets it.
        for (LSCoreInterface.Worker worker : workers) {
            if (worker.isMyCmd(cmd)) {
                return worker;
            }
        }
        return null;
    }

    /**
     * @param type 1: IO thread, 2: background thread, 3: Android main thread, other: the calling thread
     */
    public void post(Runnable runnable, int type) {
        HsPlayerControl.getInstance().post(runnable, type);
    }

    public Context getApplicationContext() {
        return application;
    }

    public SQLiteOpenHelper getDatabase() {
        return database;
    }

    /**
     * Session data kept in memory for the screens ("islogin", "userInfo", ...); clearData drops it
     * all on logout.
     */
    public Object getData(String key) {
        // ConcurrentHashMap rejects null keys, so a null key is answered with null here instead of
        // throwing.
        return key == null ? null : data.get(key);
    }

    public void putData(String key, Object value) {
        if (key == null) {
            return;
        }
        // ConcurrentHashMap cannot hold null values, so putData(key, null) is how a single entry
        // is dropped.
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public void clearData() {
        data.clear();
    }
}
