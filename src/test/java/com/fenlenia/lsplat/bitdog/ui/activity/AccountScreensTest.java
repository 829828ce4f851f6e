/*
 * Drives the account screens against the server state kept in app.server. It covers a login from
 * the drawer that must come back to the same main screen, a nickname and an avatar saved on the
 * server and shown again after a fresh start, and Google and LINE sign-ins that fail and report by
 * toast. Screens supplies the start, taps, popups, typing and login that the steps use.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static com.fenlenia.lsplat.bitdog.ui.activity.Screens.popup;
import static com.fenlenia.lsplat.bitdog.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.yalantis.ucrop.UCrop;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        Screens.start(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loginFromTheDrawerKeepsOneMainScreenWhichSavesTheNickname() throws Exception {
        Activity main = app.launch(MainActivity.class);
        app.runUntil(null, 1000);
        tap(main, R.id.head_img);
        Activity login = app.runUntil(LoginActivity.class, 20000);
        assertTrue("login screen, front is " + login, login instanceof LoginActivity);
        // logIn returns the screen in front after logging in; assertSame proves the login came
        // back to the main screen already open rather than opening a second one.
        assertSame(main, Screens.logIn(app, login));
        app.eventually(() -> assertEquals(Screens.ACCOUNT, ((TextView) main.findViewById(R.id.username)).getText().toString()));

        tap(main, R.id.user_name_edit_img);
        // popup gives the content of the popup that the tap just opened.
        View edit = popup();
        Screens.type(edit, R.id.edit_name, "Ana");
        edit.findViewById(R.id.sure).performClick();
        app.eventually(() -> assertEquals("Ana", ((TextView) main.findViewById(R.id.username)).getText().toString()));
        assertEquals("Ana", app.server.state.accounts.get(Screens.ACCOUNT).getString("nick_name"));

        // A picture cropped in the drawer is uploaded (2029) and becomes the account's avatar.
        File picture = new File(main.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 64 bitmap compressed as JPEG at quality 90 gives the cropped file real
            // picture content.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Fragment menu = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.menu);
        // The crop screen is skipped: the menu fragment gets the result UCrop would deliver, its
        // request code with the output Uri extra.
        menu.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)));
        // optString yields an empty string while avatar_url is unset, so this waits until the
        // upload has stored a URL.
        app.eventually(() -> assertFalse(app.server.state.accounts.get(Screens.ACCOUNT).optString("avatar_url").isEmpty()));
        String avatar = app.server.state.accounts.get(Screens.ACCOUNT).getString("avatar_url");

        // After a new start the main screen shows both again, as the cloud keeps them.
        main.finish();
        app.runUntil(null, 500);
        // The data held by BitdogInterface is cleared before the restart, so the nickname and
        // avatar checked next have to come back through the new start.
        BitdogInterface.getInstance().clearData();
        app.launch(LoadingActivity.class);
        Activity again = app.runUntil(MainActivity.class, 20000);
        // A different instance proves the restart made a new MainActivity.
        assertNotSame(main, again);
        app.eventually(() -> assertEquals("Ana", ((TextView) again.findViewById(R.id.username)).getText().toString()));
        assertEquals(avatar, ((UserInfo) BitdogInterface.getInstance().getData("userInfo")).getUserIconPath());
    }

    @Test
    public void googleAndLineSignInComeBackToTheLoginScreenWithTheMessage() throws Exception {
        Activity login = app.launch(LoginActivity.class);
        app.runUntil(null, 1000);
        String failed = login.getString(R.string.authorized_failed);

        // This phone has no Play Services: the screen says so and starts nothing.
        tap(login, R.id.login_with);
        popup().findViewById(R.id.google).performClick();
        assertEquals(login.getString(R.string.device_not_support), Screens.toast());

        // LINE's sign-in starts, and its failure comes back here.
        popup().findViewById(R.id.line).performClick();
        app.eventually(() -> assertEquals(failed, Screens.toast()));

        // A Google sign-in started over the bus (the auto-login of a Google account) runs its
        // sign-in screen (GoogleSigninActivity), which fails on this phone and comes back here.
        ShadowToast.reset();
        BitdogInterface.getInstance().exec(2004, "{\"token\":\"\",\"who\":3,\"local_ip\":\"\"}", 1);
        app.runUntil(null, 3000);
        // The same login instance in front shows that the sign-in screen closed back to it.
        assertSame(login, app.front());
        assertEquals(failed, Screens.toast());
    }
}
