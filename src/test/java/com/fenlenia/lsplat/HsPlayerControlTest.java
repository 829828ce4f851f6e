/*
 * Checks that HsPlayerControl.init signs the PlatformManager singleton in. The test signs out
 * first, so a login seen afterwards must come from this init, then waits up to 30 s for isLogin.
 * Each test gets a freshly started AppDriver, which is stopped afterwards.
 */
package com.fenlenia.lsplat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bn.pinview.AppDriver;
import com.pellarel.player.PlatformManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player module's start, as README shows it, over the native SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HsPlayerControlTest {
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
    public void theModuleStartSignsInToThePlatform() throws Exception {
        PlatformManager.getInstance().exitPlatform();
        assertFalse(PlatformManager.getInstance().isLogin());

        HsPlayerControl.getInstance().init(RuntimeEnvironment.getApplication());
        // The login thread may first finish an earlier test's login, which waits up to 20 seconds.
        app.waitFor(() -> PlatformManager.getInstance().isLogin(), 30000);
        // Asserted again because the wait may run out without a login; this turns that case into a
        // failure.
        assertTrue(PlatformManager.getInstance().isLogin());
    }
}
