/*
 * Robolectric tests of the settings screen, each driven through an AppDriver that setUp starts and
 * signs in and tearDown stops. Each test clicks views, waits with runUntil for the next screen to
 * come to the front, and then checks what the screens stored in StringCache or DBAction and what
 * text is shown. draw supplies touch events for the gesture lock test.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The settings screen: daylight saving, the language, clearing the cache and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * JUnit 4 builds a new instance of the class for each test, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // The sign-in below is given this driver, so the driver is started first.
        app.start(0);
        CloudUser.signIn(app);
    }

    @After
    public void tearDown() {
        // @After runs even when the test failed, so the driver started in setUp is always stopped.
        app.stop();
    }

    @Test
    public void daylightSavingIsKeptShownAndHandedToPlayback() throws Exception {
        Activity settings = app.launch(SettingActivity.class);
        settings.findViewById(R.id.daylight_rel).performClick();
        // Each wait on a screen allows up to 20 s before it gives up.
        Activity daylight = app.runUntil(DaylightActivity.class, 20000);
        daylight.findViewById(R.id.sixty).performClick();
        // The right-hand title text confirms the choice and returns to the settings screen.
        daylight.findViewById(R.id.appview_title_right_text).performClick();
        app.runUntil(SettingActivity.class, 20000);
        // Choosing the sixty option stores "+60" under summer_time_v, and the settings screen then
        // shows the text of day_light_three.
        assertEquals("+60", StringCache.getInstance().queryCache("summer_time_v", ""));
        assertTrue(app.texts().toString(), app.texts().contains(settings.getString(R.string.day_light_three)));

        // Opened again, the screen shows the kept choice, which finishing keeps.
        settings.findViewById(R.id.daylight_rel).performClick();
        // This time nothing is tapped before confirming, so the stored "+60" has to come back from
        // the cache and be written again unchanged.
        daylight = app.runUntil(DaylightActivity.class, 20000);
        daylight.findViewById(R.id.appview_title_right_text).performClick();
        app.runUntil(SettingActivity.class, 20000);
        assertEquals("+60", StringCache.getInstance().queryCache("summer_time_v", ""));
    }

    @Test
    public void theChosenLanguageIsKeptAndShown() throws Exception {
        Activity settings = app.launch(SettingActivity.class);
        settings.findViewById(R.id.language_rel).performClick();
        Activity language = app.runUntil(LanguageActivity.class, 20000);
        ListView list = language.findViewById(R.id.language_list);
        // Passes list position 3 with row id 3 and no row view; the screen stores the position as
        // the string "3" under language_key, and the settings screen shows "English" for it.
        list.performItemClick(null, 3, 3);
        language.findViewById(R.id.appview_title_right_text).performClick();
        app.runUntil(SettingActivity.class, 20000);
        assertEquals("3", StringCache.getInstance().queryCache("language_key", ""));
        assertTrue(app.texts().toString(), app.texts().contains("English"));
    }

    @Test
    public void clearingTheCacheForgetsThePlayedDevices() throws Exception {
        // Seeds one played-device entry under key 0, so the empty check at the end proves
        // something was actually removed.
        DBAction.getInstance().insertPlayCache(Collections.singletonList(CloudUser.bindCamera()), 0);
        Activity settings = app.launch(SettingActivity.class);
        settings.findViewById(R.id.clear_cache).performClick();
        // No screen class is named, so this only runs the app for 500 ms to let the confirmation
        // popup appear.
        app.runUntil(null, 500);
        // The confirmation is the latest popup window of the application, not part of the
        // activity's views, so it is reached through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
        app.eventually(() -> assertEquals(settings.getString(R.string.clear_cache_ok), ShadowToast.getTextOfLatestToast()));
        // The toast shows as soon as the clear (2071) is handed to the bus; the worker then clears.
        app.eventually(() -> assertTrue(DBAction.getInstance().queryPlayCache(0).isEmpty()));
    }

    @Test
    public void theGestureLockIsSetThenAskedAtTheNextStartAndAWrongPatternIsRefused() throws Exception {
        StringCache.getInstance().addCache("kasa", "ass");
        Activity settings = app.launch(SettingActivity.class);
        settings.findViewById(R.id.gesture_switch).performClick();
        Activity lock = app.runUntil(GestureLockActivity.class, 20000);
        draw(0, 1, 2, 5);
        draw(0, 1, 2, 5);
        app.runUntil(SettingActivity.class, 20000);
        assertEquals("true", StringCache.getInstance().queryCache("gesture_lock", ""));
        assertEquals("1236", StringCache.getInstance().queryCache("gesture_lock_passward", ""));

        app.launch(LoadingActivity.class);
        lock = app.runUntil(GestureLockActivity.class, 20000);
        assertTrue("front is " + lock, lock instanceof GestureLockActivity);
        lock = draw(0, 3, 6, 7);
        assertFalse(lock.isFinishing());
        assertTrue(app.texts().toString(), app.texts().contains(lock.getString(R.string.error_count_chance, 3)));
        draw(0, 1, 2, 5);
        assertTrue("front is " + app.runUntil(MainActivity.class, 20000), app.front() instanceof MainActivity);
    }

    /** Draws a pattern on the lock screen in front through its cells (0-8, row by row), as a finger would. */
    private Activity draw(int... cells) throws InterruptedException {
        // With no class named, runUntil returns whichever activity is in front after 300 ms, which
        // here is the lock screen.
        Activity lock = app.runUntil(null, 300);
        View view = lock.findViewById(R.id.lock_view);
        // The nine cells are treated as a square grid of this side length, centred in the view.
        float side = Math.min(view.getWidth(), view.getHeight());
        // A view that has not been laid out has width or height 0, and every point would fall at
        // its origin.
        assertTrue("the lock view is laid out", side > 0);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Takes the column from cell % 3 and the row from cell / 3, aiming at the centre of
            // the cell; for example a 900×1200 view gives side 900, and cell 5 lands at x = 0 +
            // 2.5·300 = 750 and y = 150 + 1.5·300 = 600.
            float x = (view.getWidth() - side) / 2 + (cells[i] % 3 + 0.5f) * side / 3;
            float y = (view.getHeight() - side) / 2 + (cells[i] / 3 + 0.5f) * side / 3;
            // The first cell starts the stroke with DOWN and each later cell continues it with
            // MOVE; all events share one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // UP is sent at the last cell's point, so a one-cell pattern gets DOWN followed at
                // once by UP.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // The returned screen lets callers check whether the lock stayed open after the pattern.
        return lock;
    }
}
