/*
 * Builds a fixed list of candidate intents, each paired with its type code. The caller filters the
 * list with doesActivityExists and opens an entry with startActivitySafely. The list is built
 * fresh on each call from the application context held by BitdogInterface, so no Activity is
 * needed to build it.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen where the user can let the app keep running in the background (battery
 * optimisation, or a phone maker's auto-start or protected-apps list), with the type code that
 * WhiteListDialog picks its texts by. Only the screens that exist on this phone are offered.
 */
public class ThirdIntentWrapper {
    private final int type;
    private final Intent intent;

    private ThirdIntentWrapper(int type, Intent intent) {
        this.type = type;
        this.intent = intent;
    }

    /**
     * Builds an explicit intent for one named screen of another app. It resolves only where that
     * app is installed, which doesActivityExists checks.
     */
    private static ThirdIntentWrapper component(int type, String pkg, String cls) {
        return new ThirdIntentWrapper(type, new Intent().setComponent(new ComponentName(pkg, cls)));
    }

    public static List<ThirdIntentWrapper> getIntentWrapperList() {
        Context context = BitdogInterface.getInstance().getApplicationContext();
        List<ThirdIntentWrapper> list = new ArrayList<>();
        // The battery-optimisation request exists only from API level M on, so older phones get
        // only the maker screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package: uri names this app, so the system screen asks about this app directly.
            list.add(new ThirdIntentWrapper(98, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + context.getPackageName()))));
        }
        list.add(component(99, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        list.add(component(100, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        list.add(component(102, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        list.add(component(101, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        list.add(component(103, "com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"));
        list.add(component(104, "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"));
        list.add(component(109, "com.iqoo.secure", "com.iqoo.secure.MainGuideActivity"));
        // Every candidate is returned whether or not it resolves on this phone; doesActivityExists
        // tells them apart.
        return list;
    }

    public int getType() {
        return type;
    }

    public boolean doesActivityExists() {
        Context context = BitdogInterface.getInstance().getApplicationContext();
        // True when at least one installed activity matches the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * A screen that went away or that refuses the app is ignored.
     */
    public void startActivitySafely(Activity activity) {
        // Any exception, for example ActivityNotFoundException or SecurityException, is only
        // logged and the caller gets no result.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
