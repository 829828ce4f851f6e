/*
 * Runs queued WaitRunnable tasks one at a time on a background thread. After each task's work
 * step, it pauses until a matching native response arrives or 90 seconds pass. offerRunnable adds
 * a task and starts this thread, or a fresh worker once the previous one has ended. sendMessage
 * keeps a response only if the task now running accepts it through isShouldMsg, then wakes the
 * waiter. The queue, the current task and the mWorking flag change under this object's monitor,
 * while the waiting itself uses the static lock; clear and delSameDeviceIdRunnable drop pending
 * tasks and call error on each one they drop.
 */
package com.pellarel.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

import java.util.LinkedList;
import java.util.Queue;

public class PlayerQueueWaitThread extends Thread {

    /**
     * Total wait allowed per attempt, 90 000 ms, counted from the start of the wait rather than
     * restarted on each wakeup.
     */
    private static final int LOCK_TIME_OUT = 1000 * 90;

    public PlayerQueueWaitThread(String deviceId) {
        this.deviceIdAndChannel = deviceId;
    }

    public String getDeviceId() {
        return deviceIdAndChannel;
    }

    private static final String TAG = "PlayerQueueWaitThread##";
    private String deviceIdAndChannel = "";

    /**
     * Only queued tasks are checked; the task being run was already polled out of mWorkerQueue and
     * is neither removed nor sent error(). A null or empty id returns without change.
     */
    public synchronized void delSameDeviceIdRunnable(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        // Iterating a copy lets matching tasks be removed from mWorkerQueue inside the loop
        // without a ConcurrentModificationException.
        Queue<WaitRunnable> tmpWorkerQueue = new LinkedList<>();
        tmpWorkerQueue.addAll(mWorkerQueue);

        WaitRunnable runnable = null;
        for (WaitRunnable mTmWaitRunnable : tmpWorkerQueue) {
            runnable = mTmWaitRunnable;
            if (null != runnable) {
                if (deviceId.equals(runnable.getDeviceId())) {
                    runnable.error();
                    mWorkerQueue.remove(runnable);
                }
            }
        }

    }


    /**
     * A NEW thread is started on its first offer. Once its worker has stopped, a new thread is
     * started that runs the same loop over the queue.
     */
    public synchronized void offerRunnable(WaitRunnable runnable) {
        if (null == runnable) {
            return;
        }
        mWorkerQueue.offer(runnable);

        try {
            // getState() describes this Thread object, which stays TERMINATED after its first run,
            // so every later restart goes through the else branch.
            if (getState() == State.NEW) {
                // Set before starting, so a second offer arriving before run() polls sees true and
                // starts no second worker; run() clears it under the same monitor when it finds
                // the queue empty.
                mWorking = true;
                start();

            } else if (!mWorking) {
                mWorking = true;
                new Thread(this).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private JniResponseBean nativeMsg;

    /**
     * Messages are matched only against the task running now; with no running task, or one whose
     * isShouldMsg returns false, the message is dropped, not queued.
     */
    public synchronized void sendMessage(JniResponseBean jniBean) {
        if (null == jniBean) {
            return;
        }

        if (null != workRunnable && workRunnable.isShouldMsg(jniBean)) {
            nativeMsg = jniBean;
            workRunOver();
        }

    }

    /**
     * The lock is static, so this wakes the waiters of every instance. Waiters recheck
     * their own message and keep waiting for what remains of their timeout.
     */
    private void workRunOver() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 清空队列
     */
    public synchronized void clear() {
        // The notify only makes waiters recheck their message; the running task is not in the
        // queue, so clear neither removes it nor calls its error().
        workRunOver();
        try {
            Queue<WaitRunnable> tmpWorkerQueue = new LinkedList<>();
            tmpWorkerQueue.addAll(mWorkerQueue);
            // The queue is emptied before the error() callbacks run, so a callback that offers a
            // new task finds an empty queue rather than the stale tasks.
            mWorkerQueue.clear();

            WaitRunnable runnable = null;
            for (WaitRunnable mTmWaitRunnable : tmpWorkerQueue) {
                runnable = mTmWaitRunnable;
                if (null != runnable) {
                    runnable.error();
                }
            }

            tmpWorkerQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public static monitor shared by every instance: the run loop waits on it and workRunOver
     * notifies it.
     */
    public static Object lock = new Object();

    private Queue<WaitRunnable> mWorkerQueue = new LinkedList<WaitRunnable>();
    private WaitRunnable workRunnable;
    /**
     * True from the offer that starts a worker until run() sees an empty queue or an interrupt.
     */
    private boolean mWorking;

    @Override
    public void run() {
        // This object was built with no Runnable target, so Thread.run does nothing here.
        super.run();

        // The thread ends as soon as the queue is seen empty, so a later offer starts a new
        // worker thread.
        while (true) {
            try {

                synchronized (this) {
                    // Polling under this monitor pairs with offerRunnable: an offer either lands
                    // before the poll and is taken, or sees mWorking false and starts a new
                    // worker.
                    workRunnable = mWorkerQueue.poll();
                    if (null == workRunnable) {
                        mWorking = false;
                        break;
                    }
                }
                if (null != workRunnable) {
                    // At most two attempts per task; i is passed to runWork and runMsgCallback so
                    // the task knows which attempt it is on.
                    int tryNumber = 2;

                    fk:
                    for (int i = 0; i < tryNumber; i++) {

                        // False means the task expects no response, so it ends after this one
                        // call.
                        boolean isContinueWork = workRunnable.runWork(i);
                        if (isContinueWork) {
                            // A message accepted before the wait began skips waiting entirely.
                            if (null == nativeMsg || !workRunnable.isShouldMsg(nativeMsg)) {
                                long startTime = System.currentTimeMillis();
                                long time = LOCK_TIME_OUT;
                                while (true) {
                                    synchronized (lock) {
                                        // Rechecking just before waiting skips the wait when the
                                        // message arrived after the outer check.
                                        if (null == nativeMsg || !workRunnable.isShouldMsg(nativeMsg)) {
                                            lock.wait(time);
                                        }
                                    }
                                    if (null == nativeMsg || !workRunnable.isShouldMsg(nativeMsg)) {
                                        // Example: woken by another instance's notify 30 000 ms
                                        // after startTime with no match, time becomes 90 000 - 30
                                        // 000 = 60 000, so the total wait stays 90 s.
                                        long cTime = System.currentTimeMillis();
                                        if (cTime - startTime >= LOCK_TIME_OUT) {
                                            // no matching message arrived in time
                                            workRunnable.error();
                                            break fk;
                                        } else {
                                            time = LOCK_TIME_OUT - (cTime - startTime);
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }

                            // Reaching here means a matching message is stored. runMsgCallback
                            // true starts the next attempt, false ends the task, and the message
                            // is cleared either way so it cannot satisfy the next wait.
                            if (null != nativeMsg) {
                                boolean isCallBack = workRunnable.runMsgCallback(nativeMsg, i);
                                if (isCallBack) {
                                    nativeMsg = null;
                                    continue;
                                } else {
                                    nativeMsg = null;
                                    break fk;
                                }
                            }

                        } else {
                            break fk;
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checked only after a whole task finishes; isInterrupted refers to this Thread
            // object, not to a restart thread running the same loop.
            if (isInterrupted()) {
                synchronized (this) {
                    mWorking = false;
                }
                break;
            }
        }
    }
}
