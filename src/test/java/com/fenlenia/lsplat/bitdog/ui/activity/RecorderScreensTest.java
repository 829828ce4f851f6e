/*
 * Drives the recorder's screens under Robolectric. Each test logs in and binds recorder
 * 1000000000002 in setUp, then works from its detail screen, the LAN login or the LAN player.
 * Results are checked in the device records that Screens.device returns, in the server state or in
 * the views. Checks on asynchronous work go through app.eventually.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static com.fenlenia.lsplat.bitdog.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.ui.fragment.SNPreViewFragment;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import androidx.recyclerview.widget.RecyclerView;




import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own driver.
     */
    private final AppDriver app = new AppDriver();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(app);
        Activity login = app.launch(LoginActivity.class);
        app.runUntil(null, 500);
        main = Screens.logIn(app, login);
        // Every test here starts with the recorder bound under its correct password.
        Screens.bind("1000000000002", "nvr-5678");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void recorderChannelIsRenamedItsPlaybackStreamSetAndTheRecorderDeleted() throws Exception {
        // openDetail also checks that the detail screen shows this recorder.
        Activity detail = openDetail();

        tap(detail, R.id.channel_name_rl);
        View edit = Screens.popup();
        Screens.type(edit, R.id.edit_name, "Till");
        edit.findViewById(R.id.sure).performClick();
        // Channel names are read by order starting at 1, so the rename lands on channel 1.
        app.eventually(() -> assertEquals("Till", Screens.device("1000000000002").getChannelOrderName(1)));

        tap(detail, R.id.playback_coding_linear);
        // Choosing the second entry of the popup, index 1, is stored as replay data rate 1 on
        // channel 1.
        Screens.chooseInPopup(1);
        app.eventually(() -> assertEquals(1, channel(Screens.device("1000000000002"), 1).getReplay_data_rate()));

        tap(detail, com.common.appview.R.id.appview_title_right_text);
        Screens.popup().findViewById(R.id.sure).performClick();
        assertTrue(app.runUntil(DeviceManagerActivity.class, 20000) instanceof DeviceManagerActivity);
        // Deleting the recorder leaves the device manager in front and no record of the device.
        assertNull(Screens.device("1000000000002"));
    }

    @Test
    public void channelSettingsShowTheChannelAndSaveItsAlarmArea() throws Exception {
        Activity detail = openDetail();
        tap(detail, R.id.channel_configuration);
        Activity channel = app.runUntil(ChannelDetailActivity.class, 20000);
        // The channel screen shows the resolution reported for the channel; app.texts() goes into
        // the message so a failure shows what was on screen.
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains("2560*1440")));
        // The channel is renamed on the recorder itself: the screen's next answer carries the name,
        // which it shows and keeps on the platform too.
        BitdogInterface.getInstance().exec(4004, new JSONObject().put("cmd", "cmd_set_param").put("cmd_type", "channel_info")
                .put("device_id", "1000000000002").put("dev_username", "admin").put("dev_passwd", "nvr-5678")
                .put("channel_id", 0).put("channel", 0).put("channel_name", "Porch").toString(), 1);
        app.eventually(() -> assertEquals("Porch", Screens.device("1000000000002").getChannelOrderName(1)));
        // The view is checked right after the stored name, which was already awaited, so this
        // check needs no waiting of its own.
        assertEquals("Porch", text(channel, R.id.channel_name));

        tap(channel, R.id.alarm_area_ll);
        Activity area = app.runUntil(AlarmAreaActivity.class, 20000);
        assertTrue("alarm area, front is " + area, area instanceof AlarmAreaActivity);
        // Clears the alarm area and saves it; the same channel screen comes back with the success
        // toast.
        tap(area, R.id.alarm_area_clear);
        tap(area, com.common.appview.R.id.appview_title_right_text);
        assertSame(channel, app.runUntil(ChannelDetailActivity.class, 20000));
        assertEquals(area.getString(R.string.action_success), Screens.toast());
    }

    @Test
    public void wrongRecorderPasswordIsAskedForAndSaved() throws Exception {
        // Binds the recorder again with a wrong password, so opening its detail leads to a popup
        // that asks for the login.
        Screens.bind("1000000000002", "not-it");
        Activity detail = Screens.openFirstDevice(app, main, NvrDeviceDetailActivity.class);
        // The popup is awaited until it has the account field, since it appears only after the
        // failed login.
        app.eventually(() -> assertNotNull(Screens.popup().findViewById(R.id.account)));
        View ask = Screens.popup();
        Screens.type(ask, R.id.account, "admin");
        Screens.type(ask, R.id.password, "nvr-5678");
        ask.findViewById(R.id.sure).performClick();
        assertTrue(app.runUntil(DeviceManagerActivity.class, 20000) instanceof DeviceManagerActivity);
        assertEquals(detail.getString(R.string.action_success), Screens.toast());
        // The password typed in the popup is the one the device record keeps.
        assertEquals("nvr-5678", Screens.device("1000000000002").getLocalPwd());
    }

    @Test
    public void memberTheRecorderIsSharedWithIsRemoved() throws Exception {
        // A second account is added to the server, and the recorder's shares gain an entry for it,
        // so the member list has one row.
        app.server.state.accounts.put("bo@example.org", new JSONObject().put("account", "bo@example.org")
                .put("email", "bo@example.org").put("user_id", "20000002"));
        app.server.state.devices.get("1000000000002").getJSONObject("shares")
                .put("bo@example.org", new JSONObject().put("share_time", System.currentTimeMillis()));
        Activity detail = openDetail();
        tap(detail, R.id.device_share_relay);
        Activity members = app.runUntil(DeviceShareMemberActivity.class, 20000);
        RecyclerView list = members.findViewById(R.id.share_member_recycle);
        app.eventually(() -> assertEquals(1, list.getAdapter().getItemCount()));

        // The title's right image enables deleting members.
        tap(members, com.common.appview.R.id.appview_title_right_img);
        tap(members, R.id.delete_group_rel);
        // Deleting with no member selected is refused with the delete_null toast.
        assertEquals(members.getString(R.string.delete_null), Screens.toast());
        list.getChildAt(0).performClick();
        tap(members, R.id.delete_group_rel);
        app.eventually(() -> assertEquals(0, list.getAdapter().getItemCount()));
        // Removing the member also empties the share entries on the server.
        assertEquals(0, app.server.state.devices.get("1000000000002").getJSONObject("shares").length());
    }

    @Test
    public void recorderIsPlayedOnTheLanByItsSerialWithChosenChannels() throws Exception {
        Action.startSnLoginActivity(main);
        Activity login = app.runUntil(SnLoginActivity.class, 20000);
        Screens.type(login, R.id.sn_login_serial, "1000000000002");
        Screens.type(login, R.id.sn_login_account, "admin");
        Screens.type(login, R.id.sn_login_password, "not-it");
        tap(login, R.id.sn_login_button);
        // A wrong password keeps the LAN login screen in front with the account/password error
        // toast.
        app.eventually(() -> assertEquals(login.getString(R.string.device_account_password_error), Screens.toast()));

        Screens.type(login, R.id.sn_login_password, "nvr-5678");
        tap(login, R.id.sn_login_button);
        Activity play = app.runUntil(SNPlayActivity.class, 20000);
        assertTrue("LAN player, front is " + play, play instanceof SNPlayActivity);
        // The player keeps the LAN account (2064) that the LAN search offers next time (2065).
        app.eventually(() -> assertEquals("admin", BitdogInterface.getInstance().exec(2065, "{\"device_id\":\"1000000000002\"}", 2).getObj()));

        // The player's add button opens the recorder's channels.
        SNPreViewFragment preview = (SNPreViewFragment) ((SNPlayActivity) play).getSupportFragmentManager()
                .findFragmentByTag(LocalePlayerActivity.PREVIEW_FRAGMENT_TAG);
        // addClick is called on the preview fragment directly instead of through a tap on its
        // button.
        preview.addClick();
        Activity channels = app.runUntil(SingDeviceManagerActivity.class, 20000);
        ListView list = channels.findViewById(R.id.sing_device_manager_list);
        // The recorder offers four channels; the third is checked and confirmed.
        assertEquals(4, list.getCount());
        list.setItemChecked(2, true);
        tap(channels, com.common.appview.R.id.appview_title_right_text);
        assertSame(play, app.runUntil(SNPlayActivity.class, 20000));
        // The player's device list can hold null windows; it passes once any window holds a device
        // whose mode is 3.
        app.eventually(() -> {
            boolean shown = false;
            for (EqupInfo device : preview.getScrollPagePlayView().getPlayerDevices()) {
                shown |= device != null && device.getAbsMode() == 3;
            }
            assertTrue(shown);
        });
    }

    @Test
    public void capturedFaceIsStoredInARecorderFaceLibrary() throws Exception {
        Screens.capturedFace(app, "1000000000002", "cap_2.jpg");
        Activity detail = openDetail();
        // The recorder's detail reaches its face library through aiface_storage, which opens the
        // recorder version of the face screen.
        tap(detail, R.id.aiface_storage);
        Activity face = app.runUntil(AiFaceAttrToNvrDeviceActivity.class, 20000);
        tap(face, com.common.appview.R.id.appview_title_right_text);
        // Saving before a face and a name are chosen is refused with the user_null toast.
        app.eventually(() -> assertEquals(face.getString(R.string.user_null), Screens.toast()));
        Screens.pickCapturedFace(app, face);
        Screens.type(face, R.id.face_username, "Eve");
        tap(face, com.common.appview.R.id.appview_title_right_text);
        // A successful save returns to the same detail instance.
        assertSame(detail, app.runUntil(NvrDeviceDetailActivity.class, 20000));
        app.eventually(() -> assertEquals(face.getString(R.string.action_success), Screens.toast()));
    }

    /** The recorder's detail screen, once it has the recorder's answer. */
    private Activity openDetail() throws Exception {
        Activity detail = Screens.openFirstDevice(app, main, NvrDeviceDetailActivity.class);
        // The test waits for the recorder's answer before reading the serial.
        Screens.deviceAnswered(app, detail);
        // The serial field confirms that the answer shown is this recorder's.
        assertEquals("1000000000002", text(detail, R.id.serial_number));
        return detail;
    }

    /**
     * Finds the channel entity by its channel number and fails the test with "no channel N" when
     * there is none.
     */
    private static ChannelInfoEntity channel(EqupInfo device, int channel) {
        for (ChannelInfoEntity entity : device.getInfoEntitys()) {
            if (entity.getChannel() == channel) {
                return entity;
            }
        }
        throw new AssertionError("no channel " + channel);
    }

    /**
     * Reads a TextView's text as a String, for comparisons with assertEquals.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

