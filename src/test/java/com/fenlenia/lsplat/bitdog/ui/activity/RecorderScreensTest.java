package com.fenlenia.lsplat.bitdog.ui.activity;

import static com.fenlenia.lsplat.bitdog.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.ui.fragment.SNPreViewFragment;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.work.file.FileManager;

import java.io.FileOutputStream;

import cloudserver.EventApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderScreensTest {
    private final AppDriver app = new AppDriver();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(app);
        Activity login = app.launch(LoginActivity.class);
        app.runUntil(null, 500);
        main = Screens.logIn(app, login);
        Screens.bind("1000000000002", "nvr-5678");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void channelSettingsShowTheChannelAndSaveItsAlarmArea() throws Exception {
        Activity detail = Screens.openFirstDevice(app, main, NvrDeviceDetailActivity.class);
        app.runUntil(null, 3000);
        tap(detail, R.id.channel_configuration);
        Activity channel = app.runUntil(ChannelDetailActivity.class, 4000);
        app.runUntil(null, 3000);
        assertTrue(app.texts().toString(), app.texts().contains("2560*1440"));

        tap(channel, R.id.alarm_area_ll);
        Activity area = app.runUntil(AlarmAreaActivity.class, 4000);
        assertTrue("alarm area, front is " + area, area instanceof AlarmAreaActivity);
        tap(area, R.id.alarm_area_clear);
        tap(area, com.common.appview.R.id.appview_title_right_text);
        assertSame(channel, app.runUntil(ChannelDetailActivity.class, 5000));
        assertEquals(area.getString(R.string.action_success), Screens.toast());
    }

    @Test
    public void memberTheRecorderIsSharedWithIsRemoved() throws Exception {
        app.server.state.accounts.put("bo@example.org", new JSONObject().put("account", "bo@example.org")
                .put("email", "bo@example.org").put("user_id", "20000002"));
        app.server.state.devices.get("1000000000002").getJSONObject("shares")
                .put("bo@example.org", new JSONObject().put("share_time", System.currentTimeMillis()));
        Activity detail = Screens.openFirstDevice(app, main, NvrDeviceDetailActivity.class);
        app.runUntil(null, 2000);
        tap(detail, R.id.device_share_relay);
        Activity members = app.runUntil(DeviceShareMemberActivity.class, 5000);
        app.runUntil(null, 2000);
        RecyclerView list = members.findViewById(R.id.share_member_recycle);
        assertEquals(1, list.getAdapter().getItemCount());

        tap(members, com.common.appview.R.id.appview_title_right_img);
        tap(members, R.id.delete_group_rel);
        assertEquals(members.getString(R.string.delete_null), Screens.toast());
        list.getChildAt(0).performClick();
        tap(members, R.id.delete_group_rel);
        app.runUntil(null, 3000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, app.server.state.devices.get("1000000000002").getJSONObject("shares").length());
    }

    @Test
    public void capturedFaceIsStoredInARecorderFaceLibrary() throws Exception {
        EventApi.of(app.server).recordFace("1000000000002", new JSONObject().put("type", EventApi.FACE_CAPTURE)
                .put("age", 41).put("capture_pic_name", "cap_2.jpg"));
        // The player kept the face's picture when the recorder reported it.
        try (FileOutputStream out = new FileOutputStream(FileManager.getMediaImgDir(5) + "cap_2.jpg")) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity detail = Screens.openFirstDevice(app, main, NvrDeviceDetailActivity.class);
        app.runUntil(null, 3000);
        tap(detail, R.id.aiface_storage);
        Activity face = app.runUntil(AiFaceAttrToNvrDeviceActivity.class, 5000);
        app.runUntil(null, 1000);
        tap(face, R.id.face_img_add);
        Screens.popup().findViewById(R.id.aiface_rel).performClick();
        Activity gallery = app.runUntil(AiFaceGalleryActivity.class, 5000);
        app.runUntil(null, 3000);
        tap(gallery, com.common.appview.R.id.appview_title_right_text);
        assertSame(face, app.runUntil(AiFaceAttrToNvrDeviceActivity.class, 5000));
        app.runUntil(null, 2000); // the picture is compressed in the background
        tap(face, com.common.appview.R.id.appview_title_right_text);
        assertEquals(face.getString(R.string.user_null), Screens.toast());
        Screens.type(face, R.id.face_username, "Eve");
        tap(face, com.common.appview.R.id.appview_title_right_text);
        assertSame(detail, app.runUntil(NvrDeviceDetailActivity.class, 8000));
        assertEquals(face.getString(R.string.action_success), Screens.toast());
    }

}
