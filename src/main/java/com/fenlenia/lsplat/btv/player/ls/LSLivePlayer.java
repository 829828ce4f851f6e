/*
 * Drives a live video stream from a device through the NativeMediaPlayer JNI calls, and picks the
 * local-network variant of each call, with the device IP and port added, whenever isLocalDevice()
 * is true. Each command is built as a JSON string, either directly or from a map through
 * JniRequestUtils, and runs inside a Runnable handed to HsPlayerControl.getInstance().post.
 * Replies arrive in onChildHandleMsg, which updates stream info, status bits and the renderer.
 * Voice talk opens in two steps: openTalk requests device parameters, and the get_param reply
 * supplies the sample rate that sendTalkCmd then uses. VR display state is kept in static
 * GLFrameRenderer fields that the renderer reads.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live-stream player on top of BvPlayerIml: the base class supplies the device, play id, status
 * bits and listeners, and this class fills in the native commands and reacts to native replies.
 */
class LSLivePlayer extends BvPlayerIml {

    /**
     * Last stream-availability values reported by the device, written only by setStreamNum and
     * passed on together to liveStreamInfo.
     */
    private int fluency = 0;
    private int bd = 0;
    private int hd = 0;
    private int highPpdCh = 0;
    /**
     * 是否在等待设备参数返回
     */
    private boolean needSettingInfo = false;
    /**
     * 等待打开对讲
     */
    private boolean waitCallTalk = false;

    /**
     * The PTZ values below are sent unchanged as "ptz_cmd" by scaleCmd; ptz() only uses the zoom,
     * four-direction and menu entries, so the diagonal and focus values are never chosen here.
     */
    int PTZCONTROLTYPE_INVALID = 0;

    int PTZCONTROLTYPE_UP_START = 1; //云台向上启动
    int PTZCONTROLTYPE_UP_STOP = 2; //云台向上停止

    int PTZCONTROLTYPE_DOWN_START = 3; //云台向下启动
    int PTZCONTROLTYPE_DOWN_STOP = 4; //云台向下停止

    int PTZCONTROLTYPE_LEFT_START = 5; //云台向左启动
    int PTZCONTROLTYPE_LEFT_STOP = 6; //云台向左停止

    int PTZCONTROLTYPE_RIGHT_START = 7; //云台向右启动
    int PTZCONTROLTYPE_RIGHT_STOP = 8; //云台向右停止

    int PTZCONTROLTYPE_UPLEFT_START = 9; //云台向左上启动
    int PTZCONTROLTYPE_UPLEFT_STOP = 10; //云台向左上停止
    int PTZCONTROLTYPE_UPRIGHT_START = 11; //云台向右上启动
    int PTZCONTROLTYPE_UPRIGHT_STOP = 12; //云台向右上停止

    int PTZCONTROLTYPE_DOWNLEFT_START = 13; //云台向左下启动
    int PTZCONTROLTYPE_DOWNLEFT_STOP = 14; //云台向左下停止
    int PTZCONTROLTYPE_DOWNRIGHT_START = 15; //云台向右下启动
    int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16; //云台向右下停止

    int PTZCONTROLTYPE_ZOOMWIDE_START = 17; //云台变倍放大镜头(广角) 开始
    int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18; //云台变倍放大镜头(广角) 停止变倍
    int PTZCONTROLTYPE_ZOOMTELE_START = 19; //云台变倍缩小镜头(望远) 开始
    int PTZCONTROLTYPE_ZOOMTELE_STOP = 20; //云台变倍缩小镜头(望远) 停止变倍

    int PTZCONTROLTYPE_FOCUSNEAR_START = 21; //焦距近 开始调整
    int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22; //焦距近 停止调整
    int PTZCONTROLTYPE_FOCUSFAR_START = 23; //焦距远 开始调整
    int PTZCONTROLTYPE_FOCUSFAR_STOP = 24; //焦距远 停止调整

    int PTZCONTROLTYPE_ENTER_MENU = 25;//进入菜单
    /**
     * Channel id sent by openNVRCall in place of the device's own channel.
     */
    private static final int CHANNEL_ID = 0xff;
    /**
     * Talk audio parameters copied into the start-talk JSON; SampleRate also serves as the
     * fallback when the get_param reply has no usable rate.
     */
    private static final int EAudioEcodeType = 1;
    private static final int SampleRate = 8000;
    private static final int ChannelNum = 1;
    private static final int BitWidth = 8;

