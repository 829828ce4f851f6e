/*
 * Keeps a persisted on/off switch for push in StringCache under a single key and forwards tag
 * checks, tag additions and shutdown to FCMHandler. The flags are static, so every instance shares
 * the same init and running state. A switch that was never written reads as open.
 */
package com.fenlenia.lsplat.third.push;

import android.text.TextUtils;

import com.fenlenia.lsplat.third.fcm.FCMHandler;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

public class JPushAction {
    public static final int SET_TAG_SEQUENCE = 340;
    public static final int CLEAN_TAG_SEQUENCE = 341;
    public static final int QUERY_TAG_SEQUENCE = 342;
    private static final String TAG = "JPushAction";
    private static final String JPUSH_STATUS_KEY = "JPush_status_key_v";
    private static final String OPEN = "open_status";
    private static final String CLOSE = "close_status";

    /**
     * Static, so init does its work once per process regardless of how many JPushAction objects
     * exist.
     */
    private static volatile boolean isInit = false;
    public static volatile boolean isRunning = false;


    public JPushAction() {

    }

    public void init(){
        if (isInit) return;
        unUseJPush();
        isInit = true;
    }

    private void unUseJPush(){

    }

    /**
     * queryCache defaults to OPEN, so with nothing stored isOpen is true.
     */
    public static boolean isOpen(){
        return OPEN.equals(StringCache.getInstance().queryCache(JPUSH_STATUS_KEY, OPEN));
    }

    public static boolean isClose(){
        // With nothing stored this is false, which stays consistent with isOpen.
        return CLOSE.equals(StringCache.getInstance().queryCache(JPUSH_STATUS_KEY, OPEN));
    }

    public static void openClose(boolean isOpen){
        if (isOpen)
            StringCache.getInstance().addCache(JPUSH_STATUS_KEY, OPEN);
        else
            StringCache.getInstance().addCache(JPUSH_STATUS_KEY, CLOSE);
    }

    public void checkJpushTag(){
        // FCMHandler is called on every invocation; isRunning only records that a check or start
        // has happened at least once.
        FCMHandler.checkPush();
        if (isRunning) return;
        isRunning = true;
    }

    public void startJPush(String jsondata){
        // Empty input posts 10004 under command 2008 even when the call came from 2007, and no tag
        // is added.
        if(TextUtils.isEmpty(jsondata)){
            EventBus.getDefault().post(Result.getFastResult(10004, 2008));
            return;
        }
        FCMHandler.addTag(jsondata);
        if (isRunning) return;
        isRunning = true;
    }

    public void stopJPush(){
        FCMHandler.closePush();
    }

}
