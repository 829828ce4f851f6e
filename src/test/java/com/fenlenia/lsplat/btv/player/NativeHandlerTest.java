/*
 * Checks that NativeHandler, a singleton, passes every message sent to its handler to each
 * registered listener once, in the order they were added, and stops as soon as a listener is
 * removed.
 */
package com.fenlenia.lsplat.btv.player;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeHandlerTest {

    @Test
    public void everyListenerGetsEachNativeMessageUntilItIsRemoved() {
        final List<String> seen = new ArrayList<>();
        // Each listener records its name and the message's what value, so both who received it and
        // the order show in one list.
        NativeHandler.NativeMsgListener player = msg -> seen.add("player:" + msg.what);
        NativeHandler.NativeMsgListener preview = msg -> seen.add("preview:" + msg.what);
        NativeHandler.getInstance().addHandleMsgListener(player);
        NativeHandler.getInstance().addHandleMsgListener(preview);
        // Adding player a second time must not make it hear messages twice, as the first assertion
        // shows.
        NativeHandler.getInstance().addHandleMsgListener(player);

        Message.obtain(NativeHandler.getInstance().getHandler(), 7650).sendToTarget();
        // Runs the main looper until idle so the queued message is delivered before the check.
        ShadowLooper.idleMainLooper();
        // One entry per listener, in the order they were added: player then preview.
        assertEquals(List.of("player:7650", "preview:7650"), seen);

        NativeHandler.getInstance().removeHandleMsgListener(player);
        Message.obtain(NativeHandler.getInstance().getHandler(), 7827).sendToTarget();
        ShadowLooper.idleMainLooper();
        // After player is removed, only preview hears the second message.
        assertEquals(List.of("player:7650", "preview:7650", "preview:7827"), seen);
        // The handler is a singleton, so preview is removed too, leaving no listener behind for
        // other tests.
        NativeHandler.getInstance().removeHandleMsgListener(preview);
    }
}
