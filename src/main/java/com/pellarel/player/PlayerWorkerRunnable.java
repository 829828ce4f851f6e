/*
 * Base task for PlayerThreadPool executors. run() calls runWork; when that returns true, it waits
 * up to five seconds for a native response that isShouldMsg accepts, then hands it to
 * runMsgCallback, for at most two attempts. sendMessage is called from another thread and keeps a
 * message only if its device id equals this task's and isShouldMsg accepts it, then notifies the
 * shared static lock. The default runWork runs workContent and returns false, so a subclass that
 * overrides only workContent runs once with no waiting.
 */
package com.pellarel.player;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

public abstract class PlayerWorkerRunnable implements Runnable {


    /**
     * 5 000 ms per attempt.
     */
    private static final int LOCK_TIME_OUT = 1000 * 5;
    private JniResponseBean nativeMsg;
    /**
     * This static lock is shared by all instances, so one notify wakes waiters for other
     * players too. Each waiter waits again until its own message arrives or the timeout passes.
     */
    public static Object lock = new Object();
    private String playerId;
    private String deviceId = "";

    public PlayerWorkerRunnable(String playerId) {
        this.playerId = playerId;
    }

    public PlayerWorkerRunnable(String playerId, String deviceId) {
        this.playerId = playerId;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * Subclasses return true to wait for a response after their work; run() passes 0 or 1.
     */
    public boolean runWork(int tryNumber) {
        workContent();
        return false;
    }

    public boolean isShouldMsg(JniResponseBean jniBean) {
        return false;

    }

    public boolean runMsgCallback(JniResponseBean jniBean, int tryNumber) {
        return false;
    }

    /**
     * 播放失败回调
     */
    public void error() {
    }

    public abstract void workContent();

    public void sendMessage(JniResponseBean jniBean) {
        if (null == jniBean) {
            return;
        }

        // The message's device id must not be null, or this throws NullPointerException.
        if (!jniBean.getDeviceId().equals(deviceId)) {
            return;
        }

        if (isShouldMsg(jniBean)) {
            nativeMsg = jniBean;
            workRunOver();
        }
    }

    private void workRunOver() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {

        int tryNumber = 2;
        fk:
        for (int i = 0; i < tryNumber; i++) {
            try {
                boolean isContinueWork = runWork(i);
                if (isContinueWork) {

                    // A timed wait that rechecks after each wakeup; after a timeout nativeMsg is
                    // still null and the attempt ends.
                    if (null == nativeMsg || !isShouldMsg(nativeMsg)) {
                        synchronized (lock) {
                            // Example: entering at t = 1000 gives deadline 6000; a wakeup for
                            // another player at t = 3000 leaves remaining 3000, and the loop waits
                            // again for that long.
                            long deadline = System.currentTimeMillis() + LOCK_TIME_OUT;
                            long remaining = LOCK_TIME_OUT;
                            while ((null == nativeMsg || !isShouldMsg(nativeMsg)) && remaining > 0) {
                                lock.wait(remaining);
                                remaining = deadline - System.currentTimeMillis();
                            }
                        }

                    }

                    // After a timeout this block is skipped and the for loop retries with i = 1; a
                    // runMsgCallback of true also retries, while false ends the task.
                    if (null != nativeMsg) {
                        boolean isCallBack = runMsgCallback(nativeMsg, i);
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

            } catch (Exception e) {
                // Any exception, including InterruptedException from wait, ends the task without
                // calling error().
                e.printStackTrace();
                break fk;
            }
        }
    }
}
