/*
 * Plays a camera's live stream through the LinkVisual LivePlayer and maps the PlayerIml controls
 * onto it: snapshot, recording, sound, two-way talk, pan/tilt/zoom and stream quality. start()
 * first asks the device for its properties, which fill the shared SuportOperation that openTalk,
 * ptz and switchStream check. It then posts a task that builds the player and its view on the
 * HsPlayerControl queue. stop() and release() post their teardown to the same queue, and the
 * volatile stopRequested flag lets an early stop cancel a play task that has not run yet.
 * Recording, sound and talk are kept as bits 0x40, 0x10 and 0x20 of the player status.
 */
package com.fenlenia.lsplat.iot.play;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.fenlenia.lsplat.iot.data.ActionTypeEnum;
import com.fenlenia.lsplat.iot.data.SuportOperation;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class IotLivePlayer extends PlayerIml {

    public final static int LV_DEVICE_VOL_OPEN = 8;//开声
    public final static int LV_DEVICE_VOL_CLOSE = 0;//关声
    /**
     * Created only inside the posted play task, so it stays null until that task runs; most
     * controls return early while it is null.
     */
    private LivePlayer player;
    /**
     * Built lazily on the first openTalk that passes the support check, then reused for later
     * talks and released in release().
     */
    private LiveIntercomV2 liveIntercomV2 = null;
    /**
     * Written on the caller's thread by stop/release/play and read inside the posted play task,
     * hence volatile.
     */
    private volatile boolean stopRequested = false;
    /**
     * Filled from the device's properties; stays null until getProperties succeeds, and until then
     * talk and PTZ are reported as unsupported.
     */
    private SuportOperation suportOperation;
    /**
     * Created together with the player in the play task, so getPlayView returns null until that
     * task has run.
     */
    private ZoomableTextureView zoomableTextureView;
    /**
     * Step size sent with every PTZ command from lvDevicePtz.
     */
    private final int DEFAULT_STEP = 5;

    @Override
    public View getPlayView() {
        return zoomableTextureView;
    }

    @Override
    public void start() {
        // Without a device there is no platform id to query or play, so nothing happens.
        if (getDevice() == null) {
            return;
        }
        // The property request and the play task run independently; neither waits for the other.
        getProperties();
        play();
    }

    @Override
    public void start(long time) {
    }



    @Override
    public void stop() {
        // Set before the null check, so a stop that arrives after play() has posted its task, but
        // before the task runs, keeps the player from being created.
        stopRequested = true;
        if(player == null){
            return;
        }
        // Passes a whole status value rather than OR-ing bits, so the record, sound and talk flags
        // are replaced along with the state.
        changeStatus(1);
        // Teardown runs on the same queue as the play task, so it is ordered after any creation
        // that is already queued.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                /** 如果当前视频正在录制*/
                if(isRecording()){
                    stopRecord();
                }
                /** 如果正在进行对讲*/
                if(isTalking() && liveIntercomV2 != null){
                    liveIntercomV2.stop();
                }
                if (player != null) {
                    player.stop();
                }
            }
        }, 1);
    }

    //截图保存到文件
    @Override
    public void takePhoto(File path) {
        if(player!=null) {
            player.snapShotToFile(path);
        }
    }

    @Override
    public void startRecord(File path) {
        if(player == null){
            return;
        }
        player.startRecordingContent(path);
        // 0x40 marks recording; stopRecord clears the same bit.
        changeStatus(getStatus() | 0x40);
    }

    @Override
    public void stopRecord() {
        player.stopRecordingContent();
        changeStatus(getStatus() & ~0x40);
    }

    /** iot 中音量调节有 0(关闭)及 1-8(音量放大倍数)*/
    @Override
    public void switchSoundOn() {
        if(player == null){
            return;
        }
        // Sets gain 1, the lowest non-zero level in the 0 to 8 range, and marks sound on with bit
        // 0x10.
        player.setVolume(1);
        changeStatus(getStatus() | 0x10);
    }

    @Override
    public void switchSoundOff() {
        if(player == null){
            return;
        }
        player.setVolume(0);
        changeStatus(getStatus() & ~0x10);
    }

    @Override
    public void openTalk() {
        /** 只有播放成功之后才能进行对讲*/
        if(player == null || player.getPlayState() != 3){
            return;
        }

        // Talk needs the device to report voiceIntercomSupport exactly 1; otherwise the talk bit
        // is cleared and listeners get error code 10021.
        boolean supportTalk = suportOperation != null && suportOperation.getVoiceIntercomSupport() == 1;
        if(!supportTalk){
            changeStatus(getStatus() & ~0x20);
            if(getOnErrorListener() != null){
                getOnErrorListener().onError(this,0,10021);
            }
            return;
        }

        if(liveIntercomV2 == null){
            // Single-talk mode with mono 8 kHz G.711A audio, addressed by the device's platform
            // id.
            liveIntercomV2 = new LiveIntercomV2(HsPlayerControl.getInstance().getApplicationContext(), getDevice().hsPlayerDevicePlatformId(), LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
            liveIntercomV2.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
                // Playback volume saved when talk becomes ready, so it can be restored after the
                // microphone stops.
                float volumeSize=0;
                @Override
                public void onRecordStart() {
                    // Mutes playback while the microphone records, which also clears the sound
                    // bit.
                    switchSoundOff();
                }

                @Override
                public void onRecordBufferReceived(byte[] recordBuffer, int size, int sampleRate) {
                }

                @Override
                public void onRecordEnd() {
                    // Example: volume 1 before talking. onTalkReady saves 1, onRecordStart sets it
                    // to 0 and clears 0x10, and onRecordEnd sets it back to 1 and sets 0x10 again.
                    player.setVolume(volumeSize);
                    int status = getStatus();
                    if(volumeSize>0){
                        //开启声音
                        status |= 0x10;
                    }else{
                        //关闭声音
                        status &= ~0x10;
                    }
                    changeStatus(status);
                }

                @Override
                public void onTalkReady() {
                    volumeSize = player.getVolume();
                    int status = getStatus() | 0x20;
                    changeStatus(status);
                }

                @Override
                public void onError(LiveIntercomException e) {
                    HSLog.d("debug IotLivePlay code:"+e.getCode()+" msg:"+e.getMessage());
                    // A talk failure clears the talk bit and is reported to listeners with code
                    // 10001.
                    int status = getStatus() & ~0x20;
                    changeStatus(status);
                    if(getOnErrorListener() != null){
                        getOnErrorListener().onError(IotLivePlayer.this,0,10001);
                    }
                }
            });

        }
        liveIntercomV2.start();

    }

    @Override
    public void stopTalk() {
        // Only the intercom is stopped; the talk bit is left for the intercom callbacks to change.
        if(isTalking() && liveIntercomV2 != null){
            liveIntercomV2.stop();
        }
    }

    @Override
    public void ptz(int type, int status) {
        // PTZ requires ptzSupport exactly 1; otherwise listeners get the same 10021 code as an
        // unsupported talk.
        boolean supportPtz = suportOperation != null && suportOperation.getPtzSupport() == 1;
        if(supportPtz){
            lvDevicePtz(type,status);
        }else if(getOnErrorListener() != null){
            getOnErrorListener().onError(this, 0,10021);
        }
    }

    @Override
    public void openNVRCall() {
    }

    @Override
    public void stopNVRCall() {

    }

    @Override
    public void seek(long time) {

    }

    //在播放线程中创建并启动播放器
    private void play() {
        // Cleared before posting, so a stop from an earlier session does not cancel this one.
        stopRequested = false;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (stopRequested) {
                    return;
                }
                player = new LivePlayer(HsPlayerControl.getInstance().getApplicationContext());
                zoomableTextureView = new ZoomableTextureView(HsPlayerControl.getInstance().getApplicationContext());
                player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
                // Mutes the stream at first, so the sound bit starts out clear.
                player.setVideoScalingMode(1);
                /** 开始播放时默认静音*/
                player.setVolume(0);
                // The player retries the connection three times before reporting an error.
                player.setReconnectCount(3);
                zoomableTextureView.setMaxScale(4f);
                player.setTextureView(zoomableTextureView);
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        /** 开启直播*/
                        HSLog.d("debug iot play search record realPlay onPrepared");
                        // Playback begins only once the data source is prepared; prepare() at the
                        // end of this task triggers this.
                        player.start();
                    }
                });
                player.setOnErrorListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener() {
                    @Override
                    public void onError(PlayerException e) {
                        HSLog.d("debug iot play search record realPlay PlayerException e = " + (e == null ? "null" : e.getMessage()));
                        /** 清空画面*/
                        player.clearTextureView();
                        player.stop();
                        /** 释放播放器*/
                        player.release();
                        if (getOnErrorListener() != null) {
                            /** 播放器出现异常回调*/
                            getOnErrorListener().onError(IotLivePlayer.this,-1,0);
                        }
                    }
                });

                player.setOnPlayerStateChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener() {
                    @Override
                    public void onPlayerStateChange(int state) {
                        HSLog.d("debug iot play search record realPlay onPlayerStateChange state = " + state);
                    }
                });

                player.setOnRenderedFirstFrameListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        HSLog.d("debug iot play search record realPlay onRenderedFirstFrame ");
                        // Status 4 is set only when the first frame is drawn, not when preparing
                        // ends.
                        changeStatus(4);
                        if(getOnRenderedFirstFrameListener()!=null){
                            getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        }
                    }
                });

                player.setOnVideoSizeChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        HSLog.d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d",width,height);
                        // Stores the size in the width and height fields inherited from PlayerIml
                        // before passing it on to listeners.
                        IotLivePlayer.this.width = width;
                        IotLivePlayer.this.height = height;
                        if(getOnVideoSizeChangedListener() != null){
                            getOnVideoSizeChangedListener().onVideoSizeChanged(IotLivePlayer.this,width,height);
                        }
                    }
                });

                // Status 2 is set just before the source is attached and prepared, and it lasts
                // until the first frame sets 4.
                changeStatus(2);
                // Stream index 0 is always requested here; quality changes go through the
                // StreamVideoQuality property instead.
                player.setIPCLiveDataSource(getDevice().hsPlayerDevicePlatformId(), 0);
                player.prepare();
            }
        },3);
    }

    @Override
    public void switchStream(final int streamType) {
        // Only stream types 0 to 3 are accepted.
        if (streamType < 0 || streamType > 3) {
            return;
        }
        // Asking for the stream that is already current does nothing, so recording and talk are
        // not interrupted.
        if(suportOperation != null && suportOperation.getCurrentStream() == streamType){
            return;
        }
        /** 切换码流 停止其他业务*/
        if (isRecording()) {
            stopRecord();
        }
        if (isTalking()) {
            if (liveIntercomV2 != null) {
                liveIntercomV2.stop();
            }
            changeStatus(getStatus() & ~0x20);
        }

        Map<String, Object> items = new HashMap<String, Object>();
        items.put(STREAM_VIDEO_QUALITY_MODEL_NAME, streamType);
        // The new quality is written as the StreamVideoQuality property; the cached stream and
        // listeners change only when the device reports success.
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).setProperties(items, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                if(success){
                    // If support data never arrived, a successful switch is neither cached nor
                    // announced.
                    if(suportOperation != null){
                        suportOperation.setCurrentStream(streamType);
                        if(getOnInfoListener() != null){
                            getOnInfoListener().liveCurrentStreamInfo(streamType);
                        }
                    }
                }
                HSLog.d("debug IotLivePlay lvChangeStream result is " + result);
            }
        });
    }

    @Override
    public void release() {
        // Like stop(), this cancels a play task that is still queued; status 8 is then set before
        // teardown runs on the queue.
        stopRequested = true;
        if(player == null){
            return;
        }
        changeStatus(8);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                /** 当前视频正在录制*/
                if(isRecording()){
                    stopRecord();
                }
                // The intercom is released without checking the talk bit, which also frees an
                // intercom that is idle.
                if(liveIntercomV2 != null){
                    liveIntercomV2.release();
                }
                if (player != null) {
                    player.release();
                }
            }
        }, 1);

    }

    private static final String DEVICE_OPERATION_SURPORT = "PropertySupport";
    private static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";

    public void getProperties() {
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object response) {
                // The response is handled as text: empty text, a missing "code" or a code other
                // than 200 ends the handling with no change.
                if (success && response != null && !"".equals(String.valueOf(response))){
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(response));
                    if (!jsonObject.containsKey("code")){
                        return;
                    }

                    if (jsonObject.getInteger("code") != 200){
                        return;
                    }

                    HSLog.d("debug IotLivePlay getProperties response = "+jsonObject.toJSONString());
                    if (jsonObject.containsKey("data")) {
                        try {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if (jsonData.containsKey(DEVICE_OPERATION_SURPORT)) {
                                JSONObject jsonPropertySupport = jsonData.getJSONObject(DEVICE_OPERATION_SURPORT);
                                if(jsonPropertySupport.containsKey("value")){
                                    // PropertySupport's "value" is itself a JSON string, parsed a
                                    // second time into SuportOperation.
                                    String streamSupport = jsonPropertySupport.getString("value");
                                    HSLog.d("debug IotLivePlay CurrentStream = "+streamSupport);
                                    suportOperation = JSON.parseObject(streamSupport, SuportOperation.class);
                                    if(getOnInfoListener() != null){
                                        // streamVideoSupport of 1 is passed on as 1, and any other
                                        // value as 0.
                                        int streamSupportInt = suportOperation.getStreamVideoSupport() == 1?1:0;
                                        getOnInfoListener().liveStreamInfo(streamSupportInt,1,1,0);
                                    }
                                }

                            }
                            // Read after PropertySupport, so the current stream is written into
                            // the object just parsed; if support data was absent, an empty
                            // SuportOperation is created to hold it.
                            if (jsonData.containsKey(STREAM_VIDEO_QUALITY_MODEL_NAME)) {
                                JSONObject jsonStreamQuality = jsonData.getJSONObject(STREAM_VIDEO_QUALITY_MODEL_NAME);
                                if(jsonStreamQuality.containsKey("value")){
                                    int currentStream = jsonStreamQuality.getInteger("value");
                                    HSLog.d("debug IotLivePlay CurrentStream = "+currentStream);
                                    if(suportOperation == null){
                                        suportOperation = new SuportOperation();
                                    }
                                    suportOperation.setCurrentStream(currentStream);
                                    if(getOnInfoListener() != null){
                                        getOnInfoListener().liveCurrentStreamInfo(currentStream);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    // type: 0 广角, 1 长焦, 2 上, 3 下, 4 左, 5 右; status: 0 开始, 1 停止
    private void lvDevicePtz(int type, int status) {
        // Type and status values outside the listed ones send nothing.
        switch (type){
            case 0:
                if (status == 0) {
                    // Each case sends a start or stop command for one movement. Example: type 4
                    // with status 0 sends the LEFT_START code with step 5.
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP.getCode(),DEFAULT_STEP);
                } else if (status == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP.getCode(),DEFAULT_STEP);
                }
                break;
            case 1:
                if (status == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP.getCode(),DEFAULT_STEP);
                } else if (status == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP.getCode(),DEFAULT_STEP);
                }
                break;
            case 2:
                if (status == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_START_LSP.getCode(),DEFAULT_STEP);
                } else if (status == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_STOP_LSP.getCode(),DEFAULT_STEP);
                }
                break;
            case 3:
                if (status == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_START_LSP.getCode(),DEFAULT_STEP);
                } else if (status == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_STOP_LSP.getCode(),DEFAULT_STEP);
                }
                break;
            case 4:
                if (status == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_START_LSP.getCode(),DEFAULT_STEP);
                } else if (status == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_STOP_LSP.getCode(),DEFAULT_STEP);
                }
                break;
            case 5:
                if (status == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_START_LSP.getCode(),DEFAULT_STEP);
                } else if (status == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP.getCode(),DEFAULT_STEP);
                }
                break;
        }
    }

    public void PTZActionControl(int cmd, int step) {
        // The command goes through IPCManager's device for this platform id; its result is only
        // logged.
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).PTZActionControl(cmd, step,  new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                HSLog.d("debug IotLivePlay PTZActionControl ptz is over "+success);
            }
        });
    }

    /**
     * Turns a mode from 1 to 4 into one of 1, 2, 4 or 8; other modes give 0. Example: mode 3 gives
     * 4, the same value set when the first frame is drawn.
     */
    private int switchPlayStatus(int mode){
        int status;
        switch (mode){
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 4;
                break;
            case 4:
                status = 8;
                break;
            default:
                status = 0;
                break;
        }
        return status;
    }


}
