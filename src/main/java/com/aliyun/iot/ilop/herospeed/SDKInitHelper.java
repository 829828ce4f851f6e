/*
 * Remembers the arguments of the last full init so that the one-argument init can repeat it. Both
 * methods are synchronized on the class, so two set-ups never overlap.
 */
package com.aliyun.iot.ilop.herospeed;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * The IoT SDK's set-up, in one place. The IoT module runs it at start with the push ids of the
 * app's settings (com.fenlenia.lsplat.iot.Iot); a change of country runs it again
 * (RegisterActivity), with the same push ids and debug flag, so that the SDK serves the new region.
 */
public final class SDKInitHelper {

    private static String fcmSendId;
    private static String fcmApplicationId;
    private static boolean debug;

    private SDKInitHelper() {
    }

    /** Sets the SDK up again as the last set-up did. */
    public static synchronized void init(Application application) {
        // Before any full init, the stored ids are null and debug is false, so this sets the SDK
        // up without push ids and without debug.
        init(application, fcmSendId, fcmApplicationId, debug);
    }

    /**
     * Sets the SDK up in the app's main process (other processes of the app are left alone). The
     * push ids are given to the SDK only when both are there. The application must extend
     * AApplication, as the app's HSApplication does.
     */
    public static synchronized void init(Context context, String sendId, String applicationId, boolean debugOn) {
        fcmSendId = sendId;
        fcmApplicationId = applicationId;
        debug = debugOn;
        Context app = context.getApplicationContext();
        // The arguments are stored before this check, so a call from another process still updates
        // what the one-argument init will reuse.
        if (!app.getPackageName().equals(ThreadTools.getProcessName(app, Process.myPid()))) {
            return;
        }
        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setDebug(debugOn);
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        // With either id empty, the push config stays as constructed and is still handed to the
        // SDK.
        if (!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(applicationId)) {
            pushConfig.fcmSendId = sendId;
            pushConfig.fcmApplicationId = applicationId;
        }
        initConfig.setPushConfig(pushConfig);
        // The cast throws ClassCastException if the application is not an AApplication.
        IoTSmart.init((AApplication) app, initConfig);
        IoTSmart.setProductScope("product_scope_published");
        IoTSmart.setDebug(debugOn);
        AlcsCoAP.setLogLevelEx(4);
    }
}