    @Override
    public void sendPlayCmd() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    String id = getDevice().hsPlayerDevicePlatformId();
                    json.put("cmd", "cmd_play_live_video");
                    json.put("device_id", id);
                    json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    json.put("dev_passwd", getDevice().hsPlayerDevicePassword());

                    JSONArray ch = new JSONArray();
                    //SDK通道号从0开始,所以-1
                    ch.put(getDevice().hsPlayerDeviceChannel() - 1);
                    json.put("channels", ch);

                    JSONArray stream = new JSONArray();
                    stream.put(streamType);
                    json.put("stream_type", stream);
                    // smart_play is 1 only when bit 0x10 of the device type is set: type 0x12
                    // gives 1, type 0x02 gives 0.
                    if ((getDevice().hsPlayerDeviceType() & 0x10) > 0) {
                        json.put("smart_play", 1);
                    } else {
                        json.put("smart_play", 0);
                    }
                    // 传递给SDK model路径
                    String mPath = HsPlayerControl.getInstance().getAppRootPath();

                    // The directory path is passed as the last JNI argument, so it is created
                    // before the call; a failure to create it is ignored and playback is still
                    // requested.
                    File aiFile = new File(mPath, HsPlayerControl.getInstance().getAiPath());
                    try {
                        if (!aiFile.exists()) {
                            aiFile.mkdirs();
                        }
                    } catch (Exception e) {
                    }
                    HSLog.d("Player debug sendPlayCmd  start");

