/*
 * Lists the devices that have firmware waiting. onCreate builds the list view and the empty label,
 * then sends one cloud request. The callback listener turns the answer into a Message, and a
 * main-looper Handler applies it to the page. The devices list and the adapter's names are kept
 * parallel, index for index, so a tapped row's position picks the matching device to hand to
 * OTAActivity.
 */
package com.aliyun.iot.ilop.herospeed.page.ota.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.ota.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.herospeed.page.ota.business.listener.OTAListActivityBusinessListener;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "page/ota/list" page (My account, "Firmware update"): the account's devices that have a
 * firmware upgrade waiting, as the cloud's /thing/ota/listByUser lists them through
 * OTAListActivityBusinessListener; a tap opens the device's OTAActivity.
 */
public class OTAListActivity extends BaseActivity {

    /**
     * The devices behind the rows, in the same order as the adapter's strings. Item clicks index
     * into it by row position.
     */
    private final List<OTADeviceSimpleInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_list);
        TitleView title = findViewById(R.id.ota_list_title);
        title.setTitle(R.string.ota_title);
        title.setLeftButtonOnClickListener(v -> finish());
        emptyText = findViewById(R.id.ota_list_empty);
        ListView list = findViewById(R.id.ota_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, OTAActivity.class);
            // position is valid in devices only because handleMessage always refills devices and
            // the adapter together, one name per device.
            intent.putExtra(OTAActivity.KEY_DEVICE_INFO, devices.get(position));
            startActivity(intent);
        });
        requestList();
    }

    @SuppressWarnings("unchecked")
    private void requestList() {
        // Bound to the main looper, so the view updates below run on the UI thread whatever thread
        // the callback arrives on.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message that arrives once activityExist() reports false is dropped without
                // touching the views.
                if (!activityExist()) {
                    return;
                }
                // Every message, a failure too, clears both lists first. A failed refresh
                // therefore shows no rows and the error text, never the rows from before.
                devices.clear();
                adapter.clear();
                if (msg.what == OTAListActivityBusinessListener.MSG_OTA_LIST_SUCCESS && msg.obj != null) {
                    devices.addAll((List<OTADeviceSimpleInfo>) msg.obj);
                }
                for (OTADeviceSimpleInfo device : devices) {
                    adapter.add(device.displayName());
                }
                // Only MSG_OTA_LIST_SUCCESS gets the no-upgrade text; MSG_OTA_LIST_FAILED and
                // MSG_REQUEST_ERROR both get network_error. The label shows only when no devices
                // remain, so a success with an empty list reads "no upgrade".
                emptyText.setText(msg.what == OTAListActivityBusinessListener.MSG_OTA_LIST_SUCCESS
                        ? R.string.hs_setting_no_upgrade : R.string.network_error);
                emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", "");
        // OTAListActivityBusinessListener posts exactly one message per answer or failure to
        // handler, which is what handleMessage above consumes.
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder().setPath("/thing/ota/listByUser")
                .setAuthType("iotAuth").setApiVersion("1.0.2").setParams(params).build(),
                new OTAListActivityBusinessListener(handler));
    }
}
