/*
 * Follows a fresh install from LoadingActivity: the terms screen loads its page from the local
 * test server, agreeing opens the three-tab main screen, and a second launch skips the terms
 * because the agreement was kept.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Each test starts the app driver fresh and stops it in tearDown.
        app.start(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstStartShowsTheTermsThenTheMainScreenAndASecondStartGoesStraightThere() throws Exception {
        app.launch(LoadingActivity.class);
        Activity terms = app.runUntil(FirstAgreeActivity.class, 20000);
        assertTrue("terms shown, front is " + terms, terms instanceof FirstAgreeActivity);
        // Two seconds are given for the terms page to start loading before its URL is read.
        app.runUntil(null, 2000);
        WebView page = terms.findViewById(R.id.web_first);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:"));

        terms.findViewById(R.id.sure_agree).performClick();
        Activity main = app.runUntil(MainActivity.class, 20000);
        assertTrue("main shown, front is " + main, main instanceof MainActivity);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // The main screen's tab bar must hold exactly three tabs.
        assertEquals(3, tabs.getTabCount());

        // The second launch must reach MainActivity without showing FirstAgreeActivity, which
        // proves the agreement was stored.
        app.launch(LoadingActivity.class);
        Activity again = app.runUntil(MainActivity.class, 20000);
        assertTrue("second start, front is " + again, again instanceof MainActivity);
    }
}
