/*
 * Drives the app screen by screen under Robolectric against the server held by AppDriver. Each
 * test starts from the main screen that setUp reaches by logging in, taps views, waits for the
 * next activity with runUntil, and checks the result in the views, the local database or the
 * server state. Checks on work that finishes later go through app.eventually instead of being made
 * at once. Some steps run directly what the app would otherwise do, such as writing a snapshot
 * file or starting a download, so the screen under test has something to show.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static com.fenlenia.lsplat.bitdog.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.DownloadUtil;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.google.android.material.textfield.TextInputLayout;
import com.fenlenia.lsplat.work.mode.DemoInfo;
import com.fenlenia.lsplat.work.mode.event.DemoDeviceList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import cloudserver.EventApi;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs the activities on the JVM, which lets shadowOf grant permissions and hand back
 * activity results later in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver and
     * the server that goes with it.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The screen that logIn returns; tests start from it and use assertSame to check that this
     * same instance is in front again after a flow ends.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(app);
        Activity login = app.launch(LoginActivity.class);
        // runUntil with no activity class lets the login screen run for 500 before the credentials
        // are entered.
        app.runUntil(null, 500);
        main = Screens.logIn(app, login);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the driver is always stopped before the next test
        // sets up a new one.
        app.stop();
    }

    @Test
    public void demoCameraPlaysAndCountsThePlay() throws Exception {
        tap(main, R.id.demo);
        // The later activity checks depend on this wait: runUntil returns whatever activity is in
        // front, so a flow that stalls surfaces as a wrong type or instance in the assertions that
        // follow.
        Activity demos = app.runUntil(DemoActivity.class, 20000);
        GridView grid = demos.findViewById(R.id.demo_device_grid);
        // The grid fills only after the demo list arrives, so the test waits for a first child
        // before clicking it.
        app.eventually(() -> assertNotNull("a demo listed", grid.getChildAt(0)));
        grid.getChildAt(0).performClick();
        Activity play = app.runUntil(DemoPlayActivity.class, 20000);
        assertTrue("demo player, front is " + play, play instanceof DemoPlayActivity);
        // The test waits for the progress view to be hidden, showing the player is past loading,
        // before it reads the count.
        app.eventually(() -> assertEquals(View.GONE, play.findViewById(R.id.vrprogress).getVisibility()));
        app.eventually(() -> {
            // The list is read back through BitdogInterface and cast to DemoDeviceList; the first
            // demo, which is the one clicked, must now report one play.
            DemoDeviceList list = (DemoDeviceList) BitdogInterface.getInstance().exec(2040, "", 2).getObj();
            DemoInfo played = list.getDemoInfos().get(0);
            assertEquals(1, played.getPlayCount());
        });
    }

    @Test
    public void fisheyeIsAddedBySerialWithItsCodeAfterAWrongPassword() throws Exception {
        // A scanned code longer than a serial ends with it.
        Action.startSerialBindDeivceActivity(main, "BV;1000000000003", 2, null, 0);
        Activity serial = app.runUntil(SerialBindDeivceActivity.class, 20000);
        // The serial field shows only the serial, 1000000000003, and not the whole scanned text.
        assertEquals("1000000000003", ((TextInputLayout) serial.findViewById(R.id.sn_serial_input)).getEditText().getText().toString());
        // The code field becomes visible after the screen itself, so the test waits for it before
        // typing into it.
        app.eventually(() -> assertEquals(View.VISIBLE, serial.findViewById(R.id.sn_code_input).getVisibility()));
        input(serial, R.id.sn_account_input, "admin");
        input(serial, R.id.sn_pwd_input, "not-it");
        input(serial, R.id.sn_code_input, "VR3K7Q");
        tap(serial, R.id.submit);
        // A wrong device password keeps the user on this screen and shows the account/password
        // error toast.
        app.eventually(() -> assertEquals(serial.getString(R.string.device_account_password_error), Screens.toast()));

        // Only the password is typed again; the account and code entered before are still in
        // place.
        input(serial, R.id.sn_pwd_input, "hall2468");
        tap(serial, R.id.submit);
        Activity settings = app.runUntil(AddDeviceSettingActivity.class, 20000);
        assertTrue("settings, front is " + settings, settings instanceof AddDeviceSettingActivity);
        // The password that worked goes on to the settings screen as the device_password extra.
        assertEquals("hall2468", settings.getIntent().getStringExtra("device_password"));
    }

    @Test
    public void camerasAndRecordersAddedByIpAreListedEditedAndDeleted() throws Exception {
        tap(main, R.id.device_manage);
        Activity manager = app.runUntil(DeviceManagerActivity.class, 20000);
        tap(manager, R.id.device_manager_add_ip);
        Activity add = app.runUntil(DirectAddDeviceActivity.class, 20000);
        // The quotes in the name check that it is saved and listed unchanged.
        Screens.type(add, R.id.device_name, "Gate \"north\"");
        Screens.type(add, R.id.device_address, "192.0.2.10");
        tap(add, R.id.save_btn);
        // Saving without a port, user and password is refused with the RTSP input error toast, and
        // the form stays open.
        assertEquals(add.getString(R.string.rtspInputError), Screens.toast());
        saveDirect(add, "554", "door1234");
        // A successful save returns to the same manager instance, not a new one.
        assertSame(manager, app.runUntil(DeviceManagerActivity.class, 20000));
        tap(manager, R.id.device_manager_add_ip);
        add = app.runUntil(DirectAddDeviceActivity.class, 20000);
        // This switches the form to a recorder, which the channel count below applies to.
        tap(add, R.id.add_xvr);
        Screens.type(add, R.id.device_channel_number, "99999999999");
        // An oversized channel count is clamped: typing 99999999999 leaves 4, and that value is
        // stored as the channel sum checked below.
        assertEquals("4", ((TextView) add.findViewById(R.id.device_channel_number)).getText().toString());
        Screens.type(add, R.id.device_name, "Yard");
        Screens.type(add, R.id.device_address, "192.0.2.20");
        saveDirect(add, "554", "yard1234");
        assertSame(manager, app.runUntil(DeviceManagerActivity.class, 20000));
        assertEquals(4, device("192.0.2.20:554").getChannelSum());
        // The local group has to be opened by tapping its title before the device names show in
        // the list.
        app.eventually(() -> assertTrue(app.tapText(manager.getString(R.string.work_devices_group_local))));
        app.eventually(() -> assertTrue(app.texts().containsAll(Arrays.asList("Gate \"north\"", "Yard"))));

        // device_info opens the first listed device. The test does not fix which of the two that
        // is, so it reads the address from the edit form.
        manager.findViewById(R.id.device_info).performClick();
        Activity edit = app.runUntil(DirectAddDeviceActivity.class, 20000);
        String address = ((TextView) edit.findViewById(R.id.device_address)).getText() + ":554";
        Screens.type(edit, R.id.device_name, "Back gate");
        tap(edit, R.id.save_btn);
        assertSame(manager, app.runUntil(DeviceManagerActivity.class, 20000));
        assertEquals("Back gate", device(address).getDeviceName());

        manager.findViewById(R.id.device_info).performClick();
        edit = app.runUntil(DirectAddDeviceActivity.class, 20000);
        address = ((TextView) edit.findViewById(R.id.device_address)).getText() + ":554";
        String name = ((TextView) edit.findViewById(R.id.device_name)).getText().toString();
        // The title's right text is the delete action, and the sure button in the confirmation
        // popup carries it out.
        tap(edit, com.common.appview.R.id.appview_title_right_text);
        Screens.popup().findViewById(R.id.sure).performClick();
        assertSame(manager, app.runUntil(DeviceManagerActivity.class, 20000));
        // Screens.device is called directly here because the device() helper below would fail the
        // test on the null that a deleted device returns.
        assertNull(Screens.device(address));
        // The name read before deleting must also be gone from the screen texts.
        app.eventually(() -> assertFalse(app.texts().contains(name)));
    }

    /**
     * Fills in the rest of the add-by-IP form, always with the user admin, and saves it.
     */
    private static void saveDirect(Activity add, String port, String password) {
        Screens.type(add, R.id.device_rtsp, port);
        Screens.type(add, R.id.device_username, "admin");
        Screens.type(add, R.id.device_pwd, password);
        tap(add, R.id.save_btn);
    }

    @Test
    public void favoriteIsRenamedThenRemoved() throws Exception {
        Screens.bind("1000000000001", "door1234");
        // The bind above is needed so that device() can find the record; the favorite row is then
        // put straight into the database.
        EqupInfo door = device("1000000000001");
        DBAction.getInstance().insertFavoritesPlayerDevice(door);
        // The device is marked as saved locally before the favorite screen is opened with it.
        door.setLocaleSaveDevice(true);
        FavoritesDetailActivity.start(main, door);
        Activity favorite = app.runUntil(FavoritesDetailActivity.class, 20000);

        tap(favorite, R.id.device_name_relay);
        // The rename dialog is a popup, so its fields are found through Screens.popup and not
        // through the activity.
        View edit = Screens.popup();
        Screens.type(edit, R.id.edit_name, "Porch");
        edit.findViewById(R.id.sure).performClick();
        app.eventually(() -> assertEquals("Porch", ((TextView) favorite.findViewById(R.id.device_name)).getText().toString()));

        tap(favorite, com.common.appview.R.id.appview_title_right_text);
        Screens.popup().findViewById(R.id.sure).performClick();
        // Removing the favorite returns to the very same main screen, and the database no longer
        // lists the serial as a favorite for the device's mode.
        assertSame(main, app.runUntil(MainActivity.class, 20000));
        assertFalse(DBAction.getInstance().isFavorites("1000000000001", door.getAbsMode()));
    }

    @Test
    public void unbindApplicationIsSentWithTheScannedSerialAndAPhoto() throws Exception {
        // The camera permission is granted so that upload_img starts a camera intent instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main, R.id.setting);
        tap(app.runUntil(SettingActivity.class, 20000), R.id.unbind_rel);
        tap(app.runUntil(UnBindActivity.class, 20000), R.id.un_bind_apply);
        Activity apply = app.runUntil(UnbindApplyActivity.class, 20000);
        tap(apply, R.id.select_agree);
        tap(apply, R.id.unbind_apply);
        // Applying before an account is typed is refused with the account_null toast.
        assertEquals(apply.getString(R.string.account_null), Screens.toast());
        Screens.type(apply, R.id.email, "ana@example.org");
        Screens.type(apply, R.id.name, "Ana");

        tap(apply, R.id.scan_img);
        Activity scan = app.runUntil(QRActivity.class, 20000);
        // The QR screen is not actually run: its result is set by hand as a scan of 1000000000002,
        // and finishing it brings the apply screen back.
        scan.setResult(Activity.RESULT_OK, new Intent().putExtra("scan_result", "1000000000002"));
        scan.finish();
        assertSame(apply, app.runUntil(UnbindApplyActivity.class, 20000));

        tap(apply, R.id.upload_img);
        // The camera is not run either. The intent sent to it is taken back, a 64x48 JPEG is
        // written to the screen's private tempFile, and the result is delivered as if the camera
        // had returned.
        Intent camera = shadowOf(apply).getNextStartedActivity();
        File photo = (File) ReflectionHelpers.getField(apply, "tempFile");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
        tap(apply, R.id.unbind_apply);
        // The first complete application gets a toast ending in ",code:4002". String.valueOf turns
        // a toast that is not there yet into "null" instead of throwing, so the wait can go on.
        app.eventually(() -> assertTrue(Screens.toast(), String.valueOf(Screens.toast()).endsWith(",code:4002")));

        // Held by another account, the device can be asked for.
        app.server.state.devices.put("1000000000002", new JSONObject().put("device_id", "1000000000002").put("owner", "bo@example.org"));
        // After the server state changes, the same application succeeds: the app goes back to
        // UnBindActivity and the server holds exactly one application, for the scanned serial.
        tap(apply, R.id.unbind_apply);
        assertTrue(app.runUntil(UnBindActivity.class, 20000) instanceof UnBindActivity);
        assertEquals(apply.getString(R.string.submit_success), Screens.toast());
        List<JSONObject> sent = EventApi.of(app.server).unbindApplications();
        assertEquals(1, sent.size());
        assertEquals("1000000000002", sent.get(0).getString("device_id"));
    }

    @Test
    public void downloadedVideoIsListed() throws Exception {
        tap(main, R.id.setting);
        tap(app.runUntil(SettingActivity.class, 20000), R.id.download_rel);
        Activity downloads = app.runUntil(DownloadActivity.class, 20000);
        // Before any download the list is empty and shows its empty view.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.download_empty).getVisibility());

        // A cloud video is fetched as the cloud video screen does.
        DownloadUtil.initDownloadUtil().downloadFile(StringCache.getInstance().queryCache(HttpHelper.CLOUD_SERVER_KEY, "") + "/bitvision/user/agreement-page?agree_type=1",
                FileManager.getMediaVideoDir(4), "1000000000001&7&1700000000.mp4");
        // The download finishes later; the empty view being hidden shows that the list has
        // refreshed.
        app.eventually(() -> assertEquals(View.GONE, downloads.findViewById(R.id.download_empty).getVisibility()));
        GridView grid = downloads.findViewById(R.id.download_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // The file name "1000000000001&7&1700000000.mp4" is listed by its first &-separated part,
        // the serial.
        assertEquals("1000000000001", ((TextView) grid.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
    }

    @Test
    public void albumShowsATakenPictureThenDeletesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A snapshot taken in the preview, as the player keeps it.
        String dir = FileManager.getMediaImgDir(1);
        // The picture is written into the same directory that the database row below points at.
        File picture = new File(dir + "1700000000000.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row's tag, path and file name match the file just written, so the album can show
        // that file.
        ImageInfo taken = new ImageInfo();
        taken.setTag(1);
        taken.setPath(dir);
        taken.setFileName(picture.getName());
        taken.setPlayMode(1);
        taken.setdName("Door,CH1");
        DBAction.getInstance().insertDeviceMedia(taken);

        tap(main, R.id.photo_manage);
        Activity album = app.runUntil(ImageActivity.class, 20000);
        // The local-pictures fragment is reached through the activity's imageFragment field, and
        // its views through its own root view.
        View local = ((ImageActivity) album).imageFragment.getView();
        RecyclerView days = local.findViewById(R.id.image_recycle);
        app.eventually(() -> {
            // A single picture gives a single day group; the first child must also exist before
            // its grid can be searched.
            assertEquals(1, days.getAdapter().getItemCount());
            assertNotNull("the day shown", days.getChildAt(0));
        });
        // Each day row holds its own GridView, which Screens.find digs out of the row.
        GridView day = Screens.find(days.getChildAt(0), GridView.class);
        day.performItemClick(day.getChildAt(0), 0, 0);
        Activity browse = app.runUntil(ImageBrowseActivity.class, 20000);
        assertTrue("browser, front is " + browse, browse instanceof ImageBrowseActivity);
        // Closing the browser brings back the same album instance.
        browse.finish();
        assertSame(album, app.runUntil(ImageActivity.class, 20000));

        // The title's right text puts the album into the mode where delete_btn applies.
        tap(album, com.common.appview.R.id.appview_title_right_text);
        local.findViewById(R.id.delete_btn).performClick();
        // Deleting with nothing selected is refused with the select_photos toast.
        assertEquals(album.getString(R.string.select_photos), Screens.toast());
        local.findViewById(R.id.selece_all).performClick();
        local.findViewById(R.id.delete_btn).performClick();
        app.eventually(() -> {
            assertEquals(0, days.getAdapter().getItemCount());
            // Deleting everything empties the day list and also removes the file from disk.
            assertFalse(picture.exists());
        });
    }

    @Test
    public void liveSnapshotIsWrittenAndListedInTheAlbumBesideARecording() throws Exception {
        // Every permission is granted because the player, the recording and the snapshot all need
        // some.
        app.grantPermissions();
        Screens.bind("1000000000001", "door1234");
        tap(main, R.id.add_video_img);
        Activity devices = app.runUntil(DeviceManagerActivity.class, 20000);
        app.eventually(() -> assertNotNull("a device listed", devices.findViewById(R.id.nvr_choose_img)));
        // Picks the bound device in the manager; confirming with the title's right text sends it
        // back to the main screen for playing.
        tap(devices, R.id.nvr_choose_img);
        tap(devices, com.common.appview.R.id.appview_title_right_text);
        assertSame(main, app.runUntil(MainActivity.class, 20000));
        app.runUntil(null, 2000);
        // One window: in the four-window grid the window's picture is laid out 0 px high, and the player takes no snapshot of it.
        tap(main, R.id.one_screen);
        app.runUntil(null, 2000);
        // Tapping video_prew twice with pauses in between makes the recording that the album later
        // lists beside the snapshot.
        tap(main, R.id.video_prew);
        app.runUntil(null, 3000);
        tap(main, R.id.video_prew);
        app.runUntil(null, 2000);
        tap(main, R.id.screen_prew);
        // The cutSucc toast shows that the snapshot was saved.
        app.eventually(() -> assertEquals(main.getString(R.string.cutSucc), Screens.toast()));
        File[] pictures = new File(FileManager.getMediaImgDir(1)).listFiles((dir, name) -> name.endsWith(".jpeg"));
        // Exactly one .jpeg file is in the image directory, and it decodes as a bitmap, so a real
        // picture was written.
        assertEquals(1, pictures.length);
        assertNotNull(BitmapFactory.decodeFile(pictures[0].getPath()));

        tap(main, R.id.photo_manage);
        Activity album = app.runUntil(ImageActivity.class, 20000);
        app.eventually(() -> {
            View day = ((RecyclerView) ((ImageActivity) album).imageFragment.getView().findViewById(R.id.image_recycle)).getChildAt(0);
            // The day's grid holds two entries, the snapshot and the recording.
            assertEquals(2, Screens.find(day, GridView.class).getAdapter().getCount());
        });
    }

    @Test
    public void albumShowsACapturedFaceThenDeletesIt() throws Exception {
        Screens.bind("1000000000001", "door1234");
        // The server records a captured face with a picture name, which gives the album's face tab
        // one entry.
        EventApi.of(app.server).recordFace("1000000000001", new JSONObject().put("type", EventApi.FACE_CAPTURE)
                .put("age", 30).put("capture_pic_name", "cap_1.jpg"));
        tap(main, R.id.photo_manage);
        Activity album = app.runUntil(ImageActivity.class, 20000);
        // Switches to the face tab; its list belongs to aiFaceImageFragment, not to imageFragment.
        tap(album, R.id.ai_face_tx);
        app.eventually(() -> assertEquals(1, ((RecyclerView) ((ImageActivity) album).aiFaceImageFragment.getView().findViewById(R.id.ai_recycle)).getAdapter().getItemCount()));
        View faces = ((ImageActivity) album).aiFaceImageFragment.getView();
        RecyclerView list = faces.findViewById(R.id.ai_recycle);

        tap(album, com.common.appview.R.id.appview_title_right_text);
        faces.findViewById(R.id.selece_all).performClick();
        faces.findViewById(R.id.delete_btn).performClick();
        // Select all followed by delete empties the face list.
        app.eventually(() -> assertEquals(0, list.getAdapter().getItemCount()));
    }

    @Test
    public void capturedFaceIsPickedFromTheGalleryAndStoredOnTheCamera() throws Exception {
        Screens.bind("1000000000001", "door1234");
        Screens.capturedFace(app, "1000000000001", "cap_1.jpg");
        Activity detail = Screens.openFirstDevice(app, main, IpcDeviceDetailActivity.class);
        // The test waits for the device's answer before opening the face screen, since that screen
        // is reached from the loaded detail view.
        Screens.deviceAnswered(app, detail);
        tap(detail, R.id.ai_face_attr_to_device_ll);
        Activity face = app.runUntil(AiFaceAttrToDeviceActivity.class, 20000);
        tap(face, com.common.appview.R.id.appview_title_right_text);
        // Saving before a face and a name are chosen is refused with the user_null toast.
        app.eventually(() -> assertEquals(face.getString(R.string.user_null), Screens.toast()));

        Screens.pickCapturedFace(app, face);
        Screens.type(face, R.id.face_username, "Ana");
        tap(face, com.common.appview.R.id.appview_title_right_text);
        // A successful save returns to the same detail instance, and the success toast follows.
        assertSame(detail, app.runUntil(IpcDeviceDetailActivity.class, 20000));
        app.eventually(() -> assertEquals(face.getString(R.string.action_success), Screens.toast()));
    }

    @Test
    public void wifiLinkListsTheDevicesThatJoinedForBinding() throws Exception {
        // The driver reports the network HomeNet with its capability flags; the ssid extra checked
        // below keeps only the name.
        app.wifi("HomeNet:[WPA2-PSK-CCMP][ESS]");
        app.grantPermissions();
        tap(main, R.id.device_manage);
        tap(app.runUntil(DeviceManagerActivity.class, 20000), R.id.device_manager_add_wifi);
        Activity choose = app.runUntil(AddDeviceByWifiActivity.class, 20000);
        // Clicks the first kind of device once the list has drawn it; the click sits inside
        // eventually because the list may not have drawn yet.
        app.eventually(() -> ((RecyclerView) choose.findViewById(R.id.device_recycle_view)).getChildAt(0).performClick());
        tap(choose, com.common.appview.R.id.appview_title_right_text);
        Activity wifi = app.runUntil(InputWifiPwdActivity.class, 20000);
        assertEquals("HomeNet", wifi.getIntent().getStringExtra("ssid"));
        tap(wifi, R.id.input_wifi_pwd_next);
        // Going on with no Wi-Fi password is refused with the input_wifi_pwd toast.
        assertEquals(wifi.getString(R.string.input_wifi_pwd), Screens.toast());
        Screens.type(wifi, R.id.input_wifi_pwd_password, "home-pass");
        tap(wifi, R.id.input_wifi_pwd_next);
        Activity joined = app.runUntil(WifiDeviceListActivity.class, 20000);
        assertTrue("joined devices, front is " + joined, joined instanceof WifiDeviceListActivity);
        RecyclerView list = joined.findViewById(R.id.device_search_recycle);
        // Three devices are reported as having joined the network.
        app.eventually(() -> assertEquals(3, list.getAdapter().getItemCount()));
        // Choosing a joined device leads on to the serial binding screen.
        list.getChildAt(0).performClick();
        Activity bind = app.runUntil(SerialBindDeivceActivity.class, 20000);
        assertTrue("binding, front is " + bind, bind instanceof SerialBindDeivceActivity);
    }

    /**
     * The serial screen's fields are wrapped in TextInputLayout, so the text goes into the
     * EditText inside the layout instead of through Screens.type.
     */
    private static void input(Activity screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Like Screens.device, but fails the test with the id when no device is found.
     */
    private static EqupInfo device(String id) {
        EqupInfo device = Screens.device(id);
        assertNotNull("no device " + id, device);
        return device;
    }
}

