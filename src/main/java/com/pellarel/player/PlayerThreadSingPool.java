/*
 * Maps keys to PlayerQueueWaitThread workers and funnels every change to that map through one
 * single-thread executor. Offers, clears and message routing therefore run one at a time, in call
 * order, off the caller's thread. Each offerRunnable variant first drops entries whose thread has
 * died, then reuses or creates the worker for the key and queues the task on it. The playid
 * variant also records in switchRecords which key a play id last used, so a later offer can move a
 * still-running worker to a new key; sendMessage sends session and stream messages to every worker
 * whose key starts with the device id, and others only to the worker keyed by device id plus
 * channel id.
 */
package com.pellarel.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadSingPool {
    private static final int MAX_THREAD = 16;
    /**
     * Weak keys: an entry can disappear once nothing else holds its key string.
     */
    private Map<String, PlayerQueueWaitThread> list = Collections.synchronizedMap(new WeakHashMap<String, PlayerQueueWaitThread>(MAX_THREAD));
    private ExecutorService service = Executors.newSingleThreadExecutor();
    /**
     * Maps a play id to the key it was last offered under; read and written only on the service
     * thread.
     */
    private Map<Integer, String> switchRecords = new HashMap<>();

    public synchronized void clear() {
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Empties each worker's pending queue, with error() on every dropped task, then
                // forgets all workers; the threads are not stopped here.
                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                    if (null != entry.getValue()) {
                        entry.getValue().clear();
                    }

                }
                list.clear();
            }
        });
    }

    /**
     * Any live thread is reused, including one that is waiting or blocked; only a dead thread is
     * replaced by a new one under the same key.
     */
    public synchronized void offerRunnable(String deviceId, WaitRunnable runnable, boolean isClearQueue) {
        if (null == runnable) {
            return;
        }

        service.execute(new Runnable() {
            @Override
            public void run() {
                PlayerQueueWaitThread queueThread;
                List<String> removeList = new ArrayList<String>();

                // Dead entries are collected first and removed after the loop, since removing
                // during entrySet iteration would throw ConcurrentModificationException.
                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                    if (null == entry.getValue() || !entry.getValue().isAlive()) {
                        removeList.add(entry.getKey());
                    }
                }

                for (String key : removeList) {
                    list.remove(key);
                }

                queueThread = list.get(deviceId);
                if (null != queueThread) {
                    // Drops pending tasks, each getting error(), before the new one is queued, so
                    // only the new task and any task already running remain.
                    if (isClearQueue) {
                        queueThread.clear();
                    }
                    if (queueThread.isAlive()) {
                        queueThread.offerRunnable(runnable);
                        return;
                    }

                    list.remove(deviceId);
                    queueThread = null;
                }

                if (null == queueThread) {
                    // Only constructed here; its offerRunnable starts the thread.
                    queueThread = new PlayerQueueWaitThread(deviceId);
                    list.put(deviceId, queueThread);
                }
                queueThread.offerRunnable(runnable);
            }
        });
    }

    /**
     * Like the variant above, this one reuses any live thread, including one that is waiting.
     */
    public synchronized void offerRunnable(String deviceId, WaitRunnable runnable) {
        if (null == runnable) {
            return;
        }

        service.execute(new Runnable() {
            @Override
            public void run() {

                PlayerQueueWaitThread queueThread;
                List<String> removeList = new ArrayList<String>();

                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                    if (null == entry.getValue() || !entry.getValue().isAlive()) {
                        removeList.add(entry.getKey());
                    }
                }

                for (String key : removeList) {
                    list.remove(key);
                }

                // Unlike the three-argument variant, the existing queue is always kept.
                queueThread = list.get(deviceId);
                if (null != queueThread && !queueThread.isAlive()) {
                    list.remove(deviceId);
                    queueThread = null;
                }

                if (null == queueThread) {
                    queueThread = new PlayerQueueWaitThread(deviceId);
                    list.put(deviceId, queueThread);
                }
                queueThread.offerRunnable(runnable);
            }
        });
    }

    public synchronized void offerRunnable(String deviceId, WaitRunnable runnable, int playid) {
        if (null == runnable) {
            return;
        }

        service.execute(new Runnable() {
            @Override
            public void run() {

                // If this play id was last offered under another key and that worker is executing,
                // the task joins that worker's queue. The worker is then re-registered under the
                // new key, so the old key no longer maps to it.
                String oldDeviceId = switchRecords.get(playid);
                if (!TextUtils.isEmpty(oldDeviceId)) {
                    PlayerQueueWaitThread queueThread = list.get(oldDeviceId);
                    // RUNNABLE excludes a worker blocked in lock.wait (TIMED_WAITING), one not yet
                    // started and one that has ended; those drop the record and fall through to
                    // the normal lookup.
                    if (null != queueThread && queueThread.getState() == Thread.State.RUNNABLE) {
                        queueThread.offerRunnable(runnable);
                        list.remove(oldDeviceId);
                        list.put(deviceId, queueThread);
                        return;
                    }
                    switchRecords.remove(playid);
                }


                PlayerQueueWaitThread queueThread;
                List<String> removeList = new ArrayList<String>();

                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                    if (null == entry.getValue() || !entry.getValue().isAlive()) {
                        removeList.add(entry.getKey());
                    }
                }

                for (String key : removeList) {
                    list.remove(key);
                }

                queueThread = list.get(deviceId);
                if (null != queueThread && !queueThread.isAlive()) {
                    list.remove(deviceId);
                    queueThread = null;
                }

                if (null == queueThread) {
                    queueThread = new PlayerQueueWaitThread(deviceId);
                    list.put(deviceId, queueThread);
                }

                // Recorded after the worker is chosen, so the next offer with this play id can
                // find it under deviceId.
                switchRecords.put(playid, deviceId);
                queueThread.offerRunnable(runnable);
            }
        });
    }


    public synchronized void sendMessage(JniResponseBean jniBean) {
        if (null == jniBean) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {

                String key = jniBean.getDeviceId() + jniBean.getChannelId();
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                // Session and stream messages go to every live worker whose key starts with the
                // device id, e.g. keys "d1" and "d1ch2" for device "d1"; each worker still filters
                // by its running task's isShouldMsg.
                if ("session_status".equals(jniBean.getType())
                        || "stream_info".equals(jniBean.getType())
                ) {
                    List<String> removeList = new ArrayList<String>();

                    for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                        if (entry.getKey().startsWith(jniBean.getDeviceId())) {
                            if (null != entry.getValue() && entry.getValue().isAlive()) {
                                entry.getValue().sendMessage(jniBean);
                            } else {
                                // Dead workers met during the loop are removed after it.
                                removeList.add(entry.getKey());
                            }
                        }
                    }

                    for (String key1 : removeList) {
                        list.remove(key1);
                    }
                    return;
                }

                // Other messages go only to the worker under device id plus channel id; if there
                // is none, the message is dropped.
                PlayerQueueWaitThread queueThread = list.get(key);
                if (null == queueThread) {
                    return;
                }
                queueThread.sendMessage(jniBean);
            }
        });
    }
}
