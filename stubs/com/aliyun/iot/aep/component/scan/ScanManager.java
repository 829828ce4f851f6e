/* Stand-in for the Aliyun IoT SDK's ScanManager (not served by any registry): a registry of scan
 * plugins by name, kept in memory; the scan page hands what it reads to each of them. */
package com.aliyun.iot.aep.component.scan;

import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScanManager {

    private static final ScanManager INSTANCE = new ScanManager();

    private final Map<String, Object> plugins = new LinkedHashMap<>();

    private ScanManager() {
    }

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPlugin(String name, Object plugin) {
        if (name != null && plugin != null) {
            plugins.put(name, plugin);
        }
    }

    public synchronized void unRegisterPlugin(String name) {
        plugins.remove(name);
    }

    /** The registered plugins that take scan results, in the order they were registered. */
    public synchronized List<OnDecodeOverListener> getPlugins() {
        List<OnDecodeOverListener> list = new ArrayList<>();
        for (Object plugin : plugins.values()) {
            if (plugin instanceof OnDecodeOverListener) {
                list.add((OnDecodeOverListener) plugin);
            }
        }
        return list;
    }
}
