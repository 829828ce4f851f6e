/*
 * Supplies HSMediaPlayer with what it needs to reach and play a device: address, port,
 * credentials, channel, type, platform and serial number, plus playback stream and file type
 * settings.
 */
package com.fenlenia.lsplat.hsplayer;

public interface IDevice {
    // MultimediaDeviceType
    int DEVICE_PLATFORM_BTV = 1;
    /**
     * HSMediaPlayer.createPlayer compares the platform only with this value; every other platform
     * gets the BV player classes.
     */
    int DEVICE_PLATFORM_LV = 2;


    int DEVICE_TYPE_IPC = 0x1; // device type: IPC
    int DEVICE_TYPE_NVR = 0x2; // device type: NVR
    int DEVICE_TYPE_NVR_IPC = 0x3;
    int DEVICE_TYPE_XVR = 0x4;
    int DEVICE_TYPE_XVR_IPC = 0x5;
    int DEVICE_TYPE_IPC_VR = 0x9;
    int DEVICE_TYPE_AI = 0x10;

    String hsPlayerDeviceIP();
    int hsPlayerDevicePort();
    String hsPlayerDeviceAccount();
    String hsPlayerDevicePassword();
    int hsPlayerDeviceChannel();
    int hsPlayerDeviceType(); //device type, such as IPC\NVR\XVR\IPC/VR\AI
    int hsPlayerDevicePlatform();//BTV, LV
    String hsPlayerDevicePlatformId();
    int hsPlayerPlaybackStream();
    int hsPlayerPlaybackFileType();
    String hsPlayerDeviceSerialNumber();
}
