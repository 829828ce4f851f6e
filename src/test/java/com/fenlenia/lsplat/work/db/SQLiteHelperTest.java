/*
 * Checks that DBAction keeps the play cache separately for each play mode, in the order it was
 * inserted, and that SQLiteHelper.reCreatePlayCache empties it for every mode.
 */
package com.fenlenia.lsplat.work.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The play cache that the preview screens restore from: kept per play mode in screen order, and
 * emptied by "clear cache" (2071 → reCreatePlayCache).
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    private static EqupInfo device(String id) {
        EqupInfo device = new EqupInfo();
        device.setEqupId(id);
        return device;
    }

    @Test
    public void playCacheKeepsOrderUntilCacheIsCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // The bus is initialised with an SQLiteHelper before any DBAction call.
        BitdogInterface.getInstance().init(app, new SQLiteHelper(app));
        List<EqupInfo> shown = new ArrayList<>();
        shown.add(device("SN-B"));
        shown.add(device("SN-A"));
        // Mode 1 gets SN-B then SN-A, and mode 2 only SN-B. The answer for mode 1 therefore shows
        // both the kept order and the separation by mode.
        DBAction.getInstance().insertPlayCache(shown, 1);
        DBAction.getInstance().insertPlayCache(shown.subList(0, 1), 2);

        List<EqupInfo> restored = DBAction.getInstance().queryPlayCache(1);
        assertEquals(2, restored.size());
        // The order is that of insertion, not of the ids: SN-B comes before SN-A.
        assertEquals("SN-B", restored.get(0).getEqupId());
        assertEquals("SN-A", restored.get(1).getEqupId());

        // One static call clears the cache of both modes.
        SQLiteHelper.reCreatePlayCache();
        assertTrue(DBAction.getInstance().queryPlayCache(1).isEmpty());
        assertTrue(DBAction.getInstance().queryPlayCache(2).isEmpty());
    }
}
