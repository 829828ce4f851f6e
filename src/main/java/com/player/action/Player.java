package com.player.action;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.common.apptools.log.KLog;
import com.fh.lib.FHSDK;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.PostCurrTime;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.PlayerClient;
import com.pellarel.player.bean.ChangeStreamBean;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.pellarel.player.utils.JniRequestUtils;
import com.player.view.ScreenUtil;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.hdscreen.view.VideoAction;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放工具
 */
public class Player implements NativeHandler.NativeMsgListener, SurfaceHolder.Callback, PlayAction.PlayActionListener {

    /**
     * Suffixes joined to timestamp-based names; one recording shares a single millisecond name
     * across its temporary raw file, its converted video and its thumbnail, e.g.
     * "<recordTime>.h264", "<recordTime>.mp4" and "<recordTime>.jpeg".
     */
    public static final String IMG_FILE = ".jpeg";
    public static final String MP4_FILE = ".mp4";
    public static final String H264_FILE = ".h264";
    /**
     * Log tag used only by startQucikBack when it logs the speed-change request sent to the native
     * layer.
     */
    private static final String L_TAG = "devtrace";
    /**
     * Passed as the user argument when a mode-16 native player is created in createPlay.
     */
    private static final String USER_NAME = "viewer@mail.example";
    /**
     * Audio format values BitWidth, ChannelNum, EAudioEcodeType and SampleRate are copied into the
     * talk requests built by openVoice and createAudioCallPlayer; SampleRate is also passed on its
     * own to the audio call player.
     */
    private static final int BitWidth = 8;
    /**
     * Sent as channel_id only by createAudioCallPlayer; every other request uses the device mode
     * as its channel.
     */
    private static final int CHANNEL_ID = 255;
    private static final int ChannelNum = 1;
    private static final int EAudioEcodeType = 1;
    private static final int SampleRate = 8000;
    private static final int LOCK_TIME_OUT = 20000;
    public static final int RECORDSTREAMTEMP = 10;
    /**
     * Pixel threshold for isNeedMove: panning counts as active only when an offset exceeds 5 on
     * either axis, so offsets of -3 and -4 report false while -6 reports true.
     */
    private static final int SMALL_BIG_SIZE = 5;
    /**
     * PTZ command codes sent as the ptz_cmd value by scaleCmd; scale(int, int) picks one of these
     * from the UI operation type and its start or stop status.
     */
    private static final int PTZCONTROLTYPE_INVALID = 0; // 无效命令
    private static final int PTZCONTROLTYPE_UP_START = 1; // 上开始
    private static final int PTZCONTROLTYPE_UP_STOP = 2; // 上停止
    private static final int PTZCONTROLTYPE_DOWN_START = 3; // 下开始
    private static final int PTZCONTROLTYPE_DOWN_STOP = 4; // 下停止
    private static final int PTZCONTROLTYPE_LEFT_START = 5; // 左开始
    private static final int PTZCONTROLTYPE_LEFT_STOP = 6; // 左停止
    private static final int PTZCONTROLTYPE_RIGHT_START = 7; // 右开始
    private static final int PTZCONTROLTYPE_RIGHT_STOP = 8; // 右停止
    private static final int PTZCONTROLTYPE_UPLEFT_START = 9; // 上左开始
    private static final int PTZCONTROLTYPE_UPLEFT_STOP = 10; // 上左停止
    private static final int PTZCONTROLTYPE_UPRIGHT_START = 11; // 上右开始
    private static final int PTZCONTROLTYPE_UPRIGHT_STOP = 12;// 上右停止
    private static final int PTZCONTROLTYPE_DOWNLEFT_START = 13; // 下左开始
    private static final int PTZCONTROLTYPE_DOWNLEFT_STOP = 14; // 下左停止
    private static final int PTZCONTROLTYPE_DOWNRIGHT_START = 15; // 下右开始
    private static final int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16;// 下右停止
    private static final int PTZCONTROLTYPE_ZOOMWIDE_START = 17; // 变倍-
    private static final int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18; // end
    private static final int PTZCONTROLTYPE_ZOOMTELE_START = 19; // 变倍+
    private static final int PTZCONTROLTYPE_ZOOMTELE_STOP = 20; // end
    private static final int PTZCONTROLTYPE_FOCUSNEAR_START = 21; // 聚焦-
    private static final int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22; // end
    private static final int PTZCONTROLTYPE_FOCUSFAR_START = 23; // 聚焦+
    private static final int PTZCONTROLTYPE_FOCUSFAR_STOP = 24; // end
    private static final int PTZCONTROLTYPE_ENTER_MENU = 25; // 进入云台菜单
    /**
     * talkWait keeps waiting until this many milliseconds have passed in total, not per wake-up,
     * before giving up on a talk reply.
     */
    private static final int TALK_LOCK_TIME_OUT = 10000; // 等待语音服务器回复语音消息超时时间
    /**
     * VR display modes accepted by setVRMode; the chosen mode is stored in the play attributes and
     * reapplied when a new frame size arrives.
     */
    public static final int VR_DEFAULT_MODE = 0; // 默认模式
    public static final int VR_SENSOR_MODE = 1; // 传感器防抖
    public static final int VR_FISH_MODE = 2; // 鱼眼模式
    public static final int VR_DAN_ZHAN_MODE = 3; // 单眼模式
    public static final int VR_SI_PING_MODE = 4; // 四屏模式
    public static final int VR_SHUANG_ZHAN_MODE = 5; // 双眼模式
    public static final int VR_YUAN_TONG_MODE = 6; // 圆筒模式
    public static final int VR_BI_GUA_MODE = 7; // 壁挂模式
    public static final int VR_JIAO_ZHENG_MODE = 8; // 校正模式
    public static final int VR_GUANG_JIAO_MODE = 9; // 广角模式
    public static final int VR_CLOSE_XUNHANG_MODE = 10; // 关闭巡航模式
    /**
     * Resets all static renderer state and unregisters the surface listener, the same work vrClear
     * does on close.
     */
    private static final int VR_CLOSE_PLAY = 11; // 分屏切换关闭
    /**
     * UI operation types for scale(int, int); each pairs with SCALE_START or SCALE_STOP to choose
     * one PTZ code.
     */
    public static final int EN_LARGE_SCALE = 0; // 变倍放大
    public static final int EN_SMALL_SCALE = 1; // 变倍缩小
    public static final int TURN_UP_SCALE = 2; // 云台上
    public static final int TURN_DOWN_SCALE = 3; // 云台下
    public static final int TURN_LEFT_SCALE = 4; // 云台左
    public static final int TURN_RIGHT_SCALE = 5; // 云台右
    public static final int ENTER_MENU_SCALE = 6; // 云台菜单
    /**
     * Status values for scale(int, int); any other status leaves the PTZ code at -1 and nothing is
     * sent.
     */
    public static final int SCALE_START = 0; // 操作开始
    public static final int SCALE_STOP = 1; // 操作结束
    /**
     * Log tag for the decode-success trace in onHandleMsg.
     */
    private static final String TAG = "Player";
    /**
     * 播放参数
     */
    private PlayAttributes nowPlayAttributes;
    /**
     * Device bound to this player; set by requestPlayer and setNowPlayDevice and cleared only by
     * clear(). Most commands and onHandleMsg return quietly while it is null.
     */
    private EqupInfo nowPlayDevice;
    /**
     * 播放状态回调
     */
    private PlayStatusListener playStatusListener;
    /**
     * 播放线程池
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * 是否正在播放
     */
    private volatile boolean isPlaying = false;
    /**
     * 是否正在加载
     */
    private volatile boolean isLoading = false;
    /**
     * 是否正在关闭
     */
    private volatile boolean isClosing = false;
    /**
     * 是否正在录像
     */
    private volatile boolean isRecording = false;
    /**
     * 是否正在开启对讲
     */
    private volatile boolean voiceIsOpen = false;
    /**
     * 是否打开了音频
     */
    private volatile boolean volumeIsOpen = false;
    /**
     * 收到语音消息
     */
    private volatile boolean voiceMsg = false;
    /**
     * 播放器
     */
    private int playerId;
    /**
     * 播放器锁
     */
    private Object lock = new Object();
    /**
     * 音频操作锁
     */
    private Object lockVolume = new Object();
    /**
     * -1 after each reset. A successful p2p_status message stores the raw connection type, which
     * the error handling compares with 4; a playing-percent message then overwrites it with a
     * string resource id that getPlayTitle turns into a connection label.
     */
    private int connectType = -1;
    /**
     * Millisecond timestamp taken when recording starts, or the segment start time when a download
     * starts; it becomes the shared base file name and is reset to 0 after stopRecord and
     * backupSuccessVideo.
     */
    private long recordTime = 0l;
    /**
     * Automatic reconnect attempts for the current stream; capped at 3 for general faults and at 1
     * for the faults retried only on connection type 4, and reset to 0 by a decode success and by
     * each requestPlayer.
     */
    private int reconnect = 0;
    /**
     * Scratch reference reused while deleting face images once their folder grows too large.
     */
    private File file;
    /**
     * Pixel offsets handed to renderVideo while zoomed; move and scale keep them at 0 or below,
     * and 0 draws the video unshifted.
     */
    private int playCenterX = 0;
    private int playCenterY = 0;
    /**
     * Main-looper handler that forwards any message sent to it into onHandleMsg, so that code runs
     * on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMsg(msg);
        }
    };

    /**
     * 上次操作时间，防止过快操作
     */
    private long volumeLastActionTime = 0;

    /**
     * Registers for native messages at once, so events for this playerId reach onHandleMsg even
     * before the first play request.
     */
    public Player(int playerId) {
        this.playerId = playerId;
        NativeHandler.getInstance().addHandleMsgListener(this);
    }

    public int getPlayerId() {
        return playerId;
    }

    /**
     * Needs nowPlayDevice to be set, since there is no null check here; 1, 2, 4, 8 and 16 pick the
     * player kind, and adding 0x100 (257, 258, 260) marks the local-network variant.
     */
    private int getDevicePlayMode() {
        return nowPlayDevice.getPlayMode();
    }

    public void setNowPlayDevice(EqupInfo nowPlayDevice) {
        this.nowPlayDevice = nowPlayDevice;
    }

    /**
     * Joins the device name, the channel name for non-IPC devices and the connection label, e.g.
     * "Gate,Ch2,<label>"; with no device bound it returns an empty string.
     */
    public String getPlayTitle() {
        String title = "";
        if (nowPlayDevice != null) {
            title = nowPlayDevice.getDeviceName();
            if (!nowPlayDevice.isIPC()) {
                title += ("," + nowPlayDevice.getChannelName());
            }
            // Treats connectType as a string resource id; if the lookup throws, the exception is
            // printed and the title keeps only the name parts.
            if (connectType > 0) {
                try {
                    title += ("," + BitdogInterface.getInstance().getApplicationContext().getString(connectType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns "" in place of null, which can only happen when the device name is null and
        // nothing was appended.
        return null == title ? "" : title;
    }

    public void setPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    public PlayStatusListener getPlayStatusListener() {
        return playStatusListener;
    }

    public PlayAttributes getNowPlayAttributes() {
        return nowPlayAttributes;
    }

    /**
     * Returns null both when no attributes exist and after close has cleared the surface.
     */
    public GLSurfaceView getView() {
        if (nowPlayAttributes != null)
            return nowPlayAttributes.getGlSurfaceView();
        return null;
    }

    public EqupInfo getNowPlayDevice() {
        return nowPlayDevice;
    }

    /**
     * 播放视频
     *
     * @param device 设备信息
     * @param height       显示高
     * @return 是否继续执行
     */
    public boolean requestPlayer(final EqupInfo device, int width, int height, long startTime) {
        // Playback-only entry that takes a start time: null gives false, and a non-playback device
        // gives true with nothing done, so live modes must use the other overload. Otherwise it
        // closes the earlier stream synchronously, binds the device, builds fresh attributes with
        // the start time, and on the main thread creates a GLPlayView and a PlayBackAction that
        // runs on the worker executor.
        if (null == device) return false;

        // 仅回放模式
        if (device.getPlayMode() != 2 && device.getPlayMode() != 258)
            return true;

        // Clears a leftover closing state and the reconnect counter before the new session;
        // requestPlayer is also what reconnect callbacks call, and they restore their own count
        // after it returns.
        isClosing = false;
        reconnect = 0;

        // Loading is shown at once with an empty title and again with the real title once the new
        // device is bound.
        if (null != playStatusListener)
            playStatusListener.showLoading(true, "");
        // Closes on the caller's thread; closeNoThread also shuts down and drops the executor, so
        // the post below creates a fresh one.
        if (isPlaying() || isLoading()) {
            closeNoThread();
        }

        this.nowPlayDevice = device;
        isLoading = true;
        if (null != playStatusListener)
            playStatusListener.showLoading(true, getPlayTitle());

        // Registers again because a close-all message removes this listener.
        NativeHandler.getInstance().addHandleMsgListener(this);
        connectType = -1;
        // The start time goes into both the device and the attributes; changeStream later reads it
        // from the attributes to rebuild a record-stream request.
        nowPlayDevice.setStartTime(startTime);
        nowPlayAttributes = new PlayAttributes();
        nowPlayAttributes.setWidth(width);
        nowPlayAttributes.setHeight(height);
        nowPlayAttributes.setStartTime(startTime);
        // View building runs through the interface singleton's post (argument 3); the flags are
        // set to loading again when the view is actually built.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
                isPlaying = false;

                nowPlayAttributes.setGlSurfaceView(new GLPlayView(
                        BitdogInterface.getInstance().getApplicationContext(), playerId, width, height,
                        NativeHandler.getInstance().getHandler(), device.getEqupId()));
                nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(Player.this);
                // The play action gets this player as its listener, so onPlayBackTime and
                // onPlayError come back here, and it draws into a one-element array holding the
                // new view.
                PlayBackAction playAction = new PlayBackAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                WaitRunnable waitRunnable = new WaitRunnable(playAction);
                // Handed to the single worker thread, so it runs after any task already queued for
                // this player.
                post(waitRunnable);
            }
        }, 3);


        // true tells the caller that a new play was started and it should continue.
        return true;
    }

    /**
     * 播放视频
     *
     * @param device 设备信息
     * @param height       显示高
     * @return 是否继续执行
     */
    public boolean requestPlayerReconnectStream(final EqupInfo device, int width, int height) {
        // Marks the device so that onPlayError keeps its previous stream instead of the negotiated
        // one when the stream info arrives, and clears the mark after that one use.
        if (device != null) {
            device.setConnectStream(true);
        }
        return requestPlayer(device, width, height);
    }

    /**
     * 播放视频
     *
     * @param device 设备信息
     * @param height       显示高
     * @return 是否继续执行
     */
    public boolean requestPlayer(final EqupInfo device, int width, int height) {
        // General play request: false for a null device or when the same device is already playing
        // and was only resized; true otherwise.
        if (null == device) return false;

        isClosing = false;
        reconnect = 0;
        // For the same device, playing means reset zoom, make width and height the new baseline
        // and redraw, then return false; loading means a deferred resize. changedScreen does
        // nothing until the stream plays, so a resize while loading only takes effect if playback
        // has started by the time the worker runs it.
        if (isTheSameDevice(device)) {
            if (isPlaying()) {
                clearScrollBigSmall();
                // 改变窗口，刷新画面，都可以用这个
                if (nowPlayAttributes != null) {
                    // Baseline sizes are what clearScrollBigSmall and toDefaultSmall restore
                    // later.
                    nowPlayAttributes.setWidthBackup(width);
                    nowPlayAttributes.setHeightBackup(height);
                    nowPlayAttributes.setWidth(width);
                    nowPlayAttributes.setHeight(height);
                }
                // The 4-argument form also records this size as the baseline.
                changedScreen(0, 0, width, height);
                return false;
            } else if (isLoading()) {
                changedScreenPlay(0, 0, width, height);
                return true;
            }
        }

        if (null != playStatusListener)
            playStatusListener.showLoading(true, "");
        // A different device, or the same one neither playing nor loading, replaces the current
        // session; the old stream is stopped synchronously first.
        if (isPlaying() || isLoading()) {
            closeNoThread();
        }

        this.nowPlayDevice = device;
        isLoading = true;
        if (null != playStatusListener)
            playStatusListener.showLoading(true, getPlayTitle());

        // createPlay runs later through the interface singleton (argument 3) and reads
        // nowPlayDevice at that time rather than the device argument.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                createPlay(nowPlayDevice, width, height);
            }
        }, 3);

