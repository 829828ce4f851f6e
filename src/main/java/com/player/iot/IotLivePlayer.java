/*
 * Shows one IoT camera's live stream through a LinkVisual LivePlayer drawn on a zoomable texture
 * view, and turns player, intercom and device-property callbacks into calls on a
 * Player.PlayStatusListener. play(IotDevice, long) stores the device, asks the device for its
 * properties, then builds and prepares the player inside a runnable posted to BitdogInterface; the
 * prepared callback starts playback. The properties reply fills suportOperation, whose flags
 * decide whether talk, PTZ touch and stream 2 are allowed, and which holds the current stream.
 * Snapshot, recording and talk first require play state 3. Recording is a toggle whose start and
 * stop halves share isRecording, recordTime and lastRecordImageInfo.
 */
package com.player.iot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.SuportOperation;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.enmus.ActionTypeEnum;
import com.pellarel.player.utils.FileUtil;
import com.player.action.AlbumNotifyHelper;
import com.player.action.Player;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IotLivePlayer implements IotPlayer<LivePlayer> {

    /**
     * Set by play(IotDevice, long). Many methods use it without a null check, so they depend on
     * play having been called first.
     */
    private IotDevice iotDevice;
    /**
     * Any listener works for the playback events; only an IotScreenView also takes part in the
     * click-handler handoff on attach and detach.
     */
    private Player.PlayStatusListener playStatusListener;
    /**
     * Null until the posted runnable in play() runs. getPlayState() returns 1 while it is null, so
     * the state-3 guards in talk, snapshot and recording also cover the not-yet-built player.
     */
    private LivePlayer player;
    /**
     * True from a successful startRecordingContent until the next recordIml call ends the
     * recording.
     */
    private boolean isRecording = false;
    /**
     * Driven by the intercom callbacks and reset by switchStream; talk() reads it to choose
     * between stopping and starting the intercom.
     */
    private boolean isTalking = false;
    /**
     * Metadata built when recording starts and written to the database when it stops; null after a
     * failed start.
     */
    private ImageInfo lastRecordImageInfo;
    /**
     * Start time of the current recording in milliseconds. It names the mp4 and its thumbnail, and
     * at stop it gives the duration as now minus this value.
     */
    private long recordTime;

    /**
     * Video size from the last onVideoSizeChanged callback; 0 until the first one. Used in
     * snapshot metadata and in the media-store entry for recordings.
     */
    private int width;
    private int height;
    /**
     * Created together with the player, so getPlayView() returns null before the posted runnable
     * has run.
     */
    private IotPlayTextureView zoomableTextureView;

    /**
     * setWidth/setHeight write here, not into width/height, so getWidth/getHeight keep reporting
     * the decoded video size.
     */
    private int needWidth;
    private int needHeight;

    /**
     * Created on the first talk() that passes the support check, and cleared by release() so that
     * the next talk() builds a fresh one.
     */
    private LiveIntercomV2 liveIntercomV2 = null;
    /**
     * volatile, so the value written by release() is visible when the posted runnable checks it.
     */
    private volatile boolean released = false;
    /**
     * Filled by the getProperties callback. While it is null, talk and PTZ touch are refused,
     * checkStream(2) returns false and getStream() returns 2.
     */
    private SuportOperation suportOperation;

    private final int DEFAULT_STEP = 5;

    /**
     * Direction codes passed to utcTouch and dispatched in lvDevicePtz; ENTER_MENU_SCALE has no
     * case there, so it sends nothing.
     */
    public static final int EN_LARGE_SCALE = 0;
    public static final int EN_SMALL_SCALE = 1;
    public static final int TURN_UP_SCALE = 2;
    public static final int TURN_DOWN_SCALE = 3;
    public static final int TURN_LEFT_SCALE = 4;
    public static final int TURN_RIGHT_SCALE = 5;
    public static final int ENTER_MENU_SCALE = 6;
    /**
     * Property key used both to read the current stream in getProperties and to write it in
     * switchStream.
     */
    private static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";

    public IotLivePlayer() {

    }

    @Override
    public IotDevice getIotDevice() {
        return iotDevice;
    }

    @Override
    public TextureView getPlayView() {
        return zoomableTextureView;
    }

    @Override
    public void setPlayStatusListener(Player.PlayStatusListener statusListener) {
        playStatusListener = statusListener;
    }

    @Override
    public Player.PlayStatusListener getPlayStatusListener() {
        return playStatusListener;
    }

    /**
     * Builds the player and view inside a posted runnable. Wiring order matters: the texture view
     * and all listeners are set before the data source and prepare(), so no early callback is
     * missed, and onPrepared calls start(). The full path is therefore prepare → onPrepared →
     * start.
     */
    private void play() {
        // Cleared here so that a play after an earlier release() is not cancelled by the old flag.
        released = false;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // release() may run between posting and running; this check stops a released
                // player from being built again.
                if (released) {
                    return;
                }
                player = new LivePlayer(BitdogInterface.getInstance().getApplicationContext());
                zoomableTextureView = new IotPlayTextureView(BitdogInterface.getInstance().getApplicationContext());

                // Starts muted (volume 0) and allows 3 reconnects; volume() and talk's record
                // callbacks change the volume later.
                player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
                player.setVideoScalingMode(1);
                player.setVolume(0);
                player.setReconnectCount(3);
                // Allows pinch zoom up to 4x on the texture view.
                zoomableTextureView.setMaxScale(4.0f);
                // While the view is attached, an IotScreenView listener hands its
                // single/double-click handler to the texture view. On detach the view drops it and
                // the screen restores its own handling.
                zoomableTextureView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        KLog.getInstance().d("debug iot play search record realPlay onViewAttachedToWindow").print();
                        if (playStatusListener == null ||
                                !(playStatusListener instanceof IotScreenView)) {
                            return;
                        }
                        IotScreenView screenView = (IotScreenView) playStatusListener;
                        zoomableTextureView.setSingleDoubleClickListener(screenView.singleDoubleClickListener);
                        screenView.deleteClickListenerHandle();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        KLog.getInstance().d("debug iot play search record realPlay onViewDetachedFromWindow").print();
                        if (playStatusListener == null ||
                                !(playStatusListener instanceof IotScreenView)) {
                            return;
                        }
                        IotScreenView screenView = (IotScreenView) playStatusListener;
                        zoomableTextureView.setSingleDoubleClickListener(null);
                        screenView.resetClickListenerHandle();

                    }
                });
                // The texture view is bound before prepare(), so the first frame has a surface to
                // draw on.
                player.setTextureView(zoomableTextureView);
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        KLog.getInstance().d("debug iot play search record realPlay onPrepared").print();
                        // Starts playback automatically once prepared, so callers of play() never
                        // call start() themselves.
                        start();
                    }
                });
                player.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public void onError(PlayerException e) {
                        KLog.getInstance().d("debug iot play search record realPlay PlayerException e = " + (e == null ? "null" : e.getMessage())).print();
                        // Error teardown: clear the view, stop, then release. release() sets
                        // released, so the player stays down until play() is called again; the
                        // listener is told the play closed.
                        clearTextureView();
                        stop();
                        release();
                        if (playStatusListener != null) {
                            playStatusListener.playClosed();
                        }
                    }
                });
                player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
                    @Override
                    public void onPlayerStateChange(int newState) {
                        KLog.getInstance().d("debug iot play search record realPlay onPlayerStateChange state = " + newState).print();
                        if (playStatusListener != null) {
                            // Every state change refreshes the listener's title; states 4 and 1
                            // are also reported as closed.
                            playStatusListener.playStatusChanged(getPlayTitle());
                            if (newState == 4 || newState == 1) {
                                playStatusListener.playClosed();
                            }
                        }
                    }
                });
                player.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        KLog.getInstance().d("debug iot play search record realPlay onRenderedFirstFrame playStatusListener = " + playStatusListener).print();
                        if (playStatusListener != null) {
                            // Success is reported at the first rendered frame, not at prepare, so
                            // the loading state lasts until video is actually visible.
                            playStatusListener.playSuccess();
                        }
                    }
                });
                player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(int w, int h) {
                        KLog.getInstance().d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d", w, h).print();
                        // Stored for getWidth/getHeight and snapshot metadata.
                        width = w;
                        height = h;
                    }
                });

                // Live source is the device's IotId with second argument 0.
                player.setIPCLiveDataSource(iotDevice.getIotId(), 0);
                player.prepare();
            }
        }, 3);
    }

    /**
     * A null device is ignored without any listener callback. Otherwise the device is stored
     * first, because getProperties and the posted builder both read iotDevice.
     */
    @Override
    public void play(IotDevice iotDevice, long params) {
        if (iotDevice == null) {
            return;
        }
        this.iotDevice = iotDevice;
        if (playStatusListener != null) {
            playStatusListener.showLoading(true, getPlayTitle());
            playStatusListener.playStatusChanged(getPlayTitle());
        }
        // The properties request and the player build run independently, so the support flags can
        // arrive before or after playback begins.
        getProperties();
        play();
    }

    /**
     * Toggles two-way audio. It needs play state 3 and a voice-intercom flag of 1. Example: the
     * first supported call creates the intercom and, with isTalking false, calls start();
     * onRecordStart then mutes the player and sets isTalking. The next call sees isTalking true
     * and calls stop(), and onRecordEnd sets the volume to 1 and clears the flag.
     */
    @Override
    public void talk() {
        int playState = getPlayState();
        if (playState != 3) {
            return;
        }
        boolean support = suportOperation != null && suportOperation.getVoiceIntercomSupport() == 1;

        // When unsupported, the listener is told talking is off and a toast is shown.
        if (!support) {
            isTalking = false;
            if (playStatusListener != null) {
                playStatusListener.talkStatus(isTalking);

            }
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.not_support_talk, Toast.LENGTH_SHORT).show();
                }
            }, 3);
            return;
        }

        if (liveIntercomV2 == null) {
            // Single-talk mode with mono 8 kHz G.711A audio parameters.
            liveIntercomV2 = new LiveIntercomV2(BitdogInterface.getInstance().getApplicationContext(), iotDevice.getIotId(), LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);

            liveIntercomV2.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
                @Override
                public void onTalkReady() {
                    // Readiness also counts as talking, so a talk() call after this point stops
                    // the session.
                    isTalking = true;
                }

                @Override
                public void onRecordBufferReceived(byte[] bytes, int i, int i1) {
                }

                @Override
                public void onError(LiveIntercomException e) {
                    KLog.getInstance().d("debug IotLivePlay code:" + e.getCode() + " msg:" + e.getMessage()).print();
                    isTalking = false;

                    if (playStatusListener != null) {
                        playStatusListener.talkStatus(isTalking);

                    }
                }

                @Override
                public void onRecordStart() {
                    isTalking = true;
                    // The stream audio is muted while the microphone records.
                    setVolume(0);
                    isTalking = true;

                    if (playStatusListener != null) {
                        playStatusListener.talkStatus(isTalking);

                    }
                }

                @Override
                public void onRecordEnd() {
                    // Sets volume 1 after talking, whatever the volume was before talking began.
                    setVolume(1);
                    isTalking = false;

                    if (playStatusListener != null) {
                        playStatusListener.talkStatus(isTalking);

                    }
                }
            });
        }

        // isTalking comes from the callbacks above, so this branch follows the intercom's reported
        // state, not the number of talk() calls.
        if (isTalking) {
            liveIntercomV2.stop();
        } else {
            liveIntercomV2.start();
        }
    }

    /**
     * Returns the decoded video width, not the value passed to setWidth.
     */
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        needWidth = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        needHeight = height;
    }

    /**
     * Falls back to 2 until the properties reply has been parsed.
     */
    @Override
    public int getStream() {
        if (suportOperation != null) {
            return suportOperation.getCurrentStream();
        }
        return 2;
    }

    /**
     * && binds tighter than ||, so a request is dropped when the stream is outside 0..3, or when
     * it equals the known current stream. If suportOperation is null, any value from 0 to 3 goes
     * through.
     */
    @Override
    public void switchStream(final int stream) {
        if (stream < 0 || stream > 3 || (suportOperation != null) && (suportOperation.getCurrentStream() == stream)) {
            return;
        }

        // The recording is stopped at once, and its bookkeeping is finished in a posted
        // recordIml(false). That call skips a second stop and saves lastRecordImageInfo.
        if (isRecording) {
            stopRecordingContent();
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    recordIml(false);
                }
            }, 1);
        }

        // The intercom session is stopped, and the local flag and the listener are reset.
        if(isTalking) {
            if (liveIntercomV2 != null) {
                liveIntercomV2.stop();
            }
            isTalking = false;
            if (playStatusListener != null) {

                playStatusListener.talkStatus(isTalking);
            }
        }

        // The local stream and the listener change only when the device reports success and
        // suportOperation exists; failures are only logged.
        Map<String, Object> map = new HashMap<>();
        map.put(STREAM_VIDEO_QUALITY_MODEL_NAME, stream);
        IPCManager.getInstance().getDevice(iotDevice.getIotId()).setProperties(map, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object object) {
                if (success && suportOperation != null) {
                    suportOperation.setCurrentStream(stream);
                    if (playStatusListener != null) {
                        playStatusListener.stream(stream);
                    }
                }
                KLog.getInstance().d("debug IotLivePlay lvChangeStream result is " + object).print();
            }
        });
    }

    /**
     * With PTZ support (flag 1), the touch action is forwarded; otherwise a toast is posted for
     * every event received.
     */
    @Override
    public void utcTouch(int scale, MotionEvent event) {
        boolean support = suportOperation != null && suportOperation.getPtzSupport() == 1;
        if (support) {
            lvDevicePtz(scale, event.getAction());
        } else {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.not_support_ptz, Toast.LENGTH_SHORT).show();
                }
            }, 3);
        }
    }

    /**
     * False unless play state is 3. Stream 2 also needs the stream-video flag of 1; every other
     * stream value is accepted.
     */
    @Override
    public boolean checkStream(int stream) {
        int playState = getPlayState();
        if (playState != 3) {
            return false;
        }
        if (stream == 2) {
            return suportOperation != null && suportOperation.getStreamVideoSupport() == 1;
        }
        return true;
    }

    /**
     * A user snapshot: a timestamp file name in the play mode's image directory, saved to the
     * database and reported with a toast.
     */
    @Override
    public void takePhoto() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String path = getImagePath(iotDevice.getPlayMode());
                takePhotoIml(path, "", true);
            }
        }, 1);
    }

    /**
     * Shared by takePhoto and by recordIml. From recordIml it writes a thumbnail named after
     * recordTime with insertDB false, so there is no database row, gallery entry, listener call or
     * toast. Returns silently unless play state is 3 or when the capture fails.
     */
    private void takePhotoIml(String path, String cutFileName, boolean insertDB) {
        int playState = getPlayState();
        if (playState != 3) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setWidth(width);
        imageInfo.setHeight(height);
        imageInfo.setX(0);
        imageInfo.setY(0);
        imageInfo.setCurrUser("");
        imageInfo.setTag(1);
        int playMode = iotDevice.getPlayMode();
        imageInfo.setPlayMode(playMode);

        imageInfo.setdId(iotDevice.getEqupId());
        String deviceName = iotDevice.getDeviceName() ;

        // Non-IPC devices get a one-based channel suffix; mode 0 gives ",CH1".
        if(!iotDevice.isIPC()){
            deviceName+=",CH" + (iotDevice.getMode()+1);
        }
        imageInfo.setdName(deviceName);
        // Empty name gives "<millis>.jpeg"; a record start passes recordTime, so the thumbnail
        // "<recordTime>.jpeg" pairs with "<recordTime>.mp4".
        if (TextUtils.isEmpty(cutFileName)) {
            imageInfo.setFileName(System.currentTimeMillis() + ".jpeg");
        } else {
            imageInfo.setFileName(cutFileName + ".jpeg");
        }
        imageInfo.setPath(path);
        imageInfo.setChannel(iotDevice.getMode() + "");
        imageInfo.setPlayerId(0);
        imageInfo.setShouldInsertDB(insertDB);
        imageInfo.setTime(System.currentTimeMillis());
        File dirF = FileUtil.getDir(path);
        boolean shot;
        File imgFile = new File(dirF, imageInfo.getFileName());
        // Android's media scanner skips a directory that holds a .nomedia file; failing to create
        // it is ignored and the snapshot still proceeds.
        File nomedia = new File(dirF, ".nomedia");
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception e) {

        }

        // Every later step depends on this capture returning true.
        shot = player.snapShotToFile(imgFile);

        if (shot) {
            if (imageInfo.isShouldInsertDB()) {
                DBAction.getInstance().insertDeviceMedia(imageInfo);
                // With legacy external storage the image goes into MediaStore and a scan broadcast
                // is sent; otherwise FileManager copies it into the play mode's media directory.
                if (FileManager.isExternalStorageLegacy()) {
                    try {
                        MediaStore.Images.Media.insertImage(BitdogInterface.getInstance().getApplicationContext().getContentResolver(), imgFile.getAbsolutePath(), imgFile.getName(), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    Uri uri = Uri.fromFile(imgFile);
                    BitdogInterface.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } else {
                    FileManager.writeImageMediaFile(imgFile, FileManager.getDir(imageInfo.getPlayMode()));
                }
            }

            // Only user snapshots (insertDB true) reach the listener and toast.
            if (playStatusListener != null && insertDB) {
                playStatusListener.takePhotoResult(imageInfo);
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.cutSucc, Toast.LENGTH_SHORT).show();
                    }
                }, 3);
            }
        }
    }

    /**
     * Returns an empty string without a device. Play modes 1/8/257, 2/258 and 4/260 map to image
     * directories 1, 2 and 3; any other mode falls back to 1, so 258 gives directory 2 and 16
     * gives directory 1.
     */
    private String getImagePath(int playMode) {
        if (iotDevice == null) {
            return "";
        }
        // each group of play modes keeps its media in its own directory
        String path = FileManager.getMediaImgDir(1);
        switch (playMode) {
            case 1:
            case 8:
            case 257:
                path = FileManager.getMediaImgDir(1);
                break;
            case 2:
            case 258:
                path = FileManager.getMediaImgDir(2);
                break;
            case 4:
            case 260:
                path = FileManager.getMediaImgDir(3);
                break;
        }
        return path;
    }

    /**
     * Toggles recording; the work runs in a posted runnable.
     */
    @Override
    public void record() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                recordIml(true);
            }
        }, 1);
    }

    /**
     * With singleUser true the recorded content is stopped here. With false only the bookkeeping
     * runs: flag reset, database row, listener and media-store update.
     */
    private void recordIml(boolean singleUser) {
        if (isRecording) {
            if (singleUser) {
                stopRecordingContent();
            }
            isRecording = false;

            // Nothing is saved when the start had failed, but recordStatus(false) is still
            // reported below.
            if (lastRecordImageInfo != null) {
                DBAction.getInstance().insertDeviceMedia(lastRecordImageInfo);
                if (playStatusListener != null) {
                    playStatusListener.recordResult(lastRecordImageInfo);
                }

                // Same play-mode-to-directory mapping as getImagePath, here for the mp4 directory.
                String path = FileManager.getMediaVideoDir(1);
                int playMode = iotDevice.getPlayMode();
                switch (playMode) {
                    case 1:
                    case 8:
                    case 257:
                        path = FileManager.getMediaVideoDir(1);
                        break;
                    case 2:
                    case 258:
                        path = FileManager.getMediaVideoDir(2);
                        break;
                    case 4:
                    case 260:
                        path = FileManager.getMediaVideoDir(3);
                        break;
                }

                // The database entry names the .h264 file, while the file on disk is the mp4:
                // "<t>.h264" becomes "<t>.mp4" in the video directory.
                File recordFile = new File(path, lastRecordImageInfo.getFileName().replace("h264", "mp4"));

                if (FileManager.isExternalStorageLegacy()) {
                    Uri dataUri = null;
                    try {
                        // Duration is now minus recordTime; the size is the last reported video
                        // size. If the insert throws, a Uri is built from the path string instead,
                        // so the scan broadcast is still sent.
                        AlbumNotifyHelper.insertVideoToMediaStore(BitdogInterface.getInstance().getApplicationContext(), recordFile.getAbsolutePath(),
                                recordTime, getWidth(), getHeight(), System.currentTimeMillis() - recordTime);
                        dataUri = Uri.fromFile(recordFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataUri = Uri.parse(path + lastRecordImageInfo.getFileName().replace("h264", "mp4"));
                    }
                    if (dataUri != null) {
                        BitdogInterface.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dataUri));
                    }


                } else {
                    FileManager.writeVideoMediaFile(recordFile, FileManager.getDir(iotDevice.getPlayMode()));
                }
            }

            if (playStatusListener != null) {
                playStatusListener.recordStatus(false);
            }
        } else {
            // Starting needs play state 3; otherwise nothing changes and no status is reported.
            int playState = getPlayState();
            if (playState != 3) {
                return;
            }

            // One timestamp names the thumbnail, the .h264 entry and the .mp4 file.
            recordTime = System.currentTimeMillis();
            String cutFileName = recordTime + "";

            // The thumbnail is taken before recording starts and goes to the video-image directory
            // without a database row.
            takePhotoIml(FileManager.getMediaVideoImg(), cutFileName, false);

            // The h264 and mp4 directories use the same play-mode mapping (1/8/257, 2/258, 4/260 →
            // 1, 2, 3; otherwise 1) and are created if missing.
            String h264Path = FileManager.getMediaH264Dir(1);
            int playMode = iotDevice.getPlayMode();
            switch (playMode) {
                case 1:
                case 8:
                case 257:
                    h264Path = FileManager.getMediaH264Dir(1);
                    break;
                case 2:
                case 258:
                    h264Path = FileManager.getMediaH264Dir(2);
                    break;
                case 4:
                case 260:
                    h264Path = FileManager.getMediaH264Dir(3);
                    break;
            }

            String videoMp4Dir = FileManager.getMediaVideoDir(1);
            int playMode2 = iotDevice.getPlayMode();
            switch (playMode2) {
                case 1:
                case 8:
                case 257:
                    videoMp4Dir = FileManager.getMediaVideoDir(1);
                    break;
                case 2:
                case 258:
                    videoMp4Dir = FileManager.getMediaVideoDir(2);
                    break;
                case 4:
                case 260:
                    videoMp4Dir = FileManager.getMediaVideoDir(3);
                    break;
            }

            File file = new File(h264Path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File file2 = new File(videoMp4Dir);
            if (!file2.exists()) {
                file2.mkdirs();
            }

            // Built by plain string concatenation of the directory and "<recordTime>.mp4".
            File mp4File = new File(videoMp4Dir + cutFileName + ".mp4");

            // Only a successful start stores lastRecordImageInfo (tag 2; snapshots use tag 1) and
            // sets isRecording. A failure clears both and reports recordStatus(false).
            if (player.startRecordingContent(mp4File)) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setTag(2);
                imageInfo.setFileName(cutFileName + ".h264");
                imageInfo.setShouldInsertDB(true);
                imageInfo.setPath(h264Path);
                imageInfo.setdId(iotDevice.getEqupId());
                imageInfo.setPlayerId(0);
                imageInfo.setPlayMode(iotDevice.getPlayMode());
                imageInfo.setTime(recordTime);
                imageInfo.setChannel(iotDevice.getMode() + "");
                String deviceName = iotDevice.getDeviceName() ;
                if(!iotDevice.isIPC()){
                    deviceName+=",CH" + (iotDevice.getMode()+1);
                }
                imageInfo.setdName(deviceName);
                imageInfo.setCurrUser("");
                lastRecordImageInfo = imageInfo;
                isRecording = true;
                if (playStatusListener != null) {
                    playStatusListener.recordStatus(true);
                }
            } else {
                lastRecordImageInfo = null;
                isRecording = false;
                if (playStatusListener != null) {
                    playStatusListener.recordStatus(false);
                }
            }
        }
    }

    /**
     * Toggles mute: volume 0 becomes 1, and any other volume becomes 0.
     */
    @Override
    public void volume() {
        if (player == null) {
            return;
        }
        if (player.getVolume() == 0) {
            setVolume(1);
        } else {
            setVolume(0);
        }
    }

    @Override
    public boolean isVolumeIsOpen() {
        if (player == null) {
            return false;
        }
        return player.getVolume() > 0;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Device name, plus "," and the channel name for non-IPC devices; a null title becomes an
     * empty string.
     */
    @Override
    public String getPlayTitle() {
        String title = "";
        if (iotDevice != null) {
            title = iotDevice.getDeviceName();
            if (!iotDevice.isIPC()) {
                title += "," + iotDevice.getChannelName();
            }
        }
        return title == null ? "" : title;
    }

    @Override
    public LivePlayer getPlayer() {
        return player;
    }


    /**
     * A live stream has no position, so this always returns 0.
     */
    @Override
    public long getIotCurrentPosition() {
        return 0;
    }

    @Override
    public void prepare() {
        if (player == null) {
            return;
        }
        player.prepare();
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }
        player.start();
    }

    /**
     * The posted recordIml(false) finishes the recording bookkeeping later. The intercom is
     * stopped if talking, and then the player stops.
     */
    @Override
    public void stop() {
        KLog.getInstance().d("debug IotLivePlay stop").print();
        if (player == null) {
            return;
        }
        if (isRecording) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    recordIml(false);
                }
            }, 1);
        }
        if (isTalking) {
            if (liveIntercomV2 != null) {
                liveIntercomV2.stop();
            }
        }
        player.stop();
    }

    @Override
    public void reset() {
        if (player == null) {
            return;
        }
        player.reset();
    }

    /**
     * released is set before the null check, so a release() that comes before the posted builder
     * runs still stops the player from being built.
     */
    @Override
    public void release() {
        released = true;
        if (player == null) {
            return;
        }

        // The intercom is released only when a player exists, and the reference is cleared, so a
        // later talk() creates a new instance.
        if (liveIntercomV2 != null) {
            liveIntercomV2.release();
            liveIntercomV2 = null;
        }

        player.release();
    }

    @Override
    public void setReconnectCount(int count) {
        if (player == null) {
            return;
        }
        player.setReconnectCount(count);
    }


    @Override
    public Bitmap snapShot() {
        return player == null ? null : player.snapShot();
    }

    @Override
    public boolean snapShotToFile(File file) {
        return player != null && player.snapShotToFile(file);
    }

    @Override
    public long getCurrentRecordingContentDuration() {
        return player == null ? 0L : player.getCurrentRecordingContentDuration();
    }

    /**
     * Returns true when there is no player, so callers treat "nothing to stop" as success.
     */
    @Override
    public boolean stopRecordingContent() {
        return player == null || player.stopRecordingContent();
    }

    @Override
    public void setVolume(float volume) {
        if (player == null) {
            return;
        }
        player.setVolume(volume);
        if (playStatusListener != null) {
            playStatusListener.volumeStatus(volume > 0);
        }
    }

    @Override
    public void setTextureView(TextureView textureView) {
        if (player == null) {
            return;
        }
        player.setTextureView(textureView);
    }

    @Override
    public void clearTextureView() {
        if (player == null) {
            return;
        }
        player.clearTextureView();
    }

    /**
     * Returns 1 without a player; callers compare against 3, so they all bail out before the
     * player exists.
     */
    @Override
    public int getPlayState() {
        if (player == null) {
            return 1;
        }
        return player.getPlayState();
    }

    /**
     * Seeking does nothing for live play.
     */
    @Override
    public void seekTo(long time) {

    }

    /**
     * Live play has no record file list and returns null.
     */
    @Override
    public List<TVideoFile> getRecordFileList() {
        return null;
    }

    /**
     * Accepts a reply only when it succeeds, is non-null and non-empty, and its "code" is 200.
     * data.PropertySupport.value is a JSON string parsed into a new SuportOperation, which
     * replaces the old one. data.StreamVideoQuality.value is then applied on top. Example:
     * {"code":200,"data":{"StreamVideoQuality":{"value":1}}} creates an empty SuportOperation with
     * current stream 1 and calls listener.stream(1).
     */
    public void getProperties() {

        IPCManager.getInstance().getDevice(iotDevice.getIotId()).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object object) {
                if (success) {
                    if (object != null) {

                        String result = String.valueOf(object);
                        if ("".equals(result)) {
                            return;
                        }
                        JSONObject allProperty = JSONObject.parseObject(result);

                        if (allProperty.containsKey("code")) {
                            int code = allProperty.getInteger("code");
                            if (code != 200) {
                                return;
                            }
                            KLog.getInstance().d("debug IotLivePlay getProperties response = " + allProperty.toJSONString()).print();
                            if (allProperty.containsKey("data")) {
                                try {
                                    JSONObject data = allProperty.getJSONObject("data");
                                    if (data.containsKey("PropertySupport")) {
                                        JSONObject propertySupport = data.getJSONObject("PropertySupport");
                                        if (propertySupport.containsKey("value")) {
                                            String value = propertySupport.getString("value");
                                            KLog.getInstance().d("debug IotLivePlay CurrentStream = " + value).print();
                                            SuportOperation suportOperation = JSON.parseObject(value, SuportOperation.class);
                                            IotLivePlayer.this.suportOperation = suportOperation;
                                        }
                                    }
                                    if (data.containsKey(STREAM_VIDEO_QUALITY_MODEL_NAME)) {
                                        JSONObject streamQuality = data.getJSONObject(STREAM_VIDEO_QUALITY_MODEL_NAME);
                                        if (streamQuality.containsKey("value")) {
                                            int CurrentStream = streamQuality.getInteger("value");
                                            KLog.getInstance().d("debug IotLivePlay CurrentStream = " + CurrentStream).print();
                                            // The stream is applied after PropertySupport is
                                            // parsed, so a freshly parsed object gets the stream
                                            // value; if none was parsed, an empty one is created
                                            // to hold it.
                                            if (suportOperation == null) {
                                                suportOperation = new SuportOperation();
                                            }
                                            suportOperation.setCurrentStream(CurrentStream);
                                            if(playStatusListener!=null){
                                                playStatusListener.stream(CurrentStream);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                }

            }
        });
    }

    /**
     * A down event sends the start code for the direction and an up or cancel sends the stop code,
     * both at speed 5; move and other actions send nothing. EN_LARGE_SCALE maps to the ZOOMWIDE
     * codes and EN_SMALL_SCALE to ZOOMTELE.
     */
    private void lvDevicePtz(int scale, int motion) {
        switch (scale) {
            case EN_LARGE_SCALE: {
                if (motion == MotionEvent.ACTION_DOWN) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP.getCode(), 5);
                } else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP.getCode(), 5);
                }
            }
            break;
            case EN_SMALL_SCALE: {
                if (motion == MotionEvent.ACTION_DOWN) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP.getCode(), 5);
                } else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP.getCode(), 5);
                }
            }
            break;
            case TURN_UP_SCALE: {
                if (motion == MotionEvent.ACTION_DOWN) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_START_LSP.getCode(), 5);
                } else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_STOP_LSP.getCode(), 5);
                }
            }
            break;
            case TURN_DOWN_SCALE: {
                if (motion == MotionEvent.ACTION_DOWN) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_START_LSP.getCode(), 5);
                } else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_STOP_LSP.getCode(), 5);
                }
            }
            break;
            case TURN_LEFT_SCALE: {
                if (motion == MotionEvent.ACTION_DOWN) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_START_LSP.getCode(), 5);
                } else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_STOP_LSP.getCode(), 5);
                }
            }
            break;
            case TURN_RIGHT_SCALE: {
                if (motion == MotionEvent.ACTION_DOWN) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_START_LSP.getCode(), 5);
                } else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP.getCode(), 5);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends the PTZ command for the current device; the result is only logged and never reported
     * to the listener.
     */
    public void PTZActionControl(int type, int speed) {
        IPCManager.getInstance().getDevice(iotDevice.getIotId()).PTZActionControl(type, speed, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object object) {
                KLog.getInstance().d("debug IotLivePlay PTZActionControl ptz is over " + success).print();
            }
        });
    }
}
