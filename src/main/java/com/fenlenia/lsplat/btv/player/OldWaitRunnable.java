/*
 * Abstract subclass that only gives WaitRunnable a second name; both constructors pass straight
 * through to it.
 */
package com.fenlenia.lsplat.btv.player;

import com.pellarel.player.WaitRunnable;

/**
 * The name this package's PlayerThreadSingPool and PlayerQueueWaitThread use for
 * com.pellarel.player.WaitRunnable, the same queued unit of work (runWork, isShouldMsg,
 * runMsgCallback, error, workContent, getDeviceId). It adds nothing, so both queues run one kind of
 * task.
 */
public abstract class OldWaitRunnable extends WaitRunnable {

    public OldWaitRunnable() {
        super();
    }

    /**
     * The device id is handed to WaitRunnable unchanged.
     */
    public OldWaitRunnable(String deviceId) {
        super(deviceId);
    }
}