        return true;
    }

    /**
     * 初始化加载信息
     */
    public void initLoading() {
        // Puts the current device back into the loading state and refreshes the loading UI without
        // building a view or starting a play action; does nothing when no device is bound.
        if (null != nowPlayDevice) {
            NativeHandler.getInstance().addHandleMsgListener(this);
            connectType = -1;
            isLoading = true;
            isPlaying = false;
            if (null != playStatusListener)
                playStatusListener.showLoading(true, getPlayTitle());
        }
    }

    /**
     * Builds fresh attributes and a GLPlayView for the already-bound device and reports the title
     * through playStatusChanged; no play action is posted, so starting the stream is left to the
     * caller.
     */
    public void initMorePlay(int width, int height) {
        if (nowPlayDevice != null) {
            NativeHandler.getInstance().addHandleMsgListener(this);
            connectType = -1;
            reconnect = 0;
            nowPlayAttributes = new PlayAttributes();
            nowPlayAttributes.setWidth(width);
            nowPlayAttributes.setHeight(height);
            isLoading = true;
            isPlaying = false;
            nowPlayAttributes.setGlSurfaceView(new GLPlayView(
                    BitdogInterface.getInstance().getApplicationContext(), playerId, width, height,
                    NativeHandler.getInstance().getHandler(), nowPlayDevice.getEqupId()));
            nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);
            if (null != playStatusListener)
                playStatusListener.playStatusChanged(getPlayTitle());
        }
    }

    /**
     * 创建播放
     *
     * @param device 播放信息
     */
    private void createPlay(final EqupInfo device, int width, int height) {
        // Each branch sets loading before it builds the view; a later decode-success or frame-size
        // message is what moves the player to playing.
        if (null == device) return;

        NativeHandler.getInstance().addHandleMsgListener(this);
        connectType = -1;
        nowPlayAttributes = new PlayAttributes();
        nowPlayAttributes.setWidth(width);
        nowPlayAttributes.setHeight(height);

        KLog.getInstance().d("create play device = %d", getDevicePlayMode()).print();


        // Dispatches on play mode: 1/257 preview, 4/260 frame-surface preview, 2/258 playback, 8
        // direct, and 16 creates a native player immediately; any other mode leaves the attributes
        // without a view.
        switch (getDevicePlayMode()) {
            // 预览
            case 1:
            case 257:
                // CONTEXT_APP == 2 uses the single preview action, and any other value uses the VR
                // preview action.
                if (WorkContext.CONTEXT_APP == 2) {
                    isLoading = true;
                    isPlaying = false;
                    nowPlayAttributes.setGlSurfaceView(new GLPlayView(
                            BitdogInterface.getInstance().getApplicationContext(), playerId, width, height,
                            NativeHandler.getInstance().getHandler(), device.getEqupId()));
                    nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);

                    // 变换主子码流
                    if (new ScreenUtil(
                            BitdogInterface.getInstance().getApplicationContext()).getScreenSize("width") == width && PlayerManager.smartDevice == 0) {
                        device.setStream(0);
                    } else {
                        device.setStream(-1);
                    }
                    // The action draws into the one surface in this array and calls back into this
                    // player.
                    PreViewSingPlayAction previewPlayAction = new PreViewSingPlayAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    WaitRunnable waitRunnable = new WaitRunnable(previewPlayAction);
                    post(waitRunnable);
                } else {
                    isLoading = true;
                    isPlaying = false;
                    nowPlayAttributes.setGlSurfaceView(new GLPlayView(
                            BitdogInterface.getInstance().getApplicationContext(), playerId, width, height,
                            NativeHandler.getInstance().getHandler(), device.getEqupId()));
                    nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);

                    PreViewVrPlayAction vrPlayAction = new PreViewVrPlayAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    post(new WaitRunnable(vrPlayAction));
                }
                break;

            // These modes use a GLFrameSurface and, unlike the GLPlayView branches, do not
            // register this player as the surface callback; its renderer is attached later, when a
            // frame-size message arrives.
            case 4:
            case 260:
                if (WorkContext.CONTEXT_APP == 2) {
                    isLoading = true;
                    isPlaying = false;
                    nowPlayAttributes.setGlSurfaceView(new GLFrameSurface(
                            BitdogInterface.getInstance().getApplicationContext()));

                    PreViewSingPlayAction previewPlayAction = new PreViewSingPlayAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    post(new WaitRunnable(previewPlayAction));
                } else {
                    isLoading = true;
                    isPlaying = false;
                    nowPlayAttributes.setGlSurfaceView(new GLFrameSurface(
                            BitdogInterface.getInstance().getApplicationContext()));

                    PreViewVrPlayAction vrPlayAction = new PreViewVrPlayAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    post(new WaitRunnable(vrPlayAction));
                }
                break;
            // Playback through a GLPlayView, with the same action type as the start-time overload
            // of requestPlayer.
            case 2:
            case 258: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLPlayView(
                        BitdogInterface.getInstance().getApplicationContext(), playerId, width, height,
                        NativeHandler.getInstance().getHandler(), device.getEqupId()));
                nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);

                PlayBackAction playAction = new PlayBackAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                WaitRunnable waitRunnable = new WaitRunnable(playAction);
                post(waitRunnable);
                break;
            }
            // Direct mode: setStreamNum(1, 1, 0) marks HD and BD as supported and fluent as not,
            // which selects stream 1 and records 1 as the start stream. The attributes' stream is
            // then overwritten with the device's own stream, which is also what the listener is
            // told.
            case 8: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLPlayView(
                        BitdogInterface.getInstance().getApplicationContext(), playerId, width, height,
                        NativeHandler.getInstance().getHandler(), device.getEqupId()));
                nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);
                setStreamNum(1, 1, 0);
                nowPlayAttributes.setStream(nowPlayDevice.getStream());

                DirectPlayAction playAction1 = new DirectPlayAction(playerId, device, Player.this, new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                WaitRunnable waitRunnable1 = new WaitRunnable(playAction1);
                post(waitRunnable1);
                if (null != playStatusListener)
                    playStatusListener.stream(nowPlayDevice.getStream());
                break;
            }
            // Mode 16 creates the native player synchronously on this thread instead of through a
            // play action, and starts direct video only when CONTEXT_APP is not 2.
            case 16:
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLFrameSurface(
                        BitdogInterface.getInstance().getApplicationContext()));
                NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(nowPlayAttributes.getGlSurfaceView()
                        , 1
                        , device.getDeviceConnectServer()
                        , "deviceId"
                        , 0
                        , 0
                        , playerId
                        , 0
                        , USER_NAME
                        , ""
                        , ""
                        , ""
                        , 0
                        , 1);
                if (WorkContext.CONTEXT_APP != 2) {
                    NativeMediaPlayer.JniStartDirectVideo(playerId);
                }
                break;

        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isVoiceIsOpen() {
        return voiceIsOpen;
    }

    public boolean isVolumeIsOpen() {
        return volumeIsOpen;
    }

    /**
     * Becomes true only through the decode-success message or the frame-size message's
     * not-yet-playing path.
     */
    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    public boolean isClosing() {
        return isClosing;
    }

    /**
     * 是否是同一台设备
     *
     * @param device 设备
     * @return true/false
     */
    private boolean isTheSameDevice(EqupInfo device) {
        // Two devices match only if both exist and identify the same stream source.
        if (null == nowPlayDevice || null == device) return false;

        // Direct devices match on connect server, user and password together; if any getter
        // returns null, the exception is printed and the id and mode checks below decide instead.
        if (device.isDirect()) {
            try {
                return nowPlayDevice.getDeviceConnectServer().equals(device.getDeviceConnectServer()) &&
                        nowPlayDevice.getLocalUser().equals(device.getLocalUser()) &&
                        nowPlayDevice.getLocalPwd().equals(device.getLocalPwd());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Otherwise the play mode and a non-null id must match; an IPC needs nothing more, while a
        // multi-channel device must also be on the same mode.
        if (getDevicePlayMode() != device.getPlayMode()) return false;
        if (nowPlayDevice.getEqupId() == null || !nowPlayDevice.getEqupId().equals(device.getEqupId()))
            return false;
        if (nowPlayDevice.isIPC()) return true;
        return nowPlayDevice.getMode() == device.getMode();
    }

    /**
     * 改变播放画面大小，位置
     */
    public void changedScreenPlay(final int x, final int y, final int width, final int height) {
        // Ignores changes of 10 px or less on both axes, e.g. current 1080x720 and requested
        // 1085x725 does nothing, while 1080x740 posts a redraw to the worker.
        if (null != nowPlayAttributes) {
            if (Math.abs(width - nowPlayAttributes.getWidth()) <= 10 && Math.abs(height - nowPlayAttributes.getHeight()) <= 10)
                return;

            post(new Runnable() {
                @Override
                public void run() {
                    changedScreen(x, y, width, height);
                }
            });
        }
    }

    /**
     * 清理图像变化
     */
    public void clearScrollBigSmall() {
        // Returns the zoom to the baseline: offsets go back to 0 and width and height to the
        // baseline values, with no redraw, so the caller must redraw. Does nothing while not
        // playing.
        if (!isPlaying()) return;

        // 还原显示效果
        playCenterX = 0;
        playCenterY = 0;
        if (null != nowPlayAttributes) {
            int backupWidth = nowPlayAttributes.getWidthBackup();
            int backupHeight = nowPlayAttributes.getHeightBackup();
            nowPlayAttributes.setWidth(backupWidth);
            nowPlayAttributes.setHeight(backupHeight);
        }
    }

    /**
     * 恢复到默认的大小
     */
    public void toDefaultSmall() {
        // Like clearScrollBigSmall but also redraws; zero baseline sizes mean none was recorded
        // yet, and the method then stops after resetting the offsets.
        if (!isPlaying()) return;

        // 还原显示效果
        playCenterX = 0;
        playCenterY = 0;
        if (null != nowPlayAttributes) {
            int backupWidth = nowPlayAttributes.getWidthBackup();
            int backupHeight = nowPlayAttributes.getHeightBackup();
            if (backupWidth == 0 || backupHeight == 0) return;
            nowPlayAttributes.setWidth(backupWidth);
            nowPlayAttributes.setHeight(backupHeight);
            // isBackup is false because the baseline is what is being drawn, so it stays as it is.
            changedScreen(playCenterX, playCenterY, backupWidth, backupHeight, false);
        }
    }

    /**
     * 是否可以移动
     *
     * @return 可以true
     */
    public boolean isNeedMove() {
        // Reports true only while playing with the picture shifted more than SMALL_BIG_SIZE
        // pixels, so callers can tell a pan gesture from an ordinary one.
        if (null == nowPlayAttributes) return false;
        if (!isPlaying()) return false;
        return Math.abs(playCenterX) > SMALL_BIG_SIZE || Math.abs(playCenterY) > SMALL_BIG_SIZE;
    }

    /**
     * 画面滚动
     *
     * @param x 方向
     * @param y 方向
     */
    public void move(int x, int y) {
        // Pans a zoomed picture: x is added and y subtracted from the current offsets, each is
        // clamped to the extra size beyond the baseline, and a result above 0 keeps the old value.
        // E.g. width 2000 on a 1000 baseline gives maxX 1000; from -900, x = -200 gives -1100 and
        // then -1000, while x = +1000 gives 100, which keeps -900.
        if (null == nowPlayAttributes) return;

        int width = nowPlayAttributes.getWidth();
        int height = nowPlayAttributes.getHeight();
        int backupWidth = nowPlayAttributes.getWidthBackup();
        int backupHeight = nowPlayAttributes.getHeightBackup();
        int playCenterXBackup = playCenterX;
        int playCenterYBackup = playCenterY;
        playCenterX = playCenterXBackup + x;
        playCenterY = playCenterYBackup - y;

        // Pan range equals how far the zoomed size exceeds the baseline; when not zoomed both are
        // 0 and the offsets stay at 0.
        int maxX = Math.abs(backupWidth - width);
        int maxY = Math.abs(backupHeight - height);

        if (Math.abs(playCenterX) > maxX) {
            playCenterX = -maxX;
        }
        if (Math.abs(playCenterY) > maxY) {
            playCenterY = -maxY;
        }

        // Keeps the offsets at 0 or below by falling back to the previous value instead of
        // clamping to 0.
        if (playCenterX > 0)
            playCenterX = playCenterXBackup;

        if (playCenterY > 0)
            playCenterY = playCenterYBackup;

        // Redraws at the current zoomed size without changing the baseline.
        changedScreen(playCenterX, playCenterY, width, height, false);
    }

    /**
     * 播放切换大屏，原有大小变大，否则小于原有大小，则恢复。
     *
     * @param scale 缩放比
     * @param x     x坐标
     * @param y     y坐标
     * @return 是否放大了图像
     */
    public boolean scale(float scale, float x, float y, float scrollX, float scrollY) {
        // Pinch zoom relative to the baseline: factors of 1 or more zoom and place the picture,
        // and smaller factors snap back to the baseline. Returns true only when the zoomed size
        // was drawn.
        if (null == nowPlayAttributes) return false;
        int backupWidth = nowPlayAttributes.getWidthBackup();
        int backupHeight = nowPlayAttributes.getHeightBackup();
        // With no baseline recorded yet, the current size serves as the baseline.
        if (backupWidth == 0 && backupHeight == 0) {
            backupWidth = nowPlayAttributes.getWidth();
            backupHeight = nowPlayAttributes.getHeight();
        }
        // E.g. a 1000x500 baseline with scale 2.0 gives 2000x1000, and 0.8 gives 800x400, which
        // takes the snap-back branch.
        int scaleWidth = (int) (backupWidth * scale);
        int scaleHeight = (int) (backupHeight * scale);

        if (scaleWidth >= backupWidth && scaleHeight >= backupHeight) {

            // 根据偏移值改变图像
            int tempX = playCenterX;
            int tempY = playCenterY;
            // x and y weight the extra size: 0 keeps the left or top edge in place and 0.5
            // centers, e.g. (1000 - 2000) * 0.5 = -500, after which the scroll deltas are added.
            playCenterX = (int) ((backupWidth - scaleWidth) * x);
            playCenterY = (int) ((backupHeight - scaleHeight) * y);
            playCenterX += scrollX;
            playCenterY += scrollY;

            int maxX = scaleWidth - backupWidth;
            int maxY = scaleHeight - backupHeight;

            // An offset beyond the range is set to the positive maximum, which then fails the
            // positive check below and falls back to the offset from before this call; e.g. -1200
            // with maxX 1000 becomes 1000 and then the old value.
            if (Math.abs(playCenterX) > maxX) {
                playCenterX = maxX;
            }
            if (Math.abs(playCenterY) > maxY) {
                playCenterY = maxY;
            }

            if (playCenterX > 0)
                playCenterX = tempX;

            if (playCenterY > 0)
                playCenterY = tempY;

            // isBackup is false so the baseline keeps the unzoomed size.
            changedScreen(playCenterX, playCenterY, scaleWidth, scaleHeight, false);
            return true;
        } else {
            // Draws at the origin with the baseline size and records it as the baseline again;
            // playCenterX and playCenterY keep their values here.
            changedScreen(0, 0, backupWidth, backupHeight, true);
        }
        return false;
    }

    /**
     * 改变播放显示效果
     *
     * @param x      起始位置
     * @param y      起始位置
     * @param width  显示出的控件宽
     * @param height 显示出的控件高
     */
    private void changedScreen(int x, int y, int width, int height) {
        // This form treats the drawn size as the new baseline.
        changedScreen(x, y, width, height, true);
    }

    /**
     * 改变播放显示效果
     *
     * @param x      起始位置
     * @param y      起始位置
     * @param width  显示出的控件宽
     * @param height 显示出的控件高
     */
    private void changedScreen(int x, int y, int width, int height, boolean isBackup) {
        // Does nothing unless playing. A GLPlayView renderer gets an explicit origin and size, and
        // any surface is redrawn; the new size is stored afterwards, and as the baseline too when
        // isBackup is set.
        if (null == nowPlayAttributes) return;
        if (isPlaying()) {
            if (null != nowPlayAttributes
                    && nowPlayAttributes.getGlSurfaceView() != null
                    && nowPlayAttributes.getGlSurfaceView() instanceof GLPlayView) {
                GLRenderer renderer = ((GLPlayView) nowPlayAttributes.getGlSurfaceView()).getPlayGLRenderer();
                if (null != renderer) {
                    renderer.renderVideo(playerId, x, y, width, height);
                }
            }

            NativeMediaPlayer.drawFrame(nowPlayAttributes.getGlSurfaceView());

            if (isBackup) {
                nowPlayAttributes.setWidthBackup(width);
                nowPlayAttributes.setHeightBackup(height);
            }

            nowPlayAttributes.setWidth(width);
            nowPlayAttributes.setHeight(height);
        }
    }

    /**
     * 播放拍照
     */
    public void takePhotoPlay(final String path, final String fileNmae, final boolean isSave) {
        // Capture runs on the worker thread, behind any pending commands for this player.
        post(new Runnable() {
            @Override
            public void run() {
                takePhoto(path, fileNmae, isSave);
            }
        });
    }

    public void takePhotoPlay() {
        // Saves to the picture directory for the current play mode, under a millisecond file name.
        takePhotoPlay(getImagePath(), "", true);
    }

    /**
     * 拍照(便于截取视频为动态图形)
     *
     * @param path 存储路径
     */

    private void takePhoto(String path, String fileName, boolean isSave) {

        // Needs a non-empty path, an active stream, a non-zero size and a surface; the surface is
        // cast to VideoAction for the capture. The request carries the current size and pan
        // offsets, so a zoomed view is captured as shown.
        if (TextUtils.isEmpty(path)) return;
        if (isPlaying()) {
            if (null != nowPlayAttributes) {
                if (nowPlayAttributes.getWidth() == 0 || nowPlayAttributes.getHeight() == 0
                        || null == nowPlayAttributes.getGlSurfaceView()) return;
            } else {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setWidth(nowPlayAttributes.getWidth());
            imageInfo.setHeight(nowPlayAttributes.getHeight());
            imageInfo.setX(playCenterX);
            imageInfo.setY(playCenterY);
            imageInfo.setCurrUser("");
            imageInfo.setTag(1);
            imageInfo.setPlayMode(getDevicePlayMode());
            imageInfo.setdId(nowPlayDevice.getEqupId());
            String playName = nowPlayDevice.getDeviceName();
            // Channel suffix is the mode plus 1, e.g. mode 0 gives "Name,CH1"; IPC devices get no
            // suffix.
            if (!nowPlayDevice.isIPC()) {
                playName += (",CH" + (nowPlayDevice.getMode() + 1));
            }
            imageInfo.setdName(playName);
            if (TextUtils.isEmpty(fileName)) {
                // An empty fileName gives a millisecond name; startRecord passes its recordTime so
                // the thumbnail matches the recording name.
                imageInfo.setFileName(System.currentTimeMillis() + IMG_FILE);
            } else {
                imageInfo.setFileName(fileName + IMG_FILE);
            }
            imageInfo.setPath(path);
            imageInfo.setChannel(nowPlayDevice.getMode() + "");
            imageInfo.setPlayerId(playerId);
            // isSave false is the startRecord thumbnail case: no database insert flag, no listener
            // call and no toast.
            imageInfo.setShouldInsertDB(isSave);
            // A successful capture with isSave pauses the worker for 200 ms before takePhotoResult
            // is called on the worker thread; the toast is shown through the interface singleton.
            if (((VideoAction) nowPlayAttributes.getGlSurfaceView()).takePhoto(imageInfo)) {
                if (null != playStatusListener && isSave) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
    }

    /**
     * 开启录像播放
     */
    public void startRecordPlay() {
        // Recording starts on the worker thread, so it is ordered after any capture or stream
        // command queued before it.
        post(new Runnable() {
            @Override
            public void run() {
                startRecord();
            }
        });
    }

    /**
     * 开启录像
     */
    private void startRecord() {
        // Ignores repeat calls while recording. It takes a thumbnail, picks the raw-file directory
        // by play mode, then starts native recording to "<dir><recordTime>.h264" and reports
        // recordStatus(true) from the worker thread.
        if (isRecording) return;
        if (isPlaying() && null != nowPlayDevice && null != nowPlayAttributes) {
            recordTime = System.currentTimeMillis();
            String fileName = recordTime + "";

            // 1. 拍摄照片
            takePhoto(FileManager.getMediaVideoImg(), fileName, false);
            NativeMediaPlayer.drawFrame(nowPlayAttributes.getGlSurfaceView());
            // 2. 准备录像路径
            String path = FileManager.getMediaH264Dir(1);
            // Directory 1 for live and direct modes, 2 for playback and 3 for 4/260; any other
            // mode keeps the directory-1 default set just above.
            switch (getDevicePlayMode()) {
                case 1:
                case 8:
                case 257:
                    path = FileManager.getMediaH264Dir(1);
                    break;
                case 2:
                case 258:
                    path = FileManager.getMediaH264Dir(2);
                    break;
                case 4:
                case 260:
                    path = FileManager.getMediaH264Dir(3);
                    break;
            }

            // isExists is true when the directory was missing and had to be created, and only then
            // does the worker wait 200 ms before recording starts.
            boolean isExists = false;
            File file = new File(path);
            if (!file.exists()) {
                isExists = true;
                file.mkdirs();
            }
            if (isExists) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 3. 开启录像
            NativeMediaPlayer.JniVideoPlayerStartRecord(playerId, path + fileName + H264_FILE);

            isRecording = true;
            if (null != playStatusListener)
                playStatusListener.recordStatus(true);
        }
    }

    /**
     * 关闭录像
     */
    public void stopRecordPlay() {
        post(new Runnable() {
            @Override
            public void run() {
                stopRecord();
            }
        });
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        // Does nothing unless recording is under way and the stream is still playing; if playback
        // has already stopped, isRecording stays true. Steps: stop native recording, convert the
        // raw file to MP4, delete the raw file, then either clean up the thumbnail or store the
        // result and publish the video.
        if (!isRecording) return;
        if (isPlaying() && null != nowPlayDevice && null != nowPlayAttributes) {
            // 1. 停止录像
            NativeMediaPlayer.JniVideoPlayerStopRecord(playerId);
            String fileName = recordTime + "";
            String path = FileManager.getMediaH264Dir(1);
            switch (getDevicePlayMode()) {
                case 1:
                case 8:
                case 257:
                    path = FileManager.getMediaH264Dir(1);
                    break;
                case 2:
                case 258:
                    path = FileManager.getMediaH264Dir(2);
                    break;
                case 4:
                case 260:
                    path = FileManager.getMediaH264Dir(3);
                    break;
            }

            // The MP4 directory follows the same mode-to-directory choice as the raw file.
            String mp4Path = FileManager.getMediaVideoDir(1);
            int recordMode = getDevicePlayMode();
            switch (recordMode) {
                case 1:
                case 8:
                case 257:
                    mp4Path = FileManager.getMediaVideoDir(1);
                    break;
                case 2:
                case 258:
                    mp4Path = FileManager.getMediaVideoDir(2);
                    break;
                case 4:
                case 260:
                    mp4Path = FileManager.getMediaVideoDir(3);
                    break;
            }

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File file1 = new File(mp4Path);
            if (!file1.exists()) {
                file1.mkdirs();
            }

            // 4. h264转成mp4
            int code = NativeMediaPlayer.JniToMp4File(path + fileName + H264_FILE, mp4Path + fileName + MP4_FILE, playerId);

            // 5. 删除临时录像文件
            File tempH264File = new File(path + fileName + H264_FILE);

            if (tempH264File.exists()) {
                tempH264File.delete();
            }

            // 6. 删除拍摄的图片临时文件
            if (code < 0) {
                File image = new File(FileManager.getMediaVideoImg() + fileName + IMG_FILE);
                if (image.exists()) {
                    image.delete();
                }
                DBAction.getInstance().deleteDeviceMedia(FileManager.getMediaVideoImg(), fileName + IMG_FILE);
            } else {
                // 7. 执行成功，存入录像数据库
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setTag(2);
                imageInfo.setFileName(fileName + H264_FILE);
                imageInfo.setShouldInsertDB(true);
                imageInfo.setPath(path);
                imageInfo.setdId(nowPlayDevice.getEqupId());
                imageInfo.setPlayerId(playerId);
                imageInfo.setPlayMode(getDevicePlayMode());
                imageInfo.setTime(recordTime);
                imageInfo.setChannel(nowPlayDevice.getMode() + "");
                String playName = nowPlayDevice.getDeviceName();
                if (!nowPlayDevice.isIPC()) {
                    playName += (",CH" + (nowPlayDevice.getMode() + 1));
                }
                imageInfo.setdName(playName);
                // 登录用户id
                imageInfo.setCurrUser("");
                DBAction.getInstance().insertDeviceMedia(imageInfo);

                if (null != playStatusListener) {
                    playStatusListener.recordResult(imageInfo);
                }

                // 8. 存入视频文件到系统文件库中
                File mp4File = new File(mp4Path + fileName + MP4_FILE);
                // On legacy external storage the video is inserted into the media store with its
                // size and a duration of now minus recordTime, then a scan broadcast is sent; if
                // the insert throws, the URI is parsed from the plain path instead. Otherwise
                // FileManager writes the video into the directory for this play mode.
                if (FileManager.isExternalStorageLegacy()) {
                    Uri uri = null;
                    try {
                        AlbumNotifyHelper.insertVideoToMediaStore(BitdogInterface.getInstance().getApplicationContext(), mp4File.getAbsolutePath(), recordTime, nowPlayAttributes.getWidth(),
                                nowPlayAttributes.getHeight(), System.currentTimeMillis() - recordTime);
                        uri = Uri.fromFile(mp4File);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = Uri.parse(mp4Path + fileName + MP4_FILE);
                    }
                    if (uri != null) {
                        BitdogInterface.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                } else {
                    FileManager.writeVideoMediaFile(mp4File, FileManager.getDir(imageInfo.getPlayMode()));
                }
            }

            // Cleared only after the database work, so recordTime is still valid for every file
            // name built above.
            isRecording = false;
            recordTime = 0;

            if (null != playStatusListener)
                playStatusListener.recordStatus(false);
        }
    }

    /**
     * 录像文件下载
     *
     * @param tVideoFile 下载录像文件信息
     */
    public void startBackupVideo(TVideoFile tVideoFile) {
        // Starts a native download of one recording segment through player slot 17 into
        // "<playbackRawDir><segmentStart>.h264". recordTime is set to the segment start so
        // backupCancelVideo and backupSuccessVideo can rebuild the same file name.
        if (nowPlayDevice != null) {
            recordTime = tVideoFile.getStartTime();
            String fileName = recordTime + "";
            String path = FileManager.getMediaH264Dir(2);
            boolean isExists = false;
            File file = new File(path);
            if (!file.exists()) {
                isExists = true;
                file.mkdirs();
            }
            // Waits 200 ms only when the directory had to be created.
            if (isExists) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", "cmd_download_record_file");
                jsonObject.put("device_id", nowPlayDevice.getEqupId());
                jsonObject.put("dev_username", nowPlayDevice.getLocalUser());
                jsonObject.put("dev_passwd", nowPlayDevice.getLocalPwd());
                jsonObject.put("channel_id", nowPlayDevice.getMode());
                jsonObject.put("stream_id", nowPlayDevice.getReplay_data_rate());
                jsonObject.put("file_type", tVideoFile.getFileType());
                jsonObject.put("time_zone", PlayerClient.getInstance().getZoom());
                jsonObject.put("start_time", tVideoFile.getStartTime());
                jsonObject.put("end_time", tVideoFile.getEndTime());
                jsonObject.put("duration", 10);
                // Local-saved players use the local download call and others the remote one; both
                // get the same JSON request.
                if (nowPlayDevice.isLocalePlayer()) {
                    NativeMediaPlayer.JniLocalDownRecordFile(17, jsonObject.toString(), path + fileName + H264_FILE);
                } else {
                    NativeMediaPlayer.JniDownRecordFile(17, jsonObject.toString(), path + fileName + H264_FILE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消录像文件下载
     */
    public void backupCancelVideo() {
        // Stops the download on slot 17, then deletes the partial raw file whose name comes from
        // recordTime.
        if (nowPlayDevice != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", "cmd_stop_download_record_file");
                jsonObject.put("channel_id", nowPlayDevice.getMode());
                jsonObject.put("stream_id", nowPlayDevice.getReplay_data_rate());
                if (nowPlayDevice.isLocalePlayer()) {
                    NativeMediaPlayer.JniLocalStopDownRecordFile(17, jsonObject.toString());
                } else {
                    NativeMediaPlayer.JniStopDownRecordFile(17, jsonObject.toString());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String fileName = recordTime + "";
            String path = FileManager.getMediaH264Dir(2);
            File tempH264File = new File(path + fileName + H264_FILE);

            if (tempH264File.exists()) {
                tempH264File.delete();
            }
        }
    }

    /**
     * 开启语音对讲
     */
    public void createAudioCallPlayer() {
        // Starts a two-way audio call on channel CHANNEL_ID with fixed audio parameters; modes
        // with the 0x100 bit also send the device's local IP and port. The native call takes the
        // device id, the JSON, 1 or 0 for a local-saved player, and the sample rate.
        if (nowPlayDevice != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", "cmd_start_nvr_voice_talk");
                jsonObject.put("device_id", nowPlayDevice.getEqupId());
                jsonObject.put("dev_username", nowPlayDevice.getLocalUser());
                jsonObject.put("dev_passwd", nowPlayDevice.getLocalPwd());
                jsonObject.put("dev_username", nowPlayDevice.getLocalUser());
                jsonObject.put("channel_id", CHANNEL_ID);
                jsonObject.put("audioencodetype", EAudioEcodeType);
                jsonObject.put("samplerate", SampleRate);
                jsonObject.put("audiochannelnum", 255);
                jsonObject.put("audiobitwidth", BitWidth);
                if ((getDevicePlayMode() & 0x100) != 0) {
                    jsonObject.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                    jsonObject.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                }
                NativeMediaPlayer.JniCreateAudioCallPlayer(nowPlayDevice.getEqupId(), jsonObject.toString(), nowPlayDevice.isLocalePlayer() ? 1 : 0, SampleRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭语音对讲
     */
    public void closeAudioCallPlayer() {
        // Stops the audio call for the current mode and stream; close and closeNoThread call it
        // every time, whether or not a call was started.
        if (nowPlayDevice != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", "cmd_stop_nvr_voice_talk");
                jsonObject.put("device_id", nowPlayDevice.getEqupId());
                jsonObject.put("channel_id", nowPlayDevice.getMode());
                jsonObject.put("stream_id", nowPlayDevice.getStream());
                if ((getDevicePlayMode() & 0x100) != 0) {
                    jsonObject.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                    jsonObject.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                }
                NativeMediaPlayer.JniCloseAudioCallPlayer(jsonObject.toString(), nowPlayDevice.isLocalePlayer() ? 1 : 0);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 转存
     */
    public void backupSuccessVideo() {
        // Finishes a download: stops slot 17, converts the raw file to MP4 in the playback
        // directories, deletes the raw file, then stores the media record on success or cleans up
        // on failure. Unlike stopRecord it does not check the playing state, calls no listener and
        // does not touch the media store.
        if (nowPlayDevice != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", "cmd_stop_download_record_file");
                jsonObject.put("channel_id", nowPlayDevice.getMode());
                jsonObject.put("stream_id", nowPlayDevice.getReplay_data_rate());
                if (nowPlayDevice.isLocalePlayer()) {
                    NativeMediaPlayer.JniLocalStopDownRecordFile(17, jsonObject.toString());
                } else {
                    NativeMediaPlayer.JniStopDownRecordFile(17, jsonObject.toString());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String fileName = recordTime + "";
            String path = FileManager.getMediaH264Dir(2);
            String mp4Path = FileManager.getMediaVideoDir(2);

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File file1 = new File(mp4Path);
            if (!file1.exists()) {
                file1.mkdirs();
            }

            // 4. h264转成mp4
            int code = NativeMediaPlayer.JniToMp4File(path + fileName + H264_FILE, mp4Path + fileName + MP4_FILE, playerId);

            // 5. 删除临时录像文件
            File file2 = new File(path + fileName + H264_FILE);
            if (file2.exists()) {
                file2.delete();
            }
            // 6. 删除拍摄的图片临时文件
            if (code < 0) {
                File fileImg = new File(FileManager.getMediaVideoImg() + fileName + IMG_FILE);
                if (fileImg.exists()) {
                    fileImg.delete();
                }
                DBAction.getInstance().deleteDeviceMedia(FileManager.getMediaVideoImg(), fileName + IMG_FILE);
            } else {
                // 7. 执行成功，存入录像数据库
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setTag(2);
                imageInfo.setFileName(fileName + H264_FILE);
                imageInfo.setShouldInsertDB(true);
                imageInfo.setPath(path);
                imageInfo.setdId(nowPlayDevice.getEqupId());
                imageInfo.setPlayerId(playerId);
                imageInfo.setPlayMode(getDevicePlayMode());
                imageInfo.setTime(recordTime);
                imageInfo.setChannel(nowPlayDevice.getMode() + "");
                String playName = nowPlayDevice.getDeviceName();
                if (!nowPlayDevice.isIPC()) {
                    playName += (",CH" + (nowPlayDevice.getMode() + 1));
                }
                imageInfo.setdName(playName);
                // 登录用户id
                imageInfo.setCurrUser("");
                DBAction.getInstance().insertDeviceMedia(imageInfo);
            }
            isRecording = false;
            recordTime = 0;
        }
    }

    /**
     * 播放器音频播放
     */
    public void openVolumePlay() {
        // Audio opening runs on the worker thread, where waitLastVolumeAction can sleep without
        // blocking the caller.
        post(new Runnable() {
            @Override
            public void run() {
                openVolume();
            }
        });
    }

    /**
     * Records when the last native audio open or close finished; waitLastVolumeAction measures
     * from this time.
     */
    private void execVolumeAction() {
        synchronized (lockVolume) {
            volumeLastActionTime = System.currentTimeMillis();
        }
    }

    /**
     * Keeps native audio calls at least 1000 ms apart, e.g. a call 400 ms after the last one
     * sleeps 600 ms, and one 1500 ms after it does not wait.
     */
    private void waitLastVolumeAction() {
        long interval = System.currentTimeMillis() - volumeLastActionTime;
        if (interval < 1000) {
            try {
                Thread.sleep(1000 - interval);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 开启音频播放，若其它音频正在播放，则切换
     */
    public void openVolume() {
        // Opens live audio for the current mode and stream. volumeIsOpen and the listener are
        // updated before the native call and are not rolled back if that call throws; the 0x100
        // bit selects the local call with local IP and port.
        if (volumeIsOpen) return;
        if (isPlaying() && null != nowPlayDevice) {
            String sRequestToJni;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cmd", "cmd_play_live_audio");
            map.put("device_id", nowPlayDevice.getEqupId());
            map.put("channel_id", nowPlayDevice.getMode());
            map.put("stream_id", nowPlayDevice.getStream());
            if ((getDevicePlayMode() & 0x100) != 0) {
                map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());

                volumeIsOpen = true;
                if (null != playStatusListener)
                    playStatusListener.volumeStatus(true);
                try {
                    waitLastVolumeAction();
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniLocalOpenAudio(playerId, sRequestToJni);
                    execVolumeAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                volumeIsOpen = true;
                if (null != playStatusListener)
                    playStatusListener.volumeStatus(true);
                try {
                    waitLastVolumeAction();
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniOpenAudio(playerId, sRequestToJni);
                    execVolumeAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 关闭音频播放
     */
    public void closeVolumePlay() {
        post(new Runnable() {
            @Override
            public void run() {
                stopVolume();
            }
        });
    }

    /**
     * 关闭音频播放
     */
    private void stopVolume() {
        // Needs only a bound device and open audio, not an active stream, so the close paths can
        // use it. As when opening, the flag and callback change before the native call.
        if (null == nowPlayDevice || !volumeIsOpen) return;
        String sRequestToJni;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", "cmd_stop_live_audio");
        map.put("device_id", nowPlayDevice.getEqupId());
        map.put("channel_id", nowPlayDevice.getMode());
        map.put("stream_id", nowPlayDevice.getStream());
        if ((getDevicePlayMode() & 0x100) != 0) {
            map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());

            volumeIsOpen = false;
            if (null != playStatusListener)
                playStatusListener.volumeStatus(false);
            try {
                waitLastVolumeAction();
                sRequestToJni = JniRequestUtils.getRequestToJni(map);
                NativeMediaPlayer.JniLocalCloseAudio(playerId, sRequestToJni);
                execVolumeAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            volumeIsOpen = false;
            if (null != playStatusListener)
                playStatusListener.volumeStatus(false);
            try {
                KLog.getInstance().d("1 Player debug Voice isOpen is %s ,end stopVolume", volumeIsOpen).ws(5).print();
                waitLastVolumeAction();
                sRequestToJni = JniRequestUtils.getRequestToJni(map);

                NativeMediaPlayer.JniCloseAudio(playerId, sRequestToJni);
                execVolumeAction();
                KLog.getInstance().d("2 Player debug Voice isOpen is %s ,end stopVolume", volumeIsOpen).ws(5).print();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speed changes run on the worker thread.
     */
    public void startQucikBackPlay(final int multiple) {
        post(new Runnable() {
            @Override
            public void run() {
                startQucikBack(multiple);
            }
        });
    }

    /**
     * 开启录像变速播放(加速，减速)
     *
     * @param multiple 倍数
     */
    private void startQucikBack(final int multiple) {
        // Sends frame_rate_times with the channel, plus the local address for 0x100 modes; after
        // the native call the multiple is stored and reported through multipleCallback type 1.
        // Needs nowPlayAttributes to be set.
        if (null != nowPlayDevice) {
            Map map = new HashMap();
            map.put("cmd", "cmd_change_frame_rate_times");
            map.put("channel_id", nowPlayDevice.getMode());
            map.put("frame_rate_times", multiple);

            String sRequestToJni;
            if ((getDevicePlayMode() & 0x100) != 0) {
                map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                try {
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniLocalRecordVideoVariableSpeed(playerId, sRequestToJni);
                    multipleCallback(multiple, -1, 1);
                    Log.e(L_TAG, "Player//startQucikBack//LOCALE_MODE//" + multiple + "//" + sRequestToJni);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    Log.e(L_TAG, "Player//startQucikBack//PLAY_BACK_MODE//" + multiple + "//" + sRequestToJni);
                    NativeMediaPlayer.JniRecordVideoVariableSpeed(playerId, sRequestToJni);
                    multipleCallback(multiple, -1, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Type 1 stores and reports the speed multiple, and type 2 the play status (1 after pause, 0
     * after resume or close); any other type does nothing. Needs nowPlayAttributes to be set.
     */
    private void multipleCallback(int multiple, int playStatus, int type) {
        if (type == 1) {
            nowPlayAttributes.setMultiple(multiple);
            if (null != playStatusListener)
                playStatusListener.setMultiple(multiple);
        } else if (type == 2) {
            nowPlayAttributes.setPlayStatus(playStatus);
            if (null != playStatusListener)
                playStatusListener.setPlayStatus(playStatus);
        }
    }

    public void pauseQucikBackPlay() {
        post(new Runnable() {
            @Override
            public void run() {
                pauseQucikBack();
            }
        });
    }

    /**
     * 暂停录像快进快退
     */
    private void pauseQucikBack() {
        // Pauses the record stream (down_record_file_flag 0, with credentials and stream), then
        // records play status 1.
        if (null != nowPlayDevice) {
            String sRequestToJni;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cmd", "cmd_pause_record_stream");
            map.put("down_record_file_flag", 0);
            map.put("device_id", nowPlayDevice.getEqupId());
            map.put("channel_id", nowPlayDevice.getMode());
            map.put("dev_username", nowPlayDevice.getLocalUser());
            map.put("dev_passwd", nowPlayDevice.getLocalPwd());
            map.put("stream_id", nowPlayDevice.getStream());

            if ((getDevicePlayMode() & 0x100) != 0) {
                map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                try {
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniLocalRecordVideoPause(playerId, sRequestToJni);
                    multipleCallback(-1, 1, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniRecordVideoPause(playerId, sRequestToJni);
                    multipleCallback(-1, 1, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void resetQucikBackPlay() {
        post(new Runnable() {
            @Override
            public void run() {
                resetQucikBack();
            }
        });
    }

    /**
     * 取消录像快进快退
     */
    private void resetQucikBack() {
        // Resumes a paused record stream with the same request fields as the pause, then records
        // play status 0.
        if (null != nowPlayDevice) {
            String sRequestToJni;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cmd", "cmd_regain_record_stream");
            map.put("down_record_file_flag", 0);
            map.put("device_id", nowPlayDevice.getEqupId());
            map.put("channel_id", nowPlayDevice.getMode());
            map.put("dev_username", nowPlayDevice.getLocalUser());
            map.put("dev_passwd", nowPlayDevice.getLocalPwd());
            map.put("stream_id", nowPlayDevice.getStream());

            if ((getDevicePlayMode() & 0x100) != 0) {
                map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());

                try {
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniLocalRecordVideoResume(playerId, sRequestToJni);
                    multipleCallback(-1, 0, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    sRequestToJni = JniRequestUtils.getRequestToJni(map);
                    NativeMediaPlayer.JniRecordVideoResume(playerId, sRequestToJni);
                    multipleCallback(-1, 0, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 开启语音
     */
    public void openVoicePlay() {
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Ends open audio and any current talk first, sends the start-talk request with talkType, then
     * blocks the calling thread in talkWait for up to 10000 ms. voiceIsOpen is not set here; the
     * voice_talk_status message sets it. If no reply arrives in time, closeVoice is called.
     */
    private void openVoice(int talkType) {
        if (isPlaying() && null != nowPlayDevice) {
            // 必须先关闭音频和语音
            if (volumeIsOpen) {
                stopVolume();
            }
            if (voiceIsOpen) {
                closeVoice();
            }
            String sRequestToJni;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cmd", "cmd_start_voice_talk");
            map.put("device_id", nowPlayDevice.getEqupId());
            map.put("channel_id", nowPlayDevice.getMode());
            map.put("stream_id", nowPlayDevice.getStream());
            map.put("audioencodetype", EAudioEcodeType);
            map.put("samplerate", SampleRate);
            map.put("audiochannelnum", ChannelNum);
            map.put("audiobitwidth", BitWidth);
            if ((getDevicePlayMode() & 0x100) != 0) {
                map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            }
            try {
                sRequestToJni = JniRequestUtils.getRequestToJni(map);
                if ((getDevicePlayMode() & 0x100) != 0) {
                    NativeMediaPlayer.JniOpenLocalVoiceTalk(playerId, sRequestToJni, talkType);
                } else {
                    NativeMediaPlayer.JniOpenVoiceTalk(playerId, sRequestToJni, talkType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!talkWait() && !voiceMsg) {
                // 语音超时
                closeVoice();
            }
        }
    }

    /**
     * 对讲等待
     */
    private boolean talkWait() {
        // voiceMsg is cleared before waiting, and the message handler sets it and notifies the
        // lock. A wake-up without it waits only for the time left, e.g. waking after 3000 ms waits
        // another 7000. An interrupt returns false.
        voiceMsg = false;
        try {
            long startTime = System.currentTimeMillis();
            long waitTime = TALK_LOCK_TIME_OUT;
            while (true) {
                synchronized (lock) {
                    lock.wait(waitTime);
                }
                if (voiceMsg) return true;
                long useTime = System.currentTimeMillis() - startTime;
                if (useTime >= TALK_LOCK_TIME_OUT) return false;
                waitTime = TALK_LOCK_TIME_OUT - useTime;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 关闭语音
     */
    public void closeVoicePlay() {
        // Closing talk runs on the worker thread, ordered after any queued talk or audio work.
        post(new Runnable() {
            @Override
            public void run() {
                closeVoice();
            }
        });
    }

    /**
     * 关闭语音
     */
    private void closeVoice() {
        // Does nothing unless talk is open. Sends stop-talk for the current mode and stream (local
        // call for 0x100 modes), then clears voiceIsOpen and reports talkStatus(false).
        if (!voiceIsOpen || null == nowPlayDevice) return;

        String sRequestToJni;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", "cmd_stop_voice_talk");
        map.put("device_id", nowPlayDevice.getEqupId());
        map.put("channel_id", nowPlayDevice.getMode());
        map.put("stream_id", nowPlayDevice.getStream());

        if ((getDevicePlayMode() & 0x100) != 0) {
            map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
        }

        try {
            sRequestToJni = JniRequestUtils.getRequestToJni(map);
            if ((getDevicePlayMode() & 0x100) != 0) {
                NativeMediaPlayer.JniCloseLocalVoiceTalk(playerId, sRequestToJni);
            } else {
                NativeMediaPlayer.JniCloseVoiceTalk(playerId, sRequestToJni);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        voiceIsOpen = false;
        if (null != playStatusListener)
            playStatusListener.talkStatus(voiceIsOpen);
    }

    /**
     * 播放器码流切换
     *
     * @param stream 码流
     */
    public void changeStreamPlay(final int stream) {
        // While playing, a request for the stream already shown returns at once on the caller's
        // thread and resets zoom otherwise; changeStream repeats the same check on the worker.
        if (isPlaying() && null != nowPlayDevice) {
            if (null != nowPlayAttributes) {
                if (nowPlayAttributes.getStream() == stream) {
                    return;
                }
                clearScrollBigSmall();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                changeStream(stream);
            }
        });
    }

    /**
     * 切换播放器码流
     *
     * @param stream 码流
     */
    private void changeStream(int stream) {
        // Replaces the current stream with the new one in a single native exchange call. Talk,
        // recording and audio are ended first; then a stop request for the old stream and a play
        // request for the new one are built. nowPlayAttributes' stream equal to the target means
        // nothing to do.
        if (null == nowPlayDevice || null == nowPlayAttributes) return;
        if (nowPlayAttributes.getStream() == stream) return;

        // 切换前关闭对讲、录像和音频
        if (voiceIsOpen) {
            closeVoice();
        }
        if (isRecording) {
            stopRecord();
        }
        if (volumeIsOpen) {
            stopVolume();
        }

        try {
            JSONObject jsonObjectToJni = new JSONObject();
            jsonObjectToJni.put("cmd", "cmd_stop_live_video");
            jsonObjectToJni.put("device_id", nowPlayDevice.getEqupId());
            // Bit 1 or exactly mode 4 selects the live form; with CONTEXT_APP 2 it names channels
            // as a one-element array instead of channel_id and stream_id.
            if ((getDevicePlayMode() & 1) != 0 || getDevicePlayMode() == 4) {
                if (WorkContext.CONTEXT_APP == 2) {
                    JSONArray ja = new JSONArray();
                    ja.put(nowPlayDevice.getMode());
                    jsonObjectToJni.put("channels", ja);
                } else {
                    jsonObjectToJni.put("channel_id", nowPlayDevice.getMode());
                    jsonObjectToJni.put("stream_id", nowPlayDevice.getStream());
                }
            } else {
                jsonObjectToJni.put("channel_id", nowPlayDevice.getMode());
                jsonObjectToJni.put("stream_id", nowPlayDevice.getStream());
            }

            if ((getDevicePlayMode() & 0x100) != 0) {
                jsonObjectToJni.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                jsonObjectToJni.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            }
            // The play request carries smart_play and the credentials; with CONTEXT_APP 2 the new
            // stream goes in a stream_type array, otherwise in stream_id.
            JSONObject jsonObjectToJni1 = new JSONObject();
            jsonObjectToJni1.put("cmd", "cmd_play_live_video");
            jsonObjectToJni1.put("device_id", nowPlayDevice.getEqupId());
            jsonObjectToJni1.put("smart_play", PlayerManager.smartDevice);
            if ((getDevicePlayMode() & 1) != 0 || getDevicePlayMode() == 4) {
                if (WorkContext.CONTEXT_APP == 2) {
                    JSONArray ja = new JSONArray();
                    ja.put(nowPlayDevice.getMode());
                    jsonObjectToJni1.put("channels", ja);

                    JSONArray ja1 = new JSONArray();
                    ja1.put(stream);
                    jsonObjectToJni1.put("stream_type", ja1);
                } else {
                    jsonObjectToJni1.put("channel_id", nowPlayDevice.getMode());
                    jsonObjectToJni1.put("stream_id", stream);
                }
            } else {
                jsonObjectToJni1.put("channel_id", nowPlayDevice.getMode());
                jsonObjectToJni1.put("stream_id", stream);
            }
            jsonObjectToJni1.put("dev_username", nowPlayDevice.getLocalUser());
            jsonObjectToJni1.put("dev_passwd", nowPlayDevice.getLocalPwd());

            // Playback modes (bit 2, e.g. 2 and 258) switch both requests to record-stream
            // commands and replay them over the stored start and end times; the stop request uses
            // the replay data rate as its stream.
            if ((getDevicePlayMode() & 2) != 0) {
                jsonObjectToJni.put("stream_id", nowPlayDevice.getReplay_data_rate());
                jsonObjectToJni.put("cmd", "cmd_stop_record_stream");

                jsonObjectToJni1.put("cmd", "cmd_play_record_stream");
                jsonObjectToJni1.put("time_zone", PlayerClient.getInstance().getZoom());
                jsonObjectToJni1.put("start_time", nowPlayAttributes.getStartTime());
                jsonObjectToJni1.put("end_time", nowPlayAttributes.getEndTime());
                jsonObjectToJni1.put("duration", 10);
                jsonObjectToJni1.put("file_type", nowPlayDevice.getReplay_video_type());
                if (WorkContext.CONTEXT_APP == 2) {
                    jsonObjectToJni1.put("stream_id", nowPlayDevice.getReplay_data_rate());
                }
            }
            // 录像下载播放器不切换码流
            if (playerId == 17) {
                return;
            }

            // 0x100 modes add the local address and use the local exchange; CONTEXT_APP 2 keys the
            // exchange by device id and other contexts by playerId.
            if ((getDevicePlayMode() & 0x100) != 0) {
                jsonObjectToJni1.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                jsonObjectToJni1.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                if (WorkContext.CONTEXT_APP == 2) {
                    NativeMediaPlayer.JniLocalVideoStreamExchange(nowPlayDevice.getEqupId(), jsonObjectToJni.toString(), jsonObjectToJni1.toString());
                } else {
                    NativeMediaPlayer.JniLocalVideoStreamExchange(playerId, jsonObjectToJni.toString(), jsonObjectToJni1.toString());
                }
            } else {
                if (WorkContext.CONTEXT_APP == 2) {
                    NativeMediaPlayer.JniVideoStreamExchange(nowPlayDevice.getEqupId(), jsonObjectToJni.toString(), jsonObjectToJni1.toString());
                } else {
                    NativeMediaPlayer.JniVideoStreamExchange(playerId, jsonObjectToJni.toString(), jsonObjectToJni1.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored stream and the listener are updated even when building or sending the
        // requests threw, because the exception is caught above.
        nowPlayAttributes.setStream(stream);
        if (null != playStatusListener) {
            playStatusListener.stream(stream);
        }
    }

    /**
     * 恢复到默认码流
     */
    public void toDefaultStream() {
        // Direct devices always treat stream 1 as the start stream; -1 means no stream was
        // negotiated yet, and then nothing happens. Otherwise the start stream is requested again
        // if a different one is playing.
        if (null != nowPlayAttributes) {
            if (null != nowPlayDevice && nowPlayDevice.isDirect()) {
                nowPlayAttributes.setStartStream(1);
            }
            if (-1 == nowPlayAttributes.getStartStream()) return;

            if (nowPlayAttributes.getStream() != nowPlayAttributes.getStartStream()) {
                if (null != nowPlayDevice && nowPlayDevice.isDirect()) {
                    nowPlayDevice.setStream(1);
                }
                changeStreamPlay(nowPlayAttributes.getStartStream());

            }
        }
    }

    /**
     * Restarts playback only when the new start time falls on a different calendar day; on the
     * same day it returns after nothing changes. The new time is stored, the stream is closed, and
     * the close callback shows loading and asks the listener to reconnect.
     */
    public void changePlaybackTime(long startTime) {
        if (null == nowPlayDevice || !isPlaying()) return;
        if (null != nowPlayAttributes) {
            if (isSameDay(nowPlayAttributes.getStartTime(), startTime)) return;
            nowPlayAttributes.setStartTime(startTime);
        }
        nowPlayDevice.setStartTime(startTime);
        close(new Runnable() {
            @Override
            public void run() {
                if (null != playStatusListener) {
                    playStatusListener.showLoading(true, getPlayTitle());
                    playStatusListener.reconnect();
                }
            }
        });
    }

    /**
     * Compares year, month and day in the default time zone, so two times an hour apart around
     * local midnight count as different days.
     */
    private boolean isSameDay(long startTime, long endTime) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(startTime);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(endTime);

        int year1 = cal1.get(Calendar.YEAR); // 获取年份
        int month1 = cal1.get(Calendar.MONTH); // 获取月份
        int day1 = cal1.get(Calendar.DAY_OF_MONTH); // 获取日

        int year2 = cal2.get(Calendar.YEAR); // 获取年份
        int month2 = cal2.get(Calendar.MONTH); // 获取月份
        int day2 = cal2.get(Calendar.DAY_OF_MONTH); // 获取日

        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * Turns a UI zoom, pan or menu action into a PTZ code; e.g. TURN_LEFT_SCALE with SCALE_STOP
     * sends 6. The menu action sends the same code for start and stop, and an unknown type or
     * status sends nothing. Only acts while playing.
     */
    public void scale(@ScaleType int type, @ScaleStatus int status) {
        if (isPlaying() && null != nowPlayDevice) {
            int currentType = -1;
            switch (type) {
                case EN_LARGE_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_ZOOMWIDE_START;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_ZOOMWIDE_STOP;
                    }
                    break;
                case EN_SMALL_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_ZOOMTELE_START;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_ZOOMTELE_STOP;
                    }
                    break;
                case TURN_UP_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_UP_START;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_UP_STOP;
                    }
                    break;
                case TURN_DOWN_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_DOWN_START;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_DOWN_STOP;
                    }
                    break;
                case TURN_LEFT_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_LEFT_START;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_LEFT_STOP;
                    }
                    break;
                case TURN_RIGHT_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_RIGHT_START;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_RIGHT_STOP;
                    }
                    break;
                case ENTER_MENU_SCALE:
                    if (status == SCALE_START) {
                        currentType = PTZCONTROLTYPE_ENTER_MENU;
                    } else if (status == SCALE_STOP) {
                        currentType = PTZCONTROLTYPE_ENTER_MENU;
                    }
                    break;
            }
            if (currentType != -1) {
                scaleCmd(currentType);
            }
        }
    }

    /**
     * Builds cmd_ptz_control on the worker thread from the device state at run time, adds the
     * local address for 0x100 modes, and sends it keyed by device id.
     */
    private void scaleCmd(final int cmd) {
        KLog.getInstance().d("tag Player scaleCmd cmd = %d", cmd).ws(5).print();
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("cmd", "cmd_ptz_control");
                map.put("channel_id", nowPlayDevice.getMode());
                map.put("ptz_cmd", cmd);
                KLog.getInstance().d("Player scaleCmd cmd = %d", cmd).print();
                if ((getDevicePlayMode() & 0x100) != 0) {
                    map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                    map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());

                    NativeMediaPlayer.JniPTZLocalCmdControl(nowPlayDevice.getEqupId(), JniRequestUtils.getRequestToJni(map));
                } else {
                    NativeMediaPlayer.JniPTZCmdControl(nowPlayDevice.getEqupId(), JniRequestUtils.getRequestToJni(map));
                }
            }
        });
    }

    /**
     * 关闭播放
     */
    public void close() {
        // Closes without a completion callback.
        close(null);
    }

    /**
     * 关闭播放
     *
     * @param closeWork 结束回调
     */
    public synchronized void close(final Runnable closeWork) {
        // 停止线程池
        if (null != executorService) {
            executorService.shutdownNow();
            executorService = null;
        }
        // isClosing stops a second close from running while one is in progress; with no device
        // there is nothing to close.
        if (null == nowPlayDevice || isClosing)
            return;

        // 开始关闭播放，更改播放状态
        isClosing = true;
        // Zoom is reset while isPlaying is still true; once the flags are cleared,
        // clearScrollBigSmall would do nothing.
        clearScrollBigSmall();
        // 关闭过程耗时，开始耗时工作，关闭对讲等后台处理
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // 关闭音频对讲回放/录像更改参数
                if (voiceIsOpen) {
                    closeVoice();
                }
                if (isRecording) {
                    stopRecord();
                }
                if (volumeIsOpen) {
                    stopVolume();
                }
                KLog.getInstance().d("Player.run === = 1851").print();
                Player.this.closeAudioCallPlayer();

                // vr复原
                vrClear();

                try {
                    // With CONTEXT_APP 2 the stop request is JSON, with channels for live modes or
                    // channel and replay rate for the rest; other contexts send a map with channel
                    // and stream. Playback modes (bit 2) stop the record stream and the others
                    // stop live video.
                    if (WorkContext.CONTEXT_APP == 2) {
                        JSONObject jsonObjectToJni = new JSONObject();
                        jsonObjectToJni.put("cmd", (getDevicePlayMode() & 2) == 0 ? "cmd_stop_live_video" : "cmd_stop_record_stream");
                        jsonObjectToJni.put("device_id", nowPlayDevice.getEqupId());
                        if ((getDevicePlayMode() & 1) != 0 || getDevicePlayMode() == 4) {
                            JSONArray ja = new JSONArray();
                            ja.put(nowPlayDevice.getMode());
                            jsonObjectToJni.put("channels", ja);
                        } else {
                            jsonObjectToJni.put("channel_id", nowPlayDevice.getMode());
                            jsonObjectToJni.put("stream_id", nowPlayDevice.getReplay_data_rate());
                        }

                        if ((getDevicePlayMode() & 0x100) != 0) {
                            jsonObjectToJni.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                            jsonObjectToJni.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                            NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId, jsonObjectToJni.toString());
                        } else {
                            NativeMediaPlayer.JniCloseVideoPlay(playerId, jsonObjectToJni.toString());
                        }
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("cmd", (getDevicePlayMode() & 2) == 0 ? "cmd_stop_live_video" : "cmd_stop_record_stream");
                        map.put("device_id", nowPlayDevice.getEqupId());
                        map.put("channel_id", nowPlayDevice.getMode());
                        map.put("stream_id", nowPlayDevice.getStream());

                        if ((getDevicePlayMode() & 0x100) != 0) {
                            map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                            map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());

                            NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId, JniRequestUtils.getRequestToJni(map));
                        } else {
                            NativeMediaPlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(map));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Flags are cleared only after the stop request has been sent.
                isPlaying = false;
                isLoading = false;
                connectType = -1;

                // 回放时间修改
                if (null != nowPlayAttributes) {
                    nowPlayAttributes.setPlayBackNowTime(null);
                    nowPlayAttributes.settVideoFileList(null);
                    nowPlayAttributes.setRenderer(null);
                    nowPlayAttributes.setStartStream(-1);
                    nowPlayAttributes.setMultiple(1);
                    nowPlayAttributes.setPlayStatus(0);
                    nowPlayAttributes.setGlSurfaceView(null);
                }

                // Cleared before the callbacks, so a closeWork that restarts playback finds the
                // close finished.
                isClosing = false;
                if (null != playStatusListener) {
                    playStatusListener.playStatusChanged(getPlayTitle());
                    playStatusListener.setMultiple(1);
                    playStatusListener.setPlayStatus(0);
                }
                if (null != playStatusListener)
                    playStatusListener.playClosed();
                // Runs last, after playClosed; reconnects and playback-day changes use it to start
                // the next session.
                if (null != closeWork)
                    closeWork.run();
            }
        }, 2);
    }

    /**
     * 清理播放器
     */
    public void clear() {
        // Drops the device and attributes, stops the executor and unregisters the listener; no
        // stop request is sent, so a running stream has to be closed before this.
        nowPlayAttributes = null;
        nowPlayDevice = null;
        // 停止线程池
        if (null != executorService) {
            executorService.shutdownNow();
            executorService = null;
        }
        // 移除消息监听
        NativeHandler.getInstance().removeHandleMsgListener(Player.this);
    }

    /**
     * 关闭播放(在主线程，无线程池，关闭线程池等)
     */
    public synchronized void closeNoThread() {
        // Synchronous version of close: the same teardown on the caller's thread, with no
        // isClosing guard and no completion callback. Its own play-request paths call it before
        // binding a new device.
        KLog.getInstance().d("Test close CLOSE_ALL_PLAY dev = %s", nowPlayDevice == null ? "-1" : nowPlayDevice.getChannelName()).ws(2).print();

        // 停止线程池
        try {
            if (null != executorService) {
                executorService.shutdownNow();
                executorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The executor is already stopped even when no device is bound.
        if (null == nowPlayDevice) return;
        // 开始关闭播放，更改播放状态
        isClosing = true;
        clearScrollBigSmall();

        // 关闭音频对讲回放/录像更改参数
        if (voiceIsOpen) {
            closeVoice();
        }
        if (isRecording) {
            stopRecord();
        }
        if (volumeIsOpen) {
            stopVolume();
        }
        KLog.getInstance().d("Player.run === = 2001").print();
        closeAudioCallPlayer();
        // vr复原
        vrClear();

        // Same stop request as close(): JSON when CONTEXT_APP is 2, a map otherwise.
        try {
            if (WorkContext.CONTEXT_APP == 2) {
                JSONObject jsonObjectToJni = new JSONObject();
                jsonObjectToJni.put("cmd", (getDevicePlayMode() & 2) != 0 ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                jsonObjectToJni.put("device_id", nowPlayDevice.getEqupId());
                if ((getDevicePlayMode() & 1) != 0 || getDevicePlayMode() == 4) {
                    JSONArray ja = new JSONArray();
                    ja.put(nowPlayDevice.getMode());
                    jsonObjectToJni.put("channels", ja);
                } else {
                    jsonObjectToJni.put("channel_id", nowPlayDevice.getMode());
                    jsonObjectToJni.put("stream_id", nowPlayDevice.getReplay_data_rate());
                }

                if ((getDevicePlayMode() & 0x100) != 0) {
                    jsonObjectToJni.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                    jsonObjectToJni.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                    NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId, jsonObjectToJni.toString());
                } else {
                    NativeMediaPlayer.JniCloseVideoPlay(playerId, jsonObjectToJni.toString());
                }
                KLog.getInstance().d(" ParseCommand:64 player closeNoThread send params = %s", jsonObjectToJni.toString()).print();
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("cmd", (getDevicePlayMode() & 2) != 0 ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                map.put("device_id", nowPlayDevice.getEqupId());
                map.put("channel_id", nowPlayDevice.getMode());
                map.put("stream_id", nowPlayDevice.getStream());
                if ((getDevicePlayMode() & 0x100) != 0) {
                    map.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                    map.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                    NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId, JniRequestUtils.getRequestToJni(map));
                } else {
                    NativeMediaPlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(map));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPlaying = false;
        isLoading = false;
        connectType = -1;

        // 回放时间修改
        if (null != nowPlayAttributes) {
            nowPlayAttributes.setPlayBackNowTime(null);
            nowPlayAttributes.settVideoFileList(null);
            nowPlayAttributes.setRenderer(null);
            nowPlayAttributes.setStartStream(-1);
            nowPlayAttributes.setMultiple(1);
            nowPlayAttributes.setPlayStatus(0);
            nowPlayAttributes.setGlSurfaceView(null);
        }

        isClosing = false;
        if (null != playStatusListener) {
            playStatusListener.playStatusChanged(getPlayTitle());
            playStatusListener.setMultiple(1);
            playStatusListener.setPlayStatus(0);
        }
        if (null != playStatusListener)
            playStatusListener.playClosed();
    }

    /**
     * 跳转录像播放
     *
     * @param mCalendar 时钟
     */
    public void skipBackplay(final Calendar mCalendar) {
        // Seeks playback on the worker thread. A time inside a segment skips to that time within
        // it; otherwise it jumps to the start of the first non-empty segment at or after the time.
        // With no segment list, or no matching segment, nothing is sent.
        if (mCalendar == null) return;

        if (null != nowPlayDevice && null != nowPlayAttributes) {
            final String deviceId = nowPlayDevice.getEqupId();
            if (TextUtils.isEmpty(deviceId)) return;
            post(new Runnable() {
                @Override
                public void run() {
                    List<TVideoFile> list = nowPlayAttributes.gettVideoFileList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            // First pass: a segment from 10:00 to 10:30 and a target of 10:12 send
                            // a skip from 10:12 to 10:30 and make that segment the current range.
                            if (mCalendar.getTimeInMillis() >= list.get(i).getStartTime() && mCalendar.getTimeInMillis() < list.get(i).getEndTime()) {
                                nowPlayAttributes.setStartTime(list.get(i).getStartTime());
                                nowPlayAttributes.setEndTime(list.get(i).getEndTime());
                                if (mCalendar.getTimeInMillis() != list.get(i).getEndTime()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("cmd", "cmd_skip_record_stream");
                                    map.put("device_id", deviceId);
                                    map.put("channel_id", nowPlayDevice.getMode());
                                    if (WorkContext.CONTEXT_APP == 2) {
                                        map.put("stream_id", nowPlayDevice.getReplay_data_rate());
                                    }
                                    map.put("time_zone", PlayerClient.getInstance().getZoom());
                                    map.put("start_time", mCalendar.getTimeInMillis());
                                    map.put("end_time", list.get(i).getEndTime());
                                    map.put("duration", 10);
                                    map.put("file_type", list.get(i).getFileType());
                                    // The skip target is remembered so the playback position
                                    // handler can hold back stale positions until playback reaches
                                    // it.
                                    nowPlayAttributes.setPlayBackSkipTime(mCalendar);
                                    if ((getDevicePlayMode() & 0x100) != 0) {
                                        NativeMediaPlayer.JniSkipLocalRecordStream(playerId, JniRequestUtils.getRequestToJni(map));
                                    } else {
                                        NativeMediaPlayer.JniSkipRecordStream(playerId, JniRequestUtils.getRequestToJni(map));
                                    }
                                    return;
                                }
                            }
                        }
                        // Second pass, for a target in a gap: e.g. 10:40 with the next segment at
                        // 11:00 skips to 11:00; a segment whose start equals its end is passed
                        // over.
                        for (int i = 0; i < list.size(); i++) {
                            if (mCalendar.getTimeInMillis() <= list.get(i).getStartTime() && list.get(i).getStartTime() != list.get(i).getEndTime()) {
                                nowPlayAttributes.setStartTime(list.get(i).getStartTime());
                                nowPlayAttributes.setEndTime(list.get(i).getEndTime());
                                Map<String, Object> map = new HashMap<>();
                                map.put("cmd", "cmd_skip_record_stream");
                                map.put("device_id", deviceId);
                                map.put("channel_id", nowPlayDevice.getMode());
                                if (WorkContext.CONTEXT_APP == 2) {
                                    map.put("stream_id", nowPlayDevice.getReplay_data_rate());
                                }
                                map.put("time_zone", PlayerClient.getInstance().getZoom());
                                map.put("start_time", list.get(i).getStartTime());
                                map.put("end_time", list.get(i).getEndTime());
                                map.put("duration", 10);
                                map.put("file_type", list.get(i).getFileType());
                                nowPlayAttributes.setPlayBackSkipTime(mCalendar);
                                if ((getDevicePlayMode() & 0x100) != 0) {
                                    NativeMediaPlayer.JniSkipLocalRecordStream(playerId, JniRequestUtils.getRequestToJni(map));
                                } else {
                                    NativeMediaPlayer.JniSkipRecordStream(playerId, JniRequestUtils.getRequestToJni(map));
                                }
                                return;
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * 获取当前回放录像
     *
     * @return 录像
     */
    public List<TVideoFile> getbackplayTime() {
        // Returns null when no attributes exist; otherwise the list last given by onPlayBackTime,
        // or null after close.
        if (null == nowPlayAttributes) return null;
        return nowPlayAttributes.gettVideoFileList();
    }

    /**
     * 获得图片存储路径
     *
     * @return 图片存储路径
     */
    private String getImagePath() {
        // Picture directory by play mode, with the same mapping as recording; with no device it
        // returns "", which makes takePhoto return without capturing.
        if (nowPlayDevice == null) return "";
        String path = FileManager.getMediaImgDir(1);
        switch (getDevicePlayMode()) {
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

    @Override
    public void onHandleMsg(Message msg) {
        // Every registered player receives the messages, so each case filters on playerId or
        // device id; nothing is handled while no device is bound.
        if (null == msg || null == nowPlayDevice) return;
        switch (msg.what) {
            // Playback position report for this player, ignored when no listener is set.
            case 4615: {
                // 回放当前时间
                PostCurrTime postCurrTime = (PostCurrTime) msg.obj;
                if (postCurrTime == null) return;

                if (postCurrTime.getPlayerId() != playerId) return;
                if (null == playStatusListener) return;
                try {
                    long currentTime = Long.valueOf(postCurrTime.getCurrentTime());
                    Calendar nowPlayBackTime = nowPlayAttributes.getPlayBackNowTime();
                    Calendar skipTime = nowPlayAttributes.getPlayBackSkipTime();
                    boolean isEnabled = true;
                    boolean isLocation = false;
                    // A pending skip holds back position updates until playback reaches the
                    // target. Skipping back from 10:30 to 10:10 accepts only times from 10:10 to
                    // 10:30; skipping forward accepts any time at or after the target. The first
                    // accepted time clears the pending skip.
                    if (nowPlayBackTime != null && skipTime != null) {
                        boolean isReached;
                        if (nowPlayBackTime.compareTo(skipTime) == 1) {
                            isReached = currentTime >= skipTime.getTimeInMillis() && currentTime <= nowPlayBackTime.getTimeInMillis();
                        } else {
                            isReached = currentTime >= skipTime.getTimeInMillis();
                        }
                        if (isReached) {
                            isLocation = true;
                        } else {
                            isEnabled = false;
                        }
                    }
                    if (isEnabled) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(currentTime);
                        playStatusListener.playbackTime(calendar);
                        nowPlayAttributes.setPlayBackNowTime(calendar);
                        if (isLocation) {
                            nowPlayAttributes.setPlayBackSkipTime(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Native playback fault: up to three reconnects, and after that a plain close.
            case 40421:
                // 播放异常，重连
                if (msg.arg1 == playerId) {
                    KLog.getInstance().d("Player reconnect = %d", reconnect).print();
                    // requestPlayer resets reconnect to 0, so the callback sets it back to this
                    // attempt's count; e.g. attempt 1 is 1 again after the restart, and a fault
                    // with the counter at 3 only closes.
                    if ((reconnect < 3) && (isPlaying() || isLoading())) {
                        reconnect++;
                        final int width = nowPlayAttributes.getWidth();
                        final int height = nowPlayAttributes.getHeight();
                        final int reconnectTag = reconnect;
                        close(new Runnable() {
                            @Override
                            public void run() {
                                requestPlayer(nowPlayDevice, width, height);
                                reconnect = reconnectTag;
                            }
                        });
                    } else {
                        close(null);
                    }
                }
                break;
            // Decode success for this player: switches from loading to playing and resets the
            // reconnect counter before playSuccess is called.
            case 7650: {
                // 解码成功
                int playerIdDecode = msg.arg1;
                if (playerId == playerIdDecode) {
                    KLog.getInstance().d("player DECODESUCC playerid = %d, arg1 = %d", playerId, msg.arg1).tag(TAG).print();
                    isPlaying = true;
                    isLoading = false;
                    isClosing = false;
                    reconnect = 0;
                    if (null != playStatusListener)
                        playStatusListener.playSuccess();
                }
                break;
            }
            // Device event from the native layer; only events for the bound device while loading
            // or playing go any further.
            case 7827: {
                // 设备消息回调
                JniResponseBean linkType = (JniResponseBean) msg.obj;

                if (linkType != null) {
                    String linkDeviceId = linkType.getDeviceId();
                    int linkChannelId = linkType.getChannelId();

                    if (!TextUtils.isEmpty(linkDeviceId) && (isPlaying() || isLoading())
                            && linkDeviceId.equals(nowPlayDevice.getEqupId())) {

                        // Parameter get and set replies are ignored.
                        if ("get_param".equals(linkType.getType())
                                || "set_param".equals(linkType.getType())) {
                            return;
                        }
                        // A successful p2p_status stores the raw connection type and sends the
                        // stream request again.
                        if ("p2p_status".equals(linkType.getType())) {
                            if ((isPlaying() || isLoading())) {
                                if (linkType.getResponseCode() == 0) {
                                    if (null != nowPlayAttributes) {
                                        connectType = linkType.getConnType();
                                        int stream = nowPlayAttributes.getStream();
                                        // The stored stream is set to -1 first, so changeStream's
                                        // same-stream check passes and the current stream is
                                        // requested again over the new connection.
                                        nowPlayAttributes.setStream(-1);
                                        changeStream(stream);
                                    }
                                }
                            }
                            break;
                        }
                        // The remaining handling applies only to events for the bound channel.
                        if (linkDeviceId.equals(nowPlayDevice.getEqupId())
                                && nowPlayDevice.getMode() == linkChannelId) {
                            // For devices that are not direct, not locally saved and not local by
                            // serial, codes 701 and 402 start a check through interface command
                            // 2074 with the device id and local user. A data.result of false sends
                            // command 2073 with "bind", reports 437 and closes; any other answer
                            // goes on to the normal handling below.
                            if (linkType.getResponseCode() == 701
                                    || linkType.getResponseCode() == 402) {
                                // 非直连设备，检查本地用户是否有权限，没有则去绑定
                                if (nowPlayDevice != null
                                        && !nowPlayDevice.isDirect()
                                        && !nowPlayDevice.isLocaleSaveDevice()
                                        && !nowPlayDevice.checkIsSNLocaleDevice()) {
                                    Result result = BitdogInterface.getInstance()
                                            .exec(2074,
                                                    String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\"}", linkDeviceId, nowPlayDevice.getLocalUser()),
                                                    2);
                                    if (result != null && result.getExecResult() == 0) {
                                        Object obj = result.getObj();
                                        if (obj != null && obj instanceof JSONObject) {
                                            JSONObject data = ((JSONObject) obj).optJSONObject("data");
                                            if (data != null) {
                                                boolean boo = data.optBoolean("result", false);
                                                if (!boo) {
                                                    BitdogInterface.getInstance().exec(2073,
                                                            String.format("{\"device_id\":\"%s\",\"locale\":\"bind\"}", linkDeviceId), 2);
                                                    onPlayError(linkType, 437);
                                                    close(null);
                                                    return;
                                                }

                                            }
                                        }
                                    }
                                }
                            }

                            // Audio and PTZ replies with 701, 702 or 703 only show a toast and
                            // then skip the response-code handling below.
                            if ("live_audio_status".equals(linkType.getType())) {
                                if (linkType.getResponseCode() == 701
                                        || linkType.getResponseCode() == 702
                                        || linkType.getResponseCode() == 703) {
                                    BitdogInterface.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                                    R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                        }
                                    }, 3);
                                }
                            } else if ("ptz_status".equals(linkType.getType())) {
                                if (linkType.getResponseCode() == 701
                                        || linkType.getResponseCode() == 702
                                        || linkType.getResponseCode() == 703) {
                                    BitdogInterface.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                                    R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                        }
                                    }, 3);
                                }
                            } else if ("voice_talk_status".equals(linkType.getType())) {
                                // Any talk reply marks talk open and wakes talkWait before its
                                // code is checked; a non-zero code then closes talk, which goes
                                // ahead because voiceIsOpen is now true.
                                voiceMsg = true;
                                voiceIsOpen = true;
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                                if (linkType.getResponseCode() == 0) {
                                    if (null != playStatusListener)
                                        playStatusListener.talkStatus(voiceIsOpen);
                                } else {
                                    closeVoice();
                                }

                            } else {
                                // Face results are stored and reported only with a listener set;
                                // once the image folder passes 200 * 1024 * 1024 = 209,715,200
                                // bytes, the images and record of the lowest-id entry are deleted,
                                // one entry per event.
                                if ("face_compare_result".equals(linkType.getType())) {
                                    if (linkType.getResponseCode() == 0) {
                                        if (null != playStatusListener) {
                                            DBAction.getInstance().insertFaceAttr(linkType.getFaceAttrInfo());
                                            long dirSize = FileUtil.getFolderSize(new File(FileManager.getMediaImgDir(5)));
                                            if (dirSize > 200 * 1024 * 1024) {
                                                FaceAttrInfo faceAttrInfo = DBAction.getInstance().queryMinIdFaceInfo().get(0);
                                                file = new File(FileManager.getMediaImgDir(5) + faceAttrInfo.getCompareLibPicName());
                                                if (!file.isDirectory()) {
                                                    file.delete();
                                                }
                                                file = new File(FileManager.getMediaImgDir(5) + faceAttrInfo.getCompareCapPicName());
                                                if (!file.isDirectory()) {
                                                    file.delete();
                                                }
                                                DBAction.getInstance().deleteFaceAttrInfo(faceAttrInfo);
                                            }
                                            playStatusListener.aiFaceAttrResult(linkType.getFaceAttrInfo());
                                        }
                                    }
                                } else if ("face_capture_attr".equals(linkType.getType())) {
                                    if (linkType.getResponseCode() == 0) {
                                        if (null != playStatusListener) {
                                            DBAction.getInstance().insertFaceAttr(linkType.getFaceAttrInfo());

                                            long dirSize = FileUtil.getFolderSize(new File(FileManager.getMediaImgDir(5)));
                                            if (dirSize > 200 * 1024 * 1024) {
                                                FaceAttrInfo faceAttrInfo = DBAction.getInstance().queryMinIdFaceInfo().get(0);
                                                file = new File(FileManager.getMediaImgDir(5) + faceAttrInfo.getCapturePicName());
                                                if (!file.isDirectory()) {
                                                    file.delete();
                                                }
                                                DBAction.getInstance().deleteFaceAttrInfo(faceAttrInfo);
                                            }
                                            playStatusListener.aiFaceAttrResult(linkType.getFaceAttrInfo());
                                        }
                                    }
                                } else if ("face_framework_point".equals(linkType.getType())) {
                                    // Face box coordinates are passed straight to the listener,
                                    // with nothing stored.
                                    if (null != playStatusListener) {
                                        playStatusListener.aiFaceCoordinateResult(linkType.getFaceInfos());
                                    }
                                }
                                // Every other event type, face results included, goes through this
                                // response-code handling.
                                switch (linkType.getResponseCode()) {

                                    // Both codes report 102, which shows the password error, then
                                    // close.
                                    case 402:
                                    case 702: {
                                        onPlayError(linkType, 102);
                                        close(null);
                                        break;
                                    }

                                    // These codes get up to three reconnects with the same
                                    // restore-count pattern as the playback fault message, then a
                                    // plain close.
                                    case 405:
                                    case 500:
                                    case 505:
                                    case 515:
                                    case 516:
                                    case 517:
                                    case 518:
                                    case 519:
                                    case 520:
                                    case 521:
                                    case 600:
                                    case 601:
                                    case 602:
                                    case 603:
                                    case 604: {
                                        KLog.getInstance().d("Player reconnect = %d", reconnect).print();
                                        if ((reconnect < 3) && (isPlaying() || isLoading())) {
                                            reconnect++;
                                            final int width = nowPlayAttributes.getWidth();
                                            final int height = nowPlayAttributes.getHeight();
                                            final int reconnectTag = reconnect;
                                            close(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestPlayer(nowPlayDevice, width, height);
                                                    reconnect = reconnectTag;
                                                }
                                            });
                                        } else {
                                            close(null);
                                        }
                                        return;
                                    }

                                    // Shows a toast through the interface singleton, then closes.
                                    case 421: {
                                        BitdogInterface.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                                        R.string.max_device_limit, Toast.LENGTH_SHORT).show();
                                            }
                                        }, 3);
                                        close(null);
                                        break;
                                    }

                                    // These codes are deliberately ignored and playback continues.
                                    case 433:
                                    case 436:
                                    case 450:
                                        break;

                                    // Retried once, and only when the raw connection type is 4;
                                    // otherwise the stream is closed at once.
                                    case 410:
                                    case 411:
                                    case 415:
                                    case 416:
                                    case 425:
                                    case 426:
                                    case 430:
                                    case 431: {
                                        if (connectType == 4) {
                                            if ((reconnect < 1) && (isPlaying() || isLoading())) {
                                                reconnect++;
                                                final int width = nowPlayAttributes.getWidth();
                                                final int height = nowPlayAttributes.getHeight();
                                                final int reconnectTag = reconnect;
                                                close(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        requestPlayer(nowPlayDevice, width, height);
                                                        reconnect = reconnectTag;
                                                    }
                                                });
                                            } else {
                                                close(null);
                                            }
                                        } else {
                                            close(null);
                                        }
                                        return;
                                    }

                                    // The speed change failed or is not supported: a toast is
                                    // shown and the speed is set back to 1 on the main thread.
                                    case 438: {
                                        BitdogInterface.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                                        R.string.failure_double_speed, Toast.LENGTH_SHORT).show();
                                                multipleCallback(1, 0, 1);
                                            }
                                        }, 3);
                                        break;
                                    }

                                    case 439: {
                                        BitdogInterface.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                                        R.string.no_double_speed, Toast.LENGTH_SHORT).show();
                                                multipleCallback(1, 0, 1);
                                            }
                                        }, 3);
                                        break;
                                    }

                                    // Direct, locally saved and serial-local devices get 102, the
                                    // password error; others get 140, no permission.
                                    case 701: {
                                        if (nowPlayDevice != null
                                                && (nowPlayDevice.isDirect()
                                                || nowPlayDevice.isLocaleSaveDevice()
                                                || nowPlayDevice.checkIsSNLocaleDevice())) {
                                            onPlayError(linkType, 102);
                                        } else {
                                            onPlayError(linkType, 140);
                                        }
                                        close(null);
                                        break;
                                    }

                                    case 703: {
                                        onPlayError(linkType, 140);
                                        close(null);
                                        break;
                                    }

                                    // Code 0 and file_end are normal; any other unknown code
                                    // follows the retry-once rule for connection type 4.
                                    default:
                                        if ("file_end".equals(linkType.getType()) || linkType.getResponseCode() == 0) {
                                            break;
                                        }
                                        if (connectType == 4) {
                                            if ((reconnect < 1) && (isPlaying() || isLoading())) {
                                                reconnect++;
                                                final int width = nowPlayAttributes.getWidth();
                                                final int height = nowPlayAttributes.getHeight();
                                                final int reconnectTag = reconnect;
                                                close(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        requestPlayer(nowPlayDevice, width, height);
                                                        reconnect = reconnectTag;
                                                    }
                                                });
                                            } else {
                                                close(null);
                                            }
                                        } else {
                                            close(null);
                                        }

                                        break;
                                }

                                // A non-zero playing percent turns the connection type into a
                                // label id: 4 gives p2p, 3 upnp, 6 relay, and 0, 1 or any other
                                // value local. getPlayTitle then shows it.
                                if (("live_playing_percent".equals(linkType.getType()) || "record_playing_percent".equals(linkType.getType()))
                                        && linkType.getPercent() != 0) {
                                    connectType = linkType.getConnType() != 0 && linkType.getConnType() != 1
                                            ? (linkType.getConnType() == 4
                                            ? R.string.p2p_conn
                                            : (linkType.getConnType() == 3 ? R.string.upnp_conn
                                            : (linkType.getConnType() == 6 ? R.string.relay_conn : R.string.local_conn)))
                                            : R.string.local_conn;

                                    if (null != playStatusListener) {
                                        playStatusListener.playStatusChanged(getPlayTitle());
                                    }
                                }

                                // Stream support is taken from the first successful live-percent
                                // event only; once the start stream is set, later events return
                                // here. close resets it to -1 for the next session.
                                if ("live_playing_percent".equals(linkType.getType())
                                        && linkType.getResponseCode() == 0
                                        && linkType.getDev_liveplay_code() == 0
                                        && null != nowPlayDevice) {

                                    if (null != nowPlayAttributes && nowPlayAttributes.getStartStream() != -1)
                                        return;
                                    nowPlayDevice.setStreamNum(linkType.getHD(), linkType.getBD(),
                                            linkType.getFluent());
                                    onPlayError(linkType, 1);
                                }

                                if ("file_end".equals(linkType.getType())) {
                                    if (nowPlayAttributes != null) {
                                        // 录像下载播放器
                                        if (linkType.getPlayerId() == 17) {
                                            playStatusListener.backUpFile(0);
                                            return;
                                        }
                                        List<TVideoFile> list = nowPlayAttributes.gettVideoFileList();
                                        if (list != null) {
                                            for (int i = 0; i < list.size(); i++) {
                                                // Advances to the next segment when the current end
                                                // time lies between this segment's start and the
                                                // next one's start and the next segment is not
                                                // empty; e.g. segments 10:00-10:20 and 10:40-11:00
                                                // with end 10:20 skip to 10:40.
                                                if (i < list.size() - 1 && list.size() > 1 && nowPlayAttributes.getEndTime() >= list.get(i).getStartTime() && nowPlayAttributes.getEndTime() <= list.get(i + 1).getStartTime() && list.get(i + 1).getStartTime() != list.get(i + 1).getEndTime()) {
                                                    nowPlayAttributes.setStartTime(list.get(i + 1).getStartTime());
                                                    nowPlayAttributes.setEndTime(list.get(i + 1).getEndTime());
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("cmd", "cmd_skip_record_stream");
                                                    map.put("device_id", linkDeviceId);
                                                    map.put("channel_id", linkChannelId);
                                                    if (WorkContext.CONTEXT_APP == 2) {
                                                        map.put("stream_id", nowPlayDevice.getReplay_data_rate());
                                                    }
                                                    map.put("time_zone", PlayerClient.getInstance().getZoom());
                                                    map.put("start_time", list.get(i + 1).getStartTime());
                                                    map.put("end_time", list.get(i + 1).getEndTime());
                                                    map.put("duration", 10);
                                                    map.put("file_type", list.get(i + 1).getFileType());
                                                    if ((getDevicePlayMode() & 0x100) != 0) {
                                                        NativeMediaPlayer.JniSkipLocalRecordStream(playerId, JniRequestUtils.getRequestToJni(map));
                                                    } else {
                                                        NativeMediaPlayer.JniSkipRecordStream(playerId, JniRequestUtils.getRequestToJni(map));
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Stream-switch success for this player reports the stream id the native layer gives
            // back.
            case 1922: {
                // 码流切换成功
                ChangeStreamBean changeStreamBean = (ChangeStreamBean) msg.obj;
                if (changeStreamBean != null) {
                    KLog.getInstance().d("CHANGESTREAMSUCC player id is %d", changeStreamBean.getPlayerId()).print();
                }
                if (changeStreamBean != null && playerId == changeStreamBean.getPlayerId()) {
                    int streamId = changeStreamBean.getStreamId();
                    if (null != playStatusListener) {
                        playStatusListener.stream(streamId);
                    }
                }
                break;
            }
            // Shows a toast with no playerId filter.
            case 1924:
                // 码流切换失败
                Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.changeStreamFailed, Toast.LENGTH_LONG).show();
                break;
            // Frame size for a VR device. If already playing, the shared renderer's frame size is
            // refreshed and the stored VR mode applied again. Otherwise a GLFrameRenderer is
            // attached to the surface once, and the player becomes playing and reports success;
            // this is how frame-surface modes start.
            case 7826:
                // VR画面尺寸
                if (msg.obj != null && msg.obj instanceof FrameSize) {
                    if (nowPlayAttributes == null) break;
                    if (!nowPlayDevice.isVR()) break;

                    final FrameSize frameSize = (FrameSize) msg.obj;
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying()) {
                                GLFrameRenderer.getInstance().refreshFrameSize(frameSize.getFrameWidth(), frameSize.getFrameHeight());
                                setVRMode(nowPlayAttributes.getVrMode());
                            } else {
                                if (nowPlayAttributes != null && nowPlayAttributes.getGlSurfaceView() != null) {
                                    if (nowPlayAttributes.getRenderer() == null) {
                                        GLFrameRenderer frameRenderer = new GLFrameRenderer(BitdogInterface.getInstance().getApplicationContext(),
                                                nowPlayAttributes.getGlSurfaceView(),
                                                nowPlayAttributes.getWidth(),
                                                nowPlayAttributes.getHeight(),
                                                NativeHandler.getInstance().getHandler(), frameSize.getFrameWidth(),
                                                frameSize.getFrameHeight());
                                        try {
                                            // setRenderer may throw on a surface that already has
                                            // a renderer; that is caught, and the new renderer is
                                            // still stored.
                                            nowPlayAttributes.getGlSurfaceView().setRenderer(frameRenderer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        nowPlayAttributes.setRenderer(frameRenderer);
                                        GLFrameRenderer.isPlayer = true;
                                    }
                                    isPlaying = true;
                                    isLoading = false;
                                    isClosing = false;
                                    reconnect = 0;
                                }
                                if (null != playStatusListener)
                                    playStatusListener.playSuccess();
                            }
                        }
                    }, 3);
                }

                break;

            // Native player closed: any recording is stopped while still marked playing, then
            // close() is called, and the flags and attributes are cleared right away because
            // close's teardown runs later.
            case 7651:
                // 播放器关闭
                if (msg.obj != null) {
                    int playerIdClose = (Integer) msg.obj;
                    if (playerId == playerIdClose) {
                        if (isRecording) {
                            stopRecord();
                        }
                        close();
                        isPlaying = false;
                        isLoading = false;
                        isClosing = false;
                        connectType = -1;
                        if (null != nowPlayAttributes) {
                            nowPlayAttributes.setPlayBackNowTime(null);
                            nowPlayAttributes.settVideoFileList(null);
                            nowPlayAttributes.setRenderer(null);
                            nowPlayAttributes.setGlSurfaceView(null);
                        }
                        if (null != playStatusListener)
                            playStatusListener.playClosed();
                    }
                }
                break;

            // Close-all: this player also stops listening for messages, so a later play request
            // has to register again, which the play paths do.
            case 40424:
                // 关闭全部播放
                KLog.getInstance().d("Test close CLOSE_ALL_PLAY dev = %s", nowPlayDevice == null ? "-1" : nowPlayDevice.getChannelName()).print();
                // 移除监听
                NativeHandler.getInstance().removeHandleMsgListener(this);
                closeNoThread();
                break;
            // Closes unless this player's key is in the list; the key is "[" + id + mode + "]",
            // e.g. id X on mode 2 gives "[X2]".
            case 40423:
                // 关闭其它设备的播放
                KLog.getInstance().d("Test close CLOSE_ALL_PLAY dev = %s", nowPlayDevice == null ? "-1" : nowPlayDevice.getChannelName()).print();
                if ((isPlaying() || isLoading()) && msg.obj != null && (msg.obj instanceof String)) {
                    String devId = (String) msg.obj;
                    if (null != nowPlayDevice && !devId.contains("[" + nowPlayDevice.getEqupId() + nowPlayDevice.getMode() + "]")) {
                        closeNoThread();
                    }
                }
                break;
            // The opposite filter: closes only when this player's key is in the list.
            case 40425:
                // 关闭指定设备的播放
                KLog.getInstance().d("Test close CLOSE_ALL_PLAY dev = %s", nowPlayDevice == null ? "-1" : nowPlayDevice.getChannelName()).print();
                if ((isPlaying() || isLoading())) {
                    KLog.getInstance().d("Test close CLOSE_ALL_PLAY dev = %s", nowPlayDevice == null ? "-1" : nowPlayDevice.getChannelName()).print();
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        String devId = (String) msg.obj;
                        if (null != nowPlayDevice && devId.contains("[" + nowPlayDevice.getEqupId() + nowPlayDevice.getMode() + "]")) {
                            closeNoThread();
                        }
                    }

                }
                break;
            // Stops talk and audio; each call returns at once if its feature is not open.
            case 40426:
                closeVoice();
                stopVolume();
                break;
            case 40427:
                closeVoice();
                break;
            // Opens talk of type arg1 while playing, closing audio first; openVoice then blocks
            // this thread for up to 10000 ms.
            case 40428:
                if (isPlaying()) {
                    if (volumeIsOpen) {
                        stopVolume();
                    }
                    openVoice(msg.arg1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayBackTime(List<TVideoFile> list) {
        if (list != null) {
            if (nowPlayAttributes != null) {
                nowPlayAttributes.setPlayBackNowTime(list.get(0).startTime);
                nowPlayAttributes.setEndTime(list.get(0).endTime.getTimeInMillis());
                nowPlayAttributes.settVideoFileList(list);
            }
            if (null != playStatusListener) {
                playStatusListener.playbackTime(list.get(0).startTime);
                playStatusListener.playbackTimeProgress(list);
            }
        }
    }

    @Override
    public void onPlayError(JniResponseBean jniResponseBean, int error) {
        if (error == 140) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                            R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                }
            }, 3);
            if (null != playStatusListener)
                playStatusListener.onPermissionResult(error);
        } else if (error == 1) {

            if (null == jniResponseBean) {
                return;
            }
            // 这边播放成功
            int stream = setStreamNum(jniResponseBean.getHD(), jniResponseBean.getBD(), jniResponseBean.getFluent());
            if (jniResponseBean.getStream_id() != -1) {
                stream = jniResponseBean.getStream_id();
            }
            if (null != nowPlayDevice) {
                // After requestPlayerReconnectStream the device's earlier stream is kept and
                // reported, the mark is cleared, and nothing else is updated.
                if (nowPlayDevice.isConnectStream()) {
                    if (null != nowPlayAttributes) {
                        nowPlayAttributes.setStream(nowPlayDevice.getStream());
                    }
                    if (null != playStatusListener) {
                        playStatusListener.stream(nowPlayDevice.getStream());
                    }
                    nowPlayDevice.setConnectStream(false);
                    return;
                }
                // The chosen stream is copied to the device so the next play of it starts from
                // there.
                nowPlayDevice.setStream(stream);
            }

            if (null != nowPlayAttributes) {
                nowPlayAttributes.setStream(stream);
                nowPlayAttributes.setHighPpdCh(jniResponseBean.getHighPpdCh());
            }
            if (null != playStatusListener) {
                playStatusListener.stream(stream);
            }
        } else if (error == 102) {
            // 密码错误
            closeNoThread();
            if (null != playStatusListener)
                playStatusListener.passwordError(nowPlayDevice, true);
        } else if (error == 437) {
            // 权限不足
            closeNoThread();
            if (null != playStatusListener)
                playStatusListener.passwordError(nowPlayDevice, false);
        } else if (error == 104) {
            closeNoThread();
        } else if (error == 103) {
            closeNoThread();
        }
    }

    /**
     * 是否支持更小码流
     */
    public boolean checkStream(int stream) {
        // A stream is supported when it equals one of the stored flags, which hold 0, 1 or 2 when
        // supported and -1 when not; e.g. 2 passes only if the fluent flag was 1.
        if (null == nowPlayAttributes) return false;

        if (nowPlayAttributes.getFluency() == stream || nowPlayAttributes.getBd() == stream || nowPlayAttributes.getHd() == stream)
            return true;
        return false;
    }

    /**
     * 是否支持超清码流
     */
    public boolean checkSuperHighStream() {
        // The super-high stream is supported only when the stored flag equals 1.
        if (null == nowPlayAttributes) return false;
        return 1 == nowPlayAttributes.getHighPpdCh();
    }

    /**
     * 智能解析，回调码流
     *
     * @param hdFlag     1
     * @param bdFlag     1
     * @param fluentFlag 1
     * @return 码流
     */
    private int setStreamNum(int hdFlag, int bdFlag, int fluentFlag) {
        // Stores which streams exist and picks the start stream: HD only gives 0, all three give
        // 2, and any other mix gives 1; e.g. (1, 1, 0) stores Hd 0, Bd 1, Fluency -1 and picks 1.
        // Without attributes it returns 1 and stores nothing.
        if (null == nowPlayAttributes) return 1;
        nowPlayAttributes.setFluency(1 == fluentFlag ? 2 : -1);
        nowPlayAttributes.setBd(1 == bdFlag ? 1 : -1);
        nowPlayAttributes.setHd(1 == hdFlag ? 0 : -1);
        int streamNow = 1;
        // 仅高清
        if (hdFlag == 1 && bdFlag == 0 && fluentFlag == 0)
            streamNow = 0;
            // 三种码流都支持
        else if (hdFlag == 1 && bdFlag == 1 && fluentFlag == 1)
            streamNow = 2;
        nowPlayAttributes.setStream(streamNow);
        nowPlayAttributes.setStartStream(streamNow);
        return streamNow;
    }

    /**
     * vr复原
     */
    private void vrClear() {
        // Undoes VR state on close. The renderer fields are static, so this reset applies to every
        // frame renderer, and a GLFrameSurface also stops its loop and unregisters its listener.
        if (null == nowPlayAttributes) return;

        // 如果有陀螺仪，需要还原vr视图
        GLSurfaceView.Renderer renderer = nowPlayAttributes.getRenderer();
        GLSurfaceView glSurfaceView = nowPlayAttributes.getGlSurfaceView();

        if (renderer != null && renderer instanceof GLFrameRenderer) {
            GLFrameRenderer.vDegrees = 0;
            GLFrameRenderer.hDegrees = 0;
            GLFrameRenderer.displayMode = 0;
            GLFrameRenderer.isPlayer = false;
            GLFrameRenderer.eyeMode = 0;
        }
        if (glSurfaceView != null && glSurfaceView instanceof GLFrameSurface) {
            GLFrameSurface glFrameSurface = (GLFrameSurface) glSurfaceView;
            glFrameSurface.isRun = false;
            glFrameSurface.unRigisterListener();
        }
    }

    /**
     * vr切换
     *
     * @param vrMode VR模式
     */
    public void setVRMode(@VRModeSwitch int vrMode) {
        // Needs an active stream with a GLFrameRenderer on a GLFrameSurface; otherwise the mode is
        // not even stored. Each case sets the static display and eye mode and whether the surface
        // loop runs.
        if (!isPlaying() || null == nowPlayAttributes) return;

        GLSurfaceView.Renderer renderer = nowPlayAttributes.getRenderer();
        GLSurfaceView glSurfaceView = nowPlayAttributes.getGlSurfaceView();

        if (renderer == null || !(renderer instanceof GLFrameRenderer) || glSurfaceView == null || !(glSurfaceView instanceof GLFrameSurface))
            return;

        GLFrameSurface glFrameSurface = (GLFrameSurface) glSurfaceView;
        switch (vrMode) {
            case VR_DEFAULT_MODE:
                // 正常模式
                GLFrameRenderer.vDegrees = 0;
                GLFrameRenderer.hDegrees = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_SENSOR_MODE:
                // 传感器模式
                GLFrameRenderer.displayMode = 0;
                GLFrameRenderer.eyeMode = 3;
                GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                glFrameSurface.isRun = false;
                break;
            case VR_FISH_MODE:
                // 鱼眼模式
                GLFrameRenderer.displayMode = 0;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_DAN_ZHAN_MODE:
                // 单眼模式
                GLFrameRenderer.displayMode = 3;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_SI_PING_MODE:
                // 四屏模式
                GLFrameRenderer.displayMode = 0;
                GLFrameRenderer.eyeMode = 2;
                // The four-screen mode flips isRun on each call, so pressing it twice stops the
                // loop again; runSmooth is called either way.
                glFrameSurface.isRun = !glFrameSurface.isRun;
                glFrameSurface.runSmooth();
                break;
            case VR_SHUANG_ZHAN_MODE:
                // 双眼模式
                GLFrameRenderer.displayMode = 4;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_YUAN_TONG_MODE:
                // 圆筒模式
                GLFrameRenderer.displayMode = 5;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_BI_GUA_MODE:
                // 壁挂模式
                GLFrameRenderer.displayMode = 6;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_JIAO_ZHENG_MODE:
                // 校正模式
                GLFrameRenderer.displayMode = 7;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                break;
            case VR_GUANG_JIAO_MODE:
                // 广角模式
                FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                GLFrameRenderer.displayMode = 6;
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                glFrameSurface.isRun = false;
                break;
            case VR_CLOSE_XUNHANG_MODE:
                // Leaves eye mode 2 in place but stops the loop before calling runSmooth.
                GLFrameRenderer.displayMode = 0;
                GLFrameRenderer.eyeMode = 2;
                glFrameSurface.isRun = false;
                glFrameSurface.runSmooth();
                break;
            case VR_CLOSE_PLAY:
                // 分屏切换时需要取消vr
                GLFrameRenderer.vDegrees = 0;
                GLFrameRenderer.hDegrees = 0;
                GLFrameRenderer.displayMode = 0;
                GLFrameRenderer.isPlayer = false;
                GLFrameRenderer.eyeMode = 0;
                glFrameSurface.isRun = false;
                glFrameSurface.unRigisterListener();
                break;
            default:
                break;
        }
        // The mode is stored so that a later frame-size message can apply it again.
        nowPlayAttributes.setVrMode(vrMode);
    }

    /**
     * Creates the single-thread executor when needed, including after close has dropped it, so
     * tasks for this player run one at a time in order.
     */
    private void post(Runnable runnable) {
        if (runnable == null) return;
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        try {
            executorService.execute(runnable);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            try {
                executorService.shutdown();
                executorService = Executors.newSingleThreadExecutor();
                executorService.execute(runnable);
            } catch (Exception we) {
                we.printStackTrace();
            }
        }
    }

    /**
     * Registered on GLPlayView surfaces in createPlay, but surface changes take no action here.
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

    @Override
    public String toString() {
        // Shows the player id and the id + mode key that the close-by-device messages look for.
        return "Player{" +
                ", playerId=" + playerId +
                ", nowPlayDevice=" + (nowPlayDevice == null ? "null" : (nowPlayDevice.getEqupId() + nowPlayDevice.getMode())) +
                '}';
    }

    /**
     * Source-only marker with no listed values; it documents which int a parameter expects and
     * checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VRModeSwitch {
    }

    /**
     * UI callbacks. They arrive on the worker thread (photos, recording, audio, talk), through the
     * interface singleton (close, playback restart) or from the native message path, so
     * implementations must switch threads for view work.
     */
    public interface PlayStatusListener {

        int NO_PERMISSION = 429;

        int HAS_PERMISSION = 738;

        /**
         * 关闭播放
         */
        void playClosed();

        /**
         * 回调当前播放状态
         */
        void playStatusChanged(String title);

        /**
         * 录像回调
         *
         * @param isRecord 是否是开启录像
         */
        void recordStatus(boolean isRecord);

        /**
         * 录像回调，录像地址
         *
         * @param imageInfo 图片信息
         */
        void recordResult(ImageInfo imageInfo);

        /**
         * 语音响应回调
         *
         * @param isOpen 是否开启语音
         */
        void talkStatus(boolean isOpen);

        /**
         * 音量播放状态
         *
         * @param isOpen 音量是否开启
         */
        void volumeStatus(boolean isOpen);

        /**
         * 图片回调
         *
         * @param imageInfo 图片信息
         */
        public void takePhotoResult(ImageInfo imageInfo);

        /**
         * 回放当前时间
         *
         * @param time 回放时间
         */
        void playbackTime(Calendar time);

        /**
         * 播放时间刻度
         *
         * @param tVideo 时间刻度列表
         */
        void playbackTimeProgress(List<TVideoFile> tVideo);

        /**
         * 密码错误回调
         *
         * @param equpInfo 设备信息
         * @param isPwd    是（密码错误），否（权限问题）
         */
        void passwordError(EqupInfo equpInfo, boolean isPwd);

        /**
         * 当前播放码流
         *
         * @param stream 码流
         */
        void stream(int stream);

        /**
         * 播放加载
         *
         * @param isLoading 是否加载
         * @param title     标题
         */
        void showLoading(boolean isLoading, String title);

        /**
         * 权限
         *
         * @param error 权限码
         */
        void onPermissionResult(int error);

        /**
         * 播放成功
         */
        void playSuccess();

        /**
         * 重连
         */
        void reconnect();

        /**
         * 重连码流
         */
        void reconnect(int stream);

        /**
         * 备份文件
         *
         * @param state 文件状态
         */
        void backUpFile(int state);

        /**
         * Gets 1 and 0 after each close, the requested multiple after a speed change, 1 on pause
         * and 0 on resume.
         */
        void setMultiple(int multiple);

        void setPlayStatus(int playStatus);

        /**
         * Face attribute results are reported after they are stored; face boxes are passed on
         * without being stored.
         */
        void aiFaceAttrResult(FaceAttrInfo faceAttrInfo);

        void aiFaceCoordinateResult(List<FaceParseInfo> faceParseInfoList);
    }
}
