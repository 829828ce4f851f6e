/*
 * Runs the app's screens under Robolectric against a local cloud server, standing in for the
 * Android system that would otherwise move activities between states. The controllers in the
 * stack, the front activity and the screensOpened count are the shared state: open pushes a
 * controller, closeFinished pops finished ones and resumes the new top, and reuse and
 * startFromIntent route each new intent. Every run method goes through waitFor, which idles the
 * main looper, picks up at most one started intent per round and then closes finished screens.
 * Call start before signIn or launch, and stop when done.
 */
package com.bn.pinview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.apptools.MD5Util;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.PlatformManager;
import com.pellarel.player.PlayerQueueWaitThread;
import com.google.android.material.textfield.TextInputLayout;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import cloudserver.AccountApi;
import cloudserver.CloudServer;

/**
 * Runs the app as Android would under Robolectric: the cloud API replacement on this machine, the
 * manifest's Application (Robolectric creates it), then the activities each screen starts, in turn,
 * while the main looper and the app's background threads run.
 */
public class AppDriver {
    /**
     * Holds the accounts that account() writes; start binds it and stop shuts it down.
     */
    public final CloudServer server = new CloudServer();
    /**
     * Controllers of the open screens, bottom at index 0 and top last; only the top one is
     * resumed, the ones below are stopped.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What the app asked other apps' screens to do; those apps are not here to run them. */
    public final List<Intent> otherApps = new ArrayList<>();
    /**
     * Set by open and by closeFinished; null until the first launch, so texts and tapText need a
     * screen launched first.
     */
    private Activity front;
    /**
     * Only ever grows; settle compares it before and after a round to see whether new screens
     * opened.
     */
    private int screensOpened;

    /** Starts the cloud server on the port (0: any free one) and points the app's setting at it. */
    public AppDriver start(int port) throws Exception {
        // The posters and providers are reset before the server starts, so nothing from the last
        // test sees the new address half set up.
        freshEventBusPosters();
        createProviders();
        // The port actually bound, which with 0 is the one the system picked.
        int bound = server.start(port);
        // The cache gets the application before the server address is stored in it.
        StringCache.getInstance().init(RuntimeEnvironment.getApplication());
        StringCache.getInstance().addCache(HttpHelper.CLOUD_SERVER_KEY, "http://127.0.0.1:" + bound);
        return this;
    }

    /**
     * Each test's main looper starts with an empty queue, as a new process's does. The main-thread
     * poster of each EventBus that the app uses may still wait for a message of the last test's
     * queue, and would then hold back every later main-thread event: it starts afresh.
     */
    private static void freshEventBusPosters() {
        // Both EventBus libraries the app links have a default instance, and each keeps its own
        // main-thread poster.
        for (Object bus : new Object[]{org.greenrobot.eventbus.EventBus.getDefault(), de.greenrobot.event.EventBus.getDefault()}) {
            Object poster = ReflectionHelpers.getField(bus, "mainThreadPoster");
            // The head, tail and flag change under the poster's own lock, so another thread that
            // locks the poster never sees only some of them reset.
            synchronized (poster) {
                Object queue = ReflectionHelpers.getField(poster, "queue");
                ReflectionHelpers.setField(queue, "head", null);
                ReflectionHelpers.setField(queue, "tail", null);
                ReflectionHelpers.setField(poster, "handlerActive", false);
            }
        }
    }

