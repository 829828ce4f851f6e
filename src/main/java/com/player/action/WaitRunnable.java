/*
 * Runs a request-and-wait sequence for a PlayAction on a worker thread. run starts up to two work
 * steps through runWork, then blocks on lock until onHandleMsg, fed by NativeHandler, either
 * stores a reply the action accepts or sets endClose. An accepted reply is passed to
 * runMsgCallback. A close ends the loop with endClose on the action, and a wait longer than 90
 * seconds calls error. The constructor registers the listener and run's finally block removes it,
 * so the listener stays registered until run has finished.
 */
package com.player.action;

import android.os.Message;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

public class WaitRunnable implements Runnable, NativeHandler.NativeMsgListener {

    private static final String TAG = WaitRunnable.class.getSimpleName();

    /**
     * Monitor shared by run, which waits on it, and workRunOver, which wakes it; it is public, so
     * code outside this class can also notify it.
     */
    public final Object lock = new Object();

    /**
     * Latest reply accepted by isShouldMsg; it is written on the message thread and read and
     * cleared by run, hence volatile.
     */
    private volatile JniResponseBean nativeMsg;

    private PlayAction playAction;

    /**
     * Total wait budget in milliseconds for one work step; it bounds the sum of all waits in that
     * step, not each single wait.
     */
    private static final int LOCK_TIME_OUT = 90_000; // 90 seconds

    public WaitRunnable(PlayAction playAction) {
        this.playAction = playAction;
        // Registration happens here, so messages can arrive before run starts; a reply stored that
        // early is picked up by the check after runWork without waiting.
        NativeHandler.getInstance().addHandleMsgListener(this);
    }

    /**
     * Set by a close message and never reset; after that onHandleMsg ignores every message and run
     * finishes through endClose.
     */
    private volatile boolean endClose = false; // 是否关闭

    @Override
    public void onHandleMsg(Message msg) {
        if (endClose) return;
        if (msg != null) {
            KLog.getInstance().d(TAG + " onHandleMsg MSG#WHAT = " + msg.what).print();
            switch (msg.what) {
                // Closes when the string does not contain this device's tag, built as "[" + id +
                // mode + "]"; e.g. id A1 and mode 2 give [A12].
                case 40423:
                    if (playAction != null && msg.obj != null && msg.obj instanceof String) {
                        String mode = (String) msg.obj;
                        //关闭
                        if (playAction.getDevice() != null
                                && !mode.contains("[" + playAction.getDevice().getEqupId() + playAction.getDevice().getMode() + "]")) {
                            endClose = true;
                            workRunOver();
                        }
                    }
                    break;
                // Closes unconditionally, whatever the message object holds.
                case 40424:
                    //关闭
                    endClose = true;
                    workRunOver();
                    break;
                // The inverse of 40423: it closes only when the string does contain this device's
                // tag.
                case 40425:
                    if (playAction != null && msg.obj != null && msg.obj instanceof String) {
                        String modeDial = (String) msg.obj;
                        //关闭
                        if (playAction.getDevice() != null
                                && modeDial.contains("[" + playAction.getDevice().getEqupId() + playAction.getDevice().getMode() + "]")) {
                            endClose = true;
                            workRunOver();
                        }
                    }
                    break;
                // Carries a reply object; handleMsg keeps it only if the action accepts it.
                case 7827:
                    if (msg.obj != null && msg.obj instanceof JniResponseBean) {
                        JniResponseBean jniResponseBean = (JniResponseBean) msg.obj;
                        KLog.getInstance().d(TAG + " onHandleMsg JniResponseBean = " + jniResponseBean).print();
                        handleMsg(jniResponseBean);
                    }
                    break;
            }
        }
    }

    private void handleMsg(JniResponseBean jniResponseBean) {
        if (jniResponseBean == null || playAction == null) return;
        // The reply is stored before the notify so the woken run thread sees it; a rejected reply
        // leaves any earlier stored reply in place.
        if (playAction.isShouldMsg(jniResponseBean)) {
            nativeMsg = jniResponseBean;
            workRunOver();
        }
    }

    /**
     * Java requires the monitor to be held for notifyAll, otherwise it throws
     * IllegalMonitorStateException.
     */
    private void workRunOver() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            // Two rounds at most, with the round index passed to runWork; a false from runWork
            // ends the rounds without waiting.
            outer:
            for (int i = 0 ; i < 2; i ++) {
                // Returns without calling error or endClose when the listener reports playing or
                // not loading; the finally block still unregisters.
                if (playAction.getListener() != null && (playAction.getListener().isPlaying() || !playAction.getListener().isLoading())) {
                    return;
                }
                if (!playAction.runWork(i)) break; // 执行请求
                if (nativeMsg == null || !playAction.isShouldMsg(nativeMsg)) {
                    // 这里为检测过期时间
                    long startTime = System.currentTimeMillis();
                    long needWaitTime = LOCK_TIME_OUT;
                    while (true) {
                        synchronized (lock) {
                            try {
                                // No wait is started once endClose is set, so a close seen before
                                // this point ends the loop at once.
                                if (!endClose) lock.wait(needWaitTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!endClose && (nativeMsg == null || !playAction.isShouldMsg(nativeMsg))) {
                            long duration = System.currentTimeMillis() - startTime;
                            // Elapsed wall-clock time decides the timeout, so early wakeups only
                            // shorten later waits; e.g. woken after 30,000 ms with nothing usable,
                            // the next wait is 60,000 ms, and at 90,000 ms or more error is called
                            // and both loops end.
                            if (duration >= LOCK_TIME_OUT) {
                                playAction.error();
                                break outer; // 超时，结束整个流程
                            } else {
                                needWaitTime = LOCK_TIME_OUT - duration;
                            }
                        } else {
                            // Runs when a matching reply is present or a close message has
                            // arrived, even with no reply stored.
                            if (endClose) {
                                if (playAction != null) {
                                    playAction.endClose(); // 结束回调
                                }
                                return;
                            }
                            break;
                        }
                    }
                }

                // Repeats the playing/not-loading check before using the reply; the reply is
                // cleared either way so the next round waits for a fresh one, and a false callback
                // result ends the rounds.
                if (nativeMsg != null) {
                    if (playAction.getListener() != null
                            && (playAction.getListener().isPlaying() || !playAction.getListener().isLoading())) {
                        return;
                    }
                    if (!playAction.runMsgCallback(nativeMsg)) { // 运行回调,失败则转下一条消息
                        nativeMsg = null; // 恢复
                        break;
                    }
                    nativeMsg = null; // 恢复
                }
            }
            // Reached when the rounds end by runWork, callback, timeout or a completed second
            // round; endClose is called only if a close arrived.
            if (endClose) {
                if (playAction != null) {
                    playAction.endClose(); // 结束回调
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns and exceptions.
            NativeHandler.getInstance().removeHandleMsgListener(this);
        }
    }
}
