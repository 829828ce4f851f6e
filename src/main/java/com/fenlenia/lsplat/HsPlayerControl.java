/*
 * A process-wide singleton that holds the application Context and SDK settings, and runs work on
 * threads chosen by an integer code. init keeps the application context, initializes StringCache
 * with it, and then creates BtvInit by reflection and runs it. initNotModule does only the first
 * two steps. getApplicationContext, getAppVersion and getAppRootPath depend on one of these having
 * run, and BtvInit relies on post to move its network work onto the IO thread.
 */
package com.fenlenia.lsplat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.fenlenia.lsplat.core.interf.ThreadWrapper;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;

public class HsPlayerControl {
    private static final String TAG = "LSDKCore";
    /**
     * Used as the prefix of the string getAppVersion returns.
     */
    private static final String SDK_VERSION = "21.1.1";
    public static final int SDK_VERSION_CODE = 10001;
    private static HsPlayerControl instance = null;
    private Context ctx;
    /**
     * SOURCE retention means the allowed summer-time strings are only a hint for callers; nothing
     * checks them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SummerTimeValue{
        String ZERO = "0";
        String THIRTY = "+30";
        String SIXTY = "+60";
        String NINETY = "+90";
        String ONE_HUNDRED_TWENTY = "+120";
    }
    /**
     * When set to a non-empty value, this path is returned by getAppRootPath in place of the
     * computed one.
     */
    private String rootPath;
    private String aiPath = "ai";
    /**
     * The lock is taken on every call, so only one instance is ever created even if first calls
     * race.
     */
    public static HsPlayerControl getInstance() {
        synchronized (HsPlayerControl.class){
            if(instance == null){
                instance = new HsPlayerControl();
            }
        }

        return instance;
    }

    private HsPlayerControl(){

    }

    public void setRootPath(String path){
        rootPath = path;
    }

    public String getAiPath() {
        return aiPath;
    }

    public void setAiPath(String aiPath) {
        this.aiPath = aiPath;
    }

    /**
     * set summer time
     * @param summerTimeValue
     */
    public void setSummerTime(@SummerTimeValue String summerTimeValue){
        // Stored under "summer_time_v" exactly as passed, because the annotation does not restrict
        // the value.
        StringCache.getInstance().addCache("summer_time_v",summerTimeValue);
    }

    public void init(Context ctx){
        if(ctx == null){
            HSLog.e("HsPlayerControl init Context is null,init failure.");
            return;
        }
        // Only the application context is kept, so a passed Activity is not held by this
        // singleton.
        this.ctx = ctx.getApplicationContext();
        StringCache.getInstance().init(ctx.getApplicationContext());
        // Runs after StringCache is initialized because BtvInit reads and writes StringCache.
        initModule();
    }

    public void initNotModule(Context ctx){
        if(ctx == null){
            HSLog.e("HsPlayerControl init Context is null,init failure.");
            return;
        }
        this.ctx = ctx.getApplicationContext();
        StringCache.getInstance().init(ctx.getApplicationContext());
    }

    private void initModule(){
        try {
            // BtvInit is looked up by name and used through Iinit. Any exception from lookup,
            // construction or its init is swallowed, so init still returns normally.
            Class<?> clazz = Class.forName("com.fenlenia.lsplat.BtvInit");
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            ((Iinit) constructor.newInstance()).init();
        }catch (Exception e){
        }
    }

    /**
     * Returns the authority of the androidx FileProvider entry declared for the app, or "" when
     * there is no context or the lookup fails.
     */
    private String getFileProviderName(){
        String authorities = "";
        if (ctx == null) {
            return authorities;
        }
        try {
            ComponentName componentName = new ComponentName(ctx, "androidx.core.content.FileProvider");
            PackageManager manager = ctx.getPackageManager();
            ProviderInfo providerInfo = manager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            authorities = providerInfo.authority;
            HSLog.d("debug getFileProviderName value = " + providerInfo.authority);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                ComponentName componentName = new ComponentName(ctx, "androidx.core.content.FileProvider");
                PackageManager manager = ctx.getPackageManager();
                ProviderInfo providerInfo = manager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
                authorities = providerInfo.authority;
                HSLog.d("debug getFileProviderName value = " + providerInfo.authority);
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
            }
        }
        return authorities;
    }

    /**
     * Get ApplicationContext
     */
    public Context getApplicationContext(){
        // Returns null if neither init method has run.
        return ctx != null ? ctx.getApplicationContext():ctx;
    }

    /**
     * Get app version
     * @return
     */
    public String getAppVersion(){
        String version = SDK_VERSION;
        try {
            version = SDK_VERSION + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 16384).versionName;
        }catch (Exception e){
        }
        return version;
    }

    /**
     * @param type 1: IO thread, 2: background thread, 3: Android main thread, other: default thread
     */
    public void post(Runnable runnable,int type){
        // A null runnable is ignored rather than handed to a thread.
        if (runnable == null){
            return;
        }
        ThreadWrapper wrapper;
        switch (type) {
            case 1:
                wrapper = ThreadWrapper.IO_Thread;
                break;
            case 2:
                wrapper = ThreadWrapper.Background_Thread;
                break;
            case 3:
                wrapper = ThreadWrapper.AndroidMainThread;
                break;
            // Any code other than 1 to 3, such as 0 or 4, uses the default thread.
            default:
                wrapper = ThreadWrapper.Default_Thread;
        }
        wrapper.run(runnable);
    }

    public String getAppRootPath(){
        if (!TextUtils.isEmpty(rootPath)){
            return rootPath;
        }
        String path;
        try {
            // getExternalFilesDir can return null, which throws here and falls back to internal
            // storage. The external path ends with a separator, but the fallback path does not.
            path = HsPlayerControl.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+ File.separator;
        }catch (Exception e){
            path = HsPlayerControl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Returns the same constant as SDK_VERSION_CODE.
     */
    protected int getSdkVersionCode(){
        return SDK_VERSION_CODE;
    }
}
