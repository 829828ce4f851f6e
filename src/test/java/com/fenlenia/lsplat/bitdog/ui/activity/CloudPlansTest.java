/*
 * Before each test, signs in, binds a camera and stores three StringCache keys. The test then
 * opens the camera's plans screen from SettingActivity and works through the plan rows picked by
 * plan. The default locale chooses the plans: CHINA gives CNY plans paid through WeChat, and US
 * gives a USD plan paid on a PayPal page. WeChat is made present by installPackage with the
 * package data its SDK checks, and weChatAnswers delivers its answer to the app's pay entry
 * screen. Outcomes are read from toasts, the screen texts, PayResultEvent on the EventBus, and the
 * order kept by OrderApi on app.server.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.paypal.PayWebActivity;
import com.fenlenia.lsplat.third.jpay.PayActivity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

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
import java.util.Locale;

import cloudserver.OrderApi;

/**
 * A camera's cloud storage plans: the free plan taken, a WeChat order made and left unpaid (WeChat
 * is not installed here), WeChat's answers to a payment when it is, and the PayPal page opened
 * without reaching the network.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlansTest {
    private final AppDriver app = new AppDriver();
    /**
     * The default locale is JVM-wide and the tests change it, so it is kept here and put back in
     * tearDown.
     */
    private final Locale locale = Locale.getDefault();
    private EqupInfo camera;

    @Before
    public void setUp() throws Exception {
        app.start(0);
        CloudUser.signIn(app);
        camera = CloudUser.bindCamera();
        // Set before any screen opens, so screens that read these keys already find them stored.
        for (String agreed : new String[]{"kasa", "key_other_agree_start_app1", "key_other_agree_start_app0"}) {
            StringCache.getInstance().addCache(agreed, "ass");
        }
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        app.stop();
    }

    @Test
    public void theFreePlanIsTakenAndAWeChatOrderStaysUnpaid() throws Exception {
        Locale.setDefault(Locale.CHINA);
        Activity plans = openPlans();
        // The event plans in CNY: the free one first.
        plan(plans, 0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
        app.eventually(() -> {
            assertEquals(plans.getString(R.string.get_the_success), ShadowToast.getTextOfLatestToast());
            // valid_date is a format string, so only its text before the first '%' is matched. For
            // a format like "Valid to %s", any line starting "Valid to " passes, whatever the
            // date.
            assertTrue(app.texts().toString(), app.texts().stream().anyMatch(text -> text.startsWith(plans.getString(R.string.valid_date).split("%")[0])));
        });

        plan(plans, 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_confirm).performClick();
        // The pay screen starts WeChat, which is not installed here, and closes with its answer.
        app.eventually(() -> {
            assertEquals(plans.getString(R.string.wechat_install), ShadowToast.getTextOfLatestToast());
            assertTrue("back to the plans", app.front() instanceof CloudDeviceActivity);
        });
        // The order the WeChat attempt created is read back from the server by its id.
        JSONObject order = OrderApi.of(app.server).order("WX00000001");
        // e-30-cny is the plan id behind the row at index 1 under the CHINA locale; under US the
        // same row gives e-30-usd.
        assertEquals("e-30-cny", order.getString("pfe_id"));
        assertEquals("UNPAID", order.getString("status"));

        // The storage list now holds the camera.
        plans.finish();
        app.runUntil(SettingActivity.class, 20000);
        Action.startCloudServiceActivity(app.front());
        app.runUntil(CloudServiceActivity.class, 20000);
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains("Sim IPC Door")));
    }

    @Test
    public void aWeChatPayCancelledInWeChatComesBackToThePlans() throws Exception {
        Activity plans = payWithWeChat();
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // runUntil returns the screen in front, so the instanceof check shows the pay screen
        // closed back to the plans within 20 s.
        assertTrue("back to the plans", app.runUntil(CloudDeviceActivity.class, 20000) instanceof CloudDeviceActivity);
        assertEquals(plans.getString(R.string.payment_cancle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeChatPaySuccessIsCheckedWithTheServerWhichKeepsTheOrderUnpaid() throws Exception {
        Activity plans = payWithWeChat();
        PlanAnswers answers = new PlanAnswers();
        // Registered before WeChat answers, so the event posted on that answer is not missed.
        EventBus.getDefault().register(answers);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertTrue("back to the plans", app.runUntil(CloudDeviceActivity.class, 20000) instanceof CloudDeviceActivity);
        app.eventually(() -> assertNotNull("the order is checked", answers.last));
        EventBus.getDefault().unregister(answers);
        // The pay screen's answer to the plans is the server's: not paid.
        assertEquals(OrderApi.ORDER_NOT_PAID, answers.last.getResultCode());
        assertEquals("the order WX00000001 has not been paid", answers.last.getErrMsg());
        assertTrue(app.texts().toString(), app.texts().contains(plans.getString(R.string.service_state)));
        assertEquals("UNPAID", OrderApi.of(app.server).order("WX00000001").getString("status"));
    }

    @Test
    public void thePayPalPageOpensForThePlanAndClosingItLeavesThePlanUnpaid() throws Exception {
        Locale.setDefault(Locale.US);
        Activity plans = openPlans();
        plan(plans, 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_confirm).performClick();
        Activity page = app.runUntil(PayWebActivity.class, 20000);
        assertTrue("front is " + page, page instanceof PayWebActivity);
        WebView web = page.findViewById(R.id.web_view_pay);
        // The shadow records the URL the WebView was asked to load, so the page is checked without
        // any network request.
        String url = shadowOf(web).getLastLoadedUrl();
        // The prefix fixes the user, the bound camera, the channel and the USD plan; anything
        // after pfe_id is not checked.
        assertTrue(url, url.startsWith("https://www.payhost.example/home/order/paypal?user_id=20000001&device_id="
                + CloudUser.CAMERA + "&channel=1&pfe_id=e-30-usd"));

        page.finish();
        assertTrue("back to the plans", app.runUntil(CloudDeviceActivity.class, 20000) instanceof CloudDeviceActivity);
        app.eventually(() -> assertTrue(app.texts().toString(), app.texts().contains(plans.getString(R.string.service_state))));
    }

    private Activity openPlans() throws Exception {
        Activity from = app.launch(SettingActivity.class);
        // The camera bound in setUp is passed, with 1, to open its plans screen.
        Action.startCloudDeviceActivity(from, camera, 1);
        Activity plans = app.runUntil(CloudDeviceActivity.class, 20000);
        assertTrue("front is " + plans, plans instanceof CloudDeviceActivity);
        app.eventually(() -> {
            assertTrue(app.texts().toString(), app.texts().contains(plans.getString(R.string.service_state)));
            // Waits until the row at index 1 has a price view, since every test clicks it next.
            assertNotNull(plan(plans, 1));
        });
        return plans;
    }

    /** A CNY plan bought with WeChat installed: the pay screen hands the order to WeChat and waits. */
    private Activity payWithWeChat() throws Exception {
        Locale.setDefault(Locale.CHINA);
        installWeChat();
        Activity plans = openPlans();
        plan(plans, 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_confirm).performClick();
        app.eventually(() -> {
            assertTrue("front is " + app.front(), app.front() instanceof PayActivity);
            // otherApps holds the intents sent to other apps; exactly one, the start of WeChat, is
            // expected.
            assertEquals(1, app.otherApps.size());
        });
        Intent pay = app.otherApps.get(0);
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        String prepayId = pay.getStringExtra("_wxapi_payreq_prepayid");
        // The prepay id begins with "wx" followed by the order id: order WX00000001 gives an id
        // starting wxWX00000001.
        assertTrue(prepayId, prepayId.startsWith("wxWX00000001"));
        return plans;
    }

    /** WeChat as its SDK recognises it: the package, its signature (as the SDK holds it) and version. */
    public static void installWeChat() throws Exception {
        // The signature the SDK compares against is read from its private static field, so the
        // installed package carries exactly that value.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The SDK version and pay entry class go into the application metadata, where the SDK
        // looks when it recognises the installed app.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer to the payment, sent as WeChat sends it: to the app's pay entry screen. */
    public static void weChatAnswers(int errCode) {
        Context context = RuntimeEnvironment.getApplication();
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        // The PayResp fields are written into the bundle that MMessageActV2.send carries to
        // WXPayEntryActivity.
        answer.toBundle(args.bundle);
        MMessageActV2.send(context, args);
        // WeChat marks what it sends with its token.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        context.startActivity(sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
    }

    /** What the pay screen answers the plans (3011: a channel's WeChat pay). */
    public static class PlanAnswers {
        /**
         * volatile, so a value set by the subscriber on the posting thread is seen by the test
         * thread polling through eventually.
         */
        volatile PayResultEvent last;

        @Subscribe
        public void on(PayResultEvent event) {
            // Pay results with any other command are ignored.
            if (event.getCmd() == 3011) {
                last = event;
            }
        }
    }

    /** The price of the plan at this place in the first list shown. */
    public static View plan(Activity plans, int index) {
        View list = EventScreensTest.find(plans.findViewById(R.id.cloud_viewpager), R.id.cloud_service_recycle);
        assertNotNull("the plan list", list);
        // getChildAt returns null past the last attached row, so the index counts only rows
        // already laid out.
        View row = ((android.view.ViewGroup) list).getChildAt(index);
        return EventScreensTest.find(row, R.id.service_price);
    }
}
