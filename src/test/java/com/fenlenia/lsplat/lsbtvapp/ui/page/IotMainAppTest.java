/*
 * Robolectric tests of the app's IoT features, driven from its screens by an AppDriver against a
 * test cloud server. Before each test, setUp resets the cloud, camera-panel and login state and
 * the HTTP cookies, then registers two accounts over HTTP. Tests chain the private user steps:
 * login, startBinding or bindBySerial, then playFromTab or the device and event screens. Results
 * are read back through BitdogInterface.exec commands, camera properties from IPCManager, toasts
 * and the texts on screen. ShareCodes and OrderChecks are EventBus subscribers that catch Results
 * the screens never show, and reflection reaches the private fields the steps need.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.CloudState;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.bn.pinview.AppDriver;
import com.common.apptools.MD5Util;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudPlansTest;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceGroupEditActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventGroupActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.QRActivity;
import com.fenlenia.lsplat.third.jpay.PayActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.MainFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.PlayBackFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.PreviewFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.VRFragment;
import com.fenlenia.lsplat.bitdog.widget.timeshaftbar.TimerShaftBar;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.IEventMsg;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.fenlenia.lsplat.lsbtvapp.ui.page.setting.ImageAndVoiceActivity;
import com.fenlenia.lsplat.lsbtvapp.ui.page.setting.SettingsActivity;
import com.fenlenia.lsplat.lsbtvapp.ui.page.setting.VideoParamActivity;
import com.fenlenia.lsplat.lsbtvapp.ui.page.share.IotDeviceShareActivity;
import com.fenlenia.lsplat.lsbtvapp.ui.page.setting.StorageActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.player.action.PlayerManager;
import com.player.iot.IotLivePlayer;
import com.player.iot.IotPlayer;
import com.player.iot.IotVodPlayer;
import com.player.iot.MyMediaPlayer;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cloudserver.AccountApi;
import cloudserver.OrderApi;

/** The IoT jobs of the main app, from its screens, against the cloud replacement and the IoT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IotMainAppTest {
    private static final String ANA = "ana@example.org";
    private static final String BEN = "ben@example.org";
    /**
     * Shared by both accounts; register sends its MD5, while login types it in plain.
     */
    private static final String PASSWORD = "first-Pass1";
    /**
     * The tests expect this serial to be listed as an NVR with two channels.
     */
    private static final String NVR = "1200000000003";
    /** A camera on the phone's network (LocalDeviceMgr finds it). */
    private static final String CAMERA = "6000000000001";
    /**
     * The iotId the cloud gives the camera, used by property() and by commands that take an iotId.
     */
    private static final String CAMERA_IOT_ID = "simiot6000000000001";
    /** A camera known to the IoT cloud that is not on the phone's network. */
    private static final String CAMERA_ELSEWHERE = "6000000000002";

    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // The terms entry is written after start, which sets up the driver that the cache belongs
        // to.
        app.start(0);
        // the terms were accepted on an earlier start
        StringCache.getInstance().addCache("kasa", "ass");
        // Reset so that no bound device, IoT session or cookie left by an earlier test in the same
        // JVM carries over.
        CloudState.reset();
        IPCManager.getInstance().reset();
        LoginBusiness.logout(null);
        HttpHelper.getInstance().clearCookie();
        // Both accounts are registered for every test; only the share test uses the second one.
        register(ANA);
        register(BEN);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theIotSessionFollowsTheLoginAndEndsWithTheLogout() throws Exception {
        login(ANA, "not-the-password");
        // A refused login leaves the login screen in front, so the wait in login ends at once.
        assertFalse("a refused login opens no IoT session", LoginBusiness.isLogin());

        login(ANA, PASSWORD);
        assertTrue(LoginBusiness.isLogin());
        assertTrue(LoginHandle.getInstance().isAliLogin());
        // Saved so the identity after logging in again can be compared with it.
        String identity = LoginBusiness.getUserInfo().userId;
        // With the session open the command returns 0; after the logout below the same call
        // returns 401.
        assertEquals(0, BitdogInterface.getInstance().exec(2089, "{\"nickName\":\"Ana\"}", 2).getExecResult());

        BitdogInterface.getInstance().exec(2027, "", 2);
        // The logout takes effect asynchronously, so the app runs for 300 ms before the session is
        // checked.
        app.runUntil(null, 300);
        assertFalse(LoginBusiness.isLogin());
        assertEquals(401, BitdogInterface.getInstance().exec(2089, "{\"nickName\":\"Ana\"}", 2).getExecResult());

        login(ANA, PASSWORD);
        assertEquals("the account keeps its IoT identity", identity, LoginBusiness.getUserInfo().userId);
    }

    @Test
    public void aRecorderBoundBySerialIsListedWithItsChannelsAndAnUnknownSerialIsRefused() throws Exception {
        Activity main = login(ANA, PASSWORD);
        SerialBindIotActivity.start(main, "6999999999999");
        // The server refuses the unknown serial, and the toast carries its code.
        app.eventually(() -> assertEquals("no device has this serial number,code:2097", ShadowToast.getTextOfLatestToast()));

        bindBySerial(NVR, "Yard NVR");
        IotDevice nvr = listedIotDevice(NVR);
        assertEquals("Yard NVR", nvr.getNickName());
        assertTrue(nvr.isNVR());
        // One info entity for each of the NVR's two channels.
        assertEquals(2, nvr.getInfoEntitys().size());
        // startBinding picks the first row of the group list, which is expected to be "My
        // devices".
        assertEquals("the group chosen", "My devices", nvr.getCateName());

        bindBySerial(CAMERA, "Door camera");
        assertTrue(listedIotDevice(CAMERA).isIPC());
        assertEquals("Door camera", listedIotDevice(CAMERA).getNickName());
    }

    @Test
    public void theDeviceListShowsAnIotDeviceAtOnceWhenItIsBoundOrRemoved() throws Exception {
        Activity main = login(ANA, PASSWORD);
        main.findViewById(R.id.device_manage).performClick();
        Activity devices = app.runUntil(DeviceManagerActivity.class, 20000);
        bindBySerial(CAMERA, "Door camera");
        bindBySerial(NVR, "Yard NVR");
        // The device screen stays open while both devices are bound, so the check proves it
        // updates without being reopened.
        app.eventually(() -> assertTrue(app.texts().toString(), app.front() == devices && app.texts().containsAll(Arrays.asList("Door camera", "Yard NVR"))));

        // findViewById returns the first device_info in the list, and the checks below expect it
        // to belong to the door camera.
        devices.findViewById(R.id.device_info).performClick();
        Activity settings = app.runUntil(SettingsActivity.class, 20000);
        settings.findViewById(R.id.device_unbind_btn).performClick();
        // View ids inside popups are looked up by name through id().
        latestPopup().getContentView().findViewById(id(settings, "sure")).performClick();
        app.runUntil(DeviceManagerActivity.class, 20000);
        app.eventually(() -> assertTrue(app.texts().toString(), !app.texts().contains("Door camera") && app.texts().contains("Yard NVR")));
    }

    @Test
    public void aCameraThatTheLocalSearchDoesNotFindIsNotBound() throws Exception {
        login(ANA, PASSWORD);
        Activity setting = startBinding(CAMERA_ELSEWHERE, "Gate camera");
        Thread search = null;
        // The loop polls for up to 10 s of wall-clock time, confirming each tip popup it sees,
        // until a thread is inside the local search.
        long end = System.currentTimeMillis() + 10000;
        while (search == null && System.currentTimeMillis() < end) {
            app.runUntil(null, 200);
            PopupWindow tip = latestPopup();
            if (tip != null && tip.isShowing()) {
                tip.getContentView().findViewById(id(setting, "sure")).performClick();
            }
            // Returns null until some thread has searchIotLocalDevice on its stack.
            search = threadIn("searchIotLocalDevice");
        }
        assertNotNull("the local search (2095) waits for the camera", search);
        // The search waits up to its SEARCH_TIME_OUT for the camera; ending its wait gives up as its timeout does.
        search.interrupt();
        app.eventually(() -> assertEquals(setting.getString(com.fenlenia.lsplat.bitvision.R.string.iot_local_tips), ShadowToast.getTextOfLatestToast()));
        assertFalse("the setting screen stays open", setting.isDestroyed());
        // Command 2079 answers "[]", which is also what it answers once the last device has been
        // unbound in the settings test.
        assertEquals("[]", BitdogInterface.getInstance().exec(2079, "", 2).getObj().toString());
    }

    @Test
    public void theCameraPlaysLiveInThePreviewTab() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        // Each tab plays through its own player class: live in Preview, recorded in Playback,
        // MyMediaPlayer in the fisheye tab.
        assertEquals(IotLivePlayer.class, playFromTab(PreviewFragment.class, "Door camera").getClass());
    }

    @Test
    public void theCameraPlaysItsRecordsInThePlaybackTabWithThemOnTheTimeline() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        assertEquals(IotVodPlayer.class, playFromTab(PlayBackFragment.class, "Door camera").getClass());
        // The timeline is a private field of the playback page, so reflection reads it from that
        // page.
        Field bar = PlayBackFragment.class.getDeclaredField("playbackTimeBarView");
        bar.setAccessible(true);
        assertFalse("the records on the timeline", ((TimerShaftBar) bar.get(tabPage(PlayBackFragment.class))).getTimeShaftItems().isEmpty());
    }

    @Test
    public void theCameraPlaysInTheFisheyeTabThroughTheModulesPlayer() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        assertEquals(MyMediaPlayer.class, playFromTab(VRFragment.class, "Door camera").getClass());
    }

    @Test
    public void theCameraSettingsChangeAPropertyFormatTheCardAndUnbind() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        SettingsActivity.start(app.front(), listedIotDevice(CAMERA).toDeviceBean());
        Activity settings = app.runUntil(SettingsActivity.class, 20000);
        // The screen loads the serial number and the firmware version asynchronously, so the check
        // waits for both.
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains("Serial number: " + CAMERA) && app.texts().contains("V2.1.0")));

        settings.findViewById(R.id.storageManageRel).performClick();
        Activity storage = app.runUntil(StorageActivity.class, 20000);
        // Gives the storage screen 1 s to load the camera's values before a mode is chosen.
        app.runUntil(null, 1000);
        storage.findViewById(R.id.recordModleRel).performClick();
        View modes = latestPopup().getContentView();
        ListView list = modes.findViewById(id(storage, "contentList"));
        // The shadow makes the popup's ListView create its rows, without which getChildAt(0) would
        // be null.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        modes.findViewById(id(storage, "pop_ok")).performClick();
        // The first row of the mode list is expected to store the value 0 in StorageRecordMode.
        app.eventually(() -> assertEquals("the mode chosen reads back", 0, property(CAMERA_IOT_ID, "StorageRecordMode").getAsInt()));

        storage.findViewById(R.id.device_format_btn).performClick();
        latestPopup().getContentView().findViewById(id(storage, "sure")).performClick();
        app.runUntil(SettingsActivity.class, 20000);
        // Once the card is formatted, the remaining capacity reads back equal to the total.
        assertEquals(property(CAMERA_IOT_ID, "StorageTotalCapacity"), property(CAMERA_IOT_ID, "StorageRemainCapacity"));

        settings.findViewById(R.id.device_unbind_btn).performClick();
        latestPopup().getContentView().findViewById(id(settings, "sure")).performClick();
        // Unbinding closes the settings screen, so the success toast is checked only after it has
        // been destroyed.
        app.waitFor(() -> settings.isDestroyed(), 5000);
        assertEquals(settings.getString(R.string.ipc_setting_unbind_success), ShadowToast.getTextOfLatestToast());
        // The list behind command 2079 is emptied asynchronously, so it is polled until it reads
        // "[]".
        app.eventually(() -> assertEquals("[]", BitdogInterface.getInstance().exec(2079, "", 2).getObj().toString()));
    }

    @Test
    public void theMainStreamsResolutionChosenOnTheVideoScreenReadsBack() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        SettingsActivity.start(app.front(), listedIotDevice(CAMERA).toDeviceBean());
        app.runUntil(SettingsActivity.class, 20000).findViewById(R.id.imgAndVoice).performClick();
        Activity imageAndVoice = app.runUntil(ImageAndVoiceActivity.class, 20000);
        app.runUntil(null, 1000);
        imageAndVoice.findViewById(id(imageAndVoice, "image_and_voice_video_param")).performClick();
        Activity video = app.runUntil(VideoParamActivity.class, 20000);
        // 1920x1080 is the main stream's resolution before any change.
        assertTrue(app.texts().toString(), app.texts().contains("1920x1080"));

        video.findViewById(id(video, "resolution")).performClick();
        View resolutions = latestPopup().getContentView();
        ListView list = resolutions.findViewById(id(video, "contentList"));
        shadowOf(list).populateItems();
        // Row 1 of the resolution list is 1280x720, which the property must read after saving.
        list.getChildAt(1).performClick();
        resolutions.findViewById(id(video, "pop_ok")).performClick();
        // Submitting opens a confirmation popup, and the values are sent only after its "sure".
        video.findViewById(id(video, "submitLin")).performClick();
        latestPopup().getContentView().findViewById(id(video, "sure")).performClick();
        app.waitFor(() -> video.isDestroyed(), 5000);
        assertEquals(video.getString(R.string.video_param_setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1280x720", property(CAMERA_IOT_ID, "MainStreamProperty").getAsJsonObject().get("Resolution1").getAsString());
    }

    @Test
    public void aShareCodeMadeByOneAccountBindsTheCameraForAnother() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        ShareCodes codes = new ShareCodes();
        // Registered before the share screen opens, so the code that screen receives is not
        // missed.
        EventBus.getDefault().register(codes);
        SettingsActivity.start(app.front(), listedIotDevice(CAMERA).toDeviceBean());
        app.runUntil(SettingsActivity.class, 20000).findViewById(R.id.device_share).performClick();
        app.runUntil(IotDeviceShareActivity.class, 20000);
        app.eventually(() -> assertNotNull("the share screen shows a code", codes.qrKey));
        // Unregistered once the code is caught, so later results do not replace it.
        EventBus.getDefault().unregister(codes);

        // Logs out the owner so the second account can log in on the same app.
        logout();
        login(BEN, PASSWORD);
        scanShareCode("not-a-share-code");
        // A code the server does not know is refused with a toast and binds nothing.
        assertEquals("the share code is not valid", ShadowToast.getTextOfLatestToast());
        scanShareCode(codes.qrKey);
        assertEquals(app.front().getString(com.minovel.bitpark.R.string.bind_success), ShadowToast.getTextOfLatestToast());
        IotDevice shared = listedIotDevice(CAMERA);
        // The second account's copy is not owned by it and is listed in the shared group.
        assertEquals(0, shared.getOwned());
        assertEquals(Group.SHARED_ID, shared.getCateId());

        logout();
        login(ANA, PASSWORD);
        // Back as the owner, the members of the camera are asked for by its iotId.
        Object members = BitdogInterface.getInstance().exec(2092, "{\"iotId\":\"" + CAMERA_IOT_ID + "\"}", 2).getObj();
        assertTrue(String.valueOf(members), members instanceof List);
        assertEquals("the owner sees one member", 1, ((List<?>) members).size());
    }

    @Test
    public void theCameraMessagesAreListedOpenedAndDeleted() throws Exception {
        login(ANA, PASSWORD);
        bindBySerial(CAMERA, "Door camera");
        // Two events for the camera; only the second, "1002", has a picture.
        CloudState.addDeviceEvent(CAMERA_IOT_ID, "1001", "Motion", "Motion at the door", "", null);
        CloudState.addDeviceEvent(CAMERA_IOT_ID, "1002", "Motion", "Motion at the door", "https://pictures.example/1002.jpg", null);

        Activity devices = app.launch(EventDeviceActivity.class);
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains("Door camera")));
        RecyclerView list = devices.findViewById(id(devices, "event_device_recycle"));
        // Measuring and laying out the RecyclerView at 1000×1000 makes it create its rows; without
        // this getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(id(devices, "device_relative")).performClick();
        IotEventListActivity events = (IotEventListActivity) app.runUntil(IotEventListActivity.class, 20000);
        // datas is a private field declared in EventGroupActivity, which the event list screen
        // extends, so reflection looks it up on that class.
        Field datas = EventGroupActivity.class.getDeclaredField("datas");
        datas.setAccessible(true);
        app.eventually(() -> assertEquals(2, ((List<?>) datas.get(events)).size()));
        @SuppressWarnings("unchecked")
        List<IEventMsg> shown = new ArrayList<>((List<IEventMsg>) datas.get(events));
        // The newest event, "1002", is expected first, with its picture.
        assertEquals("https://pictures.example/1002.jpg", ((IotEventMsgInfo) shown.get(0)).getPic());

        EventDetailActivity.start(events, shown.get(0));
        app.runUntil(IotEventDetailActivity.class, 20000);
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().toString().contains("Door camera")));
        app.front().finish();
        app.runUntil(IotEventListActivity.class, 20000);
        // The older event has no picture: its detail fetches the event's pictures once and says so.
        EventDetailActivity.start(events, shown.get(1));
        Activity noPicture = app.runUntil(IotEventDetailActivity.class, 20000);
        app.eventually(() -> assertEquals(View.VISIBLE, noPicture.findViewById(id(noPicture, "event_detail_no_pic")).getVisibility()));
        noPicture.finish();
        app.runUntil(IotEventListActivity.class, 20000);

        // Deletes only the first shown message, the one with a picture.
        events.delete(new ArrayList<IEventMsg>(shown.subList(0, 1)));
        // Polled because the delete runs asynchronously; the query asks for at most 20 messages of
        // type MESSAGE for the camera.
        app.eventually(() -> assertEquals("one message is left", 1, ((List<?>) BitdogInterface.getInstance().exec(2082,
                "{\"nextToken\":0,\"maxResults\":20,\"type\":\"MESSAGE\",\"iotId\":\"" + CAMERA_IOT_ID + "\"}", 2).getObj()).size()));
    }

    // ---- steps a user takes ----

    /** The share code (2091) that the share screen is given, as it shows it. */
    public static class ShareCodes {
        /**
         * volatile, because the thread that posts the Result writes it while the test thread polls
         * it.
         */
        volatile String qrKey;

        @Subscribe
        public void on(Result result) throws Exception {
            // Only successful 2091 results count; their object is JSON text whose qrKey is kept,
            // and a later one replaces an earlier one.
            if (result.getCmd() == 2091 && result.getExecResult() == 0) {
                qrKey = new JSONObject(result.getObj().toString()).getString("qrKey");
            }
        }
    }

    /** QRActivity in share mode, whose camera sees the code. */
    private void scanShareCode(String code) throws Exception {
        // Share mode makes the scanner treat what it decodes as a share code.
        Action.startQRActivity(app.front(), QRActivity.SHARE_DEVICE_MODE);
        Activity scanner = app.runUntil(QRActivity.class, 20000);
        // The decode listener is private inside the scanner's MZXingManager, so two reflective
        // steps reach it.
        Field manager = QRActivity.class.getDeclaredField("mzXingManager");
        manager.setAccessible(true);
        Field listener = MZXingManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnDecodeOverListener) listener.get(manager.get(scanner))).onDecodeSucess(code);
        // The scanner closes after handling a code, valid or not, and the next second lets the
        // bind and its toast finish.
        app.waitFor(() -> scanner.isDestroyed(), 5000);
        app.runUntil(null, 1000);
    }

    private void register(String account) throws Exception {
        // The server has to accept sending the code before it can be read back from the account
        // API.
        assertEquals(0, call(HttpAPI.actionSendRegisterCode, new JSONObject().put("username", account)));
        String code = AccountApi.of(app.server).registerCode(account);
        // Registers with the MD5 of the shared password, and the server must answer 0.
        assertEquals(0, call(HttpAPI.actionRegister, new JSONObject().put("username", account)
                .put("password", MD5Util.getMD5Encoding(PASSWORD)).put("code", code)));
    }

    /**
     * The main logout (2027). The old session's requests still on their way are answered "session
     * expired" (15), and each such answer opens the login screen, which logs out again as it starts:
     * those screens open, and the IoT session ends, before another account logs in.
     */
    private void logout() throws Exception {
        BitdogInterface.getInstance().exec(2027, "", 2);
        // Runs the app until it settles, up to 20 s, so the late "session expired" answers and the
        // login screens they open are done before the check.
        app.settle(20000);
        assertFalse(LoginBusiness.isLogin());
    }

    private Activity login(String account, String password) throws Exception {
        // Login always starts from a freshly launched login screen, whatever is in front.
        Activity screen = app.launch(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.username)).setText(account);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
        // On a refused login this returns whatever is in front after the wait, not a MainActivity.
        Activity main = app.runUntil(MainActivity.class, 20000);
        // The IoT session follows a main login that went through, a moment later.
        app.waitFor(() -> !(main instanceof MainActivity) || LoginBusiness.isLogin(), 20000);
        // Runs 300 ms more so the screen's work after login can finish before the test acts.
        app.runUntil(null, 300);
        return main;
    }

    @Test
    public void aWeChatPaySuccessForACameraIsCheckedWith2088AndTheOrderStaysUnpaid() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is global, so the finally block puts it back for later tests even
        // when this one fails.
        Locale.setDefault(Locale.CHINA);
        try {
            // Installs WeChat for this test through CloudPlansTest's helper.
            CloudPlansTest.installWeChat();
            login(ANA, PASSWORD);
            bindBySerial(CAMERA, "Door camera");
            Action.startCloudDeviceActivity(app.front(), listedIotDevice(CAMERA), 0);
            Activity plans = app.runUntil(CloudDeviceActivity.class, 20000);
            // The plans are loaded asynchronously, so plan 1 is polled for before it is clicked.
            app.eventually(() -> assertNotNull(CloudPlansTest.plan(plans, 1)));
            CloudPlansTest.plan(plans, 1).performClick();
            latestPopup().getContentView().findViewById(R.id.pay_confirm).performClick();
            assertTrue("front is " + app.front(), app.runUntil(PayActivity.class, 20000) instanceof PayActivity);
            app.runUntil(null, 1000);
            OrderChecks checks = new OrderChecks();
            // Registered before the WeChat answer, which is what starts the order check.
            EventBus.getDefault().register(checks);
            // WeChat reports success, yet the server is expected to answer 2088 with
            // ORDER_NOT_PAID, because the order was never paid on its side.
            CloudPlansTest.weChatAnswers(BaseResp.ErrCode.ERR_OK);
            assertTrue("back to the plans", app.runUntil(CloudDeviceActivity.class, 20000) instanceof CloudDeviceActivity);
            app.eventually(() -> assertNotNull("the order is checked (2088)", checks.last));
            EventBus.getDefault().unregister(checks);
            assertEquals(OrderApi.ORDER_NOT_PAID, checks.last.getExecResult());
            assertEquals("the order WX00000001 has not been paid", checks.last.getObj());
            assertTrue(app.texts().toString(), app.texts().contains(plans.getString(R.string.service_state)));
            // The order stays UNPAID on the server, whatever the client was told.
            assertEquals("UNPAID", OrderApi.of(app.server).order("WX00000001").getString("status"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The server's answers to the order check (2088) that the pay screen asks for. */
    public static class OrderChecks {
        /**
         * volatile for the same reason as qrKey; each 2088 result replaces the last, so the latest
         * answer is kept.
         */
        volatile Result last;

        @Subscribe
        public void on(Result result) {
            if (result.getCmd() == 2088) {
                last = result;
            }
        }
    }

    /** SerialBindIotActivity (2097) → AddIotDeviceSettingActivity: name, group, then "finish" binds. */
    private void bindBySerial(String serial, String name) throws Exception {
        Activity setting = startBinding(serial, name);
        // Waits up to 10 s of wall-clock time for the setting screen to close, which happens once
        // the device is bound.
        long end = System.currentTimeMillis() + 10000;
        while (!setting.isDestroyed() && System.currentTimeMillis() < end) {
            app.runUntil(null, 200);
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (tip != null && tip.isShowing()) {
                // a camera: the tip asks for the phone on the camera's network, "next" binds it there (2095)
                tip.getContentView().findViewById(id(setting, "sure")).performClick();
            }
        }
        // On failure the message carries the latest toast, which usually tells why the bind
        // failed.
        assertTrue("the setting screen closes once bound, toast: " + ShadowToast.getTextOfLatestToast(), setting.isDestroyed());
        // Gives the device list 1 s to take in the new device before callers read it.
        app.runUntil(null, 1000);
    }

    /** Up to "finish" on AddIotDeviceSettingActivity (2096), which is returned. */
    private Activity startBinding(String serial, String name) throws Exception {
        SerialBindIotActivity.start(app.front(), serial);
        Activity serialScreen = app.runUntil(SerialBindIotActivity.class, 20000);
        // Lets the serial screen finish starting before its fields are filled.
        app.runUntil(null, 500);
        ((TextInputLayout) serialScreen.findViewById(R.id.sn_account_input)).getEditText().setText("admin");
        ((TextInputLayout) serialScreen.findViewById(R.id.sn_pwd_input)).getEditText().setText("admin123");
        serialScreen.findViewById(R.id.submit).performClick();
        Activity setting = app.runUntil(AddIotDeviceSettingActivity.class, 20000);
        ((TextView) setting.findViewById(R.id.device_name)).setText(name);
        setting.findViewById(R.id.choose_group_layout).performClick();
        Activity groups = app.runUntil(DeviceGroupEditActivity.class, 20000);
        app.runUntil(null, 1000);
        RecyclerView list = groups.findViewById(R.id.device_group_edit_recycle);
        // Laid out at 1000×1000 so the group rows exist; the first row is chosen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // The right-hand title text confirms the group and returns to the setting screen.
        rightTitleText(groups).performClick();
        app.runUntil(AddIotDeviceSettingActivity.class, 20000);
        // Returns right after "finish", so callers can answer the tip popups that a camera shows.
        rightTitleText(setting).performClick();
        return setting;
    }

    /**
     * As a user plays a device in a tab of the main screen: the tab is chosen, its first window's
     * add button opens the device list, the device is ticked by its name and "OK" hands it to the
     * tab's players. Returns the window's player once it plays.
     */
    private IotPlayer playFromTab(Class<? extends Fragment> tab, String name) throws Exception {
        Activity main = app.front();
        ((TabLayout) main.findViewById(id(main, "main_tab"))).getTabAt(TABS.indexOf(tab)).select();
        app.runUntil(null, 500);
        // Each tab keeps its player windows in a private field of this name.
        Field field = tab.getDeclaredField("scrollPagePlayView");
        field.setAccessible(true);
        View players = (View) field.get(tabPage(tab));
        players.findViewById(id(main, "add_video_img")).performClick();
        Activity devices = app.runUntil(DeviceManagerActivity.class, 20000);
        // Gives the device list 1.5 s to load before its rows are laid out.
        app.runUntil(null, 1500);
        RecyclerView list = devices.findViewById(id(devices, "device_manager_recycle"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        // Ticks every row whose name matches exactly; if no row matches, nothing is ticked and the
        // wait for playback below times out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView device = list.getChildAt(i).findViewById(id(devices, "device_name"));
            if (device != null && name.contentEquals(device.getText())) {
                list.getChildAt(i).findViewById(id(devices, "nvr_choose_img")).performClick();
            }
        }
        rightTitleText(devices).performClick();
        app.runUntil(MainActivity.class, 20000);
        // The player manager is a private field of the players view, read here to reach window 0's
        // player.
        Field manager = players.getClass().getDeclaredField("playerManager");
        manager.setAccessible(true);
        PlayerManager playerManager = (PlayerManager) manager.get(players);
        // Waits up to 8 s; the assertion after it reports a failure with the tab and the device
        // name.
        app.waitFor(() -> playerManager.getIotPlayerManager().isPlaying(playerManager.getIotPlayer(0)), 8000);
        assertTrue(tab.getSimpleName() + " plays " + name, playerManager.getIotPlayerManager().isPlaying(playerManager.getIotPlayer(0)));
        return playerManager.getIotPlayer(0);
    }

    /**
     * The order must match the tab positions in main_tab, because playFromTab selects the tab at
     * the class's index.
     */
    private static final List<Class<? extends Fragment>> TABS = Arrays.asList(PreviewFragment.class, PlayBackFragment.class, VRFragment.class);

    /** The main screen's page of that tab. */
    private Fragment tabPage(Class<? extends Fragment> tab) {
        // Looks only inside MainFragment's child fragments and returns the first instance of the
        // tab's class.
        for (Fragment page : ((FragmentActivity) app.front()).getSupportFragmentManager().getFragments()) {
            if (page instanceof MainFragment) {
                for (Fragment child : page.getChildFragmentManager().getFragments()) {
                    if (tab.isInstance(child)) {
                        return child;
                    }
                }
            }
        }
        // Throws when the main screen holds no page of that class.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The thread that runs the named method now, if one does. */
    private static Thread threadIn(String method) {
        // Scans the stack of every live thread and returns the first with a frame of that method
        // name, in any class.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals(method)) {
                    return thread.getKey();
                }
            }
        }
        // Null when no thread is running the method at the moment.
        return null;
    }

    private static PopupWindow latestPopup() {
        // The newest popup window shown anywhere in the application, or null if none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A property's value as the camera's panel (the LinkVisual stand-in) keeps it. */
    private static JsonElement property(String iotId, String name) throws Exception {
        // The callback may run on another thread, so the answer comes back through an array and a
        // latch.
        final String[] answer = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        IPCManager.getInstance().getDevice(iotId).getProperties((success, data) -> {
            answer[0] = String.valueOf(data);
            done.countDown();
        });
        // Waits at most 5 s; the answer is then read as data → name → value.
        done.await(5, TimeUnit.SECONDS);
        return JsonParser.parseString(answer[0]).getAsJsonObject().getAsJsonObject("data").getAsJsonObject(name).get("value");
    }

    private static int id(Activity screen, String name) {
        // Looks an id up by name in the screen's package; Android returns 0 when the name is
        // unknown.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static View rightTitleText(Activity screen) {
        return screen.findViewById(id(screen, "appview_title_right_text"));
    }

    @SuppressWarnings("unchecked")
    private static IotDevice listedIotDevice(String serial) {
        // With need_cache "1", command 2014 returns the device groups, each holding its devices.
        List<Group> groups = (List<Group>) BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"1\"}", 2).getObj();
        for (Group group : groups) {
            // Only IoT devices are matched, by their equipment id, which is the serial.
            for (EqupInfo device : group.getDevices()) {
                if (device instanceof IotDevice && serial.equals(device.getEqupId())) {
                    return (IotDevice) device;
                }
            }
        }
        // Reached only when no device matched: assertNotNull with null always fails, and its
        // message lists the groups that were searched.
        assertNotNull("listed: " + serial + " in " + groups, null);
        return null;
    }

    private static int call(String url, JSONObject body) {
        // Sends the JSON body to the url without an activity and returns the server's result code,
        // where 0 means success.
        return new HttpRequest().commonRequest(null, body.toString(), url, 0, 2, false).getExecResult();
    }
}
