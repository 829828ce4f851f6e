package com.aliyun.iot.ilop.herospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.HSLoginActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.RegisterActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.RegisterCodeActivity;
import com.aliyun.iot.ilop.herospeed.page.login3rd.ResetPasswordCodeActivity;
import com.aliyun.iot.ilop.herospeed.page.main.StartActivity;
import com.bn.pinview.AppDriver;
import com.minovel.bitpark.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The IoT shell from its start, StartActivity: sign-in and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class IotShellTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start(0);
        IoTSmart.Country country = new IoTSmart.Country();
        country.areaName = "China";
        country.isoCode = "CHN";
        IoTSmart.setCountry(country, null);
    }

    @After
    public void tearDown() {
        LoginBusiness.logout(null);
        app.stop();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Signs in on the login form; returns the screen in front afterwards. */
    private Activity signIn(Activity login, String email, String password) throws Exception {
        type(login, R.id.account, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        return app.runUntil(MainActivity.class, 3000);
    }

    @Test
    public void aRegisteredAccountSignsInWithItsPasswordOnlyAndKeepsItsIdentity() throws Exception {
        String email = "ann@mail.example";
        Activity login = app.launch(StartActivity.class);
        login = app.runUntil(HSLoginActivity.class, 3000);
        assertTrue("login shown, front is " + login, login instanceof HSLoginActivity);

        login.findViewById(R.id.register_tx).performClick();
        Activity form = app.runUntil(RegisterActivity.class, 3000);
        type(form, R.id.register_account, email);
        type(form, R.id.register_password, "abc123");
        type(form, R.id.cf_register_password, "abc123");
        form.findViewById(R.id.register_btn).performClick();
        Activity code = app.runUntil(RegisterCodeActivity.class, 3000);
        assertTrue("code page, front is " + code, code instanceof RegisterCodeActivity);

        type(code, R.id.hs_code_input, "12");
        code.findViewById(R.id.hs_code_submit).performClick();
        app.runUntil(null, 1000);
        assertEquals("The code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        assertTrue(app.front() instanceof RegisterCodeActivity);
        type(code, R.id.hs_code_input, RpcUtils.mailedCode(email));
        code.findViewById(R.id.hs_code_submit).performClick();
        assertTrue(app.runUntil(HSLoginActivity.class, 3000) instanceof HSLoginActivity);

        assertFalse(signIn(login, email, "abc123") instanceof MainActivity);
        assertEquals(login.getString(R.string.login_textg), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.protocol_status).performClick();
        assertFalse(signIn(login, email, "abc124") instanceof MainActivity);
        assertFalse(LoginBusiness.isLogin());
        assertEquals(login.getString(R.string.login_failed_tips), ShadowToast.getTextOfLatestToast());

        assertTrue(signIn(login, email, "abc123") instanceof MainActivity);
        assertEquals(email, LoginBusiness.getUserInfo().userEmail);
        String userId = LoginBusiness.getUserInfo().userId;
        LoginBusiness.logout(null);
        login = app.launch(HSLoginActivity.class);
        login.findViewById(R.id.protocol_status).performClick();
        assertTrue(signIn(login, email, "abc123") instanceof MainActivity);
        assertEquals(userId, LoginBusiness.getUserInfo().userId);
    }

    @Test
    public void aResetCodeReplacesThePassword() throws Exception {
        String email = "bob@mail.example";
        Map<String, Object> mail = new HashMap<>();
        mail.put("email", email);
        RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", mail, "emailsendtoken");
        mail.put("emailToken", RpcUtils.mailedCode(email));
        mail.put("password", "old123");
        RpcUtils.invokeWithRiskControlInfo("emailRegisterRequest", mail, "emailregister");
        RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", mail, "emailsendtoken");

        Intent intent = new Intent().putExtra("email", email).putExtra("newPassword", "new123");
        Activity code = app.launch(ResetPasswordCodeActivity.class, intent);
        type(code, R.id.hs_code_input, RpcUtils.mailedCode(email));
        code.findViewById(R.id.hs_code_submit).performClick();
        app.runUntil(null, 1000);
        assertTrue(code.isFinishing());

        Activity login = app.launch(HSLoginActivity.class);
        login.findViewById(R.id.protocol_status).performClick();
        assertFalse(signIn(login, email, "old123") instanceof MainActivity);
        assertTrue(signIn(login, email, "new123") instanceof MainActivity);
    }
}
