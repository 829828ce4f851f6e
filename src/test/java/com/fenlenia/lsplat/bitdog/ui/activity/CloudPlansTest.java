package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.paypal.PayWebActivity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import cloudserver.OrderApi;

/**
 * A camera's cloud storage plans: the free plan taken, a WeChat order made and left unpaid (WeChat
 * is not installed here), and the PayPal page opened without reaching the network.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlansTest {
    private final AppDriver app = new AppDriver();
    private final Locale locale = Locale.getDefault();
    private EqupInfo camera;

    @Before
    public void setUp() throws Exception {
        app.start(0);
        CloudUser.signIn(app);
        camera = CloudUser.bindCamera();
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
        app.runUntil(null, 3000);
        assertEquals(plans.getString(R.string.get_the_success), ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(text -> text.startsWith(plans.getString(R.string.valid_date).split("%")[0])));

        plan(plans, 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_confirm).performClick();
        // The pay screen starts WeChat, which is not installed here, and closes with its answer.
        app.runUntil(null, 3000);
        assertTrue("back to the plans", app.front() instanceof CloudDeviceActivity);
        assertEquals(plans.getString(R.string.wechat_install), ShadowToast.getTextOfLatestToast());
        JSONObject order = OrderApi.of(app.server).order("WX00000001");
        assertEquals("e-30-cny", order.getString("pfe_id"));
        assertEquals("UNPAID", order.getString("status"));

        // The storage list now holds the camera.
        plans.finish();
        app.runUntil(SettingActivity.class, 3000);
        Action.startCloudServiceActivity(app.front());
        app.runUntil(CloudServiceActivity.class, 3000);
        app.runUntil(null, 2000);
        assertTrue(app.texts().toString(), app.texts().contains("Sim IPC Door"));
    }

    @Test
    public void thePayPalPageOpensForThePlanAndClosingItLeavesThePlanUnpaid() throws Exception {
        Locale.setDefault(Locale.US);
        Activity plans = openPlans();
        plan(plans, 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_confirm).performClick();
        Activity page = app.runUntil(PayWebActivity.class, 5000);
        assertTrue("front is " + page, page instanceof PayWebActivity);
        WebView web = page.findViewById(R.id.web_view_pay);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.payhost.example/home/order/paypal?user_id=20000001&device_id="
                + CloudUser.CAMERA + "&channel=1&pfe_id=e-30-usd"));

        page.finish();
        assertTrue("back to the plans", app.runUntil(CloudDeviceActivity.class, 5000) instanceof CloudDeviceActivity);
        app.runUntil(null, 2000);
        assertTrue(app.texts().toString(), app.texts().contains(plans.getString(R.string.service_state)));
    }

    private Activity openPlans() throws InterruptedException {
        Activity from = app.launch(SettingActivity.class);
        Action.startCloudDeviceActivity(from, camera, 1);
        Activity plans = app.runUntil(CloudDeviceActivity.class, 3000);
        assertTrue("front is " + plans, plans instanceof CloudDeviceActivity);
        app.runUntil(null, 2000);
        assertTrue(app.texts().toString(), app.texts().contains(plans.getString(R.string.service_state)));
        return plans;
    }

    /** The price of the plan at this place in the first list shown. */
    private static View plan(Activity plans, int index) {
        View list = EventScreensTest.find(plans.findViewById(R.id.cloud_viewpager), R.id.cloud_service_recycle);
        assertNotNull("the plan list", list);
        View row = ((android.view.ViewGroup) list).getChildAt(index);
        return EventScreensTest.find(row, R.id.service_price);
    }
}
