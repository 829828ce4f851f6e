package com.bn.pinview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloudserver.CloudServer;

/**
 * Runs the app as Android would under Robolectric: the cloud API replacement on this machine, the
 * manifest's Application (Robolectric creates it), then the activities each screen starts, in turn,
 * while the main looper and the app's background threads run.
 */
public class AppDriver {
    public final CloudServer server = new CloudServer();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Activity front;

    /** Starts the cloud server on the port (0: any free one) and points the app's setting at it. */
    public AppDriver start(int port) throws Exception {
        int bound = server.start(port);
        StringCache.getInstance().init(RuntimeEnvironment.getApplication());
        StringCache.getInstance().addCache(HttpHelper.CLOUD_SERVER_KEY, "http://127.0.0.1:" + bound);
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Makes an account on the cloud replacement, with the password as the app sends it (its MD5). */
    public void account(String name, String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        server.state.accounts.put(name, new JSONObject().put("account", name).put("email", name)
                .put("password", String.format("%032x", new BigInteger(1, md5)))
                .put("user_id", String.valueOf(30000000 + server.state.accounts.size())).put("nick_name", ""));
    }

    /** The Wi-Fi networks the phone sees, each "ssid" or "ssid:capabilities" (e.g. "[WPA2-PSK-CCMP]"). */
    public void wifi(String... networks) {
        List<ScanResult> results = new ArrayList<>();
        for (String network : networks) {
            if (!network.isEmpty()) {
                ScanResult result = new ScanResult();
                result.SSID = network.split(":", 2)[0];
                result.capabilities = network.contains(":") ? network.split(":", 2)[1] : "[ESS]";
                results.add(result);
            }
        }
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** The user allows every permission the manifest asks for. */
    public void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Types the text into a text field (or the field of a TextInputLayout). */
    public static void type(View view, String text) {
        if (view instanceof TextInputLayout) {
            view = ((TextInputLayout) view).getEditText();
        }
        ((TextView) view).setText(text);
    }

    public Activity launch(Class<? extends Activity> activity) {
        return open(Robolectric.buildActivity(activity));
    }

    /** The screen in front now. */
    public Activity front() {
        return front;
    }

    /**
     * Lets the app run (the main looper's clock and real time for the background threads) for up
     * to the given time, moving the screens as Android would: a started one comes to the front
     * and the one it covers is paused and stopped; a finished one is destroyed and hands its
     * result to the one below, which comes back to the front. Returns as soon as one of the
     * wanted class is in front.
     */
    public Activity runUntil(Class<? extends Activity> wanted, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && front != null) {
                next = shadowOf(front).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                startFromIntent(next);
            }
            closeFinished();
            if (wanted != null && wanted.isInstance(front)) {
                return front;
            }
            Thread.sleep(20);
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    private void startFromIntent(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (covered != null) {
                covered.pause();
            }
            open(Robolectric.buildActivity(cls, intent));
            if (covered != null) {
                covered.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity open(ActivityController<? extends Activity> controller) {
        stack.add(controller.setup());
        front = controller.get();
        return front;
    }

    /** Destroys the finished screens; the one then on top takes their result and is resumed. */
    private void closeFinished() {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            if (controller == top) {
                controller.pause().stop();
            }
            controller.destroy();
            stack.remove(i);
            if (i > 0) {
                try {
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                } catch (NullPointerException notForResult) {
                    // started with startActivity: no result goes back
                }
            }
        }
        ActivityController<? extends Activity> now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (now != null && now != top) {
            now.restart().resume();
            front = now.get();
        }
    }

    /** The texts a user sees on the front screen: every shown TextView's text, buttons marked. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(front.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            out.add(view.isClickable() ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
