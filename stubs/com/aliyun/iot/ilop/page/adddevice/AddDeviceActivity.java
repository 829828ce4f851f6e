/* Stand-in for the Aliyun IoT SDK's add-device page (route "page/ilopadddevice"; not served by any
 * registry): no device provisioning is rebuilt here. The page lists the devices that local
 * discovery (LocalDeviceMgr) finds; a tap hands the device (productKey, deviceName, token) and the
 * caller's "homeId" to the app's room picker with the caller's "room_beans", as the app binds a
 * new device: RoomChooseActivity, then BindAndUseActivity. Its views are built in code. */
package com.aliyun.iot.ilop.page.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AddDeviceActivity extends Activity {

    private final List<DeviceInfo> found = new ArrayList<>();
    private ArrayAdapter<String> names;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Looking for devices nearby...");
        page.addView(status);
        ListView list = new ListView(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(names);
        list.setOnItemClickListener((parent, view, position, id) -> choose(found.get(position)));
        page.addView(list);
        setContentView(page);
        LocalDeviceMgr.getInstance().startDiscovery(this, EnumSet.allOf(DiscoveryType.class), null,
                (type, devices) -> runOnUiThread(() -> show(devices)));
    }

    private void show(List<DeviceInfo> devices) {
        for (DeviceInfo device : devices) {
            found.add(device);
            names.add(device.deviceName);
        }
        status.setText(found.isEmpty() ? "No device found nearby" : "Devices found nearby");
    }

    @SuppressWarnings("unchecked")
    private void choose(DeviceInfo device) {
        Intent bind = new Intent();
        bind.putExtra("productKey", device.productKey);
        bind.putExtra("deviceName", device.deviceName);
        bind.putExtra("token", device.token);
        bind.putExtra("homeId", getIntent().getStringExtra("homeId"));
        SkipActivityManager.startRoomChooseActivity(this,
                (List<HomeBean.RoomBean>) getIntent().getSerializableExtra("room_beans"), null, bind);
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalDeviceMgr.getInstance().stopDiscovery();
        super.onDestroy();
    }
}
