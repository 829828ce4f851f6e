/*
 * Gates logging behind a static flag that stays off until enable() is called; every level writes
 * through Log.d under one shared tag.
 */
package com.aliyun.sls.client;

import android.util.Log;

/**
 * 调试日志类
 */
public final class DebugLog {

    private static boolean enabled = false;

    /**
     * 调用此方法启动日志
     */
    public static void enable() {
        enabled = true;
    }

    /**
     * 检测日志系统是否启动
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 打印info信息
     */
    public static void logInfo(String message) {
        log("linksdk_lv_sls", message);
    }

    /**
     * 打印debug信息
     */
    public static void logDebug(String message) {
        log("linksdk_lv_sls", message);
    }

    /**
     * 打印Warn信息
     */
    public static void logWarn(String message) {
        log("linksdk_lv_sls", message);
    }

    /**
     * Info, debug and warn messages all go out at debug priority, so log filters cannot tell the
     * levels apart.
     */
    private static void log(String tag, String log) {
        if (enabled) {
            Log.d(tag, log);
        }
    }
}
