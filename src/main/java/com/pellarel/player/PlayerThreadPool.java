/*
 * Keeps one single-thread executor per player id, so PlayerWorkerRunnable tasks for the same
 * player run one after another while different players run in parallel. offerRunnable with isKeep
 * records the runnable under its player id through a SoftReference, replacing any earlier one.
 * sendMessage looks that runnable up by the numeric play id turned into a string and forwards the
 * message, doing nothing if none was kept or it has been collected.
 */
package com.pellarel.player;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadPool {


    /**
     * Only the initial capacity of the executor map; it does not cap the number of players.
     */
    private static final int MAX_THREAD = 16;

    private static PlayerThreadPool instance;

    /**
     * Creates the single instance lazily under the class monitor.
     */
    public static final PlayerThreadPool getInstance() {
        synchronized (PlayerThreadPool.class) {
            if (null == instance) {
                instance = new PlayerThreadPool();
            }
            return instance;
        }
    }

    private Map<String, ExecutorService> threads = new HashMap<String, ExecutorService>(MAX_THREAD);

    private Map<String, SoftReference<PlayerWorkerRunnable>> list = new HashMap<String, SoftReference<PlayerWorkerRunnable>>();

    public void offerRunnable(boolean isKeep, PlayerWorkerRunnable runnable) {
        if (null == runnable) {
            return;
        }
        String playerId = runnable.getPlayerId();
        // Created on first use for a player id and reused for every later task of that id.
        ExecutorService threadPool = threads.get(playerId);
        if (null == threadPool) {
            threadPool = Executors.newSingleThreadExecutor();
            threads.put(playerId, threadPool);
        }
        if (isKeep) {
            // Only the latest kept runnable per player receives messages, and the soft reference
            // lets it be collected under memory pressure.
            list.put(runnable.getPlayerId(), new SoftReference<PlayerWorkerRunnable>(runnable));
        }
        threadPool.execute(runnable);
    }

    public void offerRunnable(PlayerWorkerRunnable runnable) {
        offerRunnable(false, runnable);
    }

    public void sendMessage(JniResponseBean lsSdkJni, int playId) {
        if (null == lsSdkJni) {
            return;
        }
        // Example: play id 3 finds only a runnable whose getPlayerId() is "3".
        String key = String.valueOf(playId);
        SoftReference<PlayerWorkerRunnable> cRunnable = list.get(key);
        if (null == cRunnable) {
            return;
        }

        PlayerWorkerRunnable runnable = cRunnable.get();
        if (null == runnable) {
            return;
        }

        runnable.sendMessage(lsSdkJni);
    }

}
