/*
 * Keeps one process-wide cache of IPCDevice objects keyed by iotId, built with the Context set
 * through init. The singleton comes from a holder class whose static initializer runs on first use
 * of getDevManager. Each lookup returns the cached device while its isValid() holds, and otherwise
 * builds and caches a new one. init should therefore run before the first lookup, or devices
 * receive a null context.
 */
package com.fenlenia.lsplat.iot.linkvisual.devmodel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.HashMap;
import java.util.Map;

public class DevManager {
    private Context context;
    /**
     * A plain HashMap with no locking, so concurrent lookups need outside synchronization.
     */
    private Map<String, IPCDevice> deviceList = new HashMap<>();

    private DevManager() {
    }

    private static class PanelDeviceHolder {
        private static final DevManager devManager = new DevManager();
    }

    public static DevManager getDevManager() {
        return PanelDeviceHolder.devManager;
    }

    public void init(Context context) {
        this.context = context;
    }

    public IPCDevice getIPCDevice(String iotid) {

        IPCDevice mIPCDevice;
        if (null == deviceList) {
            deviceList = new HashMap<>();
        } else {
            if (!deviceList.isEmpty()) {
                if (deviceList.containsKey(iotid)) {
                    mIPCDevice = deviceList.get(iotid);
                    // A cached instance is returned only while isValid() holds; otherwise it is
                    // evicted and a new device for the same iotId takes its place.
                    if (!mIPCDevice.isValid()) {
                        deviceList.remove(iotid);
                        mIPCDevice = new IPCDevice(context, iotid);
                        deviceList.put(iotid, mIPCDevice);
                    }
                    return mIPCDevice;
                }
            }
        }
        mIPCDevice = new IPCDevice(context, iotid);
        deviceList.put(iotid, mIPCDevice);
        return mIPCDevice;
    }

    public IPCDevice getIPCDevice(String iotid, IPanelCallback callback) {

        IPCDevice mIPCDevice;
        if (null == deviceList) {
            deviceList = new HashMap<>();
        } else {
            if (!deviceList.isEmpty()) {
                if (deviceList.containsKey(iotid)) {
                    mIPCDevice = deviceList.get(iotid);
                    if (!mIPCDevice.isValid()) {
                        deviceList.remove(iotid);
                        mIPCDevice = new IPCDevice(context, iotid, callback);
                        deviceList.put(iotid, mIPCDevice);
                    } else if (callback != null) {
                        callback.onComplete(true, null);
                    }

                    return mIPCDevice;
                }
            }
        }
        mIPCDevice = new IPCDevice(context, iotid, callback);
        deviceList.put(iotid, mIPCDevice);
        return mIPCDevice;
    }
}
