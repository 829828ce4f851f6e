/*
 * Relays P2P signaling text over the mobile MQTT connection through one shared instance.
 * tryEstablishMqttChannel derives a downstream and an upstream topic from the mobile channel's
 * client id, subscribes to the downstream topic and registers this object for pushes. Pushes on
 * the downstream topic reach the registered callback as strings. Data posted before the
 * subscription succeeds is queued and flushed first-in first-out from the subscribe success
 * callback. After that it is published straight to the upstream topic.
 */
package com.aliyun.iotx.linkvisual.media.video.p2p;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.core.base.ARequest;
import com.aliyun.alink.linksdk.channel.core.base.AResponse;
import com.aliyun.alink.linksdk.channel.core.base.IOnCallListener;
import com.aliyun.alink.linksdk.channel.core.persistent.IOnSubscribeListener;
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.channel.core.persistent.event.IOnPushListener;
import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.request.MqttPublishRequest;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.LinkedList;

public class MqttSignalChannel implements IOnPushListener {

    public static final String TAG = "linksdk_lv_MqttSignalChannel";

    private MqttSignalChannelCallback mqttSignalChannelCallback;
    private Context context;
    private static MqttSignalChannel instance;
    private String topicDownStream;
    private String topicUpStream;
    /**
     * Holds data posted while the channel is not established; add and poll give first-in first-out
     * order.
     */
    private LinkedList<String> stickyDataQueue = new LinkedList<>();
    private boolean isMqttEstablished = false;

    private MqttSignalChannel() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static MqttSignalChannel getInstance() {
        if (instance == null) {
            instance = new MqttSignalChannel();
        }

        return instance;
    }

    @Override
    public boolean shouldHandle(String topic) {
        ALog.d(TAG, "[" + this.hashCode() + "] shouldHandle:" + topic);
        // Accepts every pushed topic; onCommand does the filtering against the downstream topic.
        return true;
    }

    @Override
    public void onCommand(String s, byte[] bytes) {
        ALog.d(TAG, "[" + this.hashCode() + "] " + "onCommand      topic:" + s + "     data：" + new String(bytes));

        // Pushes on any other topic, or with no callback set, are only logged. The payload is
        // decoded with the platform default charset.
        if (mqttSignalChannelCallback != null && TextUtils.equals(s, topicDownStream)) {
            mqttSignalChannelCallback.onDataReceived(new String(bytes));
        }

    }

    /**
     * Drains the queue until poll returns null on empty, publishing each entry to the upstream
     * topic. It runs under the instance lock, so postDataSticky cannot interleave with the flush.
     */
    private void handleStickyData() {
        String sticky;
        while (true) {
            sticky = stickyDataQueue.poll();
            ALog.d(TAG, "[" + this.hashCode() + "] handle sticky data: " + sticky);
            if (sticky == null) {
                return;
            }
            sendTopic(topicUpStream, sticky);
        }
    }