                    if (isLocalDevice()) {
                        json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        // The play id goes to the native layer as a decimal string, while the
                        // close calls pass the same id unchanged.
                        NativeMediaPlayer.JniLocalVideoPlay(getDevice().hsPlayerDevicePlatformId(), "" + getPlayId(), json.toString(), aiFile.getAbsolutePath());
                    } else {
                        NativeMediaPlayer.JniVideoPlay(getDevice().hsPlayerDevicePlatformId(), "" + getPlayId(), json.toString(), aiFile.getAbsolutePath());
                    }

                } catch (Exception e) {
                    HSLog.e("LSLivePlayer sendPlayCmd exception e = " + e);
                }
                HSLog.d("Player debug sendPlayCmd  end");
            }
        }, 1);
    }

    @Override
    void sendCloseCmdIml() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    closeHook();
                    JSONObject json = new JSONObject();
                    json.put("cmd", "cmd_stop_live_video");
                    json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    JSONArray ch = new JSONArray();
                    ch.put(getDevice().hsPlayerDeviceChannel() - 1);
                    json.put("channels", ch);
                    HSLog.d("Player debug sendCloseCmdIml  start");
                    if (isLocalDevice()) {
                        json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        NativeMediaPlayer.JniCloseLocalVideoPlayer(getPlayId(), json.toString());
                    } else {
                        NativeMediaPlayer.JniCloseVideoPlay(getPlayId(), json.toString());
                    }
                } catch (Exception e) {
                    HSLog.e("LSLivePlayer sendCloseCmdIml exception e = " + e);
                }
                HSLog.d("Player debug sendCloseCmdIml  end");
            }
        }, 1);
    }

    @Override
    public void switchStream(final int stream) {
        if (streamType == stream) {
            return;
        }
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs before the stop request is built, the same teardown as a full close.
                    closeHook();
                    // old
                    JSONObject json = new JSONObject();
                    json.put("cmd", "cmd_stop_live_video");
                    json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    JSONArray ch = new JSONArray();
                    ch.put(getDevice().hsPlayerDeviceChannel() - 1);
                    json.put("channels", ch);
                    if (isLocalDevice()) {
                        json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }

                    // new
                    JSONObject json2 = new JSONObject();
                    json2.put("cmd", "cmd_play_live_video");
                    json2.put("device_id", getDevice().hsPlayerDevicePlatformId());

                    if ((getDevice().hsPlayerDeviceType() & 0x10) > 0) {
                        json2.put("smart_play", 1);
                    } else {
                        json2.put("smart_play", 0);
                    }
                    JSONArray ch2 = new JSONArray();
                    ch2.put(getDevice().hsPlayerDeviceChannel() - 1);
                    json2.put("channels", ch2);

                    JSONArray stream2 = new JSONArray();
                    stream2.put(stream);
                    json2.put("stream_type", stream2);

                    json2.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    json2.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    HSLog.d("Player debug changeStream  start");

                    if (isLocalDevice()) {
                        json2.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json2.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        // The first JSON describes the stream to stop and the second the stream to
                        // start; both carry the local IP and port for a local device.
                        NativeMediaPlayer.JniLocalVideoStreamExchange(getDevice().hsPlayerDevicePlatformId(), json.toString(), json2.toString());
                    } else {
                        NativeMediaPlayer.JniVideoStreamExchange(getDevice().hsPlayerDevicePlatformId(), json.toString(), json2.toString());
                    }
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().liveCurrentStreamInfo(stream);
                    }

                } catch (Exception e) {
                    HSLog.e("LSLivePlayer changeStream exception e = " + e);
                }
                HSLog.d("Player debug changeStream  end");
            }
        }, 1);
    }

    /**
     * Shared teardown for close and stream switch: each active feature is switched off through its
     * own stop method. VR state is reset only for device type 9, matching the check inside
     * vrClear.
     */
    private void closeHook() {
        if (isRecording()) {
            stopRecord();
        }
        if (isTalking()) {
            stopTalk();
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isNVRTalking()) {
            stopNVRCall();
        }
        if (getDevice().hsPlayerDeviceType() == 9) {
            vrClear();
        }
    }

    @Override
    public void openTalk() {
        waitCallTalk = true;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    getDeviceAttr();
                }
            }
        }, 1);
    }

    /**
     * Sends the start-talk request, clearing waitCallTalk first so checkNeedSettingInfo turns
     * false even if playback has stopped in the meantime. Nothing is sent when not playing or when
     * talk is already active, and sound is switched off before talk starts.
     */
    private void sendTalkCmd(final int sampleRate) {
        waitCallTalk = false;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    if (isTalking()) {
                        return;
                    }
                    if (isSoundOn()) {
                        switchSoundOff();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("cmd", "cmd_start_voice_talk");
                    map.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    map.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    map.put("stream_id", streamType);
                    //对讲参数
                    map.put("audioencodetype", EAudioEcodeType);
                    map.put("samplerate", SampleRate);
                    map.put("audiochannelnum", ChannelNum);
                    map.put("audiobitwidth", BitWidth);
                    if (isLocalDevice()) {
                        map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        map.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    HSLog.d("Player debug openTalk  start");
                    // Success is not known here; status bit 0x20 is set only when a
                    // voice_talk_status reply with code 0 arrives.
                    try {
                        if (isLocalDevice()) {
                            NativeMediaPlayer.JniOpenLocalVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(map), sampleRate);
                        } else {
                            NativeMediaPlayer.JniOpenVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(map), sampleRate);
                        }
                        HSLog.d("Player debug openTalk  end");
                    } catch (Exception e) {
                    }
                    HSLog.d("Player debug openTalk  wait end");
                }
            }
        }, 1);
    }

    @Override
    public void stopTalk() {
        waitCallTalk = false;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stopTalkIml();
            }
        }, 1);
    }

    /**
     * Clears status bit 0x20 before the native close call, so the player reports talk as off even
     * if the native call throws, since that exception is ignored.
     */
    private void stopTalkIml() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "cmd_stop_voice_talk");
        map.put("device_id", getDevice().hsPlayerDevicePlatformId());
        map.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
        map.put("stream_id", streamType);//码流类型
        if (isLocalDevice()) {
            map.put("dev_local_port", getDevice().hsPlayerDevicePort());
            map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
        }
        HSLog.d("ParseCommandInt:185 Player debug stopTalk  start  ");
        changeStatus(getStatus() & ~0x20);
        try {
            if (isLocalDevice()) {
                NativeMediaPlayer.JniCloseLocalVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(map));
            } else {
                NativeMediaPlayer.JniCloseVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(map));
            }
            HSLog.d("ParseCommandInt:185 Player debug stopTalk  end");
        } catch (Exception e) {
        }
    }

    @Override
    public void ptz(int direction, int action) {
        if (!isPlaying()) {
            return;
        }
        int cmd = -1;
        switch (direction) {
            case 0x00:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_ZOOMWIDE_START;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_ZOOMWIDE_STOP;
                }
                break;
            case 0x01:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_ZOOMTELE_START;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_ZOOMTELE_STOP;
                }
                break;
            case 0x02:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_UP_START;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_UP_STOP;
                }
                break;
            case 0x03:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_DOWN_START;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_DOWN_STOP;
                }
                break;
            case 0x04:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_LEFT_START;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_LEFT_STOP;
                }
                break;
            case 0x05:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_RIGHT_START;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_RIGHT_STOP;
                }
                break;
            case 0x06:
                if (action == 0) {
                    cmd = PTZCONTROLTYPE_ENTER_MENU;
                } else if (action == 1) {
                    cmd = PTZCONTROLTYPE_ENTER_MENU;
                }
                break;
        }
        if (cmd != -1) {
            scaleCmd(cmd);
        }
    }

    /**
     * Posts one PTZ command; the device id travels as the first JNI argument rather than inside
     * the map.
     */
    private void scaleCmd(final int cmd) {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_ptz_control");
                map.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                map.put("ptz_cmd", cmd);
                HSLog.d("Player debug scaleCmd  start cmd = " + cmd);
                if (isLocalDevice()) {
                    map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    map.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    NativeMediaPlayer.JniPTZLocalCmdControl(getDevice().hsPlayerDevicePlatformId(), JniRequestUtils.getRequestToJni(map));
                } else {
                    NativeMediaPlayer.JniPTZCmdControl(getDevice().hsPlayerDevicePlatformId(), JniRequestUtils.getRequestToJni(map));
                }
                HSLog.d("Player debug scaleCmd  end");
            }
        }, 1);
    }

    @Override
    public void openNVRCall() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isNVRTalking()
                        && (getDevice().hsPlayerDeviceType() & 1) > 0
                        && (getDevice().hsPlayerDeviceType() & 2) > 0) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmd", "cmd_start_nvr_voice_talk");
                        json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                        json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                        json.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                        json.put("channel_id", CHANNEL_ID);
                        //对讲参数
                        json.put("audioencodetype", EAudioEcodeType);
                        json.put("samplerate", SampleRate);
                        json.put("audiochannelnum", 255);
                        json.put("audiobitwidth", BitWidth);
                        if (isLocalDevice()) {
                            json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                            json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        }
                        // The third argument is 1 for a local device and 0 otherwise, and the
                        // sample rate is the fixed 8000.
                        NativeMediaPlayer.JniCreateAudioCallPlayer(getDevice().hsPlayerDevicePlatformId(), json.toString(), isLocalDevice() ? 1 : 0, SampleRate);
                    } catch (JSONException e) {
                    }
                }
            }
        }, 1);
    }


    @Override
    public void stopNVRCall() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("cmd", "cmd_stop_nvr_voice_talk");
                    json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    json.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    json.put("stream_id", streamType);//码流类型
                    if (isLocalDevice()) {
                        json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    NativeMediaPlayer.JniCloseAudioCallPlayer(json.toString(), isLocalDevice() ? 1 : 0);
                    int status = getStatus() & ~0x80;
                    changeStatus(status);
                } catch (JSONException e) {
                }
            }
        }, 1);
    }


    @Override
    public void seek(long offset) {

    }

    /**
     * Resets the static GLFrameRenderer view angles and modes to zero, marks the renderer as no
     * longer playing, and stops the surface's animation and listener. Because these fields are
     * static, the next renderer starts from these reset values.
     */
    private void vrClear() {
        if (getDevice().hsPlayerDeviceType() == 9) {
            GLSurfaceView glSurfaceView = (GLSurfaceView) getPlayView();
            GLFrameRenderer.vDegrees = 0f;
            GLFrameRenderer.hDegrees = 0f;
            GLFrameRenderer.displayMode = 0;
            GLFrameRenderer.isPlayer = false;
            GLFrameRenderer.eyeMode = 0;
            if (glSurfaceView != null && glSurfaceView instanceof GLFrameSurface) {
                ((GLFrameSurface) glSurfaceView).isRun = false;
                ((GLFrameSurface) glSurfaceView).unRigisterListener();
            }
        }
    }

    /**
     * Last VR mode applied by setVRMode, reapplied whenever the frame size changes so a new size
     * does not lose the chosen view.
     */
    private int vrMode = 0;

    @Override
    public void setVRMode(int mode) {
        if (!isPlaying()) {
            return;
        }
        GLSurfaceView glSurfaceView = (GLSurfaceView) getPlayView();
        if (glSurfaceView != null && glSurfaceView instanceof GLFrameSurface && ((GLFrameSurface) glSurfaceView).getFrameRender() != null) {
            switch (mode) {
                // Mode 0 only zeroes the view angles and leaves displayMode and eyeMode as they
                // were.
                case 0:
                    GLFrameRenderer.vDegrees = 0f;
                    GLFrameRenderer.hDegrees = 0f;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 1:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 3;
                    // Mode 1 starts from the largest vertical angle that FHSDK reports for the
                    // current window handle.
                    GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 2:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 0;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 3:
                    GLFrameRenderer.displayMode = 3;
                    GLFrameRenderer.eyeMode = 0;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 4:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 2;
                    ((GLFrameSurface) glSurfaceView).isRun = !((GLFrameSurface) glSurfaceView).isRun;
                    ((GLFrameSurface) glSurfaceView).runSmooth();
                    break;
                case 5:
                    GLFrameRenderer.displayMode = 4;
                    GLFrameRenderer.eyeMode = 0;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 6:
                    GLFrameRenderer.displayMode = 5;
                    GLFrameRenderer.eyeMode = 0;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 7:
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.eyeMode = 0;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 8:
                    GLFrameRenderer.displayMode = 7;
                    GLFrameRenderer.eyeMode = 0;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 9:
                    // Mode 9 sets imaging type 1 in the SDK before reading the maximum depth, so
                    // the depth comes from that imaging type.
                    FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.eyeMode = 0;
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    break;
                case 10:
                    GLFrameRenderer.displayMode = 0;
                    // Mode 10 uses the same eye mode as mode 4 but always sets isRun to false
                    // instead of toggling it before runSmooth.
                    GLFrameRenderer.eyeMode = 2;
                    ((GLFrameSurface) glSurfaceView).isRun = false;
                    ((GLFrameSurface) glSurfaceView).runSmooth();
                    break;
            }
            vrMode = mode;
        }
    }

    @Override
    public void onChildHandleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        int what = msg.what;
        switch (what) {
            case 7826: {
                final FrameSize frameSize = (FrameSize) msg.obj;

                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            // While playing, a new size only resizes the existing renderer and
                            // reapplies vrMode.
                            GLFrameRenderer.getInstance().refreshFrameSize(frameSize.getFrameWidth(), frameSize.getFrameHeight());
                            setVRMode(vrMode);
                        } else {
                            GLSurfaceView glSurfaceView = (GLSurfaceView) getPlayView();
                            // When not yet playing, the renderer is created only if the surface
                            // has none, so a repeated size message does not try to install a
                            // second renderer; any setRenderer failure is ignored.
                            if (((GLFrameSurface) glSurfaceView).getFrameRender() == null) {
                                GLFrameRenderer renderer = new GLFrameRenderer(HsPlayerControl.getInstance().getApplicationContext(),
                                        glSurfaceView, getWidth(), getHeight(),NativeHandler.getInstance().getHandler(),frameSize.getFrameWidth(), frameSize.getFrameHeight());
                                try {
                                    ((GLFrameSurface) glSurfaceView).setRenderer(renderer);
                                } catch (Exception e) {
                                }
                                GLFrameRenderer.isPlayer = true;
                            }
                            // The first-frame listener fires on each size message received while
                            // not playing, whether or not a renderer was created by this message.
                            if (getOnRenderedFirstFrameListener() != null) {
                                getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                            }
                        }
                    }
                }, 3);
            }
            break;
            case 7827: {
                JniResponseBean data = (JniResponseBean) msg.obj;
                if (data != null) {
                    if ("p2p_status".equals(data.getType())) {
                        // On a p2p status change the same stream is requested again: streamType is
                        // set to -1 first so the equality check in switchStream does not return
                        // early. This class writes streamType again only when a
                        // live_playing_percent reply arrives.
                        int oldStreamType = streamType;
                        streamType = -1;
                        switchStream(oldStreamType);
                    } else if ("voice_talk_status".equals(data.getType())) {
                        if (data.getResponseCode() == 0) {
                            changeStatus(getStatus() | 0x20);
                        } else {
                            // A failed talk start undoes the request through stopTalk and reports
                            // the response code through postActionError.
                            stopTalk();
                            postActionError(data.getResponseCode());
                        }
                    } else if ("live_playing_percent".equals(data.getType())) {
                        if (data.getResponseCode() == 0 && (data.getDev_liveplay_code() == 0)) {
                            // The device's own stream_id wins; the value derived from the HD, BD
                            // and fluent flags is used only when stream_id is -1. For example
                            // stream_id -1 with HD 1, BD 1 and fluent 0 gives stream 1.
                            int stream = setStreamNum(data.getHD(), data.getBD(), data.getFluent(), data.getHighPpdCh());
                            streamType = data.getStream_id() != -1 ? data.getStream_id() : stream;
                            if (getOnInfoListener() != null) {
                                getOnInfoListener().liveStreamInfo(fluency, bd, hd, highPpdCh);
                                getOnInfoListener().liveCurrentStreamInfo(streamType);
                            }
                        }
                    } else if ("nvr_voice_talk_status".equals(data.getType())) {
                        if (data.getResponseCode() == 0) {
                            changeStatus(getStatus() | 0x80);
                        } else {
                            stopNVRCall();
                            postActionError(data.getResponseCode());
                        }
                    } else if ("get_param".equals(data.getType())) {
                        // Marks the parameter wait as over. Talk is then always started: with
                        // input_sample_rate when the JSON has it, otherwise with the 8000 default
                        // if the JSON is empty, fails to parse or lacks the key.
                        needSettingInfo = false;
                        boolean error = true;
                        String json = data.getJsonData();
                        try {
                            if (!TextUtils.isEmpty(json)) {
                                JSONObject object = new JSONObject(json);
                                if (object.has("input_sample_rate")) {
                                    // optInt gives 0 when the value is not a number, and that 0 is
                                    // still passed on as the rate.
                                    int sf = object.optInt("input_sample_rate");
                                    error = false;
                                    sendTalkCmd(sf);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (error) {
                            sendTalkCmd(SampleRate);
                        }

                    }
                }
            }
            break;
        }
    }

    /**
     * Stores the four availability flags and derives a stream number from the first three. HD 1,
     * BD 0, fluent 0 gives 0; HD 1, BD 1, fluent 0 gives 1; all three 1 gives 2; any other mix,
     * such as HD 0, falls back to 1. highPpdCh is stored but takes no part in the result.
     */
    private int setStreamNum(int HDM, int BDM, int fluent, int highPpdCh) {
        this.fluency = fluent;
        this.bd = BDM;
        this.hd = HDM;
        this.highPpdCh = highPpdCh;

        int streamNum = 1;
        if (HDM == 1 && BDM == 0 && fluent == 0) {
            streamNum = 0;
        } else if (HDM == 1 && BDM == 1 && fluent == 0) {
            streamNum = 1;
        } else if (HDM == 1 && BDM == 1 && fluent == 1) {
            streamNum = 2;
        }
        return streamNum;
    }

    @Override
    boolean checkNeedSettingInfo() {
        return waitCallTalk && needSettingInfo;
    }

    /**
     * Sends the parameter request whose get_param reply leads on to sendTalkCmd. Device types 3
     * and 5 ask for channel_info on their own 0-based channel, and all other types ask about
     * channel 0. needSettingInfo is set before the native call, so the reply cannot arrive before
     * the flag is up.
     */
    private void getDeviceAttr() {
        int type = getDevice().hsPlayerDeviceType();
        JSONObject json = new JSONObject();
        if (type == 3 || type == 5) {
            try {
                int channel = getDevice().hsPlayerDeviceChannel() - 1;
                json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                json.put("cmd_type", "channel_info");
                json.put("cmd", "cmd_get_param");
                json.put("channel_id", channel);
                json.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                json.put("channel", channel);
                if (isLocalDevice()) {
                    json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                }
            } catch (Exception e) {
            }
        } else {
            try {
                json.put("cmd", "cmd_get_param");
                json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                json.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                json.put("channel_id", 0);
                json.put("channel", 0);
                if (isLocalDevice()) {
                    json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                }
            } catch (Exception e) {
            }
        }
        needSettingInfo = true;
        if(isLocalDevice()) {
            NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(getDevice().hsPlayerDevicePlatformId(),json.toString());
        }else {
          NativeMediaPlayer.JniSendJsonReqToPlatformV2(getDevice().hsPlayerDevicePlatformId(), json.toString());
        }

    }

}
