/*
 * Reports only real changes of network kind, comparing each broadcast's network with the one
 * stored from the previous broadcast.
 */
package com.aliyun.iot.hs.ipcview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for "android.net.conn.CONNECTIVITY_CHANGE": tells its listener the new network each
 * time it differs from the last one seen. The sticky broadcast that arrives on registering only
 * records the current network.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private final NetWorkChangeListener listener;
    private NetworkStateEnum last;

    public NetWorkStateReceiver(NetWorkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStateEnum state = NetworkUtil.getCurrentNetworkState(context);
        boolean initial = isInitialStickyBroadcast();
        boolean changed = state != last;
        // Stored even for the sticky broadcast, so the first real broadcast is compared with the
        // network at registration; before any broadcast, last is null, which counts as a change.
        last = state;
        if (!initial && changed && listener != null) {
            listener.stateChanged(state);
        }
    }
}
