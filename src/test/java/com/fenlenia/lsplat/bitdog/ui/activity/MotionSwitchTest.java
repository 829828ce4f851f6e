/*
 * Signs in with AppDriver, opens Settings and toggles its motion switch, checking each state on a
 * fresh Settings screen. openSettings closes the screen in front and launches a new one, so every
 * read comes from the setting as loaded again, not from the view that was clicked.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bn.pinview.AppDriver;
import com.common.appview.switchbutton.SwitchButton;
import com.fenlenia.lsplat.bitdog.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The motion-alarm switch in Settings (2008 through PushWork, read back with 2006) keeps its state. */
@RunWith(RobolectricTestRunner.class)
public class MotionSwitchTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start(0);
        app.signIn("ana@example.org", "ana-Pass1");
        app.launch(SettingActivity.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void switchReadsBackAfterReopening() throws Exception {
        SwitchButton motion = openSettings();
        // The switch starts on for a new account.
        assertTrue(motion.isChecked());

        motion.performClick();
        // The clicked screen is dropped, and the new one must show off.
        assertFalse(openSettings().isChecked());

        // The second click is on a freshly loaded screen, turning the switch back on.
        openSettings().performClick();
        assertTrue(openSettings().isChecked());
    }

    /** Closes the screen in front, opens Settings and gives its 2006 answer time to come. */
    private SwitchButton openSettings() throws Exception {
        // Lets a pending change finish before its screen is closed.
        app.runUntil(null, 1500);
        app.front().finish();
        Activity settings = app.launch(SettingActivity.class);
        // Waits for the new screen's answer before its switch is read.
        app.runUntil(null, 1500);
        return settings.findViewById(R.id.motion_switch);
    }
}
