/* Stand-in for the Aliyun Link SDK's MqttPublishRequest (not served by any registry): one MQTT publish. */
package com.aliyun.alink.linksdk.channel.core.persistent.mqtt.request;

import com.aliyun.alink.linksdk.channel.core.base.ARequest;

public class MqttPublishRequest extends ARequest {

    public boolean isRPC;
    public String topic;
    public int qos;
    public Object payloadObj;

    @Override
    public String toString() {
        return "MqttPublishRequest{topic=" + topic + ", qos=" + qos + ", isRPC=" + isRPC + "}";
    }
}
