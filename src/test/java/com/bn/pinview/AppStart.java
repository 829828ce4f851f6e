/*
 * Runs the app under Robolectric as a scripted session driven by system properties: an AppDriver
 * is started, the account, Wi-Fi list and permissions are set up, and the first screen is launched
 * with string extras. The loop then polls until a deadline. Each time a different screen comes to
 * the front, its class and texts are printed. Between polls, new toasts are printed and the next
 * scripted step is tried. The steps form one list shared by every call of click and consumed from
 * its head; a step stays at the head until the screen lets it run, so steps run strictly in order.
 */
package com.bn.pinview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.ui.activity.LoadingActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The start command (README): starts the app under Robolectric as Android would, from the launcher
 * or from the activity named by -Dstart.activity, lets it run, and prints each screen that comes to
 * the front with the texts and [buttons] it shows, and each toast that comes up. -Dstart.click
 * names the ids of views to tap, in turn, when the screen in front (or a popup over it) has one (e.g. sure_agree to
 * accept the terms); id=text types the text into that field (id=mail:ADDRESS the code last mailed
 * to ADDRESS); ~TEXT taps the row or button that shows TEXT (in a dialog first); pick:FILE answers a
 * pick from the album with that picture; @Screen waits until that screen is in front. -Dstart.extras=key=value,... hands the first screen string extras, as a
 * notification would. -Dstart.account=name:password makes an account on the cloud replacement,
 * and -Dstart.wifi=ssid:capabilities,... the Wi-Fi networks the phone sees; the permissions the
 * manifest asks for are allowed. Not part of the test run: its name matches no
 * test pattern, so only -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // start returns the AppDriver used for the rest of the session; the port is start.port, or
        // 8480 when the property is unset.
        AppDriver app = new AppDriver().start(Integer.getInteger("start.port", 8480));
        // The limit of 2 keeps colons in the password: "u:pa:ss" gives the name u and the password
        // pa:ss. An unset property splits into one empty element, so no account is made.
        String[] account = System.getProperty("start.account", "").split(":", 2);
        if (account.length == 2) {
            app.account(account[0], account[1]);
        }
        app.wifi(System.getProperty("start.wifi", "").split(","));
        app.grantPermissions();
        String name = System.getProperty("start.activity", LoadingActivity.class.getName());
        Intent extras = new Intent();
        // Each pair splits at its first '=': "k=a=b" puts extra k with value a=b. An entry with no
        // '=', such as the single empty one from an unset property, is skipped.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                extras.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // An unknown class name makes Class.forName throw, which ends the session before the
        // launch.
        Activity shown = app.launch((Class<? extends Activity>) Class.forName(name), extras);
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        // Copied into an ArrayList because click removes finished steps, and the list from
        // Arrays.asList cannot shrink.
        List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("start.click", "").split(",")));
        while (System.currentTimeMillis() < end) {
            print(app);
            click(app, clicks);
            Activity next = shown;
            // Polls in slices of up to 500 ms. The screen returned is compared by identity with
            // the one last printed, so only a change of screen leads back to printing.
            while (next == shown && System.currentTimeMillis() < end) {
                next = app.runUntil(null, 500);
                printToasts();
                if (next == shown) {
                    click(app, clicks);
                }
            }
            shown = next;
        }
        app.stop();
    }

    private static void click(AppDriver app, List<String> clicks) {
        if (clicks.isEmpty() || clicks.get(0).isEmpty()) {
            return;
        }
        Activity front = app.front();
        if (clicks.get(0).startsWith("@")) {
            // "@Screen" waits until that screen (its class's simple name) is in front
            if (front.getClass().getSimpleName().equals(clicks.get(0).substring(1))) {
                // The step is removed and the next one is tried at once, so a step after @Screen
                // runs in the same poll that saw the screen.
                clicks.remove(0);
                click(app, clicks);
            }
            return;
        }
        if (clicks.get(0).startsWith("~")) {
            // "~TEXT" taps the row or button that shows TEXT (a list row has no id of its own)
            if (app.tapText(clicks.get(0).substring(1))) {
                System.out.println("   tap " + clicks.remove(0));
            }
            return;
        }
        if (clicks.get(0).startsWith("pick:")) {
            // "pick:FILE" answers the screen's pick from the album (another app) with that picture
            ShadowActivity.IntentForResult pick = shadowOf(front).peekNextStartedActivityForResult();
            if (pick != null && Intent.ACTION_PICK.equals(pick.intent.getAction())) {
                // substring(5) drops "pick:": "pick:/tmp/a.jpg" gives /tmp/a.jpg.
                File picture = new File(clicks.get(0).substring(5));
                System.out.println("   " + clicks.remove(0));
                shadowOf(front).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            }
            return;
        }
        // The limit of 2 keeps '=' inside the typed text: "note=a=b" types a=b into the view with
        // id note.
        String[] step = clicks.get(0).split("=", 2);
        // getIdentifier gives 0 for an id name the app does not have; the view is then null and
        // the step waits for a later poll.
        int id = front.getResources().getIdentifier(step[0], "id", front.getPackageName());
        View view = id == 0 ? null : front.findViewById(id);
        // a popup that shows over the screen (a tip, a picker) takes the tap first
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (id != 0 && popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null) {
            view = popup.getContentView().findViewById(id);
        }
        if (view != null && step.length == 2) {
            System.out.println("   type " + clicks.remove(0));
            // "mail:ADDRESS" types the code last mailed to that address (the account stand-in's mailbox).
            AppDriver.type(view, step[1].startsWith("mail:")
                    ? com.alibaba.sdk.android.openaccount.util.RpcUtils.mailedCode(step[1].substring(5)) : step[1]);
            // Typing changes no screen, so the next step is tried right away. A tap below does not
            // recurse, since it may bring a new screen to the front.
            click(app, clicks);
        } else if (view != null) {
            System.out.println("   tap " + clicks.remove(0));
            view.performClick();
        }
    }

    /**
     * Index into the application's list of shown toasts, pointing at the first one not yet
     * printed. It is static and only grows, so each toast is printed once per run.
     */
    private static int toastsSeen;

    /** The toasts that came up since the last look. */
    private static void printToasts() throws ReflectiveOperationException {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("   toast: " + text.get(shadowOf(toasts.get(toastsSeen))));
        }
    }

    private static void print(AppDriver app) {
        System.out.println("== screen in front: " + app.front().getClass().getName());
        for (String text : app.texts()) {
            System.out.println("   " + text);
        }
    }
}
