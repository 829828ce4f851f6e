/*
 * Wraps an HSMediaPlayer behind the IotPlayer interface for one IotDevice. play() builds a new
 * native player, registers its callbacks and starts it. Those callbacks keep three pieces of
 * shared state: the playState flag word, the stream-support values, and the current stream. Later
 * calls to record, volume, talk and switchStream read the playState flags to decide what to do.
 * Every method that reaches hsMediaPlayer, except setVolume, needs play() to have run first;
 * before that the field is null.
 */
package com.player.iot;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.player.action.Player;

import java.io.File;
import java.util.List;

public class MyMediaPlayer implements IotPlayer {

    /**
     * Created only in play(); until then, any method that uses it without a null check throws
     * NullPointerException.
     */
    private HSMediaPlayer hsMediaPlayer;
    private Player.PlayStatusListener playStatusListener;
    private int width;
    private int height;
    /**
     * Raw flag word from the last onPlayerStateChange callback; it stays 0 until the first
     * callback arrives.
     */
    private int playState = 0;
    private IotDevice iotDevice;
    /**
     * Starts at 2 and is replaced whenever liveCurrentStreamInfo reports the stream in use.
     */
    private int currentStream = 2;
    /**
     * The four support fields stay 0 until liveStreamInfo fires, so checkStream returns false for
     * every stream before that.
     */
    private int fluencySupport = 0;
    private int bdSupport = 0;
    private int hdSupport = 0;
    private int highPpdChSupport = 0;

    @Override
    public IotDevice getIotDevice() {
        return iotDevice;
    }

    @Override
    public View getPlayView() {
        return hsMediaPlayer.getPlayView();
    }

    @Override
    public void setPlayStatusListener(Player.PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    @Override
    public Player.PlayStatusListener getPlayStatusListener() {
        return playStatusListener;
    }


    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }


    /**
     * The seek argument is ignored; the source is always opened with mode 1. Listeners are
     * registered before start() so the first state and frame callbacks are not missed.
     */
    @Override
    public void play(IotDevice iotDevice, long seek) {
        this.iotDevice = iotDevice;
        hsMediaPlayer = new HSMediaPlayer();
        setListener();
        hsMediaPlayer.setDataSource(new MediaDevice(iotDevice), 1);
        hsMediaPlayer.start();
    }


