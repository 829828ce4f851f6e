/*
 * Gathers the app's screen navigation into static helpers. Each helper builds an explicit Intent
 * for one activity class, attaches its arguments as extras under fixed string keys, and starts it
 * from the caller's Context. No state is kept between calls and no helper depends on another, so
 * they can be called in any order. The string keys are the only contract with the target screens:
 * each screen must read a key back with the same value type it was written with. Among the helpers
 * that build their own Intent, only the login one adds a launch flag.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.bitdog.ui.activity.AccountSwitchActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddAccountActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddDeviceByWifiActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddDeviceSettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceAttrToDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceAttrToNvrDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceGalleryActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiPlayerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AlarmAreaActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ChangePswActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CheckVersionActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DemoActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DemoPlayActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceGroupEditActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceShareMemberActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DirectAddDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DownloadActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventGroupActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FeedBackActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FindPswLastActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ForgetPswActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ImageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ImageBrowseActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LanguageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.QRActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.RegisterActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SearchLocalDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SerialBindDeivceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ShakeActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SnLoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UnBindActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UnbindApplyActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UserMessageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UserMsg_SettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.VideoBackupActivity;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Final and made only of static methods, so it is used directly as Action.startXxx(context, ...)
 * and is not subclassed.
 */
public final class Action {

    public static void startDeviceManagerActivity(Context content) {
        // This builds an empty Intent and then calls setClass. The result is the same explicit
        // Intent that the two-argument constructor gives in the helpers further down. No extras
        // are added.
        Intent intent = new Intent();
        intent.setClass(content, DeviceManagerActivity.class);
        content.startActivity(intent);
    }

    /** The plans of a device's channel: mode is the channel. */
    public static void startCloudDeviceActivity(Context content, EqupInfo equpInfo, int mode) {
        // The channel number is written as an int under "channelID", so the cloud device screen
        // must read it with getIntExtra. startCloudVideoActivity writes a String under that same
        // key for its own screen.
        Intent intent = new Intent(content, CloudDeviceActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        intent.putExtra("channelID", mode);
        content.startActivity(intent);
    }

    /**
     * type is stored under "check_type", not "type". The group name and equipment id are put as
     * given, null included.
     */
    public static void startDeviceGroupEditActivity(Context content, int type,String group_name, String equip_id) {
        Intent intent = new Intent();
        intent.setClass(content, DeviceGroupEditActivity.class);
        intent.putExtra("check_type", type);
        intent.putExtra("group_name", group_name);
        intent.putExtra("equip_id", equip_id);
        content.startActivity(intent);
    }

    /**
     * startMode is the only extra and is an int. The serial-bind and Wi-Fi helpers use the same
     * key name, each for its own screen.
     */
    public static void startQRActivity(Context content, int startMode) {
        Intent intent = new Intent();
        intent.setClass(content, QRActivity.class);
        intent.putExtra("startMode", startMode);
        content.startActivity(intent);
    }

    public static void startSerialBindDeivceActivity(Context content, String defText,int startMode,String localIp, int devicePort) {
        // A null defText becomes an empty string, so the bind screen always receives a non-null
        // value under "defText". localIp gets no such default and may arrive as null. devicePort
        // travels as an int.
        if (defText == null)
            defText = "";

        Intent intent = new Intent();
        intent.setClass(content, SerialBindDeivceActivity.class);
        intent.putExtra("defText", defText);
        intent.putExtra("startMode", startMode);
        intent.putExtra("localIp", localIp);
        intent.putExtra("devicePort", devicePort);
        content.startActivity(intent);
    }

    public static void startLoginActivity(Context content, int clear) {
        Intent intent = new Intent();
        intent.setClass(content, LoginActivity.class);
        intent.putExtra("clear", clear);
        // This flag lets the launch work from a Context that is not an Activity, such as the
        // application or a service, where Android requires a new task. The clear value is passed
        // through as an int under "clear".
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        content.startActivity(intent);
    }

    public static void startRegisterActivity(Context content) {
        Intent intent = new Intent();
        intent.setClass(content, RegisterActivity.class);
        content.startActivity(intent);
    }

    public static void startForgetPswActivity(Context context) {
        context.startActivity(new Intent(context, ForgetPswActivity.class));
    }

    public static void startFindPswLastActivity(Context context, String email) {
        Intent intent = new Intent(context, FindPswLastActivity.class);
        intent.putExtra("email", email);

        context.startActivity(intent);
    }

    public static void startDirectAddDeviceActivity(Context context, int type, DirectInfo info, String iotId) {
        Intent intent = new Intent(context, DirectAddDeviceActivity.class);
        intent.putExtra("type", type);
        // The keys do not follow the parameter names. The DirectInfo object goes under "content"
        // and iotId goes under "url", so the receiving screen must read them by those keys.
        intent.putExtra("content", info);
        intent.putExtra("url", iotId);

        context.startActivity(intent);
    }

    /**
     * Uses the same "equpInfo" key as the cloud device and AI face helpers, so each of those
     * screens reads the device object the same way.
     */
    public static void startDeviceShareMemberActivity(Context context, EqupInfo equpInfo) {
        Intent intent = new Intent(context, DeviceShareMemberActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        context.startActivity(intent);
    }

    public static void startSettingActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    public static void startMainActivity(Context context) {
        // Delegates to MainActivity.start, so how the main screen is launched, any flags included,
        // is decided there and not here.
        MainActivity.start(context);
    }

    public static void startAlarmAreaActivity(Context context, DeviceNativeInfo deviceNativeInfo,
                                              NvrChannelInfo nvrChannelInfo, EqupInfo info) {
        Intent intent = new Intent(context, AlarmAreaActivity.class);
        intent.putExtra("deviceNativeInfo", deviceNativeInfo);
        intent.putExtra("nvrChannelInfo", nvrChannelInfo);
        // The EqupInfo is stored under "equipment_key", while the other two objects go under keys
        // matching their parameter names. Any of the three may be null and is still put.
        intent.putExtra("equipment_key", info);
        context.startActivity(intent);
    }

    // 跳转到sn添加登录界面
    public static void startSnLoginActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SnLoginActivity.class);
        context.startActivity(intent);
    }

