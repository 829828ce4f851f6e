/*
 * Walks the user through the system settings that let the app post notifications and keep running
 * in the background, using popups anchored at the centre of a given view. If notifications are
 * off, it shows a single popup leading to the notification settings and stops there. Otherwise it
 * goes through every ThirdIntentWrapper, showing one popup for each wrapper whose target activity
 * exists and whose type maps to a title and content pair; that popup's button starts the wrapper's
 * activity. When no wrapper produces a popup, a fallback popup opens this app's details page in
 * the system settings.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.common.appview.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.third.ThirdIntentWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WhiteListDialog {

    /**
     * Both arguments are required; view is only the anchor that the popups are positioned against.
     */
    public static void whiteListMatters(final Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        //Notification
        if (!isNotificationEnabled(activity)) {
            // Returning after this popup means the background-running popups appear only on a
            // later call, once notifications are enabled.
            final AppSettingPopup notificationSettingPopup = (AppSettingPopup) new AppSettingPopup(activity).createPopup();
            notificationSettingPopup.setTitleText(R.string.notification_tips);
            notificationSettingPopup.setContentText(R.string.notification_content);
            notificationSettingPopup.setSureText(R.string.ok_window);
            notificationSettingPopup.sureTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNotificationSetting(activity);
                    notificationSettingPopup.dismiss();
                }
            });
            notificationSettingPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
            return;
        }

        // Records whether any wrapper popup was shown; if none was, the fallback popup is used.
        boolean show = false;
        //获取ThirdIntentWrapper,根据ThirdIntentWrapper获得对应的title和content,同时给sureTextOnClickListener设置并弹出dialog
        final List<ThirdIntentWrapper> intentWrappers = ThirdIntentWrapper.getIntentWrapperList();
        for (final ThirdIntentWrapper iw : intentWrappers) {
            // Wrappers whose target activity does not exist on this device produce no popup.
            if (!iw.doesActivityExists()) {
                continue;
            }
            // The popup is built before the type is checked and is simply abandoned when the type
            // yields no text.
            final AppSettingPopup whiteSettingPopup = (AppSettingPopup) new AppSettingPopup(activity).createPopup();
            // Zero marks "no message", which works because generated resource ids are nonzero.
            int title = 0;
            int content = 0;
            // Maps each wrapper type code to a title and content string pair; several codes share
            // the same pair.
            switch (iw.getType()) {
                case 102:
                    title = R.string.white_list_title_xiaomi_god;
                    content = R.string.white_list_content_xiaomi_god;
                    break;
                case 99:
                    title = R.string.white_list_title_huawei;
                    content = R.string.white_list_content_huawei;
                    break;
                case 101:
                case 106:
                case 108:
                case 111:
                case 116:
                    title = R.string.white_list_title_oppo;
                    content = R.string.white_list_content_oppo;
                    break;
                case 100:
                case 117:
                    title = R.string.white_list_title_god;
                    content = R.string.white_list_content_god;
                    break;
                case 103:
                    title = R.string.white_list_title_samsung_l;
                    content = R.string.white_list_content_samsung_l;
                    break;
                case 107:
                    title = R.string.white_list_title_samsung_m;
                    content = R.string.white_list_content_samsung_m;
                    break;
                case 118:
                    title = R.string.white_list_title_samsung_m2;
                    content = R.string.white_list_content_samsung_m2;
                    break;
                case 104:
                    title = R.string.white_list_title_meizu;
                    content = R.string.white_list_content_meizu;
                    break;
                case 105:
                    title = R.string.white_list_title_meizu_god;
                    content = R.string.white_list_content_meizu_god;
                    break;
                case 109:
                    title = R.string.white_list_title_vivo_god;
                    content = R.string.white_list_content_vivo_god;
                    break;
                case 110:
                    title = R.string.white_list_title_gionee;
                    content = R.string.white_list_content_gionee;
                    break;
                case 112:
                    title = R.string.white_list_title_letv;
                    content = R.string.white_list_content_letv;
                    break;
                case 113:
                    title = R.string.white_list_title_coolpad;
                    content = R.string.white_list_content_coolpad;
                    break;
                case 114:
                    title = R.string.white_list_title_lenovo;
                    content = R.string.white_list_content_lenovo;
                    break;
                case 115:
                    title = R.string.white_list_title_lenovo_god;
                    content = R.string.white_list_content_lenovo_god;
                    break;
                case 119:
                    title = R.string.white_list_title_define;
                    content = R.string.white_list_content_define;
                    break;
                // Shown only on API 24 and later while the app is not exempt from battery
                // optimizations; otherwise control falls through to default with both ids still
                // zero, so the entry is skipped.
                case 98:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                        if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                            title = R.string.white_list_title_doze;
                            content = R.string.white_list_content_doze;
                            break;
                        }
                    }
                    // otherwise no popup for this entry
                default:
                    break;
            }
            // An unmatched type, or a type 98 entry whose condition was not met, leaves the ids at
            // zero and moves on to the next wrapper.
            if (title == 0 || content == 0) {
                continue;
            }
            show = true;
            whiteSettingPopup.setTitleText(title);
            whiteSettingPopup.setContentText(content);
            whiteSettingPopup.setSureText(R.string.ok_window);
            whiteSettingPopup.sureTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the settings screen the wrapper describes, then closes this popup;
                    // several wrapper popups can be open at once and each is closed on its own.
                    iw.startActivitySafely(activity);
                    whiteSettingPopup.dismiss();
                }
            });
            // Unlike the notification and fallback popups, these are shown without dimming the
            // background.
            whiteSettingPopup.clearBackgroundDim();
            whiteSettingPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        // Fallback popup for when no wrapper matched, pointing at this app's own details page
        // instead.
        if (!show) {
            final AppSettingPopup whiteSettingPopupDefine = (AppSettingPopup) new AppSettingPopup(activity).createPopup();
            whiteSettingPopupDefine.setTitleText(R.string.white_list_title_define);
            whiteSettingPopupDefine.setContentText(R.string.white_list_content_define);
            whiteSettingPopupDefine.setSureText(R.string.ok_window);
            whiteSettingPopupDefine.sureTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    try {
                        // On API 9 and later the standard application-details action is used with
                        // a package URI; the else branch uses the older installed-app-details
                        // activity with the package name as an extra.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName",
                                    activity.getPackageName());
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
                        try {
                            activity.startActivity(localIntent);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The popup closes whether or not a settings screen was opened.
                    whiteSettingPopupDefine.dismiss();
                }
            });
            whiteSettingPopupDefine.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * On API 19 and later the answer comes from NotificationManagerCompat; if that throws, the
     * reflection path below is used instead. That path reads AppOpsManager's OP_POST_NOTIFICATION
     * code and calls checkOpNoThrow for this uid and package, returning true only on MODE_ALLOWED.
     * Any reflection failure returns false, which makes the caller show the notification popup.
     */
    private static boolean isNotificationEnabled(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The argument to get is ignored because the field is static; only the int code it
            // holds is used.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the notification settings for this app: API 26 and later pass the package through
     * EXTRA_APP_PACKAGE, API 21 to 25 pass "app_package" and "app_uid" extras, and older versions
     * open the app details page. The new-task flag lets the call work from a context that is not
     * an Activity.
     */
    private static void goToNotificationSetting(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
