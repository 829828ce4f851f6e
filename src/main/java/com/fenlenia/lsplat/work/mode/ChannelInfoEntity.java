/*
 * Holds one channel of a device, built either by parse from a device-list JSON entry or by the
 * constructors, and sorted by channel number through compareTo. The name is never left empty.
 * parse keeps the playback settings in range, while the setters store whatever they are given.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One channel of a device as the account's device list gives it. Channels are numbered from 1.
 * The playback settings are those of cmd 4007 (stream, an index of the screens'
 * replay_codeformat_array) and 4008 (video type, from 1).
 */
public class ChannelInfoEntity implements Serializable, Comparable<ChannelInfoEntity>, Cloneable {
    private static final long serialVersionUID = 3180263719562203401L;

    private String device_id = "";
    private int channel;
    private String channel_name = "";
    /**
     * Never null: it starts as false, and the setter maps null to false.
     */
    private Boolean alarm_open = false;
    private int replay_data_rate = 0;
    private int replay_video_type = 1;

    public ChannelInfoEntity() {
    }

    /**
     * channel is set before setChannel_name because an empty name is replaced by the current
     * channel number.
     */
    public ChannelInfoEntity(String deviceId, int channel, String channelName) {
        this.device_id = deviceId;
        this.channel = channel;
        setChannel_name(channelName);
    }

    /**
     * {"channel", "channel_name", "replay_data_rate", "replay_video_type"} of a device's channel; an
     * empty name becomes the channel number as text. Null for null.
     */
    public static ChannelInfoEntity parse(String deviceId, JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing "channel" gives 0, and with no name the channel then shows as "0".
        ChannelInfoEntity entity = new ChannelInfoEntity(deviceId, json.optInt("channel"), json.optString("channel_name"));
        // Negative stream indexes become 0; for example, -1 gives 0.
        entity.replay_data_rate = Math.max(0, json.optInt("replay_data_rate", 0));
        // A missing type, or one below 1, becomes 1, the first video type.
        entity.replay_video_type = Math.max(1, json.optInt("replay_video_type", 1));
        return entity;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannel_name() {
        return channel_name;
    }

    /** A missing name is the channel number as text (the tree shows the number then). */
    public void setChannel_name(String channel_name) {
        // For channel 3 an empty name becomes "3"; a later setChannel does not change it.
        this.channel_name = channel_name == null || channel_name.isEmpty() ? String.valueOf(channel) : channel_name;
    }

    public Boolean getAlarm_open() {
        return alarm_open;
    }

    public void setAlarm_open(Boolean alarm_open) {
        this.alarm_open = alarm_open != null && alarm_open;
    }

    public int getReplay_data_rate() {
        return replay_data_rate;
    }

    public void setReplay_data_rate(int replay_data_rate) {
        // Unlike parse, the setters store the value without clamping.
        this.replay_data_rate = replay_data_rate;
    }

    public int getReplay_video_type() {
        return replay_video_type;
    }

    public void setReplay_video_type(int replay_video_type) {
        this.replay_video_type = replay_video_type;
    }

    public boolean isIotDevice() {
        return false;
    }

    @Override
    public int compareTo(ChannelInfoEntity other) {
        // Only the channel number counts, in ascending order; channels of different devices with
        // the same number compare as equal.
        return Integer.compare(channel, other.channel);
    }

    @Override
    public ChannelInfoEntity clone() {
        try {
            // A shallow copy is enough, because every field is a primitive or an immutable String
            // or Boolean.
            return (ChannelInfoEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ChannelInfoEntity{device_id='" + device_id + "', channel=" + channel + ", channel_name='" + channel_name
                + "', replay_data_rate=" + replay_data_rate + ", replay_video_type=" + replay_video_type + '}';
    }
}
