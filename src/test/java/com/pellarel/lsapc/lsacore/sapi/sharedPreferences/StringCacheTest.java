/*
 * Checks that a value added to StringCache is still there after init is called again on the
 * application, and that SharePreferenceManager reads the same value under the same key.
 */
package com.pellarel.lsapc.lsacore.sapi.sharedPreferences;

import static org.junit.Assert.assertEquals;

import com.fenlenia.lsplat.baselogin.util.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringCacheTest {

    @Test
    public void aValueSurvivesANewStartAndIsSharedWithTheLoginStore() {
        StringCache.getInstance().init(RuntimeEnvironment.getApplication());
        // Before anything is stored, the given default comes back.
        assertEquals("-1", StringCache.getInstance().queryCache("language_key", "-1"));
        StringCache.getInstance().addCache("language_key", "2");

        // A new start opens the store again from the application context.
        StringCache.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("2", StringCache.getInstance().queryCache("language_key", "-1"));
        assertEquals("2", SharePreferenceManager.getInstance().queryCache("language_key", "-1"));
    }
}
