/*
 * Runs a background service that counts seconds while timing is enabled, reports network changes
 * and checks mobile data use, announcing each through NotifyTips events on the EventBus. A
 * single-thread scheduler calls countTime once a second from onCreate until onDestroy, and after
 * TIME_MAX counted seconds each tick posts a falling countdown. setTimeCompute and the
 * connectivity receiver hand their work to BitdogInterface.post. flowCompute stores flow data for
 * the current netType when called, and may post a flow tip. Bound clients reach the service object
 * through SystemEventBinder.
 */
package com.fenlenia.lsplat.bitdog.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.Flow;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * <p/>
 * 系统服务
 */
public class SystemEventService extends Service {

    private SystemEventBinder binder;

    private final Runnable timeWorkRunnable = new Runnable() {
        @Override
        public void run() {
            countTime();
        }
    };

    /**
     * 使用计数器延时任务
     */
    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    /**
     * 计数器控制
     */
    private boolean shouldComputeTime = false;

    /**
     * 设置是否需计时计数
     *
     * @param shouldCompute
     */
    public void setTimeCompute(final boolean shouldCompute) {
        // The count is reset only when the flag actually changes, so repeated calls with the same
        // value keep the running count. Both the reset and the new flag are applied inside the
        // posted runnable, not on the caller's thread.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (SystemEventService.this.shouldComputeTime != shouldCompute) {
                    clearTimeCount();
                }
                SystemEventService.this.shouldComputeTime = shouldCompute;
            }
        }, 1);

    }

    /**
     * 计数的超时时间
     */
    private static final int TIME_MAX = 900;
    /**
     * 计数
     */
    private volatile static int timeCount;

    /**
     * 重置流量提醒次数（参数未使用）
     *
     * @param needTipsFlow
     */
    public void setNeedTipsFlow(boolean needTipsFlow) {
        // The argument is ignored; each call restores the budget of flow tips that flowCompute may
        // post.
        flowCountdown = 11;
    }

    /**
     * Guards increments and resets of the static timeCount between the scheduler thread and
     * callers of clearTimeCount.
     */
    private Object lock = new Object();
    /**
     * Seconds value carried by TIME_TIPS events; it is set back to 60 whenever the count is
     * cleared.
     */
    private volatile int countdown = 60;
    // 16: 无网络
    private int netType = 16;
    private int flowCountdown = 11;

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.getInstance().d(getClass().getName() + "##onCreate running").print();
        binder = new SystemEventBinder();
        // Initial delay and period are both 1 second, so the first tick comes one second after
        // onCreate.
        if (scheduledThreadPoolExecutor == null)
            scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        scheduledThreadPoolExecutor.scheduleAtFixedRate(timeWorkRunnable, 1, 1, TimeUnit.SECONDS);
    }


    /**
     * While timing is off, every tick clears the count. While it is on, the count grows by one per
     * second. From the 900th tick, about 15 minutes, each tick posts TIME_TIPS with the current
     * countdown and then lowers it, giving 60, 59, 58 and so on until the count is cleared.
     */
    private void countTime() {
        if (!shouldComputeTime) {
            clearTimeCount();
            countdown = 60;
            return;
        }
        synchronized (lock) {
            timeCount++;
        }
        if (timeCount >= TIME_MAX) {
            EventBus.getDefault().post(new NotifyTips(NotifyTips.TIME_TIPS).setValue(countdown--));
        }
    }

    private void clearTimeCount() {
        synchronized (lock) {
            timeCount = 0;
            countdown = 60;
        }
    }

    /**
     * Only CONNECTIVITY_ACTION intents are handled. The work runs in a runnable handed to
     * BitdogInterface.post, which refreshes netType and posts it as NETWORK_CHANGED_TIPS.
     */
    class SystemBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            KLog.getInstance().d(getClass().getName() + "##onReceive running").print();
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            netType = getMobileNetType();
                            EventBus.getDefault().post(new NotifyTips(NotifyTips.NETWORK_CHANGED_TIPS).setValue(netType));
                            ConnectivityManager connectivityManager = (ConnectivityManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (connectivityManager != null) {
                                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                if (networkInfo != null) {
                                    networkInfo.isAvailable();
                                }
                            }
                        }
                    }
                }
            }, 1);
        }
    }

    //统计流量数据
    public void flowCompute() {
        // 16: 无网络，8: WiFi
        if (netType == 16 || netType == 8) {
            netType = getMobileNetType();
        }
        try {
            // Records flow data for the current netType. A tip is posted only when all of these
            // hold: tips are enabled (cached value empty or "open_flow_tips"), flow data came
            // back, the budget is above 0, netType has bit 2 set, fewer than 3 tips are recorded
            // in flow, and used mobile bytes exceed its maximum. Exceptions from storage or the
            // cache are caught and printed.
            Flow flow = DBAction.getInstance().updateFlowData(netType);
            String isOpen = StringCache.getInstance().queryCache("flow_tips_key", "open_flow_tips");
            if ((TextUtils.isEmpty(isOpen) || "open_flow_tips".equals(isOpen)) && flow != null && flowCountdown > 0) {
                // 2: 移动网络标志位
                if ((netType & 2) != 0) {
                    long currentUseData = flow.getMobile_RxBytes() + flow.getMobile_TxBytes();
                    if (flow.getTips_size() < 3 && currentUseData > flow.getMax_Bytes()) {
                        NotifyTips notifyTips = new NotifyTips(NotifyTips.FLOW_TIPS);
                        notifyTips.setFlow(currentUseData);
                        // Pre-decrement: from 11, the first tip carries 10 and the eleventh
                        // carries 0, after which the flowCountdown > 0 check blocks further tips.
                        notifyTips.setValue(--flowCountdown);
                        EventBus.getDefault().post(notifyTips);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        KLog.getInstance().d(getClass().getName() + "##onBind running").print();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KLog.getInstance().d(getClass().getName() + "##onStartCommand running").print();
        // START_STICKY asks the system to restart the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(getClass().getName() + "##onConfigurationChanged running").print();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.getInstance().d(getClass().getName() + "##onDestroy running").print();
        // Shutdown stops further countTime ticks; a tick that is already running can finish.
        if(scheduledThreadPoolExecutor != null)
            scheduledThreadPoolExecutor.shutdown();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KLog.getInstance().d(getClass().getName() + "##onUnbind running").print();
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        KLog.getInstance().d(getClass().getName() + "##onRebind running").print();
    }


    /**
     * Returned from onBind; bound clients call getService to use setTimeCompute, setNeedTipsFlow
     * and flowCompute directly.
     */
    public class SystemEventBinder extends Binder {
        public SystemEventService getService() {
            return SystemEventService.this;
        }
    }

    /**
     * Event payload for the EventBus. cmd names the kind of event. value holds the countdown for
     * TIME_TIPS, the netType for NETWORK_CHANGED_TIPS, or the remaining tip budget for FLOW_TIPS,
     * and flow holds used mobile bytes only for FLOW_TIPS. The setters return this for chaining.
     */
    public class NotifyTips {
        public final static int FLOW_TIPS = 0x1C0;
        public final static int NETWORK_CHANGED_TIPS = 0x1C1;
        public final static int TIME_TIPS = 0x335;

        private int cmd;
        private long flow;
        private int value = 0;

        public NotifyTips(int cmd) {
            this.cmd = cmd;
        }

        public int getCmd() {
            return cmd;
        }

        public NotifyTips setCmd(int cmd) {
            this.cmd = cmd;
            return this;
        }

        public long getFlow() {
            return flow;
        }

        public NotifyTips setFlow(long flow) {
            this.flow = flow;
            return this;
        }

        public int getValue() {
            return value;
        }

        public NotifyTips setValue(int value) {
            this.value = value;
            return this;
        }

        @Override
        public String toString() {
            return "NotifyTips{" +
                    "cmd=" + cmd +
                    ", flow=" + flow +
                    ", value=" + value +
                    '}';
        }
    }


    /**
     * Ignores the real connection and always returns 4, so netType becomes 4 after each
     * connectivity change and after flowCompute's refresh from 16 or 8.
     */
    private int getMobileNetType() {
        // 4: 4G 移动网络
        return 4;
    }

}
