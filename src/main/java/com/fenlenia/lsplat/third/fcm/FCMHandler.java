/*
 * Manages a single Firebase Cloud Messaging topic subscription for the device. Outcomes are
 * reported asynchronously as EventBus results rather than as return values. The current topic is
 * kept in StringCache under SAVE_TAG. addTag swaps the old topic for a new one and stores it only
 * after subscribing succeeds, and closePush unsubscribes and turns auto-init off. checkPush
 * reports push as off when auto-init is off or no topic is stored. addTag and checkPush clear
 * JPushAction.isRunning once their last step completes, on every path.
 */
package com.fenlenia.lsplat.third.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.apptools.log.KLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlenia.lsplat.third.push.JPushAction;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

public class FCMHandler {

    /**
     * StringCache key for the one topic currently subscribed, where an empty value means none;
     * closePush leaves it in place, so a stored value alone does not mean push is on.
     */
    private static final String SAVE_TAG = "fcm_topic_key";

    /**
     * 更换推送标签，仅限单个设备-单个标签
     *
     * @param tag
     */
    public static void addTag(final String tag) {
        // Auto-init is switched on before any topic change, undoing the disableFCM of an earlier
        // closePush.
        enableFCM();
        String lastTag = StringCache.getInstance().queryCache(SAVE_TAG, "");
        // With a stored topic, the old one is unsubscribed first and the new one is subscribed
        // only inside that callback, so at most one topic is held; e.g. stored a, addTag(b)
        // unsubscribes a, subscribes b, then stores b and posts (0, 2008).
        if (!TextUtils.isEmpty(lastTag)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(lastTag)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task1) {
                            KLog.getInstance().d("FCMHandler addTag lastTag onComplete = %s", task1.isSuccessful() + "").print();
                            if (task1.isSuccessful()) {
                                FirebaseMessaging.getInstance().subscribeToTopic(tag)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task3) {
                                                KLog.getInstance().d("FCMHandler addTag lastTag subscribeToTopic onComplete = %s", task3.isSuccessful() + "").print();
                                                // Cleared before the result is posted, so a
                                                // subscriber reacting to the 2008 event already sees
                                                // the flag false.
                                                JPushAction.isRunning = false;
                                                if (!task3.isSuccessful()) {
                                                    EventBus.getDefault().post(Result.getFastResult(10001, 2008));
                                                } else {
                                                    //新标签添加成功
                                                    EventBus.getDefault().post(Result.getFastResult(0, 2008));
                                                    // The tag is saved only after a successful
                                                    // subscribe, so on failure the cache keeps its
                                                    // previous value.
                                                    StringCache.getInstance().addCache(SAVE_TAG, tag);
                                                }
                                            }
                                        });
                            } else {
                                JPushAction.isRunning = false;
                                // If the old topic could not be removed, closePush tries
                                // unsubscribing it again and disables auto-init, posting a 2009
                                // result in addition to the 2008 failure below.
                                FCMHandler.closePush();
                                EventBus.getDefault().post(Result.getFastResult(10001, 2008));
                            }
                        }
                    });
        } else {
            // No stored topic, so the new one is subscribed directly with no unsubscribe step.
            FirebaseMessaging.getInstance().subscribeToTopic(tag)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task1) {
                            JPushAction.isRunning = false;
                            KLog.getInstance().d("FCMHandler addTag subscribeToTopic onComplete = %s", task1.isSuccessful() + "").print();
                            if (!task1.isSuccessful()) {
                                // closePush posts its own 2009 result besides the 2008 failure
                                // below.
                                FCMHandler.closePush();
                                EventBus.getDefault().post(Result.getFastResult(10001, 2008));
                            } else {
                                //新标签添加成功
                                EventBus.getDefault().post(Result.getFastResult(0, 2008));
                                StringCache.getInstance().addCache(SAVE_TAG, tag);
                            }
                        }
                    });
        }
    }

    /**
     * 关闭消息推送
     */
    public static void closePush() {
        // With nothing stored there is no topic to leave, so success is posted at once and
        // auto-init is left unchanged.
        String tag = StringCache.getInstance().queryCache(SAVE_TAG, "");
        KLog.getInstance().d("FCMHandler closePush subscribeToTopic tag = %s", tag).print();
        if (TextUtils.isEmpty(tag)) {
            EventBus.getDefault().post(Result.getFastResult(0, 2009));
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(tag)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            KLog.getInstance().d("FCMHandler closePush unsubscribeFromTopic onComplete = %s", task.isSuccessful() + "").print();
                            // Auto-init is turned off whether or not unsubscribing succeeded; only
                            // the posted status, 0 or 10001, differs.
                            disableFCM();
                            if (task.isSuccessful()) {
                                EventBus.getDefault().post(Result.getFastResult(0, 2009));
                            } else {
                                EventBus.getDefault().post(Result.getFastResult(10001, 2009));
                            }
                        }
                    });
        }

    }

    /**
     * 测试是否已开启
     */
    public static void checkPush() {
        KLog.getInstance().d("FCMHandler checkPush isAutoInitEnabled = %s", FirebaseMessaging.getInstance().isAutoInitEnabled() +"").print();
        // The auto-init check must come first: closePush turns auto-init off but keeps the stored
        // topic, so checking the cache alone would report push as on.
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            JPushAction.isRunning = false;
            EventBus.getDefault().post(Result.getFastResult(10001, 2006));
            return;
        }
        String tag = StringCache.getInstance().queryCache(SAVE_TAG, "");
        KLog.getInstance().d("FCMHandler checkPush subscribeToTopic tag = %s", tag).print();
        if (TextUtils.isEmpty(tag)) {
            JPushAction.isRunning = false;
            EventBus.getDefault().post(Result.getFastResult(10001, 2006));
        } else {
            // Re-subscribing to the stored topic confirms it with Firebase; on success the same
            // tag is saved again and (0, 2006) is posted.
            FirebaseMessaging.getInstance().subscribeToTopic(tag)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task1) {
                            KLog.getInstance().d("FCMHandler checkPush subscribeToTopic onComplete = %s", task1.isSuccessful() + "").print();
                            JPushAction.isRunning = false;
                            if (!task1.isSuccessful()) {
                                EventBus.getDefault().post(Result.getFastResult(10001, 2006));
                            } else {
                                StringCache.getInstance().addCache(SAVE_TAG, tag);
                                EventBus.getDefault().post(Result.getFastResult(0, 2006));
                            }
                        }
                    });
        }
    }


    /**
     * Writes the setting only when it is currently off.
     */
    public static void enableFCM() {
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }

    /**
     * Called by closePush after its unsubscribe attempt completes.
     */
    public static void disableFCM() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
    }

    /**
     * Requests the instance ID asynchronously, so the method returns before the callback runs; the
     * token is read only after a successful task.
     */
    public static void checkToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                    }
                });
    }


    /**
     * Returns true only when Play services report SUCCESS for the application context; any other
     * code, resolvable or not, gives false.
     */
    public static boolean checkPlayService() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(BitdogInterface.getInstance().getApplicationContext());
        googleAPI.isUserResolvableError(result);
        boolean available = result == ConnectionResult.SUCCESS;
        KLog.getInstance().d("FCMHandler  checkPlayService result = %s", available + "").print();
        return available;
    }

}