    private boolean isValidMobileMqttChannel() {
        // True only when both topics are set and a subscription has succeeded.
        if (!TextUtils.isEmpty(this.topicDownStream) && !TextUtils.isEmpty(this.topicUpStream) && isMqttEstablished) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized void tryEstablishMqttChannel() {
        if (isValidMobileMqttChannel()) {
            ALog.d(TAG, "tryEstablishMqttChannel ignore due to connected.");
            return;
        }

        String clientId = MobileChannel.getInstance().getClientId();
        // Without a client id the flag is cleared and nothing is subscribed, so later posts keep
        // queuing until a retry finds an id.
        if (TextUtils.isEmpty(clientId)) {
            ALog.w(TAG, "[" + this.hashCode() + "] MobileChannel not established.");
            isMqttEstablished = false;
            return;
        }
        // The split needs at least one '&'. For example, "dev1&pk1" gives deviceName dev1 and
        // productKey pk1, which yields the topic /sys/pk1/dev1/vision/p2p/app/data/downstream.
        String productKey = clientId.split("&")[1];
        String deviceName = clientId.split("&")[0];
        topicDownStream = "/sys/" + productKey + "/" + deviceName + "/vision/p2p/app/data/downstream";
        topicUpStream = "/sys/" + productKey + "/" + deviceName + "/vision/p2p/app/data/upstream";
        // Subscribing is asynchronous; isMqttEstablished only becomes true in
        // mIOnSubscribeListener.onSuccess.
        subScribeTopic(topicDownStream);
        registerReceiver();
    }

    private void registerReceiver() {
        PersistentEventDispatcher.getInstance().registerOnPushListener(this, false);
    }

    private void subScribeTopic(String topic) {
        PersistentNet.getInstance().subscribe(topic, mIOnSubscribeListener);
    }

    /**
     * On success it sets the flag and flushes the queue under the same lock as postDataSticky, so
     * no post can land between the two steps. On failure it clears the flag, so later posts are
     * queued.
     */
    private final IOnSubscribeListener mIOnSubscribeListener = new IOnSubscribeListener() {
        @Override
        public void onSuccess(String topic) {
            ALog.d(TAG, "[" + MqttSignalChannel.this.hashCode() + "]" + " SubscribeListener , " + "subscribe " + " onSuccess" + "   s:" + topic);
            synchronized (MqttSignalChannel.this) {
                isMqttEstablished = true;
                handleStickyData();
            }
        }

        @Override
        public void onFailed(String topic, AError aError) {
            if (aError != null) {
                ALog.e(TAG, "[" + MqttSignalChannel.this.hashCode() + "]" + " SubscribeListener , " + "subscribe " + " onFailed" + "   s:" + topic + "      error:" + aError.getCode());
            } else {
                ALog.e(TAG, "[" + MqttSignalChannel.this.hashCode() + "]" + " SubscribeListener , " + "subscribe " + " onFailed" + "   s:" + topic);
            }
            isMqttEstablished = false;
        }

        @Override
        public boolean needUISafety() {
            return false;
        }
    };

    private void sendTopic(String topic, String content) {
        ALog.d(TAG, "[" + this.hashCode() + "] send topic: " + topic + " content: " + content);

        MqttPublishRequest request = new MqttPublishRequest();
        request.isRPC = false;
        request.topic = topic;
        // QoS 1 asks for at-least-once delivery, so the peer may receive a signal more than once.
        request.qos = 1;
        request.payloadObj = content;

        // The outcome is only logged; a failed publish is neither retried nor put back in the
        // queue.
        PersistentNet.getInstance().asyncSend(request, new IOnCallListener() {
            @Override
            public void onSuccess(ARequest aRequest, AResponse aResponse) {
                ALog.d(TAG, "[" + MqttSignalChannel.this.hashCode() + "]" + " send , " + "onSuccess" + "   request:" + aRequest.toString());
            }

            @Override
            public void onFailed(ARequest aRequest, AError aError) {
                ALog.e(TAG, "[" + MqttSignalChannel.this.hashCode() + "]" + " send , " + "onFailed" + "      error:" + aError.getMsg());
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMqttSignalChannelCallback(MqttSignalChannelCallback mqttSignalChannelCallback) {
        this.mqttSignalChannelCallback = mqttSignalChannelCallback;
    }

    /**
     * Sends at once when established, otherwise queues the data. The lock is shared with the
     * subscribe success handler, which keeps queued data ahead of new data.
     */
    public synchronized void postDataSticky(String data) {
        if (!isMqttEstablished) {
            // Queued signals are sent once the subscription succeeds
            ALog.d(TAG, "[" + this.hashCode() + "] channel is not established. Put Signal into the queue for sending later.");
            if (stickyDataQueue != null) {
                stickyDataQueue.add(data);
            }
        } else {
            sendTopic(topicUpStream, data);
        }
    }
}
