package com.aliyun.iot.hs.ipcview.utils;

/**
 * Told by NetWorkStateReceiver, on the main thread, when the phone's network changes.
 */
public interface NetWorkChangeListener {

    /** The network is now nse (NONE when it was lost). */
    void stateChanged(NetworkStateEnum nse);
}
