/*
 * Shows live video for one device inside a given LinearLayout and sends each user action to one of
 * two backends. For IoT devices (deviceInfo.isIotDevice()) it uses the LinkVisual LivePlayer,
 * LiveIntercomV2 and IPCManager; for all others it uses NativeMediaPlayer JNI calls built from
 * key/value request maps. Callers set the device, the size and a PlayOperateListener, call
 * initVideoPlay to build the view and player, sentPlayControl to start streaming, and
 * stopVideoPlay to tear down. The fields playerStatus, volumeIsOpen, isRecording and isTalking
 * hold the shared state that decides what each toggle does. Results go back to the listener under
 * usePlayerId - 1, and captures and recordings are saved through FileManager and recorded with
 * DBAction.
 */
package com.pellarel.player.fusionplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.SuportOperation;
import com.pellarel.player.enmus.ActionTypeEnum;
import com.pellarel.player.fusionbean.MutilChannelBean;
import com.pellarel.player.fusionimp.PlayOperateListener;
import com.pellarel.player.utils.FileUtil;
import com.pellarel.player.utils.JniRequestUtils;
import com.player.action.AlbumNotifyHelper;
import com.player.action.PlayerManager;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one player slot. The index given to initVideoPlay names the slot in every
 * listener callback. The views it creates go into the LinearLayout passed there, not into this
 * view.
 */
public class PlayerAction extends LinearLayout implements SurfaceHolder.Callback {

    private Context activity;
    private static final String TAG = "PlayerActionControl";
    private PlayOperateListener playOperate;
    /**
     * Starts at 1003, the same value stopVideoPlay sets, and initVideoPlay sets 1001. Photo, PTZ,
     * record and BV volume-on go ahead only at 1002, which in this class only setPlayerStatus can
     * supply.
     */
    private int playerStatus = 1003;
    /**
     * Native player id, always one more than the index given to initVideoPlay, and listener
     * callbacks subtract one again. Example: index 0 gives native id 1, and callbacks report 0.
     */
    private int usePlayerId = 1;
    private EqupInfo deviceInfo;
    private IotDevice iotDevice;
    private GLPlayView playView;
    private LinearLayout videoParent;
    /**
     * Set by setPlayerAction and passed to GLPlayView and into capture and recording metadata. If
     * setPlayerAction has not run before initVideoPlay, the BV view is built 0 by 0.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Tracks audio output on both backends; controlVolume reads it to choose between open and
     * stop.
     */
    private boolean volumeIsOpen = false;
    /**
     * True between a successful start of recording and the matching stop. Both stop methods return
     * at once while it is false.
     */
    private boolean isRecording = false;
    /**
     * On IoT devices only the intercom callbacks set it. On other devices closeBvTalking clears
     * it, and otherwise it changes only through setTalking.
     */
    public boolean isTalking = false;
    private int connectType = 6;
    private LivePlayer livePlayer;
    private ZoomableTextureView zoomableTextureView;
    private LiveIntercomV2 liveIntercom;

    // 语音判断
    private final static int TALK_LOCK_TIME_OUT = 10 * 1000;
    /**
     * Set from outside through setVoiceMsg. talkWait resets it to false before waiting and checks
     * it after every wake-up.
     */
    public boolean voiceMsg;
    /**
     * Monitor that talkWait waits on, for at most TALK_LOCK_TIME_OUT in total.
     */
    private Object lock = new Object();
    /**
     * Start time of the current recording in milliseconds, or 0 when idle. Its decimal string
     * names the thumbnail, h264 and mp4 files, so the stop methods find what start created.
     * Example: 123456 gives 123456.jpeg, 123456.h264 and 123456.mp4.
     */
    private long recordTime = 0;
    private int highPpdCh = 0;
    /**
     * Audio format sent in the BV talk requests: audiobitwidth 8, samplerate 8000, audioencodetype
     * 1 and one channel. SampleRate is also passed straight to JniCreateAudioCallPlayer.
     */
    private static final int BitWidth = 8;
    private static final int SampleRate = 8000;
    private static final int EAudioEcodeType = 1;
    private static final int CHANNEL_ID = 0xff;
    private static final int ChannelNum = 1;
    private int hd = 1;
    private int bd = 1;
    private int fluent = 0;
    /**
     * Stream id used in the BV audio and stop-video requests and given to NativeCreateMediaPlayer.
     * It stays -1 until setCurrentStreams is called, and changeStream does not update it.
     */
    private int currentStreams = -1;
    private int reconnectTimes = 0;
    private String connectTypeString = "";

    public String getConnectTypeString() {
        return connectTypeString;
    }

    public void setConnectTypeString(String connectTypeString) {
        this.connectTypeString = connectTypeString;
    }

    public int getReconnectTimes() {
        return reconnectTimes;
    }

    public void setReconnectTimes(int reconnectTimes) {
        this.reconnectTimes = reconnectTimes;
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getFluent() {
        return fluent;
    }

    public void setFluent(int fluent) {
        this.fluent = fluent;
    }

    public int getCurrentStreams() {
        return currentStreams;
    }

    public void setCurrentStreams(int currentStreams) {
        this.currentStreams = currentStreams;
    }

    public void setVoiceMsg(boolean voiceMsg) {
        this.voiceMsg = voiceMsg;
    }

    //命令
    public static final int PTZCONTROLTYPE_INVALID = 0;                // 无效命令
    /**
     * zoomType values taken by devicePTZControl, where eventType 0 starts a move and 1 stops it.
     * Only the BV path handles ENTER_MENU_SCALE.
     */
    public static final int ENTER_MENU_SCALE = 6;
    public static final int EN_LARGE_SCALE = 0;
    public static final int EN_SMALL_SCALE = 1;
    public static final int TURN_UP_SCALE = 2;
    public static final int TURN_DOWN_SCALE = 3;
    public static final int TURN_LEFT_SCALE = 4;
    public static final int TURN_RIGHT_SCALE = 5;
    public static final int PTZCONTROLTYPE_ZOOMWIDE_START = 17;        // 缩小（拉远） 开始
    public static final int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18;         // 缩小（拉远） 停止
    public static final int PTZCONTROLTYPE_ZOOMTELE_START = 19;        // 放大（拉近） 开始
    public static final int PTZCONTROLTYPE_ZOOMTELE_STOP = 20;         // 放大（拉近） 停止
    private static final int PTZCONTROLTYPE_FOCUSNEAR_START = 21;       // 聚焦（变近） 开始
    private static final int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22;        // 聚焦（变近） 停止
    private static final int PTZCONTROLTYPE_FOCUSFAR_START = 23;        // 失焦（拉远） 开始
    private static final int PTZCONTROLTYPE_FOCUSFAR_STOP = 24;         // 失焦（拉远） 停止
    public static final int PTZCONTROLTYPE_UP_START = 1;              // 向上 开始
    public static final int PTZCONTROLTYPE_UP_STOP = 2;               // 向上 停止
    public static final int PTZCONTROLTYPE_DOWN_START = 3;           // 向下 开始
    public static final int PTZCONTROLTYPE_DOWN_STOP = 4;            // 向下 停止
    public static final int PTZCONTROLTYPE_LEFT_START = 5;            // 向左 开始
    public static final int PTZCONTROLTYPE_LEFT_STOP = 6;             // 向左 停止
    private static final int PTZCONTROLTYPE_RIGHT_START = 7;           // 向右 开始
    private static final int PTZCONTROLTYPE_RIGHT_STOP = 8;            // 向右 停止
    private static final int PTZCONTROLTYPE_UPLEFT_START = 9;      // 向左上 开始
    private static final int PTZCONTROLTYPE_UPLEFT_STOP = 10;       // 向左上 停止
    private static final int PTZCONTROLTYPE_UPRIGHT_START = 11;        // 向右上 开始
    private static final int PTZCONTROLTYPE_UPRIGHT_STOP = 12;         // 向右上 停止
    private static final int PTZCONTROLTYPE_DOWNLEFT_START = 13;       // 向左下 开始
    private static final int PTZCONTROLTYPE_DOWNLEFT_STOP = 14;        // 向左下 停止
    private static final int PTZCONTROLTYPE_DOWNRIGHT_START = 15;       // 向右下 开始
    private static final int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16;        // 向右下 停止
    public static final int PTZCONTROLTYPE_ENTER_MENU = 25;


    /**
     * Every constructor keeps the context. The init methods use it, or its application context, to
     * build views, players and the intercom.
     */
    public PlayerAction(Context context) {
        super(context);
        this.activity = context;
    }

    public PlayerAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = context;
    }