    /**
     * Android creates the manifest's content providers (Firebase's init provider among them) as
     * the app's process starts; Robolectric leaves that to its host.
     */
    @SuppressWarnings("unchecked")
    private static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each provider class is loaded by its manifest name and created with that ProviderInfo,
        // so its onCreate runs as it would at process start.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** Ends the screens still open, top first, as the end of the process would, then the server. */
    public void stop() {
        // Top first: only the top screen was resumed, so only it is paused and stopped; the ones
        // below were stopped when they were covered.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
        // The native library goes with the process: the platform login and every device session,
        // and so do the threads still waiting for a device's answer.
        PlatformManager.getInstance().exitPlatform();
        // Every live thread is checked, since these waiting threads are not tracked anywhere in
        // this class.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PlayerQueueWaitThread) {
                ((PlayerQueueWaitThread) thread).clear();
                thread.interrupt();
            }
        }
        server.stop();
    }

    /**
     * Registers the account at the cloud replacement (with the e-mailed code), then signs in as
     * the login screen does: 2003, the account's info (2005), and the session marked logged in.
     */
    public void signIn(String account, String password) throws Exception {
        // Registering and signing in both send the hash, never the plain password.
        String md5 = MD5Util.getMD5Encoding(password);
        HttpRequest http = new HttpRequest();
        // The code must be requested first, so the server has one to return for
        // registerCode(account).
        http.commonRequest(null, new JSONObject().put("username", account).toString(), HttpAPI.actionSendRegisterCode, 0, 2, false);
        http.commonRequest(null, new JSONObject().put("username", account).put("password", md5)
                .put("code", AccountApi.of(server).registerCode(account)).toString(), HttpAPI.actionRegister, 0, 2, false);
        String login = new JSONObject().put("account", account).put("password", md5).put("local_ip", "").put("save", 0).toString();
        // 2005 runs only if 2003 returned 0; any nonzero result from either throws before the
        // session is marked.
        if (BitdogInterface.getInstance().exec(2003, login, 2).getExecResult() != 0
                || BitdogInterface.getInstance().exec(2005, "", 2).getExecResult() != 0) {
            throw new IllegalStateException("cannot sign in as " + account);
        }
        BitdogInterface.getInstance().putData("islogin", "true");
    }

    /** Makes an account on the cloud replacement, with the password as the app sends it (its MD5). */
    public void account(String name, String password) throws Exception {
        // Same hash as the app sends, written as 32 lowercase hex digits; BigInteger(1, …) keeps
        // it positive and %032x keeps leading zeros, so a digest starting with byte 0x0a gives
        // "0a…", not "a…".
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        // The id comes from the size before this put: the first account gets 30000000, the second
        // 30000001; reusing a name replaces the entry and leaves the size unchanged.
        server.state.accounts.put(name, new JSONObject().put("account", name).put("email", name)
                .put("password", String.format("%032x", new BigInteger(1, md5)))
                .put("user_id", String.valueOf(30000000 + server.state.accounts.size())).put("nick_name", ""));
    }

    /** The Wi-Fi networks the phone sees, each "ssid" or "ssid:capabilities" (e.g. "[WPA2-PSK-CCMP]"). */
    public void wifi(String... networks) {
        List<ScanResult> results = new ArrayList<>();
        for (String network : networks) {
            // Empty strings are skipped, so wifi("") sets an empty scan list.
            if (!network.isEmpty()) {
                ScanResult result = new ScanResult();
                // Split with limit 2: "Home:[WPA2-PSK-CCMP]" gives SSID "Home" with those
                // capabilities, "Home" alone gives "[ESS]", and any later colons stay in the
                // capabilities.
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
        // Grants exactly the manifest's requested permissions, so a check against any other
        // permission still fails.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Types the text into a text field (or the field of a TextInputLayout). */
    public static void type(View view, String text) {
        // The layout is unwrapped to its inner EditText, so the same call works on either view.
        if (view instanceof TextInputLayout) {
            view = ((TextInputLayout) view).getEditText();
        }
        ((TextView) view).setText(text);
    }

    /**
     * Opens the activity with a default intent and runs it to resumed on top of the stack; unlike
     * startFromIntent, this does not pause or stop the screen below.
     */
    public Activity launch(Class<? extends Activity> activity) {
        return open(Robolectric.buildActivity(activity));
    }

    /** Starts the activity with the given intent's extras, as a notification or another app would. */
    public Activity launch(Class<? extends Activity> activity, Intent intent) {
        // setClass changes the caller's intent, so whatever component it named is replaced by this
        // activity.
        return open(Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)));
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
        // A null wanted never matches, so the app simply runs for the whole time; settle and
        // eventually use it that way.
        waitFor(() -> wanted != null && wanted.isInstance(front), millis);
        return front;
    }

    /** Lets the app run, as runUntil does, until the condition holds or the time is up; returns whether it holds. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time, while each round moves the main looper's clock by 100
        // ms; background threads get real time, including the 20 ms sleep between rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The application's queue is read before the front screen's, and only one intent is
            // taken per round, so a burst of starts is handled over several rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && front != null) {
                next = shadowOf(front).getNextStartedActivity();
            }
            // If nothing in the manifest resolves the action, the component stays null and neither
            // branch below takes the intent, so it is dropped.
            if (next != null && next.getComponent() == null) {
                // an implicit intent (an action the manifest names) opens the screen it resolves to
                next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            // An intent for another package is only recorded, never run.
            if (next != null && next.getComponent() != null
                    && !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                otherApps.add(next);
            } else if (next != null && next.getComponent() != null) {
                startFromIntent(next);
            }
            // Runs every round, so a screen that finishes without starting anything is still
            // closed.
            closeFinished();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // If millis is zero or negative the loop never runs and the condition is checked once;
        // settle relies on this when its time is already up.
        return condition.getAsBoolean();
    }

    /**
     * Lets the app run until the commands already handed to the bus's workers have answered and
     * the screens that their answers start are open (with what those send as they start), or the
     * time is up.
     */
    @SuppressWarnings("unchecked")
    public void settle(long millis) throws Exception {
        // The bus keeps its per-key worker executors in a private map, which is read here by
        // reflection.
        Field field = BitdogInterface.class.getDeclaredField("workerThreads");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + millis;
        int opened;
        // Repeats while the last round opened a new screen, since that screen may have sent
        // commands of its own as it started.
        do {
            opened = screensOpened;
            List<Future<?>> answered = new ArrayList<>();
            for (ExecutorService worker : ((Map<?, ExecutorService>) field.get(BitdogInterface.getInstance())).values()) {
                // An empty task queued behind each worker's pending commands; on an executor that
                // runs tasks in order, its Future is done only once those commands have run.
                answered.add(worker.submit(() -> { }));
            }
            waitFor(() -> answered.stream().allMatch(Future::isDone), end - System.currentTimeMillis());
            // Another 300 ms lets screens started by the answers come to the front.
            runUntil(null, 300);
        } while (screensOpened != opened && System.currentTimeMillis() < end);
    }

    /** A check of what the app shows or keeps, which throws while it does not hold (an assertion, or a view not there yet). */
    public interface Check {
        /**
         * Throws an AssertionError or RuntimeException while the condition fails; any other
         * exception ends eventually at once.
         */
        void run() throws Exception;
    }

    /**
     * Lets the app run until the check passes, for up to 30 s, however busy the machine; then the
     * check's last error is thrown.
     */
    public void eventually(Check check) throws Exception {
        Throwable last = null;
        // last is null only before the first try, so the check always runs at least once, even on
        // a machine slow enough to pass the deadline first.
        for (long end = System.currentTimeMillis() + 30000; last == null || System.currentTimeMillis() < end; ) {
            try {
                check.run();
                return;
            } catch (AssertionError | RuntimeException notYet) {
                last = notYet;
            }
            runUntil(null, 200);
        }
        // Rethrown with its own type, so a test framework reports a failed assertion as a failure
        // rather than an error.
        if (last instanceof AssertionError) {
            throw (AssertionError) last;
        }
        throw (RuntimeException) last;
    }

    /**
     * Opens an in-app intent in the order Android uses: the covered screen is paused, the new one
     * is created and resumed, then the covered one is stopped.
     */
    @SuppressWarnings("unchecked")
    private void startFromIntent(Intent intent) {
        try {
            // As on a phone, a screen that the manifest does not declare does not open; an alias opens its target.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    info.targetActivity != null ? info.targetActivity : intent.getComponent().getClassName());
            // A reused screen takes the intent itself, so no new screen is built and nothing is
            // paused.
            if (reuse(cls, intent)) {
                return;
            }
            ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (covered != null) {
                covered.pause();
            }
            open(Robolectric.buildActivity(cls, intent));
            if (covered != null) {
                covered.stop();
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // Both lookups failing means the intent cannot open any screen in this app, so the
            // test stops here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The manifest's launch mode, as Android honours it: a singleTask screen already running (or a
     * singleTop one in front) takes the intent through onNewIntent, and the screens above it finish.
     */
    private boolean reuse(Class<? extends Activity> cls, Intent intent) throws PackageManager.NameNotFoundException {
        // The mode is read from the intent's component, so an alias's own launch mode applies, not
        // its target's.
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean anywhere = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        // singleTask and singleInstance search the whole stack from the top down; any other mode
        // looks only at the top index.
        int from = anywhere ? 0 : stack.size() - 1;
        // For the standard mode the condition is false from the start, so the loop never runs and
        // the method returns false.
        for (int i = stack.size() - 1; i >= from && (anywhere || mode == ActivityInfo.LAUNCH_SINGLE_TOP); i--) {
            // A screen already finishing is never reused. Example: with [Main, List, Detail] and
            // Main singleTask, an intent for Main matches at index 0, and List and Detail are
            // finished.
            if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                for (int above = i + 1; above < stack.size(); above++) {
                    stack.get(above).get().finish();
                }
                stack.get(i).newIntent(intent);
                // Destroys the screens finished above and brings the reused one to the front.
                closeFinished();
                return true;
            }
        }
        return false;
    }

    /**
     * setup() runs the activity through create, start and resume before it is pushed and made the
     * front.
     */
    private Activity open(ActivityController<? extends Activity> controller) {
        screensOpened++;
        stack.add(controller.setup());
        front = controller.get();
        return front;
    }

    /** Destroys the finished screens; the one then on top takes their result and is resumed. */
    private void closeFinished() {
        // The top is taken before anything is removed, because only that screen was resumed and
        // needs pausing and stopping.
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Walking down from the top means removing index i never shifts an index not yet visited.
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
            // The result goes to whatever sits just below at that moment: with [A, B, C] where B
            // and C are finishing, C's result goes to B, then B's goes to A.
            if (i > 0) {
                try {
                    // Robolectric's shadow matches the result to the request made with this
                    // activity's intent.
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                } catch (NullPointerException notForResult) {
                    // started with startActivity: no result goes back
                }
            }
        }
        // Only a new top is restarted and resumed; if the stack is empty, front keeps the last
        // activity.
        ActivityController<? extends Activity> now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (now != null && now != top) {
            now.restart().resume();
            front = now.get();
        }
    }

    /** The texts a user sees on the front screen: every shown TextView's text, buttons marked. */
    public List<String> texts() {
        // Texts come in depth-first view order, so the list follows the view tree's order, not the
        // screen's layout.
        List<String> out = new ArrayList<>();
        collect(front.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Taps the row or button that shows this text, in a dialog over the screen in front (a sheet of
     * choices) or else in that screen; false when none does.
     */
    public boolean tapText(String text) {
        // Only a dialog still showing counts; a dismissed latest dialog sends the search to the
        // front screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return tapText((dialog != null && dialog.isShowing() ? dialog.getWindow() : front.getWindow()).getDecorView(), text);
    }

    /** Taps the shown view under root that shows the text: a list's item, or the nearest view around it that takes taps. */
    public static boolean tapText(View root, String text) {
        // A GONE or INVISIBLE view hides its whole subtree, so text under it is never tapped.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals needs the whole text to match, so a label that only contains the text does
        // not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View view = root;
            // Climbs to the nearest ancestor with a click listener, but stops at a list row so the
            // list can handle the tap.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            // A row with no listener of its own is tapped through the list, with its position
            // looked up from the view.
            if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                return list.performItemClick(view, list.getPositionForView(view), 0);
            }
            // Without a listener up to the root this taps the root, and performClick then returns
            // false.
            return view.performClick();
        }
        // The first match in child order wins, so with two views showing the same text the earlier
        // one is tapped.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips views that are not visible and text views with empty text; a clickable one is marked,
     * so an "OK" button shows as "[OK]".
     */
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
