/*
 * Values returned by NetworkUtil and compared by identity in NetWorkStateReceiver.
 */
package com.aliyun.iot.hs.ipcview.utils;

/**
 * The kind of network the phone is on: none, Wi-Fi, mobile data, or another kind (Ethernet, ...).
 */
public enum NetworkStateEnum {
    NONE,
    WIFI,
    MOBILE,
    OTHER
}