    private void setListener() {
        hsMediaPlayer.addOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer player, int what, int extra) {
                if (playStatusListener != null) {
                    playStatusListener.playClosed();
                    //播放出错，播放结束
                }
            }
        });

        hsMediaPlayer.addOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> fileList) {

            }

            @Override
            public void liveStreamInfo(int fluencySupport, int bdSupport, int hdSupport, int highPpdChSupport) {
                // The outer-class prefix is required because the parameters shadow the fields of
                // the same names.
                MyMediaPlayer.this.fluencySupport = fluencySupport;
                MyMediaPlayer.this.bdSupport = bdSupport;
                MyMediaPlayer.this.hdSupport = hdSupport;
                MyMediaPlayer.this.highPpdChSupport = highPpdChSupport;
            }

            @Override
            public void liveCurrentStreamInfo(int streamType) {
                currentStream = streamType;
            }

            @Override
            public void playbackProcess(long currentTime) {

            }
        });

        hsMediaPlayer.addOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int playStatus) {
                // Stores the whole flag word so the toggle methods can test individual bits later.
                playState = playStatus;
                if (playStatusListener != null) {
                    playStatusListener.playStatusChanged(getPlayTitle());
                    // A status with bit 0x1 or bit 0x8 set closes playback. For example, status 9
                    // has both bits set and still triggers one playClosed call.
                    if ((playStatus & 1) > 0 || (playStatus & 8) > 0) {
                        //播放出错，播放结束
                        playStatusListener.playClosed();
                    }
                }
            }
        });
        hsMediaPlayer.addOnRenderedFirstFrameListener(new IPlayer.OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                if (playStatusListener != null) {
                    playStatusListener.playSuccess();
                }
            }
        });
    }

    /**
     * Maps a play mode to a media folder: modes 1, 8 and 257 use folder 1, modes 2 and 258 use
     * folder 2, and modes 4 and 260 use folder 3. Any other mode falls through to the initial
     * image folder 1, even when a video path is asked for. Example: mode 258 with isPhoto false
     * returns getMediaVideoDir(2).
     */
    private String getPath(int playMode, boolean isPhoto) {
        String photoPath = FileManager.getMediaImgDir(1);
        switch (playMode) {
            case 1:
            case 8:
            case 257:
                photoPath = isPhoto ? FileManager.getMediaImgDir(1) : FileManager.getMediaVideoDir(1);
                break;
            case 2:
            case 258:
                photoPath = isPhoto ? FileManager.getMediaImgDir(2) : FileManager.getMediaVideoDir(2);
                break;
            case 4:
            case 260:
                photoPath = isPhoto ? FileManager.getMediaImgDir(3) : FileManager.getMediaVideoDir(3);
                break;
        }
        return photoPath;

    }

    @Override
    public void takePhoto() {
        String photoPath = getPath(iotDevice.getPlayMode(), true);
        // The current epoch milliseconds form the file name, so two captures within the same
        // millisecond would share a name.
        File photoFile = new File(photoPath, System.currentTimeMillis() + ".jpeg");
        hsMediaPlayer.takePhoto(photoFile);
    }


    @Override
    public void record() {
        // Recording toggles only while bit 0x4 of playState is set; otherwise the call does
        // nothing.
        boolean isLive = (playState & 4) > 0;
        if (isLive) {
            // Bit 0x40 selects the toggle: when it is set, recording stops; when it is clear, a
            // new .mp4 file is started in the mode's video folder.
            boolean isRecord = (playState & 0x40) > 0;
            if (isRecord) {
                hsMediaPlayer.stopRecord();
            } else {
                String recordPath = getPath(iotDevice.getPlayMode(), false);
                File videoFile = new File(recordPath, System.currentTimeMillis() + ".mp4");
                hsMediaPlayer.startRecord(videoFile);
            }
        }
    }

    @Override
    public void volume() {
        boolean isLive = (playState & 4) > 0;
        if (isLive) {
            // Bit 0x10 is the sound flag; the call flips sound to the opposite state, and only
            // while bit 0x4 is set.
            boolean isOpenVolume = (playState & 0x10) > 0;
            if (isOpenVolume) {
                hsMediaPlayer.switchSoundOff();
            } else {
                hsMediaPlayer.switchSoundOn();
            }
        }
    }

    @Override
    public boolean isRecording() {
        return (playState & 0x40) > 0;
    }

    @Override
    public boolean isVolumeIsOpen() {
        return (playState & 0x10) > 0;
    }

    @Override
    public String getPlayTitle() {
        // Returns the device name, with ",channelName" appended for devices that are not IPC, for
        // example "Cam" and "Ch1" give "Cam,Ch1". With no device the result is an empty string
        // rather than null.
        String playTitle = "";
        if (iotDevice != null) {
            playTitle = iotDevice.getDeviceName();
            if (!iotDevice.isIPC()) {
                playTitle += "," + iotDevice.getChannelName();
            }
        }
        if (playTitle == null) {
            playTitle = "";
        }
        return playTitle;
    }

    @Override
    public boolean checkStream(int stream) {
        boolean check = false;
        // Stream 0 checks hdSupport, 1 checks bdSupport and 2 checks fluencySupport; any other
        // value yields false.
        switch (stream) {
            case 0:
                check = hdSupport == 1;
                break;
            case 1:
                check = bdSupport == 1;
                break;
            case 2:
                check = fluencySupport == 1;
                break;
        }
        return check;
    }

    //按下时开始云台动作，抬起或取消时停止
    @Override
    public void utcTouch(int direction, MotionEvent event) {
        // Directions 0 to 6 each pass the same number as the ptz command. Action 0 is sent on
        // ACTION_DOWN and 1 on ACTION_UP or ACTION_CANCEL. Other directions and other actions such
        // as ACTION_MOVE send nothing.
        if (direction == 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(0, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(0, 1);
            }
        } else if (direction == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(1, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(1, 1);
            }
        } else if (direction == 2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(2, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(2, 1);
            }
        } else if (direction == 3) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(3, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(3, 1);
            }
        } else if (direction == 4) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(4, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(4, 1);
            }
        } else if (direction == 5) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(5, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(5, 1);
            }
        } else if (direction == 6) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(6, 0);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scale(6, 1);
            }
        }
    }

    /**
     * Thin pass-through to hsMediaPlayer.ptz(command, action).
     */
    private void scale(int command, int action) {
        hsMediaPlayer.ptz(command, action);
    }

    @Override
    public void switchStream(int stream) {
        // Stream switching is ignored unless bit 0x4 is set; the new value reaches currentStream
        // only through the liveCurrentStreamInfo callback, not here.
        boolean isLive = (playState & 4) > 0;
        if (isLive) {
            hsMediaPlayer.switchStream(stream);
        }
    }

    @Override
    public int getStream() {
        return currentStream;
    }

    @Override
    public void talk() {
        boolean isLive = (playState & 4) > 0;
        if (isLive) {
            // Bit 0x20 decides whether talk is stopped or opened, and only while bit 0x4 is set.
            boolean isOpenTalk = (playState & 0x20) > 0;
            if (isOpenTalk) {
                hsMediaPlayer.stopTalk();
            } else {
                hsMediaPlayer.openTalk();
            }
        }
    }

    @Override
    public void setTextureView(TextureView textureView) {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void seekTo(long l) {
        // Passes the position straight to the native player without range checks.
        hsMediaPlayer.seek(l);
    }


    @Override
    public void start() {
        hsMediaPlayer.start();
    }

    @Override
    public void stop() {
        hsMediaPlayer.stop();
    }

    @Override
    public void release() {
        hsMediaPlayer.release();
    }

    @Override
    public void setVolume(float voice) {
        // The only player call here guarded against a null player, so it can run before play(). A
        // volume of exactly 0 mutes; any other value, including negatives, turns sound on.
        if (hsMediaPlayer == null) return;
        if (voice == 0) {
            hsMediaPlayer.switchSoundOff();
        } else {
            hsMediaPlayer.switchSoundOn();
        }
    }



    @Override
    public boolean stopRecordingContent() {
        return false;
    }

    @Override
    public int getPlayState() {
        // As the other IotPlayers: 3 playing, 2 loading; HSMediaPlayer reports PLAY_STATE_* flags.
        if ((playState & IPlayer.PLAY_STATE_READY) != 0) {
            return 3;
        }
        // READY takes priority, so a word with both READY and BUFFERING set still maps to 3. A
        // word with neither flag is returned unchanged as the raw flags.
        return (playState & IPlayer.PLAY_STATE_BUFFERING) != 0 ? 2 : playState;
    }

    @Override
    public void clearTextureView() {

    }

    @Override
    public void setReconnectCount(int count) {

    }

    @Override
    public long getCurrentRecordingContentDuration() {
        // Fixed placeholder results: this player keeps no recording duration, bitmap snapshot,
        // position, record list or underlying player object through these methods.
        return 0;
    }

    @Override
    public Bitmap snapShot() {
        return null;
    }

    @Override
    public boolean snapShotToFile(File photo) {
        return false;
    }

    @Override
    public long getIotCurrentPosition() {
        return 0;
    }

    @Override
    public List<com.pellarel.player.bean.TVideoFile> getRecordFileList() {
        return null;
    }

    @Override
    public Object getPlayer() {
        return null;
    }


}
