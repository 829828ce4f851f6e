/*
 * Starts the app without signing in, launches the demo screen and waits until its pull-to-refresh
 * list shows both demo cameras and the pull-down hint.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bn.pinview.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A screen with a pull-to-refresh list (the demo cameras, 2040) opens and shows its rows. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void demoCamerasAreListed() throws Exception {
        Activity demo = app.launch(DemoActivity.class);
        // Polls for up to 10 seconds, since the rows arrive after the screen opens.
        app.waitFor(() -> app.texts().contains("Sim NVR Shop"), 10000);
        assertTrue(app.texts().toString(), app.texts().contains("Sim IPC Door") && app.texts().contains("Sim NVR Shop"));
        // The pull-down hint shows the list sits in its refresh view.
        assertTrue(app.texts().toString(), app.texts().contains(demo.getString(com.fenlenia.lsplat.bitdog.R.string.pull_down_refresh)));
    }
}
