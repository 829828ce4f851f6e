/*
 * Signs in through the login screen, then drives four jobs: adding a recorder through its access
 * point, backing up a recording into the album, playing a channel with face data in the AI player,
 * and setting a recorder's second channel. setUp leaves the main screen in front with the account
 * signed in, and every test starts from there. boundRecorder binds the recorder (2034) and returns
 * its entry from the account's list (2014), so tests can open device screens directly with that
 * entry. The await, tap and type helpers always act on whatever screen AppDriver reports in front.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.pinview.AppDriver;
import com.common.appview.switchbutton.SwitchButton;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.google.android.material.textfield.TextInputLayout;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Adding a device from the main screen, video backup, the AI face player and a recorder's channels, signed in. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceJobsTest {
    private static final String NVR = "1000000000002";
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // A bus of this test's own: the screens of an earlier test in this process take none of its answers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app.start(0);
        app.account("ana@example.org", "Passw0rd1");
        app.wifi("HSNVR-0002:[WPA2-PSK-CCMP][ESS]", "HSIPC-0001:[ESS]", "Home:[WPA2-PSK-CCMP][ESS]");
        app.grantPermissions();
        // Put in the cache before any screen launches, so the login screen already finds it.
        StringCache.getInstance().addCache("kasa", "ass");
        app.launch(LoginActivity.class);
        type(R.id.username, "ana@example.org");
        type(R.id.password, "Passw0rd1");
        tap(R.id.login);
        // runUntil returns the screen in front when it stops, so the assert fails with that screen
        // if login never reaches the main screen within 20 seconds.
        assertTrue(app.runUntil(MainActivity.class, 20000) instanceof MainActivity);
        // The login's later answers (another main screen) settle before a job starts.
        app.runUntil(null, 4000);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void theRecorderIsAddedFromTheMainScreenThroughItsAccessPoint() throws Exception {
        tap(R.id.device_manage);
        await(DeviceManagerActivity.class);
        tap(R.id.device_manager_add_lan);
        await(SearchLocalDeviceActivity.class);
        // The network list fills in after the Wi-Fi scan is read, so the row is polled for before
        // it is tapped.
        app.eventually(() -> assertNotNull("a network listed", app.front().findViewById(R.id.wifi_item)));
        tap(R.id.wifi_item);
        await(InputWifiPwdActivity.class);

        type(R.id.input_wifi_pwd_password, "wrong-pass");
        tap(R.id.input_wifi_pwd_next);
        // The toast may still be null, and String.valueOf turns it into "null" so startsWith fails
        // with a message instead of throwing; startsWith allows extra text after the error prefix.
        app.eventually(() -> assertTrue(ShadowToast.getTextOfLatestToast(), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app.front().getString(R.string.error_wifi_join))));
        // A refused join keeps the user on the password screen rather than moving on.
        assertTrue(app.front() instanceof InputWifiPwdActivity);

        type(R.id.input_wifi_pwd_password, "nvr-ap-2002");
        tap(R.id.input_wifi_pwd_next);
        await(SerialBindDeivceActivity.class);
        // Only the recorder behind the access point is on the LAN, though the camera comes first.
        assertEquals(NVR, ((TextInputLayout) app.front().findViewById(R.id.sn_serial_input)).getEditText().getText().toString());
        type(R.id.sn_account_input, "admin");
        type(R.id.sn_pwd_input, "nvr-5678");
        tap(R.id.submit);
        await(SelectWifiActivity.class);
        type(R.id.wifi_name, "Home");
        type(R.id.wifi_pwd, "home-pass");
        // The title bar's right-hand text is this flow's next step, here and on the setting screen
        // below.
        tap(R.id.appview_title_right_text);
        await(AddDeviceSettingActivity.class);
        type(R.id.device_name, "Shop");
        tap(R.id.choose_group_layout);
        await(DeviceGroupEditActivity.class);
        // Taps the first group row, then confirms with the title button, which returns to the
        // setting screen.
        tap(R.id.group_rel);
        tap(R.id.appview_title_right_text);
        await(AddDeviceSettingActivity.class);
        tap(R.id.appview_title_right_text);
        await(DeviceManagerActivity.class);
        // The texts are polled because the manager lists the new name only after the list comes
        // back.
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains("Shop")));
    }

    @Test
    public void aBackedUpRecordingReachesTheAlbum() throws Exception {
        EqupInfo channel = boundRecorder();
        // The mode is set on the returned entry before it is handed to the backup screen.
        channel.setMode(3);
        Action.startVideoBackupActivity(app.front(), channel);
        await(VideoBackupActivity.class);
        RecyclerView list = app.front().findViewById(R.id.backup_recycle);
        // findViewHolderForAdapterPosition gives null until the list has bound row 0, so it is
        // polled for.
        app.eventually(() -> assertNotNull("a recording listed", list.findViewHolderForAdapterPosition(0)));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_img).performClick();
        // Tapping the download icon opens a confirmation popup, found here as the application's
        // latest popup.
        PopupWindow download = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        download.getContentView().findViewById(R.id.sure).performClick();
        app.eventually(() -> assertEquals(app.front().getString(R.string.aiface_check_complete), ShadowToast.getTextOfLatestToast()));
        List<ImageInfo> album = album();
        // Exactly one album entry: the backup adds one item, it belongs to this recorder (dId) and
        // its MP4 file exists on disk.
        assertEquals(1, album.size());
        assertEquals(NVR, album.get(0).getdId());
        assertTrue(new File(album.get(0).getMp4Path()).isFile());
    }

    @Test
    public void theAiPlayerPlaysTheRecordersChannelWithItsFaces() throws Exception {
        EqupInfo channel = boundRecorder();
        channel.setMode(1);
        // The channel's face mode set to capture and compare (index 3 of its face modes), as its detail screen does.
        BitdogInterface.getInstance().exec(4004, new JSONObject().put("cmd", "cmd_set_param").put("cmd_type", "channel_info")
                .put("device_id", NVR).put("dev_username", "admin").put("dev_passwd", "nvr-5678")
                .put("channel_id", 0).put("channel", 0).put("face_mode", 3).toString(), 1);
        tap(R.id.ai_manage);
        await(AiPlayerActivity.class);
        // Posts the device list that the AI screen listens for, with this channel as its only
        // entry.
        EventBus.getDefault().post(new DeviceListEvent(99, 0, Collections.singletonList(channel)));
        Activity ai = app.front();
        // The camera overlay turning visible shows the screen took the posted channel.
        app.eventually(() -> assertEquals(View.VISIBLE, ai.findViewById(R.id.camera_overlay).getVisibility()));
        // The capture is kept first, then the match with the device's first face library shows.
        app.eventually(() -> assertEquals(30, DBAction.getInstance().queryMinIdFaceInfo().get(0).getAge()));
        // The name label's string followed by the library's name shows the match was drawn.
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains(ai.getString(R.string.name) + "Staff")));
        // The player plays: Mute turns its sound on.
        tap(R.id.vr_mute_prew);
        TextView mute = ai.findViewById(R.id.vr_mute_prew);
        // Index 1 of getCompoundDrawables is the top drawable, and Robolectric's shadow records
        // the resource it was made from, so the icon change is checked without comparing bitmaps.
        app.eventually(() -> assertEquals(R.drawable.btn_mute3x, shadowOf(mute.getCompoundDrawables()[1]).getCreatedFromResId()));
    }

    @Test
    public void aSmartRecordersSecondChannelIsSetAndReadBack() throws Exception {
        // The bound recorder's entry travels to the detail screen as the "equpInfo" extra.
        Intent detail = new Intent(app.front(), NvrDeviceDetailActivity.class).putExtra("equpInfo", boundRecorder());
        app.front().startActivity(detail);
        await(NvrDeviceDetailActivity.class);
        Screens.deviceAnswered(app, app.front());
        // The same switch view stays in place across channel changes, so its state always shows
        // the channel picked last.
        SwitchButton alarm = app.front().findViewById(R.id.alarm_switch);

        // Position 1 is shown as channel "2": the picker is zero-based and the label one-based.
        pickChannel(1);
        assertEquals("2", ((TextView) app.front().findViewById(R.id.channel_id)).getText().toString());
        assertFalse(alarm.isChecked());
        // The alarm is turned on for channel 2 only, then 1.5 seconds let the setting go out
        // before switching.
        alarm.performClick();
        app.runUntil(null, 1500);
        pickChannel(0);
        assertEquals("1", ((TextView) app.front().findViewById(R.id.channel_id)).getText().toString());
        // Channel 1 still shows off, so the setting belongs to its channel rather than the whole
        // recorder.
        assertFalse(alarm.isChecked());
        pickChannel(1);
        assertEquals("2", ((TextView) app.front().findViewById(R.id.channel_id)).getText().toString());
        // Back on channel 2 the switch reads back on, which is polled since the channel's settings
        // come back later.
        app.eventually(() -> assertTrue(alarm.isChecked()));
    }

    /** Picks the channel at the position in the detail screen's channel picker, and waits for its settings. */
    private void pickChannel(int position) throws InterruptedException {
        // The channel row opens a popup whose list is the picker.
        tap(R.id.channel_number_rl);
        RecyclerView channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.channel_recycle);
        // Rather than waiting for the popup's list to lay out, a row of view type 0 is created and
        // bound for the position, so the click listener set in binding fires for that position.
        RecyclerView.ViewHolder row = channels.getAdapter().createViewHolder(channels, 0);
        channels.getAdapter().bindViewHolder(row, position);
        row.itemView.findViewById(R.id.channel_id).performClick();
        // Gives the detail screen 1.5 seconds to load the picked channel's settings.
        app.runUntil(null, 1500);
    }

    /** The recorder bound to the account (2034, as the add screens do), as the account's list gives it. */
    @SuppressWarnings("unchecked")
    private static EqupInfo boundRecorder() throws Exception {
        // Binding must return 0; the password given here is the one the detail screens then use
        // for the recorder.
        assertEquals(0, BitdogInterface.getInstance().exec(2034, new JSONObject().put("device_id", NVR)
                .put("local_user", "admin").put("local_pwd", "nvr-5678").put("verify", "").toString(), 2).getExecResult());
        // need_cache "0" asks for the current list; the first device whose id matches is returned,
        // and none at all ends the test with an AssertionError.
        for (Group group : (List<Group>) BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 2).getObj()) {
            for (EqupInfo device : group.getDevices()) {
                if (NVR.equals(device.getEqupId())) {
                    return device;
                }
            }
        }
        throw new AssertionError("the recorder is not listed");
    }

    @SuppressWarnings("unchecked")
    private static List<ImageInfo> album() {
        // The album's entries come back as the answer's object and are cast to ImageInfo.
        return (List<ImageInfo>) BitdogInterface.getInstance().exec(2060, "", 2).getObj();
    }

    private void await(Class<? extends Activity> screen) throws InterruptedException {
        // Waits up to 20 seconds; when another screen is in front, the assert message names it.
        Activity front = app.runUntil(screen, 20000);
        assertTrue("front is " + front, screen.isInstance(front));
    }

    private void tap(int id) {
        View view = app.front().findViewById(id);
        // A missing view fails with the front screen named instead of a NullPointerException on
        // the click.
        assertTrue("front is " + app.front(), view != null);
        view.performClick();
    }

    private void type(int id, String text) {
        // Typing goes through AppDriver's own static type, unlike Screens.type, which sets the
        // text directly.
        AppDriver.type(app.front().findViewById(id), text);
    }
}
