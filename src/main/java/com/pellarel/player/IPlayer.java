/*
 * Declares a player that runs several screens at once, keyed by screen position. It covers the
 * whole life of a screen: creating its view, then photos, recording, audio and PTZ, then teardown.
 */
package com.pellarel.player;

import android.opengl.GLSurfaceView;

import java.util.Map;

/**
 * A multi-screen player. Screens are addressed by their screen-position bit (DevicePlayer's
 * ONE_SCREEN_TAG ... SIXTEEN_SCREEN_TAG), each with its own PlayerConfig and view.
 */
public interface IPlayer {

    /** Creates the view of a screen and starts what its config asks for. */
    void createPlayer(PlayerConfig config, int screenPosition);

    /**
     * The views of the screens, keyed by the same screen-position bits that createPlayer takes.
     */
    Map<Integer, GLSurfaceView> getViews();

    /**
     * Looked up by the screen-position bit given to createPlayer.
     */
    GLSurfaceView getPlayerView(int screenPosition);

    PlayerConfig getConfig(int screenPosition);

    /** Applies a new size or stream to a screen that is already open. */
    void changScreenParams(int screenPosition, PlayerConfig config);

    boolean takePhoto(int screenPosition);

    boolean startRecord(int screenPosition);

    boolean stopRecord(int screenPosition);

    boolean isRecording(int screenPosition);

    boolean openVoice(int screenPosition);

    boolean closeVoice(int screenPosition);

    /** PTZ and zoom: type 0..5 picks the control, selectid 0 starts and 1 stops it. */
    void scale(int screenPosition, int type, int selectid);

    void closePlayer(int screenPosition);

    void closeAll();

    /** Opens again a screen that has a config but no view. */
    void reConnection(int screenPosition);

    /** Closes every screen and drops all state. */
    void clear();
}
