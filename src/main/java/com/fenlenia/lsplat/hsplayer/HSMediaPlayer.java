/*
 * Wraps one concrete player chosen by reflection from the device platform and play type. Control
 * calls are forwarded to that player, and its events are passed on to the listener lists held
 * here. The expected order is setDataSource, then getPlayView and start, then stop or release.
 * status tracks the lifecycle: 1 means idle or stopped, 2 started, 8 released. The listener lists
 * survive setDataSource but are cleared by release.
 */
package com.fenlenia.lsplat.hsplayer;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class HSMediaPlayer {
    /**
     * Loaded by name in createPlayer(String); each class needs a no-argument constructor and must
     * be a PlayerIml, otherwise createPlayer returns null.
     */
    private static final String BV_LIVE_PLAYER = "com.fenlenia.lsplat.btv.player.ls.LSLivePlayer";
    private static final String BV_PLAYBACK_PLAYER = "com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer";
    private static final String IOT_LIVE_PLAYER = "com.fenlenia.lsplat.iot.play.IotLivePlayer";
    private static final String IOT_PLAYBACK_PLAYER = "com.fenlenia.lsplat.iot.play.IotPlaybackPlayer";
    private IDevice device;
    private int playType;
    private PlayerIml currentPlayer;
    /**
     * The forwarding listeners from setListener read these lists when an event fires, so listeners
     * added before or after setDataSource are both called.
     */
    private List<IPlayer.OnSeekCompleteListener> onSeekCompleteListenerList = new ArrayList<>();
    private List<IPlayer.OnVideoSizeChangedListener> onVideoSizeChangedListenerList = new ArrayList<>();
    private List<IPlayer.OnRenderedFirstFrameListener> onRenderedFirstFrameListenerList = new ArrayList<>();
    private List<IPlayer.OnPlayerStateChangedListener> onPlayerStateChangedListenerList = new ArrayList<>();
    private List<IPlayer.OnInfoListener> onInfoListenerList = new ArrayList<>();
    private List<IPlayer.OnErrorListener> onErrorListenerList = new ArrayList<>();
    private List<IPlayer.OnCompletionListener> onCompletionListenerList = new ArrayList<>();
    /**
     * Set to 2 by start, 1 by stop and 8 by release; setDataSource accepts only 1 or 8.
     */
    private int status = 1;


    /**
     * SOURCE retention keeps PlayType only for compile-time and IDE checks on int arguments; it is
     * not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayType {
        int LIVE_PLAY = 1;
        int PLAYBACK_PLAY = 2;
    }

    //不会处理多线程问题
    public boolean setDataSource(IDevice device, @PlayType int playType) {
        //只有空闲（1）或已释放（8）状态才可以调用该方法
        if (status != 1 && status != 8) {
            return false;
        }
        // The player is cleared first so that, if creation fails, the previous player is no longer
        // used; one that was only stopped is released first. Returns false when the device is null
        // or the class cannot be loaded.
        if (status == 1 && currentPlayer != null) {
            currentPlayer.release();
        }
        currentPlayer = null;
        // device and playType must be stored before createPlayer, which reads both fields.
        this.device = device;
        this.playType = playType;
        currentPlayer = createPlayer();
        // Registers the forwarding listeners on the new player; it does nothing when creation
        // failed.
        setListener();
        return currentPlayer != null;
    }

    public View getPlayView() {
        if (currentPlayer == null) {
            return null;
        }
        return currentPlayer.getPlayView();
    }

    public void start() {
        if (currentPlayer == null) {
            return;
        }
        // The device is pushed into the player on every start, so the one given to setDataSource
        // is used; without a player this call does nothing.
        status = 2;
        reset();
        currentPlayer.start();
    }

    //startPlay with timestamp
    public void start(long timestamp) {
        if (currentPlayer == null) {
            return;
        }
        status = 2;
        reset();
        currentPlayer.start(timestamp);
    }


    /**
     * Unlike start and stop, this and the other forwarders below have no null check, so they need
     * a successful setDataSource first.
     */
    public void setWidth(int width){
        currentPlayer.setWidth(width);
    }

    public void setHeight(int height){
        currentPlayer.setHeight(height);
    }
    //把当前设备设置到播放器
    private void reset() {
        currentPlayer.setDevice(device);
    }


    public void stop() {
        // Setting status to 1 lets a following setDataSource proceed and release this stopped
        // player before creating a new one.
        status = 1;
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
    }


    public void release() {
        //stop
        if (status != 1 && status != 8) {
            // Only a started player (status 2) is stopped first; idle or already released players
            // go straight to release.
            stop();
        }
        // In status 8 the released player stays referenced, and setDataSource then drops it
        // without calling release a second time.
        status = 8;
        if (currentPlayer != null) {
            currentPlayer.release();
        }
        device = null;
        // All listeners are dropped, so callers must add them again before reusing this instance
        // after release.
        onCompletionListenerList.clear();
        onErrorListenerList.clear();
        onInfoListenerList.clear();
        onPlayerStateChangedListenerList.clear();
        onRenderedFirstFrameListenerList.clear();
        onSeekCompleteListenerList.clear();
        onVideoSizeChangedListenerList.clear();
    }

    /**
     * Each forwarder skips null entries and calls listeners in the order they were added.
     */
    private void setListener() {
        if (null != currentPlayer) {
            currentPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
                    if (onVideoSizeChangedListenerList != null) {
                        // The for-each over an ArrayList means a callback that adds or removes a
                        // listener of the same kind will throw ConcurrentModificationException.
                        for (IPlayer.OnVideoSizeChangedListener listener : onVideoSizeChangedListenerList) {
                            if (listener != null) {
                                listener.onVideoSizeChanged(iPlayer, width, height);
                            }
                        }
                    }
                }
            });
            currentPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IPlayer iPlayer) {
                    if (onSeekCompleteListenerList != null) {
                        for (IPlayer.OnSeekCompleteListener listener : onSeekCompleteListenerList) {
                            if (listener != null) {
                                listener.onSeekComplete(iPlayer);
                            }
                        }
                    }
                }
            });
            currentPlayer.setOnRenderedFirstFrameListener(new IPlayer.OnRenderedFirstFrameListener() {
                @Override
                public void onRenderedFirstFrame() {
                    if (onRenderedFirstFrameListenerList != null) {
                        for (IPlayer.OnRenderedFirstFrameListener listener : onRenderedFirstFrameListenerList) {
                            if (listener != null) {
                                listener.onRenderedFirstFrame();
                            }
                        }
                    }
                }
            });
            currentPlayer.setOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
                @Override
                public void onPlayerStateChange(int newState) {
                    if (onPlayerStateChangedListenerList != null) {
                        for (IPlayer.OnPlayerStateChangedListener listener : onPlayerStateChangedListenerList) {
                            if (listener != null) {
                                listener.onPlayerStateChange(newState);
                            }
                        }
                    }
                }
            });
            // All four info callbacks are passed on the same way to the one list of info
            // listeners.
            currentPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                @Override
                public void liveStreamInfo(int bitRate, int frameRate, int videoWidth, int videoHeight) {
                    if (onInfoListenerList != null) {
                        for (IPlayer.OnInfoListener listener : onInfoListenerList) {
                            if (listener != null) {
                                listener.liveStreamInfo(bitRate, frameRate, videoWidth, videoHeight);
                            }
                        }
                    }
                }

                @Override
                public void liveCurrentStreamInfo(int streamType) {
                    if (onInfoListenerList != null) {
                        for (IPlayer.OnInfoListener listener : onInfoListenerList) {
                            if (listener != null) {
                                listener.liveCurrentStreamInfo(streamType);
                            }
                        }
                    }

                }

                @Override
                public void playbackSearchRecordFiles(List<TVideoFile> fileList) {
                    if (onInfoListenerList != null) {
                        for (IPlayer.OnInfoListener listener : onInfoListenerList) {
                            if (listener != null) {
                                listener.playbackSearchRecordFiles(fileList);
                            }
                        }
                    }
                }

                @Override
                public void playbackProcess(long process) {
                    if (onInfoListenerList != null) {
                        for (IPlayer.OnInfoListener listener : onInfoListenerList) {
                            if (listener != null) {
                                listener.playbackProcess(process);
                            }
                        }
                    }
                }
            });
            currentPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                @Override
                public void onError(IPlayer iPlayer, int code, int what) {
                    if (onErrorListenerList != null) {
                        for (IPlayer.OnErrorListener listener : onErrorListenerList) {
                            if (listener != null) {
                                listener.onError(iPlayer, code, what);
                            }
                        }
                    }
                }
            });
            currentPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IPlayer iPlayer) {
                    if (onCompletionListenerList != null) {
                        for (IPlayer.OnCompletionListener listener : onCompletionListenerList) {
                            if (listener != null) {
                                listener.onCompletion(iPlayer);
                            }
                        }
                    }
                }
            });
        }
    }

    public void takePhoto(File file) {
        currentPlayer.takePhoto(file);
    }

    public void startRecord(File file) {
        currentPlayer.startRecord(file);
    }


    public void stopRecord() {
        currentPlayer.stopRecord();
    }


    public void switchSoundOn() {
        currentPlayer.switchSoundOn();
    }

    public void switchSoundOff() {
        currentPlayer.switchSoundOff();
    }


    public void switchStream(int streamType) {
        currentPlayer.switchStream(streamType);
    }


    public void openTalk() {
        currentPlayer.openTalk();
    }


    public void stopTalk() {
        currentPlayer.stopTalk();
    }


    public void openNVRCall() {
        currentPlayer.openNVRCall();
    }


    public void stopNVRCall() {
        currentPlayer.stopNVRCall();
    }

    public void ptz(int command, int action) {
        currentPlayer.ptz(command, action);
    }


    public void seek(long targetPosition) {
        currentPlayer.seek(targetPosition);
    }


    public void setVRMode(int vrMode) {
        currentPlayer.setVRMode(vrMode);
    }


    /**
     * Duplicates and nulls are accepted, and a listener added twice is called twice. The remove
     * methods use ArrayList.remove(Object), which drops only the first match.
     */
    public void addOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListenerList.add(listener);
    }


    public void removeOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListenerList.remove(listener);
    }


    public void addOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListenerList.add(listener);
    }


    public void removeOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListenerList.remove(listener);
    }


    public void addOnRenderedFirstFrameListener(IPlayer.OnRenderedFirstFrameListener listener) {
        onRenderedFirstFrameListenerList.add(listener);
    }


    public void removeOnRenderedFirstFrameListener(IPlayer.OnRenderedFirstFrameListener listener) {
        onRenderedFirstFrameListenerList.remove(listener);
    }


    public void addOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListenerList.add(listener);
    }


    public void removeOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListenerList.remove(listener);
    }


    public void addOnInfoListener(IPlayer.OnInfoListener listener) {
        onInfoListenerList.add(listener);
    }

    public void removeOnInfoListener(IPlayer.OnInfoListener listener) {
        onInfoListenerList.remove(listener);
    }

    public void addOnErrorListener(IPlayer.OnErrorListener listener) {
        onErrorListenerList.add(listener);
    }

    public void removeOnErrorListener(IPlayer.OnErrorListener listener) {
        onErrorListenerList.remove(listener);
    }

    public void addOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletionListenerList.add(listener);
    }

    public void removeOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletionListenerList.remove(listener);
    }

    /***************************
     * private method
     ***********************************************/

    private PlayerIml createPlayer() {
        // Without a device no class can be chosen, so null is returned and setDataSource reports
        // false.
        if (device == null) {
            return null;
        }
        String className = "";
        int platform = device.hsPlayerDevicePlatform();
        // Only DEVICE_PLATFORM_LV selects the IOT classes; BTV and any other value select the BV
        // classes. Any play type other than LIVE_PLAY counts as playback, so platform 2 with type
        // 1 gives IOT_LIVE_PLAYER and platform 1 with type 2 gives BV_PLAYBACK_PLAYER.
        if (platform == IDevice.DEVICE_PLATFORM_LV) {
            if (playType == PlayType.LIVE_PLAY) {
                className = IOT_LIVE_PLAYER;
            } else {
                className = IOT_PLAYBACK_PLAYER;
            }
        } else {
            if (playType == PlayType.LIVE_PLAY) {
                className = BV_LIVE_PLAYER;
            } else {
                className = BV_PLAYBACK_PLAYER;
            }
        }
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        return createPlayer(className);
    }

    /**
     * Every failure is caught and turned into null: a missing class, no no-argument constructor,
     * or a class that is not a PlayerIml. setAccessible lets a non-public constructor be used.
     */
    private PlayerIml createPlayer(String className) {
        Class<?> LivePlayerClazz;
        PlayerIml player = null;
        try {
            LivePlayerClazz = Class.forName(className);
            Constructor c = LivePlayerClazz.getDeclaredConstructor();
            c.setAccessible(true);
            player = (PlayerIml) c.newInstance();
        } catch (Exception e) {
        }
        return player;
    }
}
