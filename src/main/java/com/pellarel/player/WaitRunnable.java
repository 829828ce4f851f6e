/*
 * Base task queued on PlayerQueueWaitThread. The thread calls runWork and, when it returns true,
 * waits for a message that isShouldMsg accepts, then passes it to runMsgCallback. It calls error
 * on a timeout or when the task is removed from the queue. The task also carries caller-set flags
 * for session created, stream info received and player created; isRunn is true only once both the
 * session and stream info flags are set.
 */
package com.pellarel.player;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

public abstract class WaitRunnable {

    private boolean isRunnSession = false;
    private boolean isRunnStreamInfo = false;
    private boolean isCreatePlayer = false;

    public boolean isCreatePlayer() {
        return isCreatePlayer;
    }

    public void setCreatePlayer(boolean createPlayer) {
        isCreatePlayer = createPlayer;
    }

    /**
     * Only ever sets the flag to true; nothing here resets it.
     */
    public void setSession() {
        this.isRunnSession = true;
    }

    public boolean isCreateSession() {
        return isRunnSession;
    }

    public void setStreamInfo() {
        this.isRunnStreamInfo = true;
    }

    public boolean isHasStreamInfo() {
        return isRunnStreamInfo;
    }

    public boolean isRunn() {
        return isRunnSession && isRunnStreamInfo;
    }

    /**
     * Compared with equals by PlayerQueueWaitThread.delSameDeviceIdRunnable to choose which queued
     * tasks to cancel.
     */
    private String deviceId = "";

    public String getDeviceId() {
        return deviceId;
    }

    public WaitRunnable(String deviceId) {
        this.deviceId = deviceId;
    }

    public WaitRunnable() {
        this.deviceId = "";
    }

    /**
     * Returning false lets the queue thread move on without waiting; tryNumber is 0 on the first
     * attempt and 1 on the retry.
     */
    public boolean runWork(int tryNumber) {
        workContent();
        return false;
    }

    public boolean isShouldMsg(JniResponseBean jniBean) {
        return false;

    }

    /**
     * Return true to have the queue thread run a second attempt, false to end the task.
     */
    public boolean runMsgCallback(JniResponseBean jniBean, int tryNumber) {
        return false;
    }

    public void runError() {

    }

    /**
     * 播放失败回调
     */
    public void error() {
    }

    public abstract void workContent();
}
