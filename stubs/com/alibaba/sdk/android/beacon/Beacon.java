/* Stand-in for the Alibaba Beacon SDK's Beacon (not served by any registry): a remote-config
   channel. This one holds its key/value configs in memory; update() replaces them and hands the
   new list to every registered OnUpdateListener. */
package com.alibaba.sdk.android.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Beacon {
    private final List<OnUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile List<Config> configs = Collections.emptyList();

    public void addUpdateListener(OnUpdateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Replaces the held configs and tells every listener, on the calling thread. */
    public void update(List<Config> newConfigs) {
        List<Config> copy = Collections.unmodifiableList(
                newConfigs == null ? new ArrayList<Config>() : new ArrayList<>(newConfigs));
        configs = copy;
        for (OnUpdateListener listener : listeners) {
            listener.onUpdate(copy);
        }
    }

    public List<Config> getConfigs() {
        return configs;
    }

    public interface OnUpdateListener {
        void onUpdate(List<Config> list);
    }

    public static final class Config {
        public final String key;
        public final String value;

        public Config(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
