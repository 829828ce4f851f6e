package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.common.apptools.MD5Util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests do as a user: an account on the cloud replacement, typing, tapping, signing in. */
final class Screens {
    static final String ACCOUNT = "ana@example.org";
    static final String PASSWORD = "Secret-Pass1";

    private Screens() {
    }

    /** Starts the cloud replacement with one account, the terms already accepted. */
    static AppDriver start(AppDriver app) throws Exception {
        app.start(0);
        StringCache.getInstance().addCache("kasa", "ass");
        app.server.state.accounts.put(ACCOUNT, new JSONObject().put("account", ACCOUNT).put("email", ACCOUNT)
                .put("password", MD5Util.getMD5Encoding(PASSWORD)).put("user_id", "20000001").put("nick_name", ""));
        return app;
    }

    /** Signs in on the login screen as a user does, and waits for the main screen. */
    static Activity logIn(AppDriver app, Activity login) throws InterruptedException {
        type(login, R.id.username, ACCOUNT);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login);
        Activity main = app.runUntil(MainActivity.class, 20000);
        assertTrue("main screen after login, front is " + main, main instanceof MainActivity);
        assertTrue("true".equals(BitdogInterface.getInstance().getData("islogin")));
        return main;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The content of the popup shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
