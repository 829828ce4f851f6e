/* Stand-in for the Aliyun Link SDK's PersistentNet (not served by any registry): the persistent MQTT
 * channel, kept in memory. It records subscriptions, acknowledges publishes, and hands a publish on a
 * subscribed topic (MQTT + and # wildcards allowed) back through PersistentEventDispatcher, as a
 * broker would. Results reach the listeners on the main thread when they ask for UI safety, else on
 * the channel's own thread. */
package com.aliyun.alink.linksdk.channel.core.persistent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.core.base.ARequest;
import com.aliyun.alink.linksdk.channel.core.base.AResponse;
import com.aliyun.alink.linksdk.channel.core.base.IOnCallListener;
import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.request.MqttPublishRequest;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subscriptions and publishes never leave the process in this stub, unlike the SDK's channel,
 * which carries them over an MQTT connection to the cloud. Every publish with a topic is
 * acknowledged as sent, and it comes back through PersistentEventDispatcher only if it matches a
 * subscription made here.
 */
public class PersistentNet {

    private static final PersistentNet INSTANCE = new PersistentNet();
    private static final int ERROR_BAD_REQUEST = 4201;

    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PersistentNet");
        thread.setDaemon(true);
        return thread;
    });
    private Handler mainHandler;

    private PersistentNet() {
    }

    public static PersistentNet getInstance() {
        return INSTANCE;
    }

    public void subscribe(final String topic, final IOnSubscribeListener listener) {
        worker.execute(() -> {
            if (TextUtils.isEmpty(topic)) {
                if (listener != null) {
                    deliver(listener.needUISafety(), () -> listener.onFailed(topic, new AError(ERROR_BAD_REQUEST, "empty topic")));
                }
                return;
            }
            subscriptions.add(topic);
            if (listener != null) {
                deliver(listener.needUISafety(), () -> listener.onSuccess(topic));
            }
        });
    }

    public void asyncSend(final ARequest request, final IOnCallListener listener) {
        worker.execute(() -> {
            if (!(request instanceof MqttPublishRequest) || TextUtils.isEmpty(((MqttPublishRequest) request).topic)) {
                if (listener != null) {
                    deliver(listener.needUISafety(), () -> listener.onFailed(request, new AError(ERROR_BAD_REQUEST, "not a publish with a topic")));
                }
                return;
            }
            MqttPublishRequest publish = (MqttPublishRequest) request;
            byte[] payload = toBytes(publish.payloadObj);
            if (listener != null) {
                deliver(listener.needUISafety(), () -> listener.onSuccess(request, new AResponse()));
            }
            for (String filter : subscriptions) {
                if (matches(filter, publish.topic)) {
                    PersistentEventDispatcher.getInstance().dispatch(publish.topic, payload);
                    break;
                }
            }
        });
    }

    private static byte[] toBytes(Object payload) {
        if (payload == null) {
            return new byte[0];
        }
        if (payload instanceof byte[]) {
            return (byte[]) payload;
        }
        return String.valueOf(payload).getBytes(StandardCharsets.UTF_8);
    }

    /** MQTT topic filter match: '+' stands for one level, a trailing '#' for any remaining levels. */
    static boolean matches(String filter, String topic) {
        String[] filterLevels = filter.split("/", -1);
        String[] topicLevels = topic.split("/", -1);
        for (int i = 0; i < filterLevels.length; i++) {
            if ("#".equals(filterLevels[i])) {
                return true;
            }
            if (i >= topicLevels.length) {
                return false;
            }
            if (!"+".equals(filterLevels[i]) && !filterLevels[i].equals(topicLevels[i])) {
                return false;
            }
        }
        return filterLevels.length == topicLevels.length;
    }

    private void deliver(boolean onMainThread, Runnable callback) {
        if (onMainThread) {
            mainHandler().post(callback);
        } else {
            callback.run();
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
