/*
 * Singleton core of the library: init stores the application context, hooks activity lifecycle
 * callbacks, sets up the string cache and language, and broadcasts the app key to the app's own
 * receivers. Requests go out through exec to Request, which either hands them to an intercept or
 * broadcasts them back into this package through sendBroadcast. Responses come back through
 * DataCenter into notifyResponse, which passes them to every registered listener. The lifecycle
 * callbacks keep a soft-reference list of live activities, which finishAllActivity and reStartApp
 * use. init must run first, because sendBroadcast, getCtx and the restart paths all read ctx.
 */
package com.talroria.appbaselib.iml;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlenia.lsplat.core.interf.ThreadWrapper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.photo.CameraPhoto;
import com.talroria.appbaselib.photo.CameraPhotoIml;
import com.talroria.appbaselib.settings.LanguageManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppCoreIml {
    private static final String TAG = "AppBaseIml";

    public final static String LIB_VERSION = "0.0.2";

    /**
     * Created eagerly at class load, and the constructor is private, so getInstance always returns
     * this one object.
     */
    private static final AppCoreIml ourInstance = new AppCoreIml();

    /**
     * Action and extra key of the broadcast sent by init; here REQUEST_JSON_KEY carries the app
     * key.
     */
    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    private Context ctx;
    private String appKey;

    //activity管理
    private int ActivitySize = 0;
    /**
     * Soft references let the collector drop activities under memory pressure; cleared entries are
     * pruned in addActivity and skipped elsewhere. The most recently created or re-added activity
     * sits at the end.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<SoftReference<Activity>>();
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityCreated ");
            addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Started minus stopped activities; for example, two starts and one stop leave 1.
            ActivitySize++;
            KLog.d(TAG + activity.getLocalClassName() + " onActivityStarted ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityResumed ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityPaused ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ActivitySize--;
            KLog.d(TAG + activity.getLocalClassName() + " onActivityStopped ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivitySaveInstanceState ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityDestroyed ");
            // Drops the activity's entry so the list does not keep destroyed activities.
            destroyActivity(activity);
        }
    };

    /**
     * Copy-on-write, so listeners may register or unregister while notifyResponse is iterating
     * without a ConcurrentModificationException.
     */
    private List<ResponseListener> listenerList = new CopyOnWriteArrayList<>();

    private Request request = new Request();

    public static AppCoreIml getInstance() {
        return ourInstance;
    }

    private AppCoreIml() {
    }

    public void init(Context context, String appKey){
        if (context == null) {
            return;
        }
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an activity alive.
        this.ctx = context.getApplicationContext();
        KLog.d(TAG + " lib version : " + LIB_VERSION);
        // The application context is normally an Application; if the cast or the registration
        // fails, the error is logged and init continues without activity tracking.
        try {
            ((Application)ctx).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } catch (Exception e){
            KLog.e(TAG + " init ", e);
        }

        this.appKey = appKey;

        //初始化各个模块

        //StringCache
        StringCache.getInstance().init(ctx);
        //设置语言
        LanguageManager.initAppLanguage();

        initOther(appKey);

        KLog.d(TAG + " init over");
    }

    private void initOther(String appKey){
        Intent init = new Intent(INIT_ACTION);
        init.putExtra(REQUEST_JSON_KEY, appKey);
        sendBroadcast(init, null);
    }

    /**
     * Restricts the intent to this app's package, then sends it. From API 26, implicit broadcasts
     * no longer reach manifest-declared receivers, so the matching receivers are resolved and each
     * gets its own explicit copy; with no match nothing is sent. An empty or null permission sends
     * without one.
     */
    void sendBroadcast(Intent intent, String permission) {
        if (intent == null) {
            return;
        }
        intent.setPackage(ctx.getPackageName());
        if (Build.VERSION.SDK_INT < 26) {
            if (TextUtils.isEmpty(permission)) {
                ctx.sendBroadcast(intent);
            } else {
                ctx.sendBroadcast(intent, permission);
            }
        } else {
            final List<ResolveInfo> matches = ctx.getPackageManager().queryBroadcastReceivers( intent, 0 );
            if (matches.size() < 1) {
                return;
            }
            for ( ResolveInfo resolveInfo : matches ) {
                // Copying leaves the caller's intent unchanged and gives each receiver its own
                // component.
                final Intent explicit = new Intent( intent );
                ComponentName cn = new ComponentName( resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name );
                explicit.setComponent( cn );
                if (!TextUtils.isEmpty(permission)) {
                    ctx.sendBroadcast( explicit, permission );
                }else {
                    ctx.sendBroadcast( explicit );
                }
            }
        }
    }

    /**
     * Passes cmd as both the request command and the second command, so exec(5, q) behaves like
     * exec(5, q, 5).
     */
    public void exec(int cmd, String query) {
        request.exec(cmd, query, cmd);
    }

    public void exec(int cmd, String query, int cmd2) {
        request.exec(cmd, query, cmd2);
    }

    public void registerResponseListener(ResponseListener listener){
        if (listener != null){
            listenerList.add(listener);
        }
    }

    public void unregisterResponseListener(ResponseListener listener){
        if (listener != null){
            listenerList.remove(listener);
        }
    }

    /**
     * Calls every non-null listener in registration order; an exception from one listener is
     * printed, and the rest still get the response.
     */
    void notifyResponse(int cmd, int errCode, Object obj){
        for (ResponseListener listener: listenerList){
            if (listener != null){
                try {
                    listener.onResponse(cmd, errCode, obj);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    //关闭所有activity
    public void finishAllActivity(){
        // Each entry is removed before its activity is finished, so the list ends empty and the
        // later onActivityDestroyed finds nothing to remove; cleared references are simply
        // dropped.
        if (activitys != null){
            Iterator<SoftReference<Activity>> iterator = activitys.iterator();
            while (iterator.hasNext()){
                Activity activity = iterator.next().get();
                iterator.remove();
                if (activity != null){
                    activity.finish();
                }
            }
        }
    }

    //重启apk
    public void reStartApp(){
        if (ctx == null) {
            return;
        }

        // Finishes every tracked activity first, then starts the launch intent. If that throws,
        // for example when the package has no launch intent and setFlags is called on null,
        // launchApp is tried and its failure is ignored.
        finishAllActivity();
        try {
            launchSelf();
            return;
        } catch (Exception ex) {
            try {
                launchApp(ctx.getPackageName());
            }catch (Exception es){}
        }
    }

    public Context getCtx() {
        return ctx;
    }

    public ICache<String, String> getStringCache(){
        return StringCache.getInstance();
    }

    public boolean isLogEnable() {
        return KLog.enable();
    }

    public void setLogEnable(boolean val) {
        KLog.setLogEnable(val);
    }

    public CameraPhoto takePhotoAndGallery(){
        return CameraPhotoIml.getInstance();
    }

    /**
     * Runs the runnable on the wrapper that thread(threadType) picks; see thread for the mapping.
     */
    public void post(Runnable runnable, int threadType){
        ThreadWrapper threadWrapper = thread(threadType);
        if (threadWrapper != null){
            threadWrapper.run(runnable);
        }
    }

    /**
     * Looks up this package's androidx FileProvider in the manifest and returns its authority, or
     * an empty string when ctx is null or no such provider is declared.
     */
    public String getFileProviderName() {
        if (ctx == null) {
            return "";
        }
        String authority = "";

        try {
            final ComponentName cn = new ComponentName(ctx, "androidx.core.content.FileProvider");
            final ProviderInfo pi = ctx.getPackageManager().getProviderInfo(cn, PackageManager.GET_META_DATA);
            authority = pi.authority;
        } catch (PackageManager.NameNotFoundException e) {
            try{
                final ComponentName cn = new ComponentName(ctx, "androidx.core.content.FileProvider");
                final ProviderInfo pi = ctx.getPackageManager().getProviderInfo(cn, PackageManager.GET_META_DATA);
                authority = pi.authority;
            } catch (PackageManager.NameNotFoundException ex) {}
        }

        return authority;
    }

    /**
     * Walks the list once and drops cleared references in place; i is stepped back and len
     * refreshed so no entry is skipped. An activity already listed is swapped to the end and not
     * added again; otherwise a new reference is appended. For example, [A, B, C] with A added
     * again becomes [C, B, A].
     */
    private void addActivity(Activity activity){
        for (int i = 0, len = activitys.size(); i < len; i++) {
            SoftReference<Activity> value = activitys.get(i);
            final Activity activitynew = value.get();
            if (activitynew == null) {
                activitys.remove(value);
                i--;
                len = activitys.size();
                continue;
            }
            if (activitynew == activity) {
                int index = len - 1;
                if (i != index) {
                    Collections.swap(activitys, i, index);
                }
                return;
            }
        }
        activitys.add(new SoftReference<>(activity));
    }

    /**
     * Removes the first entry that refers to this activity and stops. Cleared references are
     * skipped, not removed, and an activity that is not listed leaves the list unchanged.
     */
    private void destroyActivity(Activity activity){
        for (int i = 0, len = activitys.size(); i < len; i++) {
            SoftReference<Activity> value = activitys.get(i);
            final Activity activitynew = value.get();
            if (activitynew == null) {
                continue;
            }
            if (activitynew == activity) {
                activitys.remove(value);
                return;
            }
        }
    }

    /**
     * Starts this package's launch entry with NEW_TASK, which is required when starting from a
     * non-activity context such as the application context that ctx holds.
     */
    private void launchSelf() {
        final Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        launcher.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK );
        ctx.startActivity( launcher );
    }

    /**
     * Lists the activities that match an intent carrying only the package, sorts them by display
     * label, and starts the first one as ACTION_MAIN in a new task; with none found, nothing
     * happens.
     */
    private void launchApp(String packageName) {
        final Intent intent = new Intent();
        intent.setPackage( packageName );
        final PackageManager packageManager = ctx.getPackageManager();
        final List<ResolveInfo> homeActivities = packageManager.queryIntentActivities( intent, 0 );
        Collections.sort( homeActivities, new ResolveInfo.DisplayNameComparator( packageManager ) );
        if (homeActivities.size() > 0) {
            final ResolveInfo resolveInfo = homeActivities.get( 0 );
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            final ComponentName componentName = new ComponentName( activityInfo.applicationInfo.packageName, activityInfo.name );

            final Intent launchIntent = new Intent( Intent.ACTION_MAIN );
            launchIntent.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK );
            launchIntent.setComponent( componentName );
            ctx.startActivity( launchIntent );
        }
    }

    /**
     * Maps a 1-based type to a wrapper and clamps out-of-range values: 1 is IO_Thread, 2
     * Background_Thread, 3 AndroidMainThread, 4 and above Default_Thread, and 0 or below
     * IO_Thread. For example, 6 gives 5 >= 4, so index 3; 0 gives -1, raised to 0.
     */
    private ThreadWrapper thread(int which){
        ThreadWrapper[] threadWrappers = new ThreadWrapper[]{ThreadWrapper.IO_Thread,
                ThreadWrapper.Background_Thread,
                ThreadWrapper.AndroidMainThread,
                ThreadWrapper.Default_Thread};
        if (which-1 >= threadWrappers.length) {
            which = threadWrappers.length - 1;
        }
        else {
            which = which - 1;
        }
        if (which < 0) {
            which = 0;
        }
        return threadWrappers[which];
    }
}
