/*
 * Chooses the next screen from LoginBusiness.isLogin each time it is created or handed a new
 * intent, then finishes at once, so it never stays in the back stack.
 */
package com.aliyun.iot.ilop.herospeed.page.main;

import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.HSLoginActivity;

/**
 * Entry of the IoT shell, and where its screens return after a logout (MainActivity and
 * MyAccountTabFragment start it with CLEAR_TOP | SINGLE_TOP). It shows nothing itself: with a
 * signed-in session it opens the main screen, otherwise the login screen, and closes.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route();
    }

    /** A reused instance (SINGLE_TOP) routes again with the session as it is now. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent instead of the one that first created
        // the activity.
        setIntent(intent);
        route();
    }

    private void route() {
        if (LoginBusiness.isLogin()) {
            MainActivity.start(this);
        } else {
            startActivity(new Intent(this, HSLoginActivity.class));
        }
        finish();
        // No animation on either side after finish, so leaving this screen shows no transition.
        overridePendingTransition(0, 0);
    }
}
