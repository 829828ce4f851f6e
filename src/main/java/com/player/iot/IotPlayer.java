/*
 * Contract for a player bound to one IoT device. play starts it from a device and a time, and the
 * other methods cover control, audio, talk, recording, snapshots, streams, seeking and state.
 * IotPlayerManager reads getPlayState as 2 for loading and 3 for playing, so implementations must
 * report those values. The type parameter is the type returned by getPlayer.
 */
package com.player.iot;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;

import java.io.File;
import java.util.List;

public interface IotPlayer<T> {
    void play(IotDevice equp, long showTime);

    void prepare();

    void start();

    void stop();

    void volume();

    void talk();

    boolean isVolumeIsOpen();

    void record();

    boolean isRecording();

    String getPlayTitle();

    Bitmap snapShot();

    boolean snapShotToFile(File file);

    void takePhoto();

    int getPlayState();

    void release();

    View getPlayView();

    void setTextureView(TextureView textureView);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    void clearTextureView();

    void switchStream(int stream);

    boolean checkStream(int stream);

    void setPlayStatusListener(Player.PlayStatusListener playStatusListener);

    void setVolume(float volume);

    void setReconnectCount(int count);

    long getCurrentRecordingContentDuration();

    long getIotCurrentPosition();

    void seekTo(long seekToTimeStamp);

    List<TVideoFile> getRecordFileList();

    void reset();

    int getStream();

    T getPlayer();

    Player.PlayStatusListener getPlayStatusListener();

    void utcTouch(int actionId, MotionEvent event);

    IotDevice getIotDevice();

    boolean stopRecordingContent();

    /**
     * Interface fields are implicitly public static final, so this constant is shared by every
     * implementation.
     */
    int MAX_RECONNECT_SIZE = 3;
}
