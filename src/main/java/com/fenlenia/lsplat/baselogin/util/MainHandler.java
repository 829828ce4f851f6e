/*
 * Created once when the class loads and then shared; the private constructor keeps it the only
 * instance, and every post runs on the main thread.
 */
package com.fenlenia.lsplat.baselogin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main Looper, so that login and pay callbacks reach their listeners on the UI
 * thread.
 */
public class MainHandler extends Handler {
    private static final MainHandler instance = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return instance;
    }
}
