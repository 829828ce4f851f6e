/* Stand-in for the Aliyun device-center SDK's LocalDeviceMgr (not served by any registry): local
 * device discovery. The simulated devices that the IoT stand-in's devices.json puts on the phone's
 * network ("lan": true) announce themselves with their product key and bind token to
 * LOCAL_ONLINE_DEVICE; nothing scans for provisioning access points, so each other type is
 * answered with an empty list. Each
 * type is answered once, on a background thread; stopDiscovery ends the session so no later answer
 * reaches its listener. */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.CloudState;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalDeviceMgr {

    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LocalDeviceMgr");
        thread.setDaemon(true);
        return thread;
    });
    private int session;

    private LocalDeviceMgr() {
    }

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                                            final IDeviceDiscoveryListener listener) {
        final int current = ++session;
        if (listener == null || types == null) {
            return;
        }
        for (final DiscoveryType type : types) {
            worker.execute(() -> {
                synchronized (LocalDeviceMgr.this) {
                    if (current != session) {
                        return;
                    }
                }
                List<DeviceInfo> devices = new ArrayList<>();
                for (JSONObject item : type == DiscoveryType.LOCAL_ONLINE_DEVICE ? CloudState.simulatedDevices() : new ArrayList<JSONObject>()) {
                    if (item.optBoolean("lan")) {
                        DeviceInfo info = new DeviceInfo();
                        info.productKey = item.optString("productKey");
                        info.deviceName = item.optString("serial");
                        info.token = item.optString("token");
                        devices.add(info);
                    }
                }
                listener.onDeviceFound(type, devices);
            });
        }
    }

    public synchronized void stopDiscovery() {
        session++;
    }
}
