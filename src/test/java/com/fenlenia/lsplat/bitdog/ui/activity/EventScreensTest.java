/*
 * Robolectric tests of alarm events against the simulated cloud held by AppDriver: a push opened
 * from the tray, a push received while the app runs, and a device's event list with its detail,
 * refresh and deletion. The driver is started before each test and stopped after. Only the list
 * test signs in and binds the camera through CloudUser's bus commands, and then records alarms on
 * the server with EventApi. Two static view-tree helpers support the list checks: one finds the
 * first view with an id, and one counts the shown views with an id.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.third.fcm.MyFCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import cloudserver.EventApi;

/** Alarm events: the list by device, a device's events, their detail and deletion; pushed events. */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // No login happens here, unlike the device tests; each test signs in itself or runs
        // without an account.
        app.start(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aPushOpenedFromTheTrayShowsItsEvent() throws Exception {
        // The push time is taken now, so the detail's formatted timestamp can be predicted
        // exactly.
        long time = System.currentTimeMillis();
        // The tray hands the push's data to the launcher.
        Intent push = new Intent().putExtra("am_id", "7").putExtra("device_id", CloudUser.CAMERA)
                .putExtra("device_name", "Porch").putExtra("type", "2").putExtra("create_time", String.valueOf(time));
        // The loading screen, launched with the push's extras, must lead straight to the event
        // detail.
        app.launch(LoadingActivity.class, push);
        Activity detail = app.runUntil(EventDetailActivity.class, 20000);
        assertTrue("front is " + detail, detail instanceof EventDetailActivity);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Porch"));
        assertTrue(texts.toString(), texts.contains("Infrared alarm"));
        // create_time is in milliseconds, and the expected text formats it as yyyy-MM-dd HH:mm:ss
        // in the default time zone.
        assertTrue(texts.toString(), texts.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time))));
    }

    @Test
    public void aPushReceivedInTheAppIsNotifiedAndOpensItsEvent() throws Exception {
        Bundle message = new Bundle();
        // The gcm.n keys give the message a notification part with title and body; the loop adds
        // the event's data entries.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Alarm");
        message.putString("gcm.n.body", "Porch: motion");
        for (String[] entry : new String[][]{{"am_id", "8"}, {"device_id", CloudUser.CAMERA}, {"device_name", "Porch"},
                {"type", "2"}, {"create_time", String.valueOf(System.currentTimeMillis())}}) {
            message.putString(entry[0], entry[1]);
        }
        MyFCMMessagingService service = Robolectric.setupService(MyFCMMessagingService.class);
        // A data-only message carries nothing to show.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("device_id", CloudUser.CAMERA);
        // The data-only message is delivered first and must add no notification, so exactly one is
        // shown after both.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        service.onMessageReceived(new RemoteMessage(message));

        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Porch: motion", shadowOf(shown.get(0)).getContentText().toString());
        // The same pending intent serves a tap and the full-screen display.
        assertSame(shown.get(0).fullScreenIntent, shown.get(0).contentIntent);
        Intent open = shadowOf(shown.get(0).fullScreenIntent).getSavedIntent();
        // The saved intent's action is the package name plus .EventDetailActivity. Launching the
        // detail with this intent must show the pushed device and type.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".EventDetailActivity", open.getAction());
        app.launch(EventDetailActivity.class, open);
        assertTrue(app.texts().toString(), app.texts().contains("Porch"));
        assertTrue(app.texts().toString(), app.texts().contains("Infrared alarm"));
    }

    @Test
    public void eventsAreListedByDeviceOpenedAndDeleted() throws Exception {
        CloudUser.signIn(app);
        CloudUser.bindCamera();
        EventApi events = EventApi.of(app.server);
        // Two alarms, of types 2 and 1, are recorded for the bound camera before the list opens.
        events.recordAlarm(CloudUser.CAMERA, "2", null);
        events.recordAlarm(CloudUser.CAMERA, "1", null);

        app.launch(EventDeviceActivity.class);
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains("Sim IPC Door")));
        // The first device row in the list opens that device's event group.
        find(app.front().findViewById(R.id.event_device_recycle), R.id.device_relative).performClick();

        Activity group = app.runUntil(EventGroupActivity.class, 20000);
        assertTrue("front is " + group, group instanceof EventGroupActivity);
        // Both alarms must show as visible event images.
        app.eventually(() -> assertEquals(2, count(group.findViewById(R.id.event_recycle), R.id.event_img)));
        // The first load ends the list's indicator half a second after it shows (finishRefresh(500)).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RefreshLayout refresh = group.findViewById(R.id.event_refreshLayout);
        // A new event shows after a pull down.
        events.recordAlarm(CloudUser.CAMERA, "1", null);
        // autoRefresh triggers the pull-down reload, which must fetch the third alarm.
        refresh.autoRefresh();
        app.eventually(() -> assertEquals(3, count(group.findViewById(R.id.event_recycle), R.id.event_img)));

        // The first visible event image opens its detail.
        find(group.findViewById(R.id.event_recycle), R.id.event_img).performClick();
        Activity detail = app.runUntil(EventDetailActivity.class, 20000);
        assertTrue("front is " + detail, detail instanceof EventDetailActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Alarm"));
        detail.finish();
        // Waits until the group screen is in front again before the deletion steps.
        app.runUntil(EventGroupActivity.class, 20000);

        // Nothing chosen: refused; all chosen: deleted on the cloud, and the list is empty.
        group.findViewById(R.id.appview_title_right_text).performClick();
        group.findViewById(R.id.delete_btn).performClick();
        assertEquals(group.getString(R.string.select_msg), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves all three events shown.
        assertEquals(3, count(group.findViewById(R.id.event_recycle), R.id.event_img));
        group.findViewById(R.id.selece_all).performClick();
        group.findViewById(R.id.delete_btn).performClick();
        app.eventually(() -> assertEquals(0, count(group.findViewById(R.id.event_recycle), R.id.event_img)));
        // The no-message text shows once the list is empty.
        assertEquals(View.VISIBLE, group.findViewById(R.id.no_msg_text).getVisibility());
    }

    /**
     * Searches depth-first, the root itself first and then the children in order, and returns the
     * first match or null. Hidden views are searched too, unlike in count.
     */
    static View find(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown views with this id under root. */
    static int count(View root, int id) {
        // A hidden view hides its whole subtree, so neither it nor any child is counted.
        if (root.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // The root counts once when its id matches, and each shown child adds its own count.
        int n = root.getId() == id ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), id);
        }
        return n;
    }
}
