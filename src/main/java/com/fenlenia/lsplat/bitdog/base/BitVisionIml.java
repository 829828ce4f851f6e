/*
 * Process-wide singleton that starts the app's core pieces and tracks its activities. init must
 * run first with the Application, because getString and setString read from it. init registers
 * worker classes with BitdogInterface before initialising it with an SQLiteHelper. It then
 * initialises the native player, applies the cached language, creates directories, sets the
 * refresh-control texts and installs lifecycle callbacks. Open activities are kept as soft
 * references for the exit and query methods. The lifecycle callback counts started activities and,
 * after the app has been inactive, may open the gesture lock screen.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.third.jpay.ThirdPayWork;
import com.fenlenia.lsplat.third.login.WebLoginOrPayWork;
import com.fenlenia.lsplat.third.push.PushWork;
import com.fenlenia.lsplat.work.IotWork;
import com.fenlenia.lsplat.work.WebDeviceDetailWork;
import com.fenlenia.lsplat.work.WebDeviceWork;
import com.fenlenia.lsplat.work.Work;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.VersionBean;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.lsplat.lsacore.BuildConfig;
import com.pellarel.player.DeviceWorker;
import com.minovel.bitpark.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.ResponseListener;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BitVisionIml {
    private static final String TAG = "BitVisionIml";
    /**
     * Created eagerly when the class loads; the private constructor means this is the only
     * instance.
     */
    private static final BitVisionIml ourInstance = new BitVisionIml();
    /**
     * Null until init runs; getString dereferences it without a check.
     */
    private Application application;
    /**
     * Soft references, so an activity can be collected while still listed. Cleared entries are
     * removed only by addActivity, and only the ones it passes before finding a match.
     */
    private List<SoftReference<Activity>> activitys =new ArrayList<>();
    private BitVisionIml() {
    }

    public static BitVisionIml getInstance() {
        return ourInstance;
    }

    public void init(Application application){
            this.application = application;

            HsPlayerControl.getInstance().initNotModule(application);

            MyUtils.setDefaultLocale(Locale.getDefault());
            KLog.setLogEnable(BuildConfig.DEBUG);
            KLog.getInstance().d("onCreate running.").tag(TAG).print();

            // Every worker class is registered before BitdogInterface.init receives the
            // application and database helper.
            BitdogInterface.getInstance().registeredWorker(Work.class);
            BitdogInterface.getInstance().registeredWorker(WebDeviceWork.class);
            BitdogInterface.getInstance().registeredWorker(DeviceWorker.class);
            BitdogInterface.getInstance().registeredWorker(WebDeviceDetailWork.class);
            BitdogInterface.getInstance().registeredWorker(WebLoginOrPayWork.class);
            BitdogInterface.getInstance().registeredWorker(PushWork.class);
            BitdogInterface.getInstance().registeredWorker(IotWork.class);
            BitdogInterface.getInstance().registeredWorker(ThirdPayWork.class);
            BitdogInterface.getInstance().init(application,new SQLiteHelper(application));

            NativeMediaPlayer.JniInitClassToJni();
            // Native debug logging gets 1 in debug builds and 0 otherwise.
            NativeMediaPlayer.JniEnableDebugLog(BuildConfig.DEBUG ?1:0);

            // Each init resets the cached login_user_id to an empty value.
            StringCache.getInstance().addCache("login_user_id","");

            // Runs before setString, so the refresh texts are read after setlanguage has run.
            setlanguage();
            FileManager.initDir();

            setString();
            listenerActivity(application);

    }

    /**
     * Asks the cloud for the app's newest release with the second bus's HTTP request (20003); the
     * answer is posted on EventBus, on the main thread, as a VersionBean for MainActivity and
     * CheckVersionActivity.
     */
    public void requestVersion() {
        AppCoreIml.getInstance().registerResponseListener(new ResponseListener() {
            @Override
            public void onResponse(int cmd, int code, Object obj) {
                // Responses for other commands pass through and the listener stays registered. The
                // first HTTP_REQUEST response of any origin consumes it.
                if (cmd != OwnCmd.HTTP_REQUEST) {
                    return;
                }
                // Unregisters on the first matching response, so each requestVersion call handles
                // one answer.
                AppCoreIml.getInstance().unregisterResponseListener(this);
                JSONObject answer;
                try {
                    answer = new JSONObject(String.valueOf(obj));
                } catch (JSONException e) {
                    // A body that does not parse becomes an empty object, so the code lookup below
                    // falls back to 10006.
                    answer = new JSONObject();
                }
                JSONObject data = answer.optJSONObject("data");
                // A non-zero transport code wins; otherwise the body's "code" is used, and a
                // missing one gives 10006.
                int refusal = code != 0 ? code : answer.optInt("code", 10006);
                // Success needs both refusal 0 and a "data" object. Example: code 0 with body
                // {"code":0} and no data gives new VersionBean(cmd, 10006, "").
                final VersionBean version = refusal == 0 && data != null ? VersionBean.parse(cmd, data)
                        : new VersionBean(cmd, refusal == 0 ? 10006 : refusal, answer.optString("msg"));
                BitdogInterface.getInstance().post(() -> EventBus.getDefault().post(version), 3);
            }
        });
        // The listener is registered before exec, so even a very fast response finds it.
        AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, "{\"url\":\"" + HttpAPI.actionGetAppVersion + "\"}");
    }

    private void setlanguage() {
        try {
            // "-1" is the default when nothing is stored, and the parsed value is written back so
            // the key exists afterwards. A non-numeric value throws and is caught below, which
            // skips MyUtils.setLanguage.
            int flag = Integer.parseInt(StringCache.getInstance()
                    .queryCache("language_key", "-1"));
            StringCache.getInstance().addCache("language_key",flag+"");
            MyUtils.setLanguage(application, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(int s){
        return getInstance().application.getString(s);
    }
    /**
     * Overwrites the static texts of the refresh header and footer with resource strings. This
     * runs only from init, so a later language change does not update them.
     */
    private void setString() {
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.last_update);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.load_all);
    }

    /**
     * Keeps each activity listed once. Example: [A,B,C] plus A: the match is at i=0 and sum
     * becomes 2, so entries 0 and 2 swap to [C,B,A]. The re-added activity moves to the end and
     * the others may reorder. An activity not found is appended.
     */
    public void addActivity(Activity a){
        int sum=activitys.size();
        for(int i=0;i<sum;i++){
            SoftReference<Activity> item= activitys.get(i);
            Activity A=item.get();
            if(A==null){
                // i-- and sum-- keep the scan on the element that shifted into this slot and stop
                // it at the new end.
                activitys.remove(item);
                i--;
                sum--;
            }else if(A==a){
                sum--;
                if(i!=sum){
                    Collections.swap(activitys,i,sum);
                }
                return;
            }
        }
        activitys.add(new SoftReference(a));
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the tracking. Its size counts
     * cleared references too.
     */
    public List<SoftReference<Activity>> queryActivity(){
        return activitys;
    }

    /**
     * Removes the first live match and returns. Cleared references are skipped but kept, and an
     * unknown activity changes nothing.
     */
    public void destoryActivity(Activity a){
        int sum=activitys.size();
        for(int i=0;i<sum;i++){
            SoftReference<Activity> item= activitys.get(i);
            Activity A=item.get();
            if(A==null){
                continue;
            }else if(A==a){
                activitys.remove(item);
                return;
            }
        }
    }

    /**
     * Calls finish on each live activity whose exact class is not MainActivity, so subclasses of
     * MainActivity are finished too. The list itself is not changed here.
     */
    public void destoryActivityIsNotMain(){
        int sum = activitys.size();
        for(int i=0;i<sum;i++){
            // Guards against the list having shrunk since sum was read.
            if(i<activitys.size()) {
                SoftReference<Activity> item = activitys.get(i);
                Activity A = item.get();
                if (A == null) {
                    continue;
                } else if (A.getClass() != MainActivity.class) {
                    A.finish();
                }
            }
        }
    }

    /**
     * Exact class comparison; only a live MainActivity instance counts, not a subclass.
     */
    public boolean hasMain(){
        int sum = activitys.size();
        for(int i=0;i<sum;i++){
            SoftReference<Activity> item= activitys.get(i);
            Activity A=item.get();
            if(A==null){
                continue;
            }else if(A.getClass()==MainActivity.class){
                return true;
            }
        }
        return false;
    }

    public boolean hasCloudServiceActivity(){
        int sum=activitys.size();
        for(int i=0;i<sum;i++){
            SoftReference<Activity> item= activitys.get(i);
            Activity A=item.get();
            if(A==null){
                continue;
            }else if(A.getClass()==CloudServiceActivity.class){
                return true;
            }
        }
        return false;
    }


    /**
     * Finishes every live tracked activity but leaves the list as it is.
     */
    public void exit(){
        for(SoftReference<Activity> a:activitys){
            Activity A=a.get();
            if(A!=null){
                A.finish();
            }
        }
    }



    private void listenerActivity(Application application){
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Number of started activities minus stopped ones across the whole app.
            private int ActivitySize = 0;
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivitySize++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //这里要记住一定要将修改photo状态的
                Constant.isPhotoOrCamera = false;
                // Only the first resume after the app was marked inactive checks the lock, because
                // isActive turns true at once.
                if (!Constant.isActive) {
                    Constant.isActive = true;
                    //先从本地获取设置的是否要手势解锁
                    if ("true".equals(StringCache.getInstance().queryCache("gesture_lock", "false"))
                            && "true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                        // The lock screen is not opened over itself. isActive is already true, so
                        // the next resume will not check again.
                        if (activity instanceof GestureLockActivity) {
                            return;
                        }
                        // With more than one tracked reference (cleared ones included) the third
                        // argument is false; with one or none it is true. Both cases use request
                        // code 911.
                        if(BitVisionIml.getInstance().queryActivity().size()>1){
                            Action.startGestureLockActivity(activity,911,false);

                        }else {
                            Action.startGestureLockActivity(activity,911,true);
                        }

                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivitySize--;
                // Example: one activity starts (count 1) and stops (count 0). Unless a photo or
                // camera flow is open, isActive becomes false and the next resume checks the
                // gesture lock again.
                if (ActivitySize <= 0 && !Constant.isPhotoOrCamera) {
                    Constant.isActive = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 判断应用是否在前台
     */
    private boolean isAppOnForeground(){
        // Scans the running processes for one named like this package with foreground importance.
        // A null process list gives false.
        ActivityManager activityManager = (ActivityManager)BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = BitdogInterface.getInstance().getApplicationContext().getPackageName();//获取包名
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses==null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if(appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
            }
        }
        return false;
    }

}
