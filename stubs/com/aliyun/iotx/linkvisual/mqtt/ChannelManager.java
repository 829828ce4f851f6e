/* Stand-in for the LinkVisual SDK's ChannelManager (not served by any registry): passes messages
 * pushed on the persistent channel (e.g. "/thing/properties" when a camera's properties change) to
 * the registered listeners as text, on the channel's background thread. */
package com.aliyun.iotx.linkvisual.mqtt;

import com.aliyun.alink.linksdk.channel.core.persistent.event.IOnPushListener;
import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelManager {

    public interface IMobileMsgListener {

        void onCommand(String topic, String payload);
    }

    private static final ChannelManager INSTANCE = new ChannelManager();

    private final List<IMobileMsgListener> listeners = new CopyOnWriteArrayList<>();

    private final IOnPushListener pushListener = new IOnPushListener() {
        @Override
        public boolean shouldHandle(String topic) {
            return !listeners.isEmpty();
        }

        @Override
        public void onCommand(String topic, byte[] payload) {
            String text = new String(payload, StandardCharsets.UTF_8);
            for (IMobileMsgListener listener : listeners) {
                listener.onCommand(topic, text);
            }
        }
    };

    private ChannelManager() {
        PersistentEventDispatcher.getInstance().registerOnPushListener(pushListener, false);
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** Adds a listener once. */
    public void registerListener(IMobileMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(IMobileMsgListener listener) {
        listeners.remove(listener);
    }
}