    //ai管理
    public static void startAiManagerActivity(Context content) {
        Intent intent = new Intent();
        // Despite the method name, this opens AiPlayerActivity, with no extras.
        intent.setClass(content, AiPlayerActivity.class);
        content.startActivity(intent);
    }

    public static void startEventDeviceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, EventDeviceActivity.class);
        context.startActivity(intent);
    }

    public static void startFeedBackActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    public static void startLanguageActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LanguageActivity.class);
        context.startActivity(intent);
    }


    public static void startCloudServiceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    public static void startChangePswActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangePswActivity.class);
        context.startActivity(intent);
    }

    /**
     * startMode goes under "startMode", the same key the QR and serial-bind helpers write for
     * their own screens.
     */
    public static void startAddDeviceByWifiActivity(Context context, int startMode) {
        Intent intent = new Intent();
        intent.setClass(context, AddDeviceByWifiActivity.class);
        intent.putExtra("startMode", startMode);
        context.startActivity(intent);
    }

    public static void startCheckVersionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CheckVersionActivity.class);
        context.startActivity(intent);
    }

    public static void startSearchLocalDeviceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchLocalDeviceActivity.class);
        context.startActivity(intent);
    }


    public static void startImageActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImageActivity.class);
        context.startActivity(intent);
    }


    /**
     * Takes an Activity rather than any Context, so the screen always starts inside the caller's
     * task without a new-task flag. The URLs go in as a string list under "images", and the flag
     * goes under "canSave".
     */
    public static void startImageBrowseActivity(Activity context, ArrayList<String> urls, int position, boolean flag) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", urls);
        intent.putExtra("position", position);
        intent.putExtra("canSave", flag);

        context.startActivity(intent);
    }


    /**
     * Unlike the other overload, this one sets no "canSave" extra and adds gridItems instead. The
     * cast to Serializable succeeds only when the list implementation is Serializable, such as
     * ArrayList. Otherwise it throws ClassCastException here, before anything is started.
     */
    public static void startImageBrowseActivity(Activity context, ArrayList<String> urls, int position, List<ImageInfo> gridItems) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", urls);
        intent.putExtra("gridItems", (Serializable) gridItems);
        intent.putExtra("position", position);

        context.startActivity(intent);
    }

    public static void startDemoActivity(Context context) {
        context.startActivity(new Intent(context, DemoActivity.class));
    }

    public static void startDemoPlayActivity(Context context, String deviceString, boolean isVR) {
        // The device string and the isVR boolean are the only inputs given to the demo player.
        Intent intent = new Intent(context, DemoPlayActivity.class);
        intent.putExtra("deviceString", deviceString);
        intent.putExtra("isVR", isVR);
        context.startActivity(intent);
    }

    public static void startShakeActivity(Context context) {
        context.startActivity(new Intent(context, ShakeActivity.class));
    }

    public static void startCloudVideoActivity(Context context, String deviceId, String chnId, String iotId) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra("deviceId", deviceId);
        // Here "channelID" holds a String, unlike the int written by startCloudDeviceActivity.
        // Each receiving screen must read it with the matching getter or it gets nothing back.
        intent.putExtra("channelID", chnId);
        intent.putExtra("iotId", iotId);
        context.startActivity(intent);
    }

    public static void startDownloadActivity(Context context) {
        context.startActivity(new Intent(context, DownloadActivity.class));
    }


    public static void startUnBindActivity(Context context) {
        context.startActivity(new Intent(context, UnBindActivity.class));
    }

    public static void startUnbindApplyActivity(Context context) {
        context.startActivity(new Intent(context, UnbindApplyActivity.class));
    }


    /**
     * All four values are passed as strings, the limit days and the am id included. They go under
     * the snake_case keys "limit_days" and "am_id", while the device id and timestamp use
     * camelCase keys.
     */
    public static void startEventGroupActivity(Context context, String deviceId, String timeStamp, String limitDays, String amId) {
        Intent intent = new Intent(context, EventGroupActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("timeStamp", timeStamp);
        intent.putExtra("limit_days", limitDays);
        intent.putExtra("am_id", amId);
        context.startActivity(intent);
    }

    /**
     * Named without the start prefix, but like the others it launches its screen. Here that is
     * AddDeviceSettingActivity, given the device id as a string and an int tag.
     */
    public static void AddDeviceSettingActivity(Context context, String deviceId,int tag) {
        Intent intent = new Intent(context, AddDeviceSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }


    public static void startUserMessageActivity(Context context) {
        context.startActivity(new Intent(context, UserMessageActivity.class));
    }

    /**
     * type is an int and user is a string, stored under the plain keys "type" and "user".
     */
    public static void startUserMsg_SettingActivity(Context context, int type, String user) {
        Intent intent = new Intent(context, UserMsg_SettingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    public static void startAccountSwitchActivity(Context context) {
        context.startActivity(new Intent(context, AccountSwitchActivity.class));
    }

    public static void startAddAccountActivity(Context context) {
        context.startActivity(new Intent(context, AddAccountActivity.class));
    }

    /**
     * lockType is an int under "lock_type" and toMain is a boolean under "to_main".
     */
    public static void startGestureLockActivity(Context context, int lockType, boolean toMain) {
        Intent intent = new Intent(context, GestureLockActivity.class);
        intent.putExtra("lock_type", lockType);
        intent.putExtra("to_main", toMain);
        context.startActivity(intent);
    }


    public static void startVideoBackupActivity(Context context, EqupInfo EqupInfo) {
        Intent intent = new Intent(context, VideoBackupActivity.class);
        // The device object goes under "video_file_data_key", not under the "equpInfo" key that
        // most other device screens here use.
        intent.putExtra("video_file_data_key", EqupInfo);
        context.startActivity(intent);
    }

    public static void startAiFaceAttrToDeviceActivity(Context context, EqupInfo equpInfo) {
        Intent intent = new Intent(context, AiFaceAttrToDeviceActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        context.startActivity(intent);
    }

    public static void startNvrAiFaceStorageActivity(Context context, EqupInfo equpInfo,
                                                     DeviceNativeInfo deviceNativeInfo) {
        // The method name mentions storage, but the target is AiFaceAttrToNvrDeviceActivity. It
        // receives both the EqupInfo and the DeviceNativeInfo, the latter under the same key the
        // alarm area helper uses.
        Intent intent = new Intent(context, AiFaceAttrToNvrDeviceActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        intent.putExtra("deviceNativeInfo", deviceNativeInfo);
        context.startActivity(intent);
    }

    public static void startAiFaceGalleryActivity(Context context) {
        // Opens the face gallery with no extras, so the screen starts from its own state alone.
        context.startActivity(new Intent(context, AiFaceGalleryActivity.class));
    }
}
