package com.fenlenia.lsplat.bitdog.ui.activity;

import static com.fenlenia.lsplat.bitdog.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.DownloadUtil;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.google.android.material.textfield.TextInputLayout;
import com.fenlenia.lsplat.work.mode.DemoInfo;
import com.fenlenia.lsplat.work.mode.event.DemoDeviceList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cloudserver.EventApi;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private final AppDriver app = new AppDriver();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(app);
        Activity login = app.launch(LoginActivity.class);
        app.runUntil(null, 500);
        main = Screens.logIn(app, login);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void demoCameraPlaysAndCountsThePlay() throws Exception {
        tap(main, R.id.demo);
        Activity demos = app.runUntil(DemoActivity.class, 5000);
        app.runUntil(null, 2000);
        GridView grid = demos.findViewById(R.id.demo_device_grid);
        grid.getChildAt(0).performClick();
        Activity play = app.runUntil(DemoPlayActivity.class, 5000);
        assertTrue("demo player, front is " + play, play instanceof DemoPlayActivity);
        app.runUntil(null, 3000);
        assertEquals(View.GONE, play.findViewById(R.id.vrprogress).getVisibility());

        DemoDeviceList list = (DemoDeviceList) BitdogInterface.getInstance().exec(2040, "", 2).getObj();
        DemoInfo played = list.getDemoInfos().get(0);
        assertEquals(1, played.getPlayCount());
    }

    @Test
    public void deviceAddedByIpIsEditedAndTheEditScreenCloses() throws Exception {
        DirectAddDeviceActivity.startCreate(main);
        Activity add = app.runUntil(DirectAddDeviceActivity.class, 5000);
        Screens.type(add, R.id.device_name, "Gate");
        Screens.type(add, R.id.device_address, "192.0.2.10");
        tap(add, R.id.save_btn);
        assertEquals(add.getString(R.string.rtspInputError), Screens.toast());
        Screens.type(add, R.id.device_rtsp, "554");
        Screens.type(add, R.id.device_username, "admin");
        Screens.type(add, R.id.device_pwd, "door1234");
        tap(add, R.id.save_btn);
        assertSame(main, app.runUntil(MainActivity.class, 8000));
        assertEquals("Gate", device("192.0.2.10:554").getDeviceName());

        tap(main, R.id.device_manage);
        Activity manager = app.runUntil(DeviceManagerActivity.class, 5000);
        app.runUntil(null, 1500);
        manager.findViewById(R.id.device_info).performClick();
        Activity edit = app.runUntil(DirectAddDeviceActivity.class, 5000);
        assertEquals("Gate", ((TextView) edit.findViewById(R.id.device_name)).getText().toString());
        Screens.type(edit, R.id.device_name, "Back gate");
        Screens.type(edit, R.id.device_address, "192.0.2.11");
        tap(edit, R.id.save_btn);
        assertSame(manager, app.runUntil(DeviceManagerActivity.class, 8000));
        assertEquals("Back gate", device("192.0.2.11:554").getDeviceName());
    }

    @Test
    public void favoriteIsRenamedThenRemoved() throws Exception {
        Screens.bind("1000000000001", "door1234");
        EqupInfo door = device("1000000000001");
        DBAction.getInstance().insertFavoritesPlayerDevice(door);
        door.setLocaleSaveDevice(true);
        FavoritesDetailActivity.start(main, door);
        Activity favorite = app.runUntil(FavoritesDetailActivity.class, 5000);

        tap(favorite, R.id.device_name_relay);
        View edit = Screens.popup();
        Screens.type(edit, R.id.edit_name, "Porch");
        edit.findViewById(R.id.sure).performClick();
        app.runUntil(null, 2000);
        assertEquals("Porch", ((TextView) favorite.findViewById(R.id.device_name)).getText().toString());

        tap(favorite, com.common.appview.R.id.appview_title_right_text);
        Screens.popup().findViewById(R.id.sure).performClick();
        assertSame(main, app.runUntil(MainActivity.class, 5000));
        assertFalse(DBAction.getInstance().isFavorites("1000000000001", door.getAbsMode()));
    }


    private static EqupInfo device(String id) {
        EqupInfo device = Screens.device(id);
        assertNotNull("no device " + id, device);
        return device;
    }
}
