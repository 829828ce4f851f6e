/*
 * Extends the platform's application class to add process-wide state. The constructor publishes
 * the instance in ctx and starts tracking activities before any is created. onCreate then starts
 * the base class and, in order, the player and bus layer, the sign-in and pay clients, and finally
 * the second bus. finishAll2 uses the tracked list to close every screen, and the language code
 * lives in this class's own preferences file.
 */
package com.aliyun.iot.ilop.herospeed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.thirdlogin.ThirdLoginClient;
import com.fenlenia.lsplat.thirdpay.ThirdPayClient;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The process's Application. It is reachable from anywhere as {@link #ctx} or
 * {@link #getInstance()}, keeps the list of open activities so that a logout can close every
 * screen (finishAll2), and holds the language code chosen in the app.
 */
public class HSApplication extends com.fenlenia.lsplat.iot.HSApplication {

    /**
     * Separate from SharePreferenceManager's preferences file; only the language is kept here.
     */
    private static final String PREFS = "hs_application";
    private static final String KEY_LANGUAGE = "language";
    /**
     * The settings the second bus's modules read at start (AppCoreIml.init hands them over Base64
     * encoded): "btv.head", fields added to each request of the own module (pId only to the
     * platform host); "iot.push.fcm", the push ids given to the IoT SDK. They name no real service:
     * the cloud hosts are reached through the cloud_server setting.
     */
    private static final String SECOND_BUS_SETTINGS = "{\"btv\":{\"head\":[{\"pId\":\"local\"}]},"
            + "\"iot\":{\"push\":{\"fcm\":{\"senId\":\"000000000000\",\"appId\":\"1:000000000000:android:0000000000000000\"}}}}";

    /**
     * The app's own ids at the sign-in and pay services (WeChat's app id and secret, Google's web
     * client id, LINE's channel id and secret). Placeholders: they name no real app.
     */
    private static final String WECHAT_APP_ID = "wx0000000000000000";
    private static final String WECHAT_SECRET = "00000000000000000000000000000000";
    private static final String GOOGLE_CLIENT_ID = "000000000000-placeholder.apps.googleusercontent.com";
    private static final String LINE_CHANNEL_ID = "0000000000";
    private static final String LINE_SECRET = "00000000000000000000000000000000";

    /** The running application; set as soon as Android creates it. */
    public static HSApplication ctx;

    /** Open activities, oldest first. */
    private final List<Activity> activities = new ArrayList<>();

    public HSApplication() {
        // Set in the constructor, not in onCreate, so getInstance already works for code that runs
        // while the base class starts.
        ctx = this;
        // Registered this early so that the very first activity is tracked too.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    // Destroyed screens leave the list, so it holds only activities that have been
                    // created and not yet destroyed.
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * Sets going what nothing else starts: the main app's command bus with its workers, the
     * player SDK (HsPlayerControl.initNotModule: the app is the player's own host) and the app's
     * folders and language; the third-party sign-in and pay clients with the app's context and
     * ids; then the second bus, whose start reaches the own and IoT modules (and through it the
     * IoT SDK).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        BitVisionIml.getInstance().init(this);
        ThirdLoginClient.getInstance().setAppContext(this);
        ThirdLoginClient.getInstance().initWeChatClient(WECHAT_APP_ID, WECHAT_SECRET);
        ThirdLoginClient.getInstance().initGoogleClient(GOOGLE_CLIENT_ID);
        ThirdLoginClient.getInstance().initLineClient(LINE_CHANNEL_ID, LINE_SECRET);
        ThirdPayClient.getInstance().setAppContext(this);
        ThirdPayClient.getInstance().initWeChatClient(WECHAT_APP_ID);
        // The settings JSON becomes UTF-8 bytes and then Base64 text without line breaks, so it is
        // handed over as one line; the second bus starts last, after the sign-in and pay clients
        // are set up.
        AppCoreIml.getInstance().init(this, Base64.encodeToString(SECOND_BUS_SETTINGS.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public static HSApplication getInstance() {
        return ctx;
    }

    /**
     * Closes every open screen, the given one included (it may be one this list does not hold,
     * such as a screen opened before the application was set up). Safe to call from any thread:
     * the screens are finished on the main thread, newest first.
     */
    public void finishAll2(final Activity activity) {
        // Posted to the main looper, so the finishing always runs on the main thread, as a later
        // task rather than inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Activity> open;
                synchronized (activities) {
                    // Works on a copy taken under the lock, so the list can change while screens
                    // are being finished without disturbing the loop.
                    open = new ArrayList<>(activities);
                }
                // Walks from the newest screen to the oldest, so screens close in the reverse of
                // their opening order.
                for (int i = open.size() - 1; i >= 0; i--) {
                    // Screens already finishing are skipped, so finish is not called on them
                    // again.
                    if (!open.get(i).isFinishing()) {
                        open.get(i).finish();
                    }
                }
                // The given screen is finished last, and only if the loop has not already finished
                // it.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /** The language code chosen in the app (for example 233 or 351); 0 while none was chosen. */
    public int getLanguage() {
        // Read from preferences on every call, so a value set by setLanguage is seen at once.
        return prefs().getInt(KEY_LANGUAGE, 0);
    }

    /** Stores the language code that getLanguage returns from now on. */
    public void setLanguage(int language) {
        prefs().edit().putInt(KEY_LANGUAGE, language).apply();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
