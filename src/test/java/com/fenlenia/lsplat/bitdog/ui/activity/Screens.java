/*
 * Gives the screen tests shared user actions over AppDriver and the app's interface. start must
 * run first: it clears the app's data and cookies and puts one account in the server state, whose
 * credentials logIn then types. Reads such as device go through the interface (2014) so tests
 * check what the account now has, while popup, toast and chooseInPopup act on the latest popup or
 * toast Robolectric recorded. The face helpers fill in both the server event and the stored
 * picture that the gallery needs.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.common.apptools.MD5Util;

import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;

import java.io.FileOutputStream;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import cloudserver.EventApi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the screen tests do as a user: an account on the cloud replacement, typing, tapping, signing in. */
final class Screens {
    static final String ACCOUNT = "ana@example.org";
    static final String PASSWORD = "Secret-Pass1";

    private Screens() {
    }

    /** Starts the cloud replacement with one account, the terms already accepted. */
    static AppDriver start(AppDriver app) throws Exception {
        app.start(0);
        // A fresh install: no session and no data kept from another test.
        BitdogInterface.getInstance().clearData();
        HttpHelper.getInstance().clearCookie();
        StringCache.getInstance().addCache("kasa", "ass");
        // The account record keeps MD5Util's hash of PASSWORD, while logIn types the plain
        // PASSWORD.
        app.server.state.accounts.put(ACCOUNT, new JSONObject().put("account", ACCOUNT).put("email", ACCOUNT)
                .put("password", MD5Util.getMD5Encoding(PASSWORD)).put("user_id", "20000001").put("nick_name", ""));
        return app;
    }

    /** Signs in on the login screen as a user does, and waits for the main screen. */
    static Activity logIn(AppDriver app, Activity login) throws InterruptedException {
        type(login, R.id.username, ACCOUNT);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login);
        Activity main = app.runUntil(MainActivity.class, 20000);
        assertTrue("main screen after login, front is " + main, main instanceof MainActivity);
        // The "islogin" flag must read "true" after sign-in, not merely the main screen showing.
        assertTrue("true".equals(BitdogInterface.getInstance().getData("islogin")));
        return main;
    }

    /**
     * Sets the text directly; a view that is not a TextView throws ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * A missing id throws NullPointerException here, with no message naming the screen.
     */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The content of the popup shown last. */
    static View popup() {
        // Throws NullPointerException if no popup has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Binds a simulated device to the signed-in account, as the add screens do (2034). */
    static void bind(String id, String password) throws Exception {
        String json = new JSONObject().put("device_id", id).put("local_user", "admin").put("local_pwd", password)
                .put("verify", "").toString();
        // A result of 0 is taken as a successful bind; anything else fails the test.
        assertTrue(BitdogInterface.getInstance().exec(2034, json, 2).getExecResult() == 0);
    }

    /** Opens the device manager from the drawer and taps the device shown first. */
    static Activity openFirstDevice(AppDriver app, Activity main, Class<? extends Activity> screen) throws Exception {
        tap(main, R.id.device_manage);
        Activity manager = app.runUntil(DeviceManagerActivity.class, 20000);
        // findViewById returns the first matching row in the view tree, which is the device shown
        // first.
        app.eventually(() -> assertNotNull("a device listed", manager.findViewById(R.id.device_info)));
        manager.findViewById(R.id.device_info).performClick();
        Activity opened = app.runUntil(screen, 20000);
        assertTrue(screen.getSimpleName() + ", front is " + opened, screen.isInstance(opened));
        return opened;
    }

    /** Lets the app run until the device's detail screen has the device's own answer (1001). */
    static void deviceAnswered(AppDriver app, Activity detail) throws Exception {
        // Reads the screen's private deviceNativeInfo field by reflection until it is set.
        app.eventually(() -> assertNotNull("the device's answer (1001)", ReflectionHelpers.getField(detail, "deviceNativeInfo")));
    }

    /** A face the device captured, with the picture the player kept when the device reported it. */
    static void capturedFace(AppDriver app, String deviceId, String picture) throws Exception {
        // The server records a capture event with an age of 30 and the picture's file name.
        EventApi.of(app.server).recordFace(deviceId, new JSONObject().put("type", EventApi.FACE_CAPTURE)
                .put("age", 30).put("capture_pic_name", picture));
        try (FileOutputStream out = new FileOutputStream(FileManager.getMediaImgDir(5) + picture)) {
            // A blank 64 by 64 bitmap is written as a JPEG at quality 90 under the name the event
            // gives.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** On a face screen: the captured face picked from the gallery, back on the face screen. */
    static void pickCapturedFace(AppDriver app, Activity face) throws Exception {
        tap(face, R.id.face_img_add);
        // The add button's popup offers the AI face gallery.
        popup().findViewById(R.id.aiface_rel).performClick();
        Activity gallery = app.runUntil(AiFaceGalleryActivity.class, 20000);
        RecyclerView faces = gallery.findViewById(R.id.ai_face_gallery_recycle);
        app.eventually(() -> assertTrue("a face listed", faces.getAdapter().getItemCount() > 0));
        // Confirms the gallery's choice, which returns to the same face screen.
        tap(gallery, com.common.appview.R.id.appview_title_right_text);
        assertSame(face, app.runUntil(face.getClass(), 20000));
        // the picture is compressed in the background, then shown in place of the add button
        app.eventually(() -> assertEquals(View.GONE, face.findViewById(R.id.face_img_add).getVisibility()));
    }

    /** Taps the row at the position of the list in the popup shown last. */
    static void chooseInPopup(int position) {
        View content = popup();
        // The popup is measured at 1080 wide and up to 1920 high and laid out by hand so its list
        // creates rows; getChildAt then counts visible rows, equal to adapter positions only while
        // the list is unscrolled.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView list = find(content, RecyclerView.class);
        ((ViewGroup) list.getChildAt(position)).getChildAt(0).performClick();
    }

    static <T> T find(View view, Class<T> type) {
        // A depth-first search in which the view itself is checked before its children; the first
        // match wins, and null means none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The signed-in account's device with this id, as the cloud lists it now. */
    @SuppressWarnings("unchecked")
    static EqupInfo device(String id) {
        // Reads the current list with need_cache "0"; returns null when the id is absent, which
        // the delete test relies on.
        for (Group group : (List<Group>) BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 2).getObj()) {
            for (EqupInfo device : group.getDevices()) {
                if (id.equals(device.getEqupId())) {
                    return device;
                }
            }
        }
        return null;
    }
}
