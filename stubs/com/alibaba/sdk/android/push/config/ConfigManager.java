/* Stand-in for the Alibaba push SDK's ConfigManager (not served by any registry): keeps the push
   configs that a Beacon delivers (through BeaconConfigListener) in memory. */
package com.alibaba.sdk.android.push.config;

import com.alibaba.sdk.android.beacon.Beacon;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    /** Registers this manager for the beacon's config updates. */
    public void listenTo(Beacon beacon) {
        beacon.addUpdateListener(new BeaconConfigListener(this));
    }

    public String get(String key, String fallback) {
        String value = values.get(key);
        return value != null ? value : fallback;
    }

    /** Called by BeaconConfigListener with each config update list. */
    static void applyConfigs(ConfigManager manager, List<Beacon.Config> list) {
        manager.apply(list);
    }

    private void apply(List<Beacon.Config> list) {
        if (list == null) {
            return;
        }
        for (Beacon.Config config : list) {
            if (config == null || config.key == null) {
                continue;
            }
            if (config.value == null) {
                values.remove(config.key);
            } else {
                values.put(config.key, config.value);
            }
        }
    }
}
