/*
 * Runs queued OldWaitRunnable tasks one at a time for one key, blocking after each step until a
 * matching native reply arrives or 90 seconds pass. offerRunnable enqueues a task and starts the
 * loop. sendMessage stores a reply that the current task accepts in nativeMsg and wakes waiters
 * through the static lock. clear and delSameDeviceIdRunnable drop queued tasks and call their
 * error(). For each task, run makes up to two steps: runWork(i) starts step i, the thread waits
 * for the reply, then runMsgCallback(reply, i) decides whether to go on.
 */
package com.fenlenia.lsplat.btv.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 队列单线程
 * <p>
 * 从队列卸下来一个任务，去做，使用lock锁住线程，任务返回后使用nativeMsg回收线程，继续去做下一个
 */
class PlayerQueueWaitThread extends Thread {

    /**
     * The key this worker serves. The pool stores and finds workers under device id followed by
     * channel id, and getDeviceId returns this whole string.
     */
    private String deviceIdAndChannel = "";
    private final static String TAG = "PlayerQueueWaitThread##";


    public PlayerQueueWaitThread (String id)
    {
        deviceIdAndChannel = id;
    }


    public String getDeviceId ()
    {
        return deviceIdAndChannel;
    }


    private Queue<OldWaitRunnable> mWorkerQueue = new LinkedList<OldWaitRunnable>();
    private OldWaitRunnable workRunnable;
    /**
     * Holds the reply accepted for the current step. run sets it back to null after each
     * runMsgCallback, so step 1 waits for a fresh reply instead of reusing the one from step 0.
     */
    private JniResponseBean nativeMsg;

    /**
     * Static, so every instance waits and notifies on the same monitor; notifyAll() wakes every
     * waiter, and one that belongs to another instance goes back to waiting until its own
     * reply or timeout.
     */
    public static Object lock = new Object();

    private final static int LOCK_TIME_OUT = 1000 * 90;

    private boolean mQuit = false;

    /**
     * Checks the queue and sets mQuit in one synchronized step, on the same monitor offerRunnable
     * holds. An offered task is therefore either seen here and keeps the loop going, or finds
     * mQuit set and starts a new loop.
     */
    private synchronized boolean hasWork ()
    {
        if (mWorkerQueue.size() > 0) return true;
        mQuit = true;
        return false;
    }


    /**
     * Calls error() on each queued task whose getDeviceId() equals deviceId and removes it,
     * iterating over a copy so that removing from mWorkerQueue cannot break the iteration. The
     * task that run is already executing is not in the queue and is left alone.
     */
    synchronized public void delSameDeviceIdRunnable (String deviceId)
    {
        if (TextUtils.isEmpty(deviceId))
        {
            return;
        }

        Queue<OldWaitRunnable> queue = new LinkedList<>();
        queue.addAll(mWorkerQueue);

        for (OldWaitRunnable runnable : queue)
        {
            if (runnable == null) continue;

            if (deviceId.equals(runnable.getDeviceId()))
            {
                runnable.error();

                mWorkerQueue.remove(runnable);

            }
        }

    }


    //任务入队列
    synchronized public void offerRunnable (OldWaitRunnable runnable)
    {

        if (null == runnable)
        {
            return;
        }

        mWorkerQueue.offer(runnable);


        try
        {
            // A Thread can be started only once; once its loop has ended, a new thread runs the
            // same loop over the queue.
            if (getState() == State.NEW)
            {
                start();
            }
            else if (mQuit)
            {
                mQuit = false;
                // new Thread(this) runs this object's run() on another thread. This object's own
                // state stays TERMINATED, so isAlive() on it reports false while that loop works.
                new Thread(this).start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    /**
     * 收到消息，回收线程
     */
    synchronized public void sendMessage (JniResponseBean bean)
    {
        if (null == bean || workRunnable == null)
        {
            return;
        }
        if (workRunnable.isShouldMsg(bean))
        {
            nativeMsg = bean;
            workRunOver();//解锁任务线程
        }



    }

    /**
     * 唤醒等待中的任务线程
     */
    private void workRunOver ()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }


    /**
     * 唤醒等待线程，清空队列，并对队列中未执行的任务回调错误
     */
    synchronized public void clear ()
    {
        // Waking does not end the running task: when it finds no matching nativeMsg, its wait loop
        // computes the time left and waits again.
        workRunOver();

        try {
            // The queue is emptied before any error() runs, so a task that an error() callback
            // offers here stays queued.
            Queue<OldWaitRunnable> queue = new LinkedList<>();
            queue.addAll(mWorkerQueue);
            mWorkerQueue.clear();

            for (OldWaitRunnable runnable : queue)
            {
                runnable.error();
            }
            queue.clear();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public void run ()
    {
        // Thread.run() runs a target Runnable. This object is built without one, so the call does
        // nothing.
        super.run();

        long deleyT;
        long curr;

        // The thread ends as soon as the queue is empty; a task offered after that point starts a
        // new thread for the queue in offerRunnable.
        while (hasWork())
        {

            try
            {

                synchronized (this) { workRunnable = mWorkerQueue.poll(); }

                OldWaitRunnable tempRunnable = workRunnable;
                if (tempRunnable != null)
                {

                    lo:
                    for (int i = 0; i < 2; i++)
                    {

                        if (tempRunnable.runWork(i))
                        {
                            if (nativeMsg == null || !tempRunnable.isShouldMsg(nativeMsg))
                            {

                                curr = System.currentTimeMillis();
                                deleyT = LOCK_TIME_OUT;
                                //等待LOCK_TIME_OUT，如果没有reback就跳出循环
                                while (true)
                                {
                                    synchronized (lock)
                                    {
                                        // The condition is rechecked while holding lock.
                                        // sendMessage must take lock to notify, so a reply stored
                                        // after this check wakes the wait instead of being missed.
                                        if (nativeMsg == null || !tempRunnable.isShouldMsg(nativeMsg)) lock.wait(deleyT);
                                    }

                                    if (nativeMsg != null && tempRunnable.isShouldMsg(nativeMsg))
                                    {
                                        break;
                                    }

                                    // If the thread is woken early, for example by another
                                    // instance's notify 30,000 ms in, the wait resumes for 90,000
                                    // - 30,000 = 60,000 ms. The value is checked before looping
                                    // because wait(0) would wait without limit.
                                    deleyT = LOCK_TIME_OUT - (System.currentTimeMillis() - curr);

                                    if (deleyT <= 0)
                                    {
                                        // 超时，任务报错
                                        tempRunnable.error();
                                        break lo;
                                    }

                                }
                            }

                            if (nativeMsg != null)
                            {
                                if (!tempRunnable.runMsgCallback(nativeMsg, i))
                                {
                                    nativeMsg = null;
                                    break;
                                }
                                else
                                {
                                    nativeMsg = null;
                                }
                            }

                        }
                        else
                        {
                            break;
                        }

                    }
                }
            }
            catch (Exception e)
            {
                // An exception from a task, including InterruptedException from wait, is printed
                // and the loop moves on to the next queued task.
                e.printStackTrace();
            }



            if (this.isInterrupted())
            {
                break;
            }


        }
    }


}
