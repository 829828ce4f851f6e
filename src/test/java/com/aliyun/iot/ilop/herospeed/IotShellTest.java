/*
 * Drives the IoT shell through Robolectric with an AppDriver. Each test signs in either through
 * the screens or straight through the account calls, prepares cloud data with the cloud helper,
 * then clicks through screens and waits with runUntil or eventually for the screen or value it
 * asserts. The helpers need a fixed order: signedIn comes before boundCamera, homeWithKitchen or
 * any cloud call, since those act for the signed-in account. setUp and tearDown both log out, and
 * setUp also resets CloudState and sets the country, so every test starts signed out on freshly
 * reset cloud data.
 */
package com.aliyun.iot.ilop.herospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bn.pinview.AppDriver.tapText;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.CloudState;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.herospeed.media.player.EventVideoActivity;
import com.aliyun.iot.ilop.herospeed.media.player.IPCameraActivity;
import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.view.PlayerView;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.CloudDeviceActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MessageDetailActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.UserInfoActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.RoomActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.RoomChooseActivity;
import com.aliyun.iot.ilop.herospeed.page.device.bind.BindAndUseActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.WebActivity;
import com.aliyun.iot.ilop.herospeed.page.about.AboutActivity;
import com.aliyun.iot.ilop.herospeed.page.gallary.LocalImageActivity;
import com.aliyun.iot.ilop.herospeed.page.language.LanguageSettingActivity;
import com.aliyun.iot.hs.ipcview.enums.Contacts;
import com.aliyun.iot.ilop.herospeed.page.ota.activity.OTAListActivity;
import com.aliyun.iot.ilop.page.adddevice.AddDeviceActivity;
import com.aliyun.iot.ilop.page.scan.ScanActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MyFragmentTabLayout;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.HSLoginActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.RegisterActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.RegisterCodeActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.ResetPasswordCodeActivity;
import com.aliyun.iot.ilop.herospeed.page.main.StartActivity;
import com.bn.pinview.AppDriver;
import com.minovel.bitpark.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The IoT shell from its start, StartActivity: sign-in and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class IotShellTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, started in setUp
     * and stopped in tearDown.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // the main app's tests before may have left their IoT session open (it follows their sign-in) and devices bound
        LoginBusiness.logout(null);
        // The cloud data is reset before the app starts, so no screen reads a previous test's
        // homes, devices or messages.
        CloudState.reset();
        app.start(0);
        // Every test uses the same country, set after the app starts and before any screen is
        // launched.
        IoTSmart.Country country = new IoTSmart.Country();
        country.areaName = "China";
        country.isoCode = "CHN";
        IoTSmart.setCountry(country, null);
    }

    @After
    public void tearDown() {
        // Logged out before the driver stops, so whatever runs next finds no session from this
        // test.
        LoginBusiness.logout(null);
        app.stop();
    }

    /**
     * Puts the whole text into the field at once, as the tests fill in forms.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** An account made and signed in as the login page does it, for the jobs behind the sign-in. */
    private static void signedIn(String email) throws Exception {
        Map<String, Object> mail = new HashMap<>();
        mail.put("email", email);
        // The account calls here register in the same steps the screens take: token mail, then
        // register with the mailed code.
        RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", mail, "emailsendtoken");
        // mailedCode reads the code the token request just mailed to this address.
        mail.put("emailToken", RpcUtils.mailedCode(email));
        mail.put("password", "abc123");
        RpcUtils.invokeWithRiskControlInfo("emailRegisterRequest", mail, "emailregister");
        // Opens the account session, then the IoT login on top of it; the cloud helpers called
        // afterwards act for this account.
        OpenAccountSDK.getService(SessionManagerService.class).login(email);
        LoginBusiness.login(null);
    }

    /** One call of the IoT cloud, as the device's side of a setup. */
    private static String cloud(String path, Map<String, Object> params) throws Exception {
        // The future turns the callback into a blocking result for the test thread.
        CompletableFuture<IoTResponse> answer = new CompletableFuture<>();
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder().setPath(path).setParams(params).build(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // A failure makes get below throw, which fails the test with the cause.
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                answer.complete(response);
            }
        });
        // Waits at most 5 seconds; after that get throws a TimeoutException and the test fails.
        IoTResponse response = answer.get(5, TimeUnit.SECONDS);
        // Any code but 200 fails with the response message as the assertion text.
        assertEquals(response.getMessage(), 200, response.getCode());
        // The data as text, for callers to parse as JSON or to search; a missing data field gives
        // "null".
        return String.valueOf(response.getData());
    }

    /** A camera bound to the signed-in account; returns its iotId. */
    private static String boundCamera(String deviceName) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "pk-camera");
        params.put("deviceName", deviceName);
        // optString gives "" when the reply has no iotId, so later steps fail instead of this one.
        return new JSONObject(cloud("/awss/enrollee/user/bind", params)).optString("iotId");
    }

    /** Signs in on the login form; returns the screen in front afterwards. */
    private Activity signIn(Activity login, String email, String password) throws Exception {
        type(login, R.id.account, email);
        type(login, R.id.password, password);
        // The form is sent with a click, as a user would send it.
        login.findViewById(R.id.login_btn).performClick();
        // Callers test the returned screen with instanceof, since a refused sign-in leaves the
        // login form in front.
        return app.runUntil(MainActivity.class, 20000);
    }

    @Test
    public void aRegisteredAccountSignsInWithItsPasswordOnlyAndKeepsItsIdentity() throws Exception {
        String email = "ann@mail.example";
        Activity login = app.launch(StartActivity.class);
        // The start screen goes on to the login page by itself, with nobody signed in.
        login = app.runUntil(HSLoginActivity.class, 20000);
        assertTrue("login shown, front is " + login, login instanceof HSLoginActivity);

        login.findViewById(R.id.register_tx).performClick();
        Activity form = app.runUntil(RegisterActivity.class, 20000);
        type(form, R.id.register_account, email);
        type(form, R.id.register_password, "abc123");
        type(form, R.id.cf_register_password, "abc123");
        form.findViewById(R.id.register_btn).performClick();
        // The register form leads to the code page only when its three fields are filled in.
        Activity code = app.runUntil(RegisterCodeActivity.class, 20000);
        assertTrue("code page, front is " + code, code instanceof RegisterCodeActivity);

        // A wrong code gets a toast and keeps the code page in front.
        type(code, R.id.hs_code_input, "12");
        code.findViewById(R.id.hs_code_submit).performClick();
        app.eventually(() -> assertEquals("The code is wrong or has expired", ShadowToast.getTextOfLatestToast()));
        assertTrue(app.front() instanceof RegisterCodeActivity);
        // The right code finishes the registration and goes back to the login page.
        type(code, R.id.hs_code_input, RpcUtils.mailedCode(email));
        code.findViewById(R.id.hs_code_submit).performClick();
        assertTrue(app.runUntil(HSLoginActivity.class, 20000) instanceof HSLoginActivity);

        // The protocol box is not ticked yet, so even the right password is refused with the
        // login_textg toast.
        assertFalse(signIn(login, email, "abc123") instanceof MainActivity);
        assertEquals(login.getString(R.string.login_textg), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.protocol_status).performClick();
        // With the box ticked, a wrong password is still refused with the login_failed_tips toast,
        // and no session is left open.
        assertFalse(signIn(login, email, "abc124") instanceof MainActivity);
        assertFalse(LoginBusiness.isLogin());
        assertEquals(login.getString(R.string.login_failed_tips), ShadowToast.getTextOfLatestToast());

        assertTrue(signIn(login, email, "abc123") instanceof MainActivity);
        assertEquals(email, LoginBusiness.getUserInfo().userEmail);
        // Kept to check that a later sign-in reaches the same account.
        String userId = LoginBusiness.getUserInfo().userId;
        LoginBusiness.logout(null);
        // A new login page starts with the box unticked, so it is ticked again below.
        login = app.launch(HSLoginActivity.class);
        login.findViewById(R.id.protocol_status).performClick();
        assertTrue(signIn(login, email, "abc123") instanceof MainActivity);
        // Signing in again gives the same user id, so the account keeps its identity.
        assertEquals(userId, LoginBusiness.getUserInfo().userId);
    }

    @Test
    public void aResetCodeReplacesThePassword() throws Exception {
        String email = "bob@mail.example";
        Map<String, Object> mail = new HashMap<>();
        mail.put("email", email);
        // The account is registered with old123 straight through the account calls, without the
        // screens.
        RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", mail, "emailsendtoken");
        mail.put("emailToken", RpcUtils.mailedCode(email));
        mail.put("password", "old123");
        RpcUtils.invokeWithRiskControlInfo("emailRegisterRequest", mail, "emailregister");
        // A second token is sent to the same address; the reset page is given its code below.
        RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", mail, "emailsendtoken");

        // The email and the new password come in as extras, so the page only asks for the code.
        Intent intent = new Intent().putExtra("email", email).putExtra("newPassword", "new123");
        Activity code = app.launch(ResetPasswordCodeActivity.class, intent);
        type(code, R.id.hs_code_input, RpcUtils.mailedCode(email));
        code.findViewById(R.id.hs_code_submit).performClick();
        // The page finishes once the reset is accepted.
        app.eventually(() -> assertTrue(code.isFinishing()));

        Activity login = app.launch(HSLoginActivity.class);
        login.findViewById(R.id.protocol_status).performClick();
        // The old password no longer signs in; the new one does.
        assertFalse(signIn(login, email, "old123") instanceof MainActivity);
        assertTrue(signIn(login, email, "new123") instanceof MainActivity);
    }

    @Test
    public void anEventsCloudVideoPlays() throws Exception {
        signedIn("cleo@mail.example");
        String iotId = boundCamera("cam-events");
        // One motion event for the bound camera, which the events page lists.
        CloudState.addDeviceEvent(iotId, "ev-1", "Motion", "Motion seen", null, null);
        Activity events = app.launch(EventVideoActivity.class, new Intent().putExtra("iotId", iotId).putExtra("nickName", "Door"));
        // Gives the events list time to load before it is read.
        app.runUntil(null, 1500);
        RecyclerView list = events.findViewById(R.id.hs_events_list);
        // Exactly the one event added above is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_rl).performClick();
        // Tapping the event hides the tip view of the events page.
        app.eventually(() -> assertEquals(View.GONE, events.findViewById(R.id.hs_events_tip).getVisibility()));
    }

    /** The tab's first listed item, once the list shows one (null when it shows none). */
    private View firstItem(Activity screen, int listId) throws Exception {
        // Gives the tab time to load its list before the first item is read.
        app.runUntil(null, 1500);
        RecyclerView list = screen.findViewById(listId);
        // Callers use the result directly, so an empty list fails the test with a
        // NullPointerException.
        return list.getAdapter().getItemCount() == 0 ? null : list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void theCloudTabListsTheCameraWhoseFreePlanIsClaimedOnce() throws Exception {
        signedIn("dan@mail.example");
        boundCamera("cam-cloud");
        Activity main = app.launch(MainActivity.class);
        MyFragmentTabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tab 2 is the cloud service tab with its list of cameras.
        tabs.setCurrentTab(2);
        View camera = firstItem(main, R.id.cloud_service_recycle);
        assertEquals("cam-cloud", ((TextView) camera.findViewById(R.id.device_name)).getText().toString());

        camera.findViewById(R.id.device_item).performClick();
        Activity plans = app.runUntil(CloudDeviceActivity.class, 20000);
        TextView pay = plans.findViewById(R.id.pay_tx);
        // The first visit offers the free plan.
        app.eventually(() -> assertEquals(plans.getString(R.string.free), pay.getText().toString()));
        // Claiming it asks for a confirmation in a popup, tapped with the sure button.
        pay.performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sure).performClick();
        app.runUntil(MainActivity.class, 20000);
        // The claim ends with the successfully_received toast and the main screen in front.
        app.eventually(() -> assertEquals(plans.getString(R.string.successfully_received), ShadowToast.getTextOfLatestToast()));

        firstItem(main, R.id.cloud_service_recycle).findViewById(R.id.device_item).performClick();
        Activity again = app.runUntil(CloudDeviceActivity.class, 20000);
        // On a second visit the price is offered instead of the free plan, so the free plan can be
        // claimed only once.
        app.eventually(() -> assertEquals(again.getString(R.string.choose_pay) + " $4.99", ((TextView) again.findViewById(R.id.pay_tx)).getText().toString()));
    }

    /** A home "Flat" with the room "Kitchen", of the signed-in account; returns {"homeId"}. */
    private static Map<String, Object> homeWithKitchen() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Flat");
        // One map is reused for both calls: it first holds the name "Flat" to create the home, and
        // then the returned homeId.
        params.put("homeId", cloud("/living/home/create", params));
        params.put("name", "Kitchen");
        // The room is created in the new home, with name "Kitchen" and the homeId from above.
        cloud("/living/home/room/create", params);
        // With the name removed, the map holds only homeId, ready for room queries like the one at
        // the end of the room test.
        params.remove("name");
        return params;
    }

    /** Opens the home's "+" option of this text; returns the screen it opens. */
    private Activity addOption(Activity main, int option, Class<? extends Activity> screen) throws Exception {
        // Gives the home page time to load before its "+" button is used.
        app.runUntil(null, 1500);
        main.findViewById(R.id.top_add_iv).performClick();
        // The "+" button opens a dialog, and the option is found there by its text.
        assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(option)));
        return app.runUntil(screen, 20000);
    }

    /** Taps the camera of this name in the home list's room "Kitchen" and waits until it plays live. */
    private void playsFromTheKitchen(Activity main, String name) throws Exception {
        app.runUntil(MainActivity.class, 20000);
        // Gives the home list time to load its rooms.
        app.runUntil(null, 1500);
        RecyclerView rooms = main.findViewById(R.id.room_recycle);
        boolean tapped = false;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View room = rooms.getChildAt(i);
            // Only rooms named Kitchen are searched, since && skips tapText for the others, and |=
            // keeps tapped true once a tap has hit; only rows currently shown as children are
            // checked.
            tapped |= "Kitchen".contentEquals(((TextView) room.findViewById(R.id.room_name_tx)).getText()) && tapText(room, name);
        }
        assertTrue(name + " in the Kitchen", tapped);
        Activity live = app.runUntil(IPCameraActivity.class, 20000);
        // The window's getmPlayerState must reach 3 within eventually's wait.
        app.eventually(() -> assertEquals(3, ((PlayerView) live.findViewById(R.id.hs_player_playerRel)).getmPlayerState()));
    }

    @Test
    public void aCameraFoundNearbyIsBoundIntoTheChosenRoomAndPlays() throws Exception {
        signedIn("eve@mail.example");
        homeWithKitchen();
        Activity main = app.launch(MainActivity.class);
        Activity add = addOption(main, R.string.add_device, AddDeviceActivity.class);
        // Repeats until the nearby camera with this serial is listed and tapped.
        app.eventually(() -> assertTrue(tapText(add.getWindow().getDecorView(), "6000000000001")));
        Activity rooms = app.runUntil(RoomChooseActivity.class, 20000);
        // The room chooser lists the rooms of the home made above.
        assertTrue(tapText(rooms.getWindow().getDecorView(), "Kitchen"));
        rooms.findViewById(R.id.submit_tx).performClick();
        Activity bind = app.runUntil(BindAndUseActivity.class, 20000);
        // Binding must end with the bind_and_use_success status.
        app.eventually(() -> assertEquals(bind.getString(R.string.bind_and_use_success), ((TextView) bind.findViewById(R.id.hs_bind_status)).getText().toString()));
        // The action button leads back to the main screen, where the camera now sits in the
        // Kitchen.
        bind.findViewById(R.id.hs_bind_action).performClick();
        playsFromTheKitchen(main, "6000000000001");
    }

    /** Scans the camera's code from the home's "+" and gives its user and password; returns the screen then in front. */
    private Activity scanned(Activity main, String serial, String password) throws Exception {
        ((ScanActivity) addOption(main, R.string.scan, ScanActivity.class)).onDecodeSucess("device_id=" + serial);
        // After the scan the main screen asks for the camera's user and password in a popup.
        app.runUntil(MainActivity.class, 20000);
        ((EditText) popup().findViewById(R.id.account)).setText("admin");
        ((EditText) popup().findViewById(R.id.password)).setText(password);
        popup().findViewById(R.id.sure).performClick();
        // A refused password leaves the main screen in front, which runUntil then returns.
        return app.runUntil(RoomChooseActivity.class, 20000);
    }

    @Test
    public void aScannedCameraIsBoundWithItsDevicePasswordOnlyAndPlays() throws Exception {
        signedIn("ivy@mail.example");
        homeWithKitchen();
        // The scan screen needs the camera permission, given here without a dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = app.launch(MainActivity.class);
        // A wrong device password keeps the main screen in front and shows the toast below.
        assertTrue(scanned(main, "6000000000002", "admin12") instanceof MainActivity);
        assertEquals("wrong device user name or password", ShadowToast.getTextOfLatestToast());
        // The right password leads on to the room chooser, the same flow as a camera found nearby.
        Activity rooms = scanned(main, "6000000000002", "admin123");
        assertTrue(tapText(rooms.getWindow().getDecorView(), "Kitchen"));
        rooms.findViewById(R.id.submit_tx).performClick();
        playsFromTheKitchen(main, "6000000000002");
    }

    @Test
    public void theFirmwarePageReportsNoUpgrade() throws Exception {
        signedIn("lea@mail.example");
        Activity main = app.launch(MainActivity.class);
        ((MyFragmentTabLayout) main.findViewById(R.id.tab_layout)).setCurrentTab(3);
        app.runUntil(null, 500);
        main.findViewById(R.id.deviceUpgrade).performClick();
        Activity ota = app.runUntil(OTAListActivity.class, 20000);
        app.runUntil(null, 1000);
        // With no upgrade offered, the firmware page shows the hs_setting_no_upgrade text.
        assertEquals(ota.getString(R.string.hs_setting_no_upgrade),
                ((TextView) ota.findViewById(R.id.ota_list_empty)).getText().toString());
    }

    private void touch(View view, int action) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, at point (1, 1) inside the view, with no
        // meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        // Gives the touch time to take effect before the test checks it.
        app.runUntil(null, 300);
    }

    @Test
    public void theCameraTalksWhileTheButtonIsHeldAndOffersPtzOnlyWhenItHasIt() throws Exception {
        signedIn("fay@mail.example");
        HomeBean.DeviceBean camera = new HomeBean.DeviceBean();
        camera.iotId = boundCamera("cam-live");
        camera.deviceName = "cam-live";
        camera.status = 1;
        // The camera declares voice intercom but no PTZ, which drives both halves of the test.
        IPCManager.getInstance().getDevice(camera.iotId).setProperties(Collections.singletonMap("PropertySupport",
                (Object) "{\"ptzSupport\":0,\"voiceIntercomSupport\":1}"), null);
        Activity main = app.launch(MainActivity.class);
        // The live screen is opened the way the app opens it, with this one camera and an empty
        // second list.
        SkipActivityManager.startIPCameraActivity(main, Collections.singletonList(camera), new ArrayList<>());
        Activity live = app.runUntil(IPCameraActivity.class, 20000);
        // Gives the live view time to connect before the buttons are used.
        app.runUntil(null, 2000);
        PlayerView window = live.findViewById(R.id.hs_player_playerRel);

        touch(live.findViewById(R.id.speaker_btn), MotionEvent.ACTION_DOWN);
        // Talking holds only while the button is pressed and stops on release.
        assertTrue(window.getLiveIntercomBusiness().isTalking());
        touch(live.findViewById(R.id.speaker_btn), MotionEvent.ACTION_UP);
        assertFalse(window.getLiveIntercomBusiness().isTalking());

        live.findViewById(R.id.ptz_btn).performClick();
        assertTrue(live.findViewById(R.id.up_btn).isShown());
        // PTZ is not supported, so the direction buttons are shown but disabled.
        assertFalse(live.findViewById(R.id.up_btn).isEnabled());
    }

    @Test
    public void aCamerasMessageIsListedReadAndDeleted() throws Exception {
        signedIn("gus@mail.example");
        String iotId = boundCamera("cam-messages");
        CloudState.addDeviceEvent(iotId, "ev-m", "Motion", "Motion seen", null, null);
        Activity main = app.launch(MainActivity.class);
        ((MyFragmentTabLayout) main.findViewById(R.id.tab_layout)).setCurrentTab(1);
        app.runUntil(null, 2000);
        ListView list = main.findViewById(R.id.messagesList);
        assertEquals(1, list.getAdapter().getCount());

        // performItemClick needs a row view, so the adapter builds one for row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = app.runUntil(MessageDetailActivity.class, 20000);
        // The detail page shows the event's description at the end of its type text.
        assertTrue(((TextView) detail.findViewById(R.id.event_type)).getText().toString().endsWith("Motion seen"));
        Map<String, Object> query = new HashMap<>();
        query.put("type", "MESSAGE");
        query.put("pageNo", 1);
        query.put("pageSize", 10);
        // Opening the detail marks the message as read in the cloud (isRead 1).
        assertEquals(1, new JSONObject(cloud("/message/center/push/record/query", Collections.singletonMap("requestDTO", (Object) query)))
                .getJSONArray("data").getJSONObject(0).getInt("isRead"));

        detail.finish();
        app.runUntil(MainActivity.class, 20000);
        // Delete all asks for confirmation in a popup, tapped with sure.
        main.findViewById(R.id.deleteall).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sure).performClick();
        // Once all are deleted, the empty placeholder shows and the cloud reports a total of 0.
        app.eventually(() -> assertEquals(View.VISIBLE, main.findViewById(R.id.nomessage_default).getVisibility()));
        assertEquals(0, new JSONObject(cloud("/message/center/push/record/query", Collections.singletonMap("requestDTO", (Object) query))).getInt("total"));
    }

    /** The popup window shown last. */
    private static View popup() {
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measured and laid out by hand at a fixed 1080-pixel width and a height of up to 1920, so
        // its child views have sizes and positions before a click or tapText uses them.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    @Test
    public void myAccountShowsTheAccountTakesANicknameAndUnregisters() throws Exception {
        signedIn("hal@mail.example");
        Map<String, Object> home = new HashMap<>();
        home.put("name", "Flat");
        // Gives the account one home, to check after unregistering.
        cloud("/living/home/create", home);
        Activity main = app.launch(MainActivity.class);
        ((MyFragmentTabLayout) main.findViewById(R.id.tab_layout)).setCurrentTab(3);
        // The account tab shows the signed-in email.
        app.eventually(() -> assertEquals("hal@mail.example", ((TextView) main.findViewById(R.id.account)).getText().toString()));

        main.findViewById(R.id.title).performClick();
        Activity account = app.runUntil(UserInfoActivity.class, 20000);
        account.findViewById(R.id.nicknameRel).performClick();
        ((EditText) popup().findViewById(R.id.input_info_edit)).setText("Hal");
        popup().findViewById(R.id.sure).performClick();
        app.eventually(() -> assertEquals("Hal", ((TextView) account.findViewById(R.id.nickname_txt)).getText().toString()));
        // The new nickname reaches both the account page and the session's display name.
        assertEquals("Hal", OpenAccountSDK.getService(SessionManagerService.class).getSession().getDisplayName());

        account.findViewById(R.id.cancleAccount).performClick();
        // Unregistering asks for confirmation in a popup, and afterwards nobody is signed in.
        popup().findViewById(R.id.sure).performClick();
        app.eventually(() -> assertEquals(account.getString(R.string.account_logout_success), ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginBusiness.isLogin());
        // The address is registered again here as a new account.
        signedIn("hal@mail.example");
        // The new account has no homes, so the old account's home went with it.
        assertEquals(0, new JSONObject(cloud("/living/home/query", new HashMap<>())).getInt("total"));
    }

    @Test
    public void theAccountTabSetsTheLanguageAndOpensAboutAndTheAlbum() throws Exception {
        signedIn("ida@mail.example");
        File picture = new File(Environment.getExternalStorageDirectory(), Contacts.childFilePath + "cam-1700000000000.jpg");
        // Uses | and not ||, so both calls run; the check passes when either made something, e.g.
        // an existing folder gives false from mkdirs but true from createNewFile.
        assertTrue(picture.getParentFile().mkdirs() | picture.createNewFile());
        // The album reads external storage, so the permission is given without a dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = app.launch(MainActivity.class);
        ((MyFragmentTabLayout) main.findViewById(R.id.tab_layout)).setCurrentTab(3);
        app.runUntil(null, 500);

        main.findViewById(R.id.languageRel).performClick();
        Activity language = app.runUntil(LanguageSettingActivity.class, 20000);
        ListView languages = language.findViewById(R.id.hs_language_list);
        // Picks the first language in the list and confirms it with the title's right text.
        languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
        language.findViewById(R.id.appview_title_right_text).performClick();
        app.runUntil(MainActivity.class, 20000);
        // Back on the main screen, getLanguage must now return 233.
        assertEquals(233, HSApplication.ctx.getLanguage());

        main.findViewById(R.id.aboutRel).performClick();
        Activity about = app.runUntil(AboutActivity.class, 20000);
        // The About page shows the app version in app_version.
        assertEquals("V1.0.2_221024", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.privacy_policy_rl).performClick();
        assertTrue(app.runUntil(WebActivity.class, 20000) instanceof WebActivity);
        // Closes the privacy page, which takes the app back to About and then to the main screen.
        app.front().finish();
        app.runUntil(AboutActivity.class, 20000);
        about.finish();
        app.runUntil(MainActivity.class, 20000);

        main.findViewById(R.id.galleryRel).performClick();
        Activity album = app.runUntil(LocalImageActivity.class, 20000);
        app.runUntil(null, 500);
        RecyclerView pictures = album.findViewById(R.id.hs_local_image_list);
        // The album lists the one picture made above.
        assertEquals(1, pictures.getAdapter().getItemCount());
        album.findViewById(R.id.appview_title_right_text).performClick();
        album.findViewById(R.id.hs_local_image_select_all).performClick();
        album.findViewById(R.id.hs_local_image_delete).performClick();
        // Selecting all and deleting removes the file from storage and shows the empty view.
        app.eventually(() -> assertFalse(picture.exists()));
        assertEquals(View.VISIBLE, album.findViewById(R.id.hs_local_image_empty).getVisibility());
    }

    @Test
    public void aRoomIsRenamedAndDeletedButNotGivenAnEmptyName() throws Exception {
        signedIn("jon@mail.example");
        Map<String, Object> params = homeWithKitchen();
        Activity main = app.launch(MainActivity.class);
        app.runUntil(null, 1500);
        // The manage button opens a popup listing the home's rooms, tapped by name.
        main.findViewById(R.id.top_mamager_iv).performClick();
        assertTrue(tapText(popup(), "Kitchen"));
        Activity room = app.runUntil(RoomActivity.class, 20000);

        room.findViewById(R.id.group_ll).performClick();
        ((EditText) popup().findViewById(R.id.edit_group_name)).setText(" ");
        popup().findViewById(R.id.sure).performClick();
        room.findViewById(R.id.create_room_tx).performClick();
        assertEquals(room.getString(R.string.group_can_not_null), ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.group_ll).performClick();
        ((EditText) popup().findViewById(R.id.edit_group_name)).setText("Pantry");
        popup().findViewById(R.id.sure).performClick();
        // Saving the new name closes the room screen.
        room.findViewById(R.id.create_room_tx).performClick();
        app.runUntil(MainActivity.class, 20000);
        // The cloud's room list of the home now holds a room named "Pantry".
        assertTrue(cloud("/living/home/room/query", params).contains("\"Pantry\""));

        app.runUntil(null, 1500);
        main.findViewById(R.id.top_mamager_iv).performClick();
        assertTrue(tapText(popup(), "Pantry"));
        room = app.runUntil(RoomActivity.class, 20000);
        // The title's right text deletes the room once the popup's sure is tapped.
        room.findViewById(R.id.appview_title_right_text).performClick();
        popup().findViewById(R.id.sure).performClick();
        app.runUntil(MainActivity.class, 20000);
        // The room is gone from the cloud's room list.
        assertFalse(cloud("/living/home/room/query", params).contains("Pantry"));
    }
}
