/* Stand-in for the LinkVisual SDK's ExoHlsPlayer (not served by any registry): plays a camera's
 * cloud-stored recording by file name. Only ExoPlayer's common and UI modules are served (no
 * ExoPlayer engine, no cloud to resolve the name), so it keeps the plain behaviour of PlainPlayer,
 * and getExoPlayer hands ExoPlayer's PlayerView a SimpleBasePlayer that mirrors this player's state
 * (same numbering as Player.STATE_*); that mirror offers no commands of its own. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;

import java.util.Collections;

public class ExoHlsPlayer extends PlainPlayer {

    private final StateMirror mirror = new StateMirror();
    private volatile String fileName;

    public ExoHlsPlayer(Context context) {
        super(context);
    }

    /** Recording fileName stored in the cloud for camera iotId. */
    public void setDataSourceByIPCRecordFileName(String iotId, String fileName) {
        this.fileName = fileName;
        setSource("cloud-record:" + iotId + "/" + fileName);
        mainHandler.post(mirror::refresh);
    }

    /** A read-only Player view of this player's state, for ExoPlayer's PlayerView. */
    public Player getExoPlayer() {
        return mirror;
    }

    @Override
    void onStateChanged(int newState) {
        mirror.refresh();
    }

    private final class StateMirror extends SimpleBasePlayer {

        StateMirror() {
            super(Looper.getMainLooper());
        }

        void refresh() {
            invalidateState();
        }

        @Override
        protected State getState() {
            int playbackState = ExoHlsPlayer.this.getPlayState();
            State.Builder builder = new State.Builder()
                    .setAvailableCommands(Player.Commands.EMPTY)
                    .setPlaybackState(playbackState)
                    .setPlayWhenReady(playbackState == Player.STATE_READY,
                            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                    .setVolume(Math.min(1f, ExoHlsPlayer.this.getVolume()));
            String source = ExoHlsPlayer.this.getSource();
            if (source != null && !ExoHlsPlayer.this.isReleased()) {
                MediaItem.Builder item = new MediaItem.Builder().setMediaId(source);
                if (fileName != null) {
                    item.setUri(fileName);
                }
                builder.setPlaylist(Collections.singletonList(new MediaItemData.Builder(source)
                        .setMediaItem(item.build())
                        .build()));
            } else if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                builder.setPlaybackState(Player.STATE_IDLE);
            }
            return builder.build();
        }
    }
}
