/*
 * Keeps one shared instance that relays device counts to a single listener and nickname changes to
 * any number of listeners. Counts are stored, so a listener set later still receives the latest
 * values. Nickname changes are not stored and reach only listeners registered when the change is
 * sent.
 */
package com.aliyun.iot.ilop.herospeed.page.device;

import java.util.ArrayList;
import java.util.List;

public class DeviceSource {
    private static DeviceSource deviceSource;

    private DeviceSource() {

    }


    /**
     * The check and the creation run under a lock on the class, so concurrent first calls get the
     * same instance.
     */
    public static DeviceSource getInstance() {
        synchronized (DeviceSource.class) {
            if (deviceSource == null) {
                deviceSource = new DeviceSource();
            }
            return deviceSource;
        }
    }


    private int deviceListSize = 0;
    private int deviceOnlineSize = 0;

    public interface DeviceSizeChangedListener {
        void deviceSizeChanged(int allSize, int onlineSize);
    }

    private DeviceSizeChangedListener deviceSizeChangedListener;


    /**
     * Replaces any earlier listener, and null detaches it. A new listener immediately receives the
     * stored counts, which are 0 and 0 until the first update.
     */
    public void setDeviceSizeChangedListener(DeviceSizeChangedListener deviceSizeChangedListener) {
        this.deviceSizeChangedListener = deviceSizeChangedListener;
        if (deviceSizeChangedListener != null) {
            deviceSizeChangedListener.deviceSizeChanged(deviceListSize, deviceOnlineSize);
        }
    }

    /**
     * Stores the counts before notifying so that later listeners see them.
     */
    public void updateDeviceSize(int allSize, int onlineSize) {
        this.deviceListSize = allSize;
        this.deviceOnlineSize = onlineSize;
        if (deviceSizeChangedListener != null) {
            deviceSizeChangedListener.deviceSizeChanged(deviceListSize, deviceOnlineSize);
        }
    }

    public interface DeviceNickNameChangedListener {
        void deviceNickNameChanged(String iotId, String newName);
    }

    private List<DeviceNickNameChangedListener> deviceNickNameChangedListenerList =
            new ArrayList<DeviceNickNameChangedListener>();

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public void addDeviceNickNameChangedListener(DeviceNickNameChangedListener deviceNickNameChangedListener) {
        deviceNickNameChangedListenerList.add(deviceNickNameChangedListener);
    }

    public void removeDeviceNickNameChangedListener(DeviceNickNameChangedListener deviceNickNameChangedListener) {
        // ArrayList.remove drops only the first equal entry.
        deviceNickNameChangedListenerList.remove(deviceNickNameChangedListener);
    }

    public void updateNickName(String iotId, String dname) {
        for (DeviceNickNameChangedListener deviceNickNameChangedListener : deviceNickNameChangedListenerList) {
            deviceNickNameChangedListener.deviceNickNameChanged(iotId, dname);

        }
    }

}
