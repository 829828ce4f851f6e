/*
 * Routes tasks and native replies to one PlayerQueueWaitThread per key, the key being device id
 * followed by channel id. Each public method only hands a Runnable to a single-thread executor, so
 * map lookups, pruning of dead workers and creation of new ones happen one at a time on that
 * thread, in submission order. The offer methods drop dead workers, find or make the worker for
 * the key, and enqueue the task; the variant taking a play id can instead move a running worker to
 * a new key. sendMessage delivers a reply by exact key, or to every worker of a device for session
 * and stream-info replies.
 */
package com.fenlenia.lsplat.btv.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.AppContext;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PlayerThreadSingPool {

    /**
     * Keys are held weakly, so an entry can vanish after garbage collection once nothing else
     * references its key String, and the offer methods then make a new worker. MAX_THREAD is only
     * the initial capacity, not a limit on workers.
     */
    private Map<String, PlayerQueueWaitThread> list = Collections.synchronizedMap(new WeakHashMap<String, PlayerQueueWaitThread>(MAX_THREAD));
    /**
     * Maps a play id to the key the play-id offer last sent it to. It is a plain HashMap, read and
     * written only on the executor thread.
     */
    private Map<Integer,String> switchRecords = new HashMap<>();

    private final static int MAX_THREAD = 16;
    private ExecutorService service = Executors.newSingleThreadExecutor();

    synchronized public void clear ()
    {
        // Runs after any offers submitted earlier. Each worker's clear calls error() on its queued
        // tasks, but a running task is not stopped, and switchRecords is left as it is.
        service.execute(new Runnable()
        {

            @Override
            public void run ()
            {

                for(Map.Entry<String,PlayerQueueWaitThread> entry:list.entrySet()){

                    if(entry.getValue() != null){
                        entry.getValue().clear();
                    }

                }

                list.clear();
            }
        });

    }

    /**
     * 向队列中添加任务，closePlayer为true时先清空该线程已有任务
     *
     */
    synchronized public void offerRunnable (final String deviceIdAndChannel, final OldWaitRunnable runnable, final boolean closePlayer)
    {

        if (runnable == null)
        {
            return;
        }
        // With closePlayer true, the key's queued tasks get error() and are dropped before this
        // one is queued, so it runs right after the task in progress.
        service.execute(new Runnable()
        {
            @Override
            public void run ()
            {
                List<String> sbs = new ArrayList<>();
                // Dead threads are dropped first, so a key whose queue has drained gets a new
                // thread instead of a restart of the old one.
                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet())
                {
                    // isAlive() reports on the worker object's own thread. A worker whose loop was
                    // restarted on a new Thread(this) reports false, so it is dropped here and
                    // replaced by a new worker for its key.
                    if (entry.getValue() != null && entry.getValue().isAlive())
                    {
                        continue;
                    }
                    sbs.add(entry.getKey());
                }


                for (String sb : sbs)
                {
                    list.remove(sb);

                }

                PlayerQueueWaitThread playerthead = null;
                playerthead = list.get(deviceIdAndChannel);
                if (playerthead != null)
                {
                    if(closePlayer)
                    {
                        playerthead.clear();
                    }

                    // Any live thread is reused, including one waiting on its lock. Only a dead
                    // thread is dropped, and a new thread is made for the same key.
                    if (playerthead.isAlive())
                    {
                        playerthead.offerRunnable(runnable);
                        return;
                    }
                    else
                    {
                        // Reached only if the worker's loop ended between the pruning pass and
                        // this check.
                        list.remove(deviceIdAndChannel);
                        playerthead = null;
                    }
                }

                if (null == playerthead)
                {
                    playerthead = new PlayerQueueWaitThread(deviceIdAndChannel);
                    list.put(deviceIdAndChannel, playerthead);
                }
                playerthead.offerRunnable(runnable);
            }
        });

    }

    /**
     * 向队列中添加任务
     */
    synchronized public void offerRunnable (final String deviceIdAndChannel, final OldWaitRunnable runnable)
    {
        if (runnable == null)
        {
            return;
        }
        // Does the same lookup as the closePlayer variant with closePlayer false: prune dead
        // workers, reuse a live one for the key or make a new one, then queue the task.
        service.execute(new Runnable() {
            @Override
            public void run() {


                List<String> sbs = new ArrayList<>();
                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isAlive()) {
                        continue;
                    }
                    sbs.add(entry.getKey());
                }


                for (String sb : sbs) {
                    list.remove(sb);

                }

                PlayerQueueWaitThread playerthead = null;
                playerthead = list.get(deviceIdAndChannel);
                if (playerthead != null) {
                    if (!playerthead.isAlive())
                    {
                        list.remove(deviceIdAndChannel);
                        playerthead = null;
                    }
                }

                if (null == playerthead) {
                    playerthead = new PlayerQueueWaitThread(deviceIdAndChannel);
                    list.put(deviceIdAndChannel, playerthead);
                }
                playerthead.offerRunnable(runnable);
            }
        });

    }


    /**
     * 向队列中添加任务
     *
     */
    synchronized public void offerRunnable (final String deviceIdAndChannel, final OldWaitRunnable runnable ,final int playid)
    {
        if (runnable == null)
        {
            return;
        }

        service.execute(new Runnable()
        {

            @Override
            public void run ()
            {
                // The key this play id was last offered under, if any.
                String fromPlayer = switchRecords.get(playid);

                if(!TextUtils.isEmpty(fromPlayer))
                {
                    PlayerQueueWaitThread playerthead = list.get(fromPlayer);

                    // Only a worker in state RUNNABLE is moved. One blocked in lock.wait is
                    // WAITING or TIMED_WAITING, so in that case the record is dropped and the
                    // normal lookup runs.
                    if(playerthead != null && playerthead.getState() == Thread.State.RUNNABLE)
                    {
                        playerthead.offerRunnable(runnable);

                        // The worker is re-keyed to the new key. switchRecords still maps playid
                        // to fromPlayer, which is no longer in list unless both keys are equal, so
                        // the next call with this playid finds no worker there, drops the record
                        // and takes the normal path.
                        list.remove(fromPlayer);
                        list.put(deviceIdAndChannel, playerthead);
                        return;

                    }
                    else
                    {
                        switchRecords.remove(playid);
                    }
                }


                List<String> sbs = new ArrayList<>();
                for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet())
                {
                    if (entry.getValue() != null && entry.getValue().isAlive())
                    {
                        continue;
                    }
                    sbs.add(entry.getKey());
                }


                for (String sb : sbs)
                {
                    list.remove(sb);

                }

                PlayerQueueWaitThread playerthead = null;
                playerthead = list.get(deviceIdAndChannel);
                if (playerthead != null)
                {
                    if (!playerthead.isAlive())
                    {
                        list.remove(deviceIdAndChannel);
                        playerthead = null;
                    }
                }

                if (null == playerthead)
                {
                    playerthead = new PlayerQueueWaitThread(deviceIdAndChannel);
                    list.put(deviceIdAndChannel, playerthead);
                }

                // Recorded so that the next offer with this playid can find this key's worker.
                switchRecords.put(playid,deviceIdAndChannel);
                playerthead.offerRunnable(runnable);
            }




        });

    }




    /**
     * 收到native返回的数据，分发给对应的线程
     *
     */
    synchronized public void sendMessage (final JniResponseBean msg)
    {
        if (msg == null)
        {
            return;
        }


        service.execute(new Runnable() {
            @Override
            public void run() {

                // The key is plain concatenation, for example "cam7" and "2" give "cam72".
                // TextUtils.isEmpty is true only when both parts are empty strings, since a null
                // part becomes the text "null".
                String key = msg.getDeviceId() + msg.getChannelId();

                if (TextUtils.isEmpty(key)) {
                    return;
                }

                if (AppContext.JNITypeSession.equals(msg.getType()) || AppContext.JNITypeStreamInfo.equals(msg.getType())) {

                    List<String> sbs = new ArrayList<>();
                    for (Map.Entry<String, PlayerQueueWaitThread> entry : list.entrySet()) {
                        // This is a plain prefix test, so device id "cam7" also matches keys of
                        // device "cam70". Dead workers met here are collected and removed after
                        // the loop.
                        if (entry.getKey().startsWith(msg.getDeviceId())) {
                            if (entry.getValue() != null && entry.getValue().isAlive()) {
                                entry.getValue().sendMessage(msg);
                            } else {
                                sbs.add(entry.getKey());
                            }
                        }
                    }

                    for (String sb : sbs) {
                        list.remove(sb);
                    }

                } else {
                    // Other types go only to the exact key. With no worker there the reply is
                    // dropped, and a worker that does receive it still filters it through
                    // isShouldMsg.
                    PlayerQueueWaitThread playthread = list.get(key);
                    if (playthread != null) {
                        playthread.sendMessage(msg);
                    }
                }
            }
        });


    }

}
