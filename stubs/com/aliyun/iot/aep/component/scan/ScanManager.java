/* Stand-in for the Aliyun IoT SDK's ScanManager (not served by any registry): a registry of scan
 * plugins by name, kept in memory. */
package com.aliyun.iot.aep.component.scan;

import java.util.LinkedHashMap;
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
}
