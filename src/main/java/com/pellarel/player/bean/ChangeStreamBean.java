/*
 * Immutable pair of a player id and a stream id: both are set once in the constructor and
 * afterwards only read.
 */
package com.pellarel.player.bean;

import java.io.Serializable;

/**
 * Result of a stream switch, sent by the native layer with message 1922. Serializable because
 * DevicePlayer puts it in a Bundle.
 */
public class ChangeStreamBean implements Serializable {
    /**
     * Keeping this fixed while the two int fields stay the same lets a serialized copy read back
     * into this class.
     */
    private static final long serialVersionUID = 1L;

    private final int playerId;
    private final int streamId;

    public ChangeStreamBean(int playerId, int streamId) {
        this.playerId = playerId;
        this.streamId = streamId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getStreamId() {
        return streamId;
    }
}
