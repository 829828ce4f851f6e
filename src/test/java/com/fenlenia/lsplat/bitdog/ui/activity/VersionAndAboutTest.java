package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloudserver.AccountApi;

/** The version check, the agreement pages and the feedback, from the settings and about screens. */
@RunWith(RobolectricTestRunner.class)
public class VersionAndAboutTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void checkForUpdatesOffersOnlyANewerRelease() throws Exception {
        // The app's own version code, so releases can be published at it and one above it.
        int mine = MyUtils.getversionCode(RuntimeEnvironment.getApplication());
        // Publishing a release at the app's own version must count as nothing newer.
        AccountApi.of(app.server).publishRelease(mine, "1.0", "", false, 0, "");
        Activity check = app.launch(CheckVersionActivity.class);
        check.findViewById(R.id.check_version).performClick();
        app.eventually(() -> assertEquals(check.getString(R.string.nowLastVersion), ShadowToast.getTextOfLatestToast()));
        // No popup at all is allowed when the app is up to date.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Version mine + 1 is newer; its notes "Faster playback" must appear in the update popup.
        AccountApi.of(app.server).publishRelease(mine + 1, "2.0", "Faster playback", false, 0, "");
        check.findViewById(R.id.check_version).performClick();
        // The popup appears only after the server answers, so the check is retried until one
        // exists.
        app.eventually(() -> assertNotNull("the update pop", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("Faster playback", ((TextView) pop.getContentView().findViewById(R.id.pop_content)).getText().toString());
    }

    @Test
    public void theMainScreenOffersANewerReleaseAtItsStart() throws Exception {
        // This release also sits one version above the app, with the fourth argument set to true.
        AccountApi.of(app.server).publishRelease(MyUtils.getversionCode(RuntimeEnvironment.getApplication()) + 1,
                "2.0", "Faster playback", true, 0, "");
        app.launch(MainActivity.class);
        // Only launching the main screen must be enough to raise the update popup, with no click.
        app.eventually(() -> assertNotNull("the update pop", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup title must be the uptip string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.uptip),
                ((TextView) pop.getContentView().findViewById(R.id.pop_title)).getText().toString());
    }

    @Test
    public void theAgreementPageComesFromTheCloud() throws Exception {
        Activity about = app.launch(AboutActivity.class);
        about.findViewById(R.id.agree_private).performClick();
        Activity web = app.runUntil(WebActivity.class, 20000);
        WebView page = web.findViewById(R.id.web_view);
        // The URL can still be null when this first runs, so String.valueOf keeps the assertion
        // from throwing before the page loads; it must end with the cloud's agreement path for
        // agree_type=1.
        app.eventually(() -> assertTrue(shadowOf(page).getLastLoadedUrl(), String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/user/agreement-page?agree_type=1")));
    }

    @Test
    public void feedbackIsRefusedEmptyOrWithABadAddressAndSentOtherwise() throws Exception {
        Activity feedback = app.launch(FeedBackActivity.class);
        EditText text = feedback.findViewById(R.id.suggest_edit);
        EditText mail = feedback.findViewById(R.id.address_edit);
        // Confirming with empty content must raise content_null before anything is sent.
        feedback.findViewById(R.id.appview_title_right_text).performClick();
        assertEquals(feedback.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        text.setText("The picture freezes");
        // "ana@" has no domain, so mail_error must show.
        mail.setText("ana@");
        feedback.findViewById(R.id.appview_title_right_text).performClick();
        assertEquals(feedback.getString(R.string.mail_error), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may reach the server.
        assertTrue(AccountApi.of(app.server).feedback().isEmpty());

        mail.setText("ana@example.org");
        feedback.findViewById(R.id.appview_title_right_text).performClick();
        // A valid address sends exactly one feedback entry; the send is asynchronous, so the count
        // is retried.
        app.eventually(() -> assertEquals(1, AccountApi.of(app.server).feedback().size()));
        assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        // After success the screen closes, and depending on timing it is finishing or already
        // destroyed.
        assertTrue(feedback.isFinishing() || feedback.isDestroyed());
    }
}
