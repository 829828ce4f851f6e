/*
 * Forwards each configuration list pushed by Beacon to ConfigManager.applyConfigs, passing along
 * the manager instance given at construction.
 */
package com.alibaba.sdk.android.push.config;

import com.alibaba.sdk.android.beacon.Beacon;

import java.util.List;

final class BeaconConfigListener implements Beacon.OnUpdateListener {
    final ConfigManager manager;

    BeaconConfigListener(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onUpdate(List<Beacon.Config> list) {
        ConfigManager.applyConfigs(this.manager, list);
    }
}