    public PlayerAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = context;
    }

    public PlayerAction(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.activity = context;
    }

    /**
     * Null until initLVPlayer has run, so only IoT devices have one.
     */
    public ZoomableTextureView getZoomableTextureView() {
        return zoomableTextureView;
    }

    /**
     * Only stores the size. A view that already exists is not resized.
     */
    public void setPlayerAction(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isTalking() {
        return isTalking;
    }

    public void setTalking(boolean talking) {
        isTalking = talking;
    }

    public boolean isVolumeIsOpen() {
        return volumeIsOpen;
    }

    public void setVolumeIsOpen(boolean volumeIsOpen) {
        this.volumeIsOpen = volumeIsOpen;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public int getPlayerStatus() {
        return playerStatus;
    }

    public void setPlayerStatus(int playerStatus) {
        this.playerStatus = playerStatus;

    }

    /**
     * The cast works only if every device that reports isIotDevice() is an IotDevice. iotDevice is
     * set only for IoT devices and never cleared here, so after a non-IoT device it still holds
     * the earlier IoT device.
     */
    public void setDeviceInfo(EqupInfo deviceInfo) {
        if (deviceInfo.isIotDevice()) {
            this.iotDevice = (IotDevice) deviceInfo;
        }
        this.deviceInfo = deviceInfo;
    }

    public void setplayOperateListener(PlayOperateListener listener) {
        this.playOperate = listener;
    }

    public EqupInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public IotDevice getIotDevice() {
        return this.iotDevice;
    }

    /**
     * Call setDeviceInfo first, or this returns without doing anything. Also call setPlayerAction
     * and setplayOperateListener first: the BV view uses the size, and a favourite device calls
     * the listener. Favourites are looked up by device name for IoT devices and by equipment id
     * for others, both with getAbsMode(). This builds the view and player only; streaming starts
     * in sentPlayControl.
     */
    public void initVideoPlay(int playerId, LinearLayout videoParent) {
        if (deviceInfo == null) {
            return;
        }
        usePlayerId = playerId + 1;
        this.videoParent = videoParent;
        // Status is set before any view or player exists, and stays so until setPlayerStatus
        // changes it.
        playerStatus = 1001;

        Log.d(TAG, "check status connecting setting status player id is " + (usePlayerId - 1));
        boolean isFavorite = false;
        if (deviceInfo.isIotDevice()) {
            Log.d(TAG, "LV:: initLVPlayer.........");
            isFavorite = DBAction.getInstance().isFavorites(iotDevice.getDeviceName(), deviceInfo.getAbsMode());
            initLVPlayer();
        } else {
            isFavorite = DBAction.getInstance().isFavorites(deviceInfo.getEqupId(), deviceInfo.getAbsMode());
            initBVPlayer();
        }
        // The listener hears about favourites only for a favourite; nothing is sent otherwise.
        if (isFavorite) {
            playOperate.closeFavoraties(usePlayerId - 1, true);
        }
    }

    /**
     * Creates a single-talk intercom for the device's iotId with
     * AudioParams.AUDIOPARAM_MONO_8K_G711A. isTalking follows its callbacks: onRecordStart sets
     * it, onRecordEnd and onError clear it, and each reports the new value to the listener.
     * openLvTalking and closeLvTalking therefore only make requests and never set the flag.
     */
    private void initLiveIntercom() {
        liveIntercom = new LiveIntercomV2(activity, iotDevice.getIotId(), LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
        liveIntercom.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
            @Override
            public void onTalkReady() {
                Log.d("initLiveIntercom", "onTalkReady..........");
            }

            @Override
            public void onError(LiveIntercomException e) {
                Log.d("initLiveIntercom", "onError ......" + e.getMessage());
                isTalking = false;
                playOperate.talkingStatus(isTalking, usePlayerId - 1);
            }

            @Override
            public void onRecordStart() {
                isTalking = true;
                playOperate.talkingStatus(isTalking, usePlayerId - 1);
                Log.d("initLiveIntercom", "onRecordStart....");
            }

            @Override
            public void onRecordEnd() {
                isTalking = false;
                playOperate.talkingStatus(isTalking, usePlayerId - 1);
            }

            @Override
            public void onRecordBufferReceived(byte[] bytes, int i, int i1) {
                Log.d("initLiveIntercom", "byte size i is " + i + " i1 is " + i1);

            }
        });
    }

    /**
     * Status is reset before teardown, so the 1002 checks in photo, PTZ and record reject calls
     * made during and after it. Needs setDeviceInfo and the listener to be set.
     */
    public void stopVideoPlay() {
        playerStatus = 1003;
        playOperate.closeFavoraties(usePlayerId - 1, false);
        if (deviceInfo.isIotDevice()) {
            stopLvPlayer();
        } else {
            stopBvPlayer();
        }
    }

    /**
     * IoT devices accept only streams 0 to 3, checked in lvChangeStream. The BV path sends any
     * value.
     */
    public void changeStream(int stream) {
        if (deviceInfo.isIotDevice()) {
            lvChangeStream(stream, iotDevice.getIotId());
        } else {
            bvDeviceChangeStream(stream);
        }
    }

    /**
     * User snapshots go to the image directory and get a database row, unlike the thumbnails that
     * recordings take.
     */
    public void takePhotoControl() {
        if (playerStatus != 1002) {
            return;
        }
        if (deviceInfo.isIotDevice()) {
            lVTakePhoto(getImagePath(), "", true);
        } else {
            bvTakePhotoPlay();
        }
    }

    /**
     * eventType 0 starts and 1 stops a movement. Any other value sends nothing on either path.
     */
    public void devicePTZControl(int zoomType, int eventType) {
        if (playerStatus != 1002) {
            return;
        }
        if (deviceInfo.isIotDevice()) {
            lvDevicePtz(zoomType, eventType);
        } else {
            getCmdFormTypeAndEvent(zoomType, eventType);
        }
    }

    /**
     * Toggles on isRecording, which each start and stop method checks again.
     */
    public void recordControl() {
        if (playerStatus != 1002) {
            return;
        }
        if (isRecording) {
            if (deviceInfo.isIotDevice()) {
                stopLvRecord();
            } else {
                stopBVRecord();
            }
        } else {
            if (deviceInfo.isIotDevice()) {
                startLvRecord();
            } else {
                startBVRecord();
            }
        }
    }

    public int getHighPpdCh() {
        return highPpdCh;
    }

    public void setHighPpdCh(int highPpdCh) {
        this.highPpdCh = highPpdCh;
    }

    // 音频控制
    public void controlVolume() {
        // Open or stop is chosen inside the runnable, so it uses volumeIsOpen as it is when the
        // runnable runs, not as it was when controlVolume was called.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo.isIotDevice()) {
                    if (volumeIsOpen) {
                        lvStopVolume();
                    } else {
                        lvOpenVolume();
                    }
                } else {
                    if (volumeIsOpen) {
                        bvStopVolume();
                    } else {
                        bvOpenVolume();
                    }
                }
            }
        }, 2);
    }

    /**
     * Same toggle as controlVolume, but on isTalking. playerId reaches only openBvTalking, which
     * passes it as the last JNI argument; the IoT path does not use it.
     */
    public void audioControl(int playerId) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo.isIotDevice()) {
                    if (isTalking) {
                        closeLvTalking();
                    } else {
                        openLvTalking();
                    }
                } else {
                    if (isTalking) {
                        closeBvTalking();
                    } else {
                        openBvTalking(playerId);
                    }
                }
            }
        }, 2);
    }

    //------------------------------- LV对讲功能 Control By LV ------------------------------
    public void openLvTalking() {
        // Only asks the intercom to start; isTalking becomes true later, in onRecordStart. Does
        // nothing before initLVPlayer or while a talk is already active.
        if (liveIntercom != null && !isTalking) {
            liveIntercom.start();
        }
    }

    public void closeLvTalking() {
        if (liveIntercom != null && isTalking) {
            Log.d("LiveIntercomBusiness", "stopLiveIntercom........");
            liveIntercom.stop();
        }
    }

    /**
     * Close only, never a toggle. Both branches end in an isTalking check, so nothing is sent when
     * no talk is active.
     */
    public void closeTalking() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo.isIotDevice()) {
                    closeLvTalking();
                } else {
                    if (isTalking) {
                        closeBvTalking();
                    }
                }
            }
        }, 2);
    }

    //------------------------------- BV对讲功能 BITDOG OFEN TALK OPEN ------------------------------
    private void openBvTalking(int playerId) {
        // Live audio is stopped first whenever it is open, so talk never starts while it is still
        // on.
        if (volumeIsOpen) {
            bvStopVolume();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "cmd_start_voice_talk");
        map.put("device_id", deviceInfo.getEqupId());
        map.put("channel_id", deviceInfo.getMode());
        map.put("stream_id", deviceInfo.getStream());
        map.put("audioencodetype", EAudioEcodeType);
        map.put("samplerate", SampleRate);
        map.put("audiochannelnum", ChannelNum);
        map.put("audiobitwidth", BitWidth);
        // Bit 0x100 of the play mode (256) picks the local JNI call and adds the device's local IP
        // and port. The same bit test adds the local address to the other talk, volume and PTZ
        // requests.
        if ((getDevicePlayMode() & 0x100) != 0) {
            map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
            map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
        }
        try {
            if ((getDevicePlayMode() & 0x100) != 0) {
                NativeMediaPlayer.JniOpenLocalVoiceTalk(usePlayerId, JniRequestUtils.getRequestToJni(map), playerId);
            } else {
                NativeMediaPlayer.JniOpenVoiceTalk(usePlayerId, JniRequestUtils.getRequestToJni(map), playerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocks this runnable for up to TALK_LOCK_TIME_OUT. The talk is closed only if the wait
        // ran out and voiceMsg is still false, and closeBvTalking sends nothing unless isTalking
        // is true.
        if (!talkWait() && !voiceMsg) {
            closeBvTalking();
        }
    }

    /**
     * Waits on lock until voiceMsg is seen true or 10 s have passed in total. After each wake-up
     * it works out the time left, so a wake-up without voiceMsg does not restart the full timeout.
     * Example: woken after 3000 ms with voiceMsg false, the next wait is 7000 ms; once 10000 ms
     * have passed it returns false. An interrupt also returns false.
     */
    private boolean talkWait() {
        voiceMsg = false;
        try {
            long startMs = System.currentTimeMillis();
            long waitTimeout = TALK_LOCK_TIME_OUT;
            while (true) {
                synchronized (lock) {
                    lock.wait(waitTimeout);
                }
                //如果回调接受到 设备说话消息 则返回true
                if (voiceMsg) {
                    return true;
                }
                // Time is measured from the first wait (startMs), not from the last wake-up.
                long cost = (System.currentTimeMillis() - startMs);
                if (cost >= TALK_LOCK_TIME_OUT) {
                    return false;
                }
                waitTimeout = TALK_LOCK_TIME_OUT - cost;
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the stop request, then clears isTalking and reports it. A JNI exception is caught
     * before those steps, so the flag is cleared even when the call fails. Does nothing without a
     * device or while isTalking is false.
     */
    public void closeBvTalking() {
        if (isTalking && deviceInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("cmd", "cmd_stop_voice_talk");
            map.put("device_id", deviceInfo.getEqupId());
            map.put("channel_id", deviceInfo.getMode());
            map.put("stream_id", deviceInfo.getStream());
            if ((getDevicePlayMode() & 0x100) != 0) {
                map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
            }
            try {
                if ((getDevicePlayMode() & 0x100) != 0) {
                    NativeMediaPlayer.JniCloseLocalVoiceTalk(usePlayerId, JniRequestUtils.getRequestToJni(map));
                } else {
                    NativeMediaPlayer.JniCloseVoiceTalk(usePlayerId, JniRequestUtils.getRequestToJni(map));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isTalking = false;
            if (playOperate != null) {
                playOperate.talkingStatus(isTalking, usePlayerId - 1);
            }
        }
    }

    // 发送指令
    public void sentPlayControl(MutilChannelBean bean) {
        // Only the BV path uses the bean; IoT playback needs only iotDevice. Must come after
        // initVideoPlay, which creates the player both paths use.
        if (deviceInfo.isIotDevice()) {
            sentLVDevicePlay();
        } else {
            sentPlay(bean);
        }
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    /**
     * audiochannelnum here is 0xff, while openBvTalking sends ChannelNum = 1.
     */
    public void createAudioCallPlayer() {
        // The equipment id keys the call. Also passed are 1 or 0 for isLocalePlayer() and the
        // sample rate. If building the JSON throws, the error is logged and nothing is sent.
        if (deviceInfo != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmd", "cmd_start_nvr_voice_talk");
                object.put("device_id", deviceInfo.getEqupId());
                object.put("dev_username", deviceInfo.getLocalUser());
                object.put("dev_passwd", deviceInfo.getLocalPwd());
                object.put("channel_id", deviceInfo.getMode());
                object.put("audioencodetype", EAudioEcodeType);
                object.put("samplerate", SampleRate);
                object.put("audiochannelnum", 0xff);
                object.put("audiobitwidth", BitWidth);
                if ((getDevicePlayMode() & 0x100) != 0) {
                    object.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                    object.put("dev_local_port", deviceInfo.getLocaleDevicePort());
                }
                NativeMediaPlayer.JniCreateAudioCallPlayer(deviceInfo.getEqupId(), object.toString(),
                        deviceInfo.isLocalePlayer() ? 1 : 0, SampleRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void bvTakePhotoPlay() {
        bvTakePhoto(getImagePath(), "", true);
    }

    private void bvOpenVolume() {
        // Acts only at status 1002. volumeIsOpen is set and reported before the JNI call, so the
        // listener shows audio on even if the call throws. stream_id here is currentStreams, while
        // the talk requests use deviceInfo.getStream().
        if (playerStatus == 1002) {
            if (deviceInfo != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_play_live_audio");
                map.put("device_id", deviceInfo.getEqupId());
                map.put("channel_id", deviceInfo.getMode());
                map.put("stream_id", currentStreams);
                if ((getDevicePlayMode() & 0x100) != 0) {
                    map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                    map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
                    volumeIsOpen = true;
                    if (playOperate != null) {
                        playOperate.volumeStatus(volumeIsOpen, usePlayerId - 1);
                    }

                    try {
                        NativeMediaPlayer.JniLocalOpenAudio(usePlayerId, JniRequestUtils.getRequestToJni(map));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    volumeIsOpen = true;
                    if (playOperate != null) {
                        playOperate.volumeStatus(volumeIsOpen, usePlayerId - 1);
                    }
                    try {
                        NativeMediaPlayer.JniOpenAudio(usePlayerId, JniRequestUtils.getRequestToJni(map));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Mutes by setting volume 0 instead of stopping the stream. Does nothing before initLVPlayer.
     */
    private void lvStopVolume() {
        if (livePlayer != null) {
            livePlayer.setVolume(0.0f);
            volumeIsOpen = false;
            if (playOperate != null) {
                playOperate.volumeStatus(volumeIsOpen, usePlayerId - 1);
            }
        }
    }

    private void lvOpenVolume() {
        if (livePlayer != null) {
            // Audio on is volume 8.0f. initLVPlayer sets 0, so an IoT player starts muted, which
            // matches volumeIsOpen being false.
            livePlayer.setVolume(8.0f);
            volumeIsOpen = true;
            if (playOperate != null) {
                playOperate.volumeStatus(volumeIsOpen, usePlayerId - 1);
            }
        }
    }

    /**
     * Does nothing unless volumeIsOpen is true, so repeated stops send one request. Like
     * bvOpenVolume, it clears and reports the flag before the JNI call. It does not check
     * playerStatus, so openBvTalking can use it at any status.
     */
    private void bvStopVolume() {
        if (deviceInfo != null) {
            if (volumeIsOpen) {
                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_stop_live_audio");
                map.put("device_id", deviceInfo.getEqupId());
                map.put("channel_id", deviceInfo.getMode());
                map.put("stream_id", currentStreams);
                if ((getDevicePlayMode() & 0x100) != 0) {
                    map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                    map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
                    volumeIsOpen = false;
                    if (playOperate != null) {
                        playOperate.volumeStatus(volumeIsOpen, usePlayerId - 1);
                    }
                    try {
                        NativeMediaPlayer.JniLocalCloseAudio(usePlayerId, JniRequestUtils.getRequestToJni(map));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    volumeIsOpen = false;
                    if (playOperate != null) {
                        playOperate.volumeStatus(volumeIsOpen, usePlayerId - 1);
                    }
                    try {
                        KLog.getInstance().d("1 Player debug Voice isOpen is %s ,end stopVolume", volumeIsOpen).ws(5).print();

                        NativeMediaPlayer.JniCloseAudio(usePlayerId, JniRequestUtils.getRequestToJni(map));

                        KLog.getInstance().d("2 Player debug Voice isOpen is %s ,end stopVolume", volumeIsOpen).ws(5).print();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Needs livePlayer from initLVPlayer. start is called only from onPrepared, which is why that
     * listener is attached before prepare is called.
     */
    private void sentLVDevicePlay() {
        if (iotDevice == null) {
            return;
        }
        livePlayer.setIPCLiveDataSource(this.iotDevice.getIotId(), 0);
        livePlayer.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared() {
                Log.d(TAG, "player start......");
                livePlayer.start();
            }
        });
        Log.d(TAG, "player start.....prepare.");
        livePlayer.prepare();
    }

    /**
     * Channels and stream types come from the bean, not from deviceInfo. A local player is
     * addressed by the native player id. The remote call instead uses the equipment id and the
     * bean's player ids, and it also gets an image directory, created here if missing.
     */
    private void sentPlay(MutilChannelBean channelBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "cmd_play_live_video");
        map.put("device_id", deviceInfo.getEqupId());
        map.put("channels", channelBean.getChannels());
        map.put("dev_username", deviceInfo.getLocalUser());
        map.put("dev_passwd", deviceInfo.getLocalPwd());
        map.put("stream_type", channelBean.getStreams());
        map.put("smart_play", PlayerManager.smartDevice);

        String img_path = FileManager.getMediaImgDir(5);
        File dirFile = new File(img_path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        if (deviceInfo.isLocalePlayer()) {
            map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
            map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
            NativeMediaPlayer.JniLocalVideoPlay(usePlayerId, JniRequestUtils.getRequestToJni(map));
        } else {
            Log.d(TAG, "session create 收到session后 deviceId is " + deviceInfo.getEqupId() + " "
                    + "playerId is " + channelBean.getPlayers());
            NativeMediaPlayer.JniVideoPlay(deviceInfo.getEqupId(), channelBean.getPlayers(), JniRequestUtils.getRequestToJni(map),
                    img_path);
        }
    }

    /**
     * The listener is told that volume, recording and talk have ended, but only recording and the
     * intercom are actually stopped here. The player is stopped and then released, after which it
     * cannot be reused until initLVPlayer builds a new one.
     */
    private void stopLvPlayer() {
        if (volumeIsOpen) {
            playOperate.volumeStatus(false, usePlayerId - 1);
        }
        if (isRecording) {
            playOperate.recordingStatus(false, usePlayerId - 1);
            stopLvRecord();
        }
        if (isTalking) {
            playOperate.talkingStatus(false, usePlayerId - 1);
        }

        playOperate.closeFavoraties(usePlayerId - 1, false);
        if (liveIntercom != null) {
            liveIntercom.stop();
            liveIntercom.release();
            liveIntercom = null;
            isTalking = false;
        }
        if (livePlayer != null) {
            livePlayer.stop();
            livePlayer.release();
        }
    }

    /**
     * Builds a stop request for the device's channel and a play request for the new stream, and
     * sends both in one exchange call. The parameter hides the field, so currentStreams keeps its
     * old value. Recording is really stopped; volume and talk are only reported off. The local
     * variant is used here only when the play mode equals 256 exactly, not whenever bit 0x100 is
     * set.
     */
    private void bvDeviceChangeStream(int currentStreams) {
        if (volumeIsOpen) {
            playOperate.volumeStatus(false, usePlayerId - 1);
        }
        if (isRecording) {
            playOperate.recordingStatus(false, usePlayerId - 1);
            stopBVRecord();
        }
        if (isTalking) {
            playOperate.talkingStatus(false, usePlayerId - 1);
        }
        //发送码流变更
        try {
            JSONObject preJson = new JSONObject();
            preJson.put("cmd", "cmd_stop_live_video");
            preJson.put("device_id", deviceInfo.getEqupId());
            preJson.put("channels", getChannelArr(deviceInfo));
            if (deviceInfo.getPlayMode() == 256) {
                preJson.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                preJson.put("dev_local_port", deviceInfo.getLocaleDevicePort());
            }

            JSONObject currJson = new JSONObject();
            currJson.put("cmd", "cmd_play_live_video");
            currJson.put("device_id", deviceInfo.getEqupId());
            currJson.put("smart_play", PlayerManager.smartDevice);
            currJson.put("channels", getChannelArr(deviceInfo));
            currJson.put("stream_type", getStreamArr(currentStreams));
            currJson.put("dev_username", deviceInfo.getLocalUser());
            currJson.put("dev_passwd", deviceInfo.getLocalPwd());
            if (deviceInfo.getPlayMode() == 256) {
                currJson.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                currJson.put("dev_local_port", deviceInfo.getLocaleDevicePort());
                NativeMediaPlayer.JniLocalVideoStreamExchange(deviceInfo.getEqupId(), preJson.toString(), currJson.toString());
            } else {
                NativeMediaPlayer.JniVideoStreamExchange(deviceInfo.getEqupId(), preJson.toString(), currJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Direct devices are closed with an empty request string. Other devices get the stop request,
     * with the local address and the local close call when isLocalePlayer() is true; that choice
     * follows isLocalePlayer(), not bit 0x100. Volume and talk are only reported off, while
     * recording is really stopped.
     */
    private void stopBvPlayer() {
        if (volumeIsOpen) {
            playOperate.volumeStatus(false, usePlayerId - 1);
        }
        if (isRecording) {
            playOperate.recordingStatus(false, usePlayerId - 1);
            stopBVRecord();
        }
        if (isTalking) {
            playOperate.talkingStatus(false, usePlayerId - 1);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "cmd_stop_live_video");
        map.put("device_id", deviceInfo.getEqupId());
        map.put("channel_id", deviceInfo.getMode());
        map.put("stream_id", currentStreams);
        map.put("channels", getChannelArr(deviceInfo));
        if (deviceInfo.isDirect()) {
            NativeMediaPlayer.JniCloseVideoPlay(usePlayerId, "");
        } else {
            if (deviceInfo.isLocalePlayer()) {
                map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
                NativeMediaPlayer.JniCloseLocalVideoPlayer(usePlayerId, JniRequestUtils.getRequestToJni(map));
            } else {
                NativeMediaPlayer.JniCloseVideoPlay(usePlayerId, JniRequestUtils.getRequestToJni(map));
            }
        }
    }

    /**
     * Stops the native recording and converts <recordTime>.h264 to <recordTime>.mp4, deleting the
     * h264 file whatever the result. A negative result removes the thumbnail saved by
     * startBVRecord and its database row. Otherwise a row is inserted and the mp4 is published to
     * the media store. Either way the flags reset and the listener is told.
     */
    private void stopBVRecord() {
        if (!isRecording) {
            return;
        }
        NativeMediaPlayer.JniVideoPlayerStopRecord(usePlayerId);
        String mid = "" + recordTime;
        String file_path = FileManager.getMediaH264Dir(1);
        String avi_file_path = FileManager.getMediaVideoDir(1);
        File dirFile = new File(file_path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File f = new File(avi_file_path);
        if (!f.exists()) {
            f.mkdirs();
        }
        int ret = NativeMediaPlayer.JniToMp4File(file_path + mid + ".h264", avi_file_path + mid + ".mp4", usePlayerId);
        File h264File = new File(file_path + mid + ".h264");
        if (h264File.exists()) {
            h264File.delete();
        }
        if (ret < 0) {
            File file = new File(FileManager.getMediaVideoImg() + mid + ".jpeg");
            if (file.exists()) {
                file.delete();
            }
            DBAction.getInstance().deleteDeviceMedia(FileManager.getMediaVideoImg(), mid + ".jpeg");
        } else {
            ImageInfo info = new ImageInfo();
            info.setTag(2);
            info.setFileName(mid + ".h264");
            info.setShouldInsertDB(true);
            info.setPath(file_path);
            info.setdId(deviceInfo.getEqupId());
            info.setPlayerId(usePlayerId);
            info.setPlayMode(getDevicePlayMode());
            info.setTime(recordTime);
            info.setChannel(deviceInfo.getMode() + "");
            String name = deviceInfo.getDeviceName();
            // Non-IPC devices get a one-based channel suffix. Example: name Gate with mode 0
            // becomes Gate,CH1.
            if (!deviceInfo.isIPC()) {
                name = name + ","+"CH" + (deviceInfo.getMode() + 1);
            }
            info.setdName(name);
            info.setCurrUser("");
            DBAction.getInstance().insertDeviceMedia(info);
            PlayOperateListener listener = this.playOperate;
            File videoFile = new File(avi_file_path + mid + ".mp4");
            Uri uri;
            // On legacy external storage the file goes into MediaStore, with the duration set to
            // now minus recordTime, and a scan broadcast is sent. If the insert throws, the uri
            // falls back to the raw path. Other storage goes through
            // FileManager.writeVideoMediaFile.
            if (FileManager.isExternalStorageLegacy()) {
                try {
                    AlbumNotifyHelper.insertVideoToMediaStore(
                            BitdogInterface.getInstance().getApplicationContext(),
                            videoFile.getAbsolutePath(),
                            recordTime,
                            width,
                            height,
                            System.currentTimeMillis() - recordTime);
                    uri = Uri.fromFile(videoFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = Uri.parse(avi_file_path + mid + ".mp4");
                }
                if (uri != null) {
                    BitdogInterface.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            } else {
                FileManager.writeVideoMediaFile(videoFile, FileManager.getDir(info.getPlayMode()));
            }
        }
        isRecording = false;
        recordTime = 0;
        if (playOperate != null) {
            playOperate.recordingStatus(isRecording, usePlayerId - 1);
        }
    }

    /**
     * Needs deviceInfo to be an IotDevice. A database row is written only when
     * stopRecordingContent returns true, but the flags reset and the listener is told either way.
     */
    private void stopLvRecord() {
        if (!isRecording) {
            return;
        }
        IotDevice device = (IotDevice) deviceInfo;
        if (livePlayer.stopRecordingContent()) {
            String mid = "" + recordTime;
            String file_path = FileManager.getMediaH264Dir(1);
            File dirFile = new File(file_path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            ImageInfo info = new ImageInfo();
            info.setTag(2);
            info.setFileName(mid + ".h264");
            info.setShouldInsertDB(true);
            info.setPath(file_path);
            info.setdId(device.getDeviceName());
            info.setPlayerId(usePlayerId);
            info.setPlayMode(getDevicePlayMode());
            info.setTime(recordTime);
            // The channel is the second part of the device name split on underscores, or 0 when
            // there is no underscore. Example: cam_2 gives 2, cam gives 0, and a_b_c gives b.
            if (device.getDeviceName().contains("_")) {
                String[] dNames = device.getDeviceName().split("_");
                info.setChannel(dNames[1]);
            } else {
                info.setChannel("0");
            }
            String nickName = device.getNickName();
            if (!deviceInfo.isIPC()) {
                nickName = nickName + ","+"CH" + (deviceInfo.getMode() + 1);
            }
            info.setdName(nickName);
            info.setCurrUser("");
            DBAction.getInstance().insertDeviceMedia(info);
        }
        isRecording = false;
        recordTime = 0;
        if (playOperate != null) {
            playOperate.recordingStatus(isRecording, usePlayerId - 1);
        }
    }

    /**
     * Takes the thumbnail first: it is named by recordTime, saved in the video image directory and
     * gets no database row, so stopBVRecord can find it by the same name. isRecording becomes true
     * without checking the result of the native start.
     */
    private void startBVRecord() {
        if (isRecording) {
            return;
        }
        recordTime = System.currentTimeMillis();
        String mid = "" + recordTime;
        String file_path = FileManager.getMediaVideoImg();
        boolean shouldSleep = false;
        bvTakePhoto(file_path, mid, false);
        NativeMediaPlayer.drawFrame(playView);
        file_path = FileManager.getMediaH264Dir(1);
        File dirFile = new File(file_path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            shouldSleep = true;
        }
        // The 200 ms pause happens only when the h264 directory was just created.
        if (shouldSleep) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        NativeMediaPlayer.JniVideoPlayerStartRecord(usePlayerId, file_path + mid + ".h264");
        isRecording = true;
        if (playOperate != null) {
            playOperate.recordingStatus(isRecording, usePlayerId - 1);
        }
    }

    /**
     * Unlike the BV path, it records straight to <recordTime>.mp4 in the video directory.
     * isRecording follows the return of startRecordingContent, and the listener hears both
     * outcomes. recordTime stays set even when the start fails.
     */
    private void startLvRecord() {
        if (isRecording) {
            return;
        }
        recordTime = System.currentTimeMillis();
        String mid = "" + recordTime;
        lVTakePhoto(FileManager.getMediaVideoImg(), mid, false);
        String file_path = FileManager.getMediaVideoDir(1);
        File dirFile = new File(file_path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File mp4File = new File(file_path + mid + ".mp4");
        if (livePlayer.startRecordingContent(mp4File)) {
            isRecording = true;
            if (playOperate != null) {
                playOperate.recordingStatus(isRecording, usePlayerId - 1);
            }
        } else {
            isRecording = false;
            if (playOperate != null) {
                playOperate.recordingStatus(isRecording, usePlayerId - 1);
            }
        }
    }

    /**
     * All three surface callbacks are empty. initBVPlayer registers them on the GLPlayView holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public GLPlayView getPlayView() {
        return playView;
    }

    /**
     * Creates the GL view from the application context, the native id, the size, the shared
     * handler and the equipment id, and adds it to videoParent. It then creates the native player
     * bound to that view, using the device mode and currentStreams. Streaming is not started here.
     */
    private void initBVPlayer() {
        Log.d(TAG, "initBVPlayer is " + usePlayerId + "width is " + width + " height is " + height);
        playView = new GLPlayView(activity.getApplicationContext(), usePlayerId, width, height,
                handler, deviceInfo.getEqupId());
        playView.getHolder().addCallback(this);
        videoParent.addView(playView);
        Log.d(TAG, "NativeCreateMediaPlayer " + " playerId is ......" + usePlayerId);
        NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                playView,
                2,
                "rtspurl",
                deviceInfo.getEqupId(),
                deviceInfo.getMode(), -1,
                usePlayerId,
                currentStreams,
                deviceInfo.getDeviceName(),
                "", "", "", 0, 0
        );

    }

    /**
     * Builds the IoT playback chain: a LivePlayer that draws into a ZoomableTextureView, added to
     * videoParent and muted at start. The view zooms up to 4x and the player draws black when
     * stopped. After that it asks for the device properties, creates the intercom and attaches the
     * listeners.
     */
    private void initLVPlayer() {
        livePlayer = new LivePlayer(activity.getApplicationContext());
        zoomableTextureView = new ZoomableTextureView(activity);
        livePlayer.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
        livePlayer.setVideoScalingMode(1);
        livePlayer.setTextureView(zoomableTextureView);
        zoomableTextureView.setMaxScale(4);
        videoParent.addView(zoomableTextureView);
        livePlayer.setVolume(0);

        getProperties(iotDevice.getIotId());

        initLiveIntercom();

        zoomableTextureView.setOnViewEdgeListener(new ZoomableTextureView.OnViewEdgeListener() {
            public void onViewEdgeFirstTouched() {
            }

            public void onLeftEdge(ZoomableTextureView view, float distanceX) {
            }

            public void onRightEdge(ZoomableTextureView view, float distanceX) {
            }

            public void onTopEdge(ZoomableTextureView view, float distanceY) {
            }

            public void onBottomEdge(ZoomableTextureView view, float distanceY) {
            }
        });

        zoomableTextureView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
            @Override
            public void onScaleChanged(ZoomableTextureView view, float scale) {
            }

            @Override
            public void onLongPress(ZoomableTextureView view, MotionEvent event) {
            }

            // Single taps are reported with 1008 and double taps with 1009, each with the player's
            // index. A double tap also calls zoomOut(true) on the view.
            @Override
            public boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent event) {
                playOperate.lvPlayerViewClick(1008, usePlayerId-1);
                return false;
            }

            @Override
            public boolean onDoubleTap(ZoomableTextureView view, MotionEvent event) {
                playOperate.lvPlayerViewClick(1009, usePlayerId -1);
                view.zoomOut(true);
                return false;
            }
        });

        livePlayer.setOnErrorListener(new OnErrorListener() {
            public void onError(PlayerException error) {
                Log.d(TAG, "onPlayerStateChange errorcode is " + error.getSubCode() +
                        " message is " + error.getLocalizedMessage());
                // Sub-codes 1100 and 1005 to 1009 report failure with true as the third argument,
                // and sub-code 1000 reports it with false. Any other sub-code is only logged.
                switch (error.getSubCode()) {
                    case 1100:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                        Log.d(TAG, "errorcode: " + error.getCode() + "\n" + error.getMessage());
                        playOperate.playFailure(usePlayerId - 1, error.getMessage(), true);
                        break;
                    case 1000:
                        Log.d(TAG, "decode error.......");
                        playOperate.playFailure(usePlayerId - 1, error.getMessage(), false);
                        break;
                    default:
                        break;
                }
            }
        });

        livePlayer.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            public void onPlayerStateChange(int state) {
                // The states are named as their log labels name them. 3 reports playSuccess, 2
                // reports showBufferring and 4 clears the surface, while 1 and any other state are
                // only logged.
                switch (state) {
                    case 1:
                        Log.i(TAG, "STATE_IDLE");
                        break;
                    case 3:
                        Log.i(TAG, "STATE_READY");
                        playOperate.playSuccess(usePlayerId - 1);
                        break;
                    case 2:
                        playOperate.showBufferring(usePlayerId - 1);
                        Log.i(TAG, "STATE_BUFFERING");
                        break;
                    case 4:
                        Log.i(TAG, "STATE_ENDED");
                        if (livePlayer != null) {
                            livePlayer.clearSurfaceView();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * One-element array holding the device mode as the channel. Example: mode 2 gives [2].
     */
    private JSONArray getChannelArr(EqupInfo device) {
        JSONArray arr = new JSONArray();
        arr.put(device.getMode());
        return arr;
    }

    /**
     * One-element array holding the stream passed in. Example: stream 1 gives [1].
     */
    private JSONArray getStreamArr(int currentStreams) {
        JSONArray arr = new JSONArray();
        arr.put(currentStreams);
        return arr;
    }

    /**
     * Writes a quality-100 JPEG of livePlayer.snapShot() into the directory FileUtil.getDir
     * returns. An empty name uses the current milliseconds as the file name. Write errors are only
     * logged, and the database row and callbacks still follow. With shouldInsertDb false, as for
     * recording thumbnails, it returns right after writing.
     */
    private void lVTakePhoto(String path, String name, boolean shouldInsertDb) {
        if (livePlayer == null) {
            return;
        }
        // This local cast hides the iotDevice field and needs deviceInfo to be an IotDevice.
        IotDevice iotDevice = (IotDevice) deviceInfo;
        File dir = FileUtil.getDir(path);
        String nickName = iotDevice.getNickName();
        String fileName;
        if (TextUtils.isEmpty(name)) {
            fileName = System.currentTimeMillis() + ".jpeg";
        } else {
            fileName = name + ".jpeg";
        }
        File file = new File(dir, fileName);
        Bitmap bitmap = livePlayer.snapShot();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!shouldInsertDb)
            return;
        ImageInfo info = new ImageInfo();
        info.setTime(System.currentTimeMillis());
        info.setWidth(width);
        info.setHeight(height);
        info.setX(0);
        info.setY(0);
        info.setCurrUser("");
        info.setTag(1);
        info.setPlayMode(getDevicePlayMode());
        info.setdId(iotDevice.getDeviceName());
        info.setdName(nickName);
        info.setFileName(fileName);
        info.setPath(path);
        if (iotDevice.getDeviceName().contains("_")) {
            String[] dNames = iotDevice.getDeviceName().split("_");
            info.setChannel(dNames[1]);
        } else {
            info.setChannel("0");
        }
        info.setPlayerId(usePlayerId);
        if (shouldInsertDb)
            DBAction.getInstance().insertDeviceMedia(info);

        if (playOperate != null && shouldInsertDb) {
            // Waits 200 ms on the calling thread before reporting the result, then posts the
            // success toast through BitdogInterface.
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playOperate.takePhotoResult(info);
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.cutSucc, Toast.LENGTH_SHORT).show();
                }
            }, 3);

        }
    }

    /**
     * The capture itself is done by GLPlayView.takePhoto with the prepared ImageInfo, which
     * carries the shouldInsertDb flag. Needs a non-empty path, status 1002 and an existing view.
     * The result callback and toast follow only when takePhoto returns true and shouldInsertDb is
     * set. Unlike the IoT path, no time is set on the info here.
     */
    private void bvTakePhoto(String path, String name, boolean shouldInsertDb) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (playerStatus != 1002 || playView == null) {
            return;
        }

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ImageInfo info = new ImageInfo();
        info.setWidth(width);
        info.setHeight(height);
        info.setX(0);
        info.setY(0);
        info.setCurrUser("");
        info.setTag(1);
        info.setPlayMode(getDevicePlayMode());
        info.setdId(deviceInfo.getEqupId());
        String name1 = deviceInfo.getDeviceName();
        if (!deviceInfo.isIPC()) {
            name1 = name1 + ","+"CH" + (deviceInfo.getMode() + 1);
        }
        info.setdName(name1);
        if (TextUtils.isEmpty(name)) {
            info.setFileName(System.currentTimeMillis() + ".jpeg");
        } else {
            info.setFileName(name + ".jpeg");
        }
        info.setPath(path);
        info.setChannel(deviceInfo.getMode() + "");
        info.setPlayerId(usePlayerId);
        info.setShouldInsertDB(shouldInsertDb);
        if (playView.takePhoto(info)) {
            if (playOperate != null && shouldInsertDb) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playOperate.takePhotoResult(info);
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
     * Runs through BitdogInterface.post. The request holds the channel and command, and the
     * equipment id is passed as a separate argument.
     */
    private void bvPTZCmd(final int ptzCmd) {

        KLog.getInstance().d("tag Player scaleCmd cmd = %d", ptzCmd).ws(5).print();

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_ptz_control");
                map.put("channel_id", deviceInfo.getMode());
                map.put("ptz_cmd", ptzCmd);
                KLog.getInstance().d("Player scaleCmd cmd = %d", ptzCmd).print();
                if ((getDevicePlayMode() & 0x100) != 0) {
                    map.put("dev_local_ip", deviceInfo.getLocaleDeviceIp());
                    map.put("dev_local_port", deviceInfo.getLocaleDevicePort());
                    NativeMediaPlayer.JniPTZLocalCmdControl(deviceInfo.getEqupId(),
                            JniRequestUtils.getRequestToJni(map));
                } else {
                    NativeMediaPlayer.JniPTZCmdControl(deviceInfo.getEqupId(),
                            JniRequestUtils.getRequestToJni(map));
                }
            }
        }, 2);
    }

    /**
     * Maps each zoomType and event to an ActionTypeEnum code and sends it with DEFAULT_STEP.
     * ENTER_MENU_SCALE and other types are not handled, so for IoT devices they send nothing.
     */
    private void lvDevicePtz(int zoomType, int eventType) {
        switch (zoomType) {
            case PlayerAction.EN_LARGE_SCALE:
                if (eventType == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP.getCode(),
                            DEFAULT_STEP);
                } else if (eventType == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP.getCode(),
                            DEFAULT_STEP);
                }
                break;
            case PlayerAction.EN_SMALL_SCALE:
                if (eventType == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP.getCode(),
                            DEFAULT_STEP);
                } else if (eventType == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP.getCode(),
                            DEFAULT_STEP);
                }
                break;
            case PlayerAction.TURN_UP_SCALE:
                if (eventType == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_START_LSP.getCode(),
                            DEFAULT_STEP);
                } else if (eventType == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_STOP_LSP.getCode(),
                            DEFAULT_STEP);
                }
                break;
            case PlayerAction.TURN_DOWN_SCALE:
                if (eventType == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_START_LSP.getCode(),
                            DEFAULT_STEP);
                } else if (eventType == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_STOP_LSP.getCode(),
                            DEFAULT_STEP);
                }
                break;
            case PlayerAction.TURN_LEFT_SCALE:
                if (eventType == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_START_LSP.getCode(),
                            DEFAULT_STEP);
                } else if (eventType == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_STOP_LSP.getCode(),
                            DEFAULT_STEP);
                }
                break;
            case PlayerAction.TURN_RIGHT_SCALE:
                if (eventType == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_START_LSP.getCode(),
                            DEFAULT_STEP);
                } else if (eventType == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP.getCode(),
                            DEFAULT_STEP);
                }
                break;
        }
    }

    /**
     * cmd stays -1 for unknown types or events, and nothing is then sent. ENTER_MENU_SCALE sends
     * PTZCONTROLTYPE_ENTER_MENU for both events.
     */
    private void getCmdFormTypeAndEvent(int type, int event) {
        // Example: type TURN_LEFT_SCALE (4) with event 1 gives PTZCONTROLTYPE_LEFT_STOP (6), while
        // event 2 leaves cmd at -1.
        int cmd = -1;
        switch (type) {
            case EN_LARGE_SCALE:
                if (event == 0) {
                    cmd = PTZCONTROLTYPE_ZOOMWIDE_START;
                } else if (event == 1) {
                    cmd = PTZCONTROLTYPE_ZOOMWIDE_STOP;
                }
                break;
            case EN_SMALL_SCALE:
                if (event == 0) {
                    cmd = PTZCONTROLTYPE_ZOOMTELE_START;
                } else if (event == 1) {
                    cmd = PTZCONTROLTYPE_ZOOMTELE_STOP;
                }
                break;
            case TURN_UP_SCALE:
                if (event == 0) {
                    cmd = PTZCONTROLTYPE_UP_START;
                } else if (event == 1) {
                    cmd = PTZCONTROLTYPE_UP_STOP;
                }
                break;
            case TURN_DOWN_SCALE:
                if (event == 0) {
                    cmd = PTZCONTROLTYPE_DOWN_START;
                } else if (event == 1) {
                    cmd = PTZCONTROLTYPE_DOWN_STOP;
                }
                break;
            case TURN_LEFT_SCALE:
                if (event == 0) {
                    cmd = PTZCONTROLTYPE_LEFT_START;
                } else if (event == 1) {
                    cmd = PTZCONTROLTYPE_LEFT_STOP;
                }
                break;
            case TURN_RIGHT_SCALE:
                if (event == 0) {
                    cmd = PTZCONTROLTYPE_RIGHT_START;
                } else if (event == 1) {
                    cmd = PTZCONTROLTYPE_RIGHT_STOP;
                }
                break;
            case ENTER_MENU_SCALE:
                if (event == 0 || event == 1) {
                    cmd = PTZCONTROLTYPE_ENTER_MENU;
                }
                break;
        }

        if (cmd == -1) {
            return;
        }

        bvPTZCmd(cmd);
    }

    /**
     * Returns an empty path when no device is set, which makes bvTakePhoto return at once.
     */
    private String getImagePath() {
        if (deviceInfo == null) {
            return "";
        }
        return FileManager.getMediaImgDir(1);
    }

    /**
     * setDeviceInfo must have been called first.
     */
    private int getDevicePlayMode() {
        return deviceInfo.getPlayMode();
    }

    /**
     * Public, but it casts deviceInfo to IotDevice, so it works only for IoT devices. The SDK
     * result is only logged, and no listener is told.
     */
    public void PTZActionControl(int type, int step) {
        IotDevice device = (IotDevice) deviceInfo;
        IPCManager.getInstance().getDevice(device.getIotId()).PTZActionControl(type, step, new IPanelCallback() {
            @Override
            public void onComplete(boolean result, Object o) {
                Log.d(TAG, "ptz is over " + result);
            }
        });
    }

    /**
     * Step sent with every IoT PTZ command from lvDevicePtz.
     */
    private static final int DEFAULT_STEP = 5;

    /**
     * Streams outside 0 to 3 are ignored. The new quality is written as the StreamVideoQuality
     * property, the result is only logged, and the player is not restarted here. Recording is
     * really stopped; volume and talk are only reported off.
     */
    private void lvChangeStream(int stream, String iotId) {
        if (stream < 0 || stream > 3) {
            return;
        }
        if (volumeIsOpen) {
            playOperate.volumeStatus(false, usePlayerId - 1);
        }
        if (isRecording) {
            playOperate.recordingStatus(false, usePlayerId - 1);
            stopLvRecord();
        }
        if (isTalking) {
            playOperate.talkingStatus(false, usePlayerId - 1);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("StreamVideoQuality", stream);
        IPCManager.getInstance().getDevice(iotId).setProperties(map, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object o) {
                if (o != null) {
                    Log.d(TAG, "lvChangeStream result is " + o);
                }
            }
        });
    }

    /**
     * Asks for all device properties. Only when the reply parses with code 200 and has a data
     * object does it post a Result with cmd 1018 on EventBus, carrying a SuportOperation.
     * PropertySupport.value is itself JSON, parsed into SuportOperation and tagged with iotId, and
     * StreamVideoQuality.value sets its current stream. Without PropertySupport, a fresh
     * SuportOperation with no iotId is posted.
     */
    public void getProperties(String iotId) {
        IPCManager.getInstance().getDevice(iotId)
                .getProperties(new IPanelCallback() {

                    @Override
                    public void onComplete(boolean success, Object object) {
                        if (success && object != null && !"".equals("" + object)) {
                            com.alibaba.fastjson.JSONObject response = com.alibaba.fastjson.JSONObject.parseObject(String.valueOf(object));
                            // A reply with no code is rejected the same way as one whose code is
                            // not 200.
                            if (response.containsKey("code")) {
                                int code = response.getInteger("code");
                                if (code != 200) {
                                    return;
                                }
                            } else {
                                return;
                            }
                            Log.i("getProperties", "response is " + response.toJSONString());
                            if (response.containsKey("data")) {
                                try {
                                    com.alibaba.fastjson.JSONObject properties = response.getJSONObject("data");
                                    SuportOperation su = new SuportOperation();
                                    if (properties.containsKey("PropertySupport")) {
                                        com.alibaba.fastjson.JSONObject areaObject = properties.getJSONObject("PropertySupport");
                                        if (areaObject.containsKey("value")) {
                                            su = JSON.parseObject(areaObject.getString("value"), SuportOperation.class);
                                            su.setIotId(iotId);
                                        }
                                    }
                                    if (properties.containsKey("StreamVideoQuality")) {
                                        com.alibaba.fastjson.JSONObject areaObject = properties.getJSONObject("StreamVideoQuality");
                                        if (areaObject.containsKey("value")) {
                                            su.setCurrentStream(areaObject.getInteger("value"));
                                        }
                                    }
                                    EventBus.getDefault().post(new Result()
                                            .setCmd(1018)
                                            .setObj(su));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    // GLPlayView event handler
    private Handler handler = new MyHandler();

    /**
     * Passes every message to Handler's default handling. The handler field is created during
     * field initialization, before any constructor body runs, so it exists when initBVPlayer gives
     * it to GLPlayView. The no-argument Handler constructor binds it to the looper of the thread
     * that builds this view.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
