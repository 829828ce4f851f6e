/*
 * Adapts an EqupInfo to the IDevice interface. Each getter reads the wrapped object when it is
 * called, so later changes to that object show through.
 */
package com.player.iot;

import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;

class MediaDevice implements IDevice {
    private EqupInfo oldDevice;

    /**
     * A null device makes every getter below throw NullPointerException.
     */
    public MediaDevice(EqupInfo oldDevice) {
        this.oldDevice = oldDevice;
    }

    public EqupInfo getOldDevice() {
        return oldDevice;
    }

    @Override
    public int hsPlayerDeviceType() {
        // 9 for an IPC that is VR, 1 for any other IPC and 3 for all other devices.
        if (oldDevice.isIPC()) {
            if (oldDevice.isVR()) {
                return 9;
            }
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public int hsPlayerDevicePlatform() {
        // 2 for IoT devices, 1 otherwise; hsPlayerDevicePlatformId makes the same split and
        // returns the IoT id in the first case.
        if (oldDevice.isIotDevice()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public String hsPlayerDeviceSerialNumber() {
        return oldDevice.getEqupId();
    }

    @Override
    public String hsPlayerDevicePlatformId() {
        if (oldDevice.isIotDevice()) {
            // The cast assumes only IotDevice instances report isIotDevice as true; any other
            // class would throw ClassCastException here.
            IotDevice iotDevice = (IotDevice) oldDevice;
            return iotDevice.getIotId();
        } else {
            return oldDevice.getEqupId();
        }
    }

    @Override
    public int hsPlayerDeviceChannel() {
        return oldDevice.getAbsMode();
    }

    @Override
    public String hsPlayerDeviceAccount() {
        return oldDevice.getLocalUser();
    }

    @Override
    public String hsPlayerDevicePassword() {
        return oldDevice.getLocalPwd();
    }

    @Override
    public String hsPlayerDeviceIP() {
        return oldDevice.getLocaleDeviceIp();
    }

    @Override
    public int hsPlayerDevicePort() {
        return oldDevice.getLocaleDevicePort();
    }

    @Override
    public int hsPlayerPlaybackFileType() {
        return oldDevice.getReplay_video_type();
    }

    @Override
    public int hsPlayerPlaybackStream() {
        return oldDevice.getReplay_data_rate();
    }
}
