/*
 * Abstract base player that creates a native media player bound to an OpenGL surface view, steers
 * it through numeric playback statuses and reacts to asynchronous native messages. Both start
 * variants register nativeMsgListener with NativeHandler and take a player id from
 * PlayerIdManager. They then post a task to HsPlayerControl that builds the view, creates the
 * native player, sets status 2 and calls postPlayCmd, which forwards to the subclass's sendPlayCmd
 * only while needPostPlayCmd is set. The listener matches messages by play id or by device
 * platform id and channel, passes some to onChildHandleMsg, and on failure codes either closes and
 * reports or retries on a new thread, counting attempts in reconnect. Sound and recording methods
 * post native calls and toggle bits 0x10 and 0x40 of the status, while subclasses supply
 * sendPlayCmd, sendCloseCmdIml and onChildHandleMsg.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.VideoAction;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放公共类
 */
abstract class BvPlayerIml extends PlayerIml implements SurfaceHolder.Callback {
    private final static String TAG = "BvPlayerIml";
    private final static String IMG_FILE = ".jpeg";
    private final static String MP4_FILE = ".mp4";
    /**
     * Suffix of the temporary raw recording file that startRecord builds next to the caller's
     * target file; stopRecord converts it and deletes it.
     */
    private final static String H264_FILE = ".h264";
    /**
     * 最大重连次数
     */
    private final static int MAX_RECONNECT = 3;
    /**
     * 码流类型
     */
    int streamType = -1;
    /**
     * 连接类型
     */
    private int connectType;
    /**
     * 重连次数
     */
    private int reconnect = 0;
    /**
     * 播放id
     */
    private int playId;
    /**
     * 播放view
     */
    private GLSurfaceView glPlayView;
    /**
     * 播放图像x坐标
     */
    private int playCenterX = 0;
    /**
     * 播放图像y坐标
     */
    private int playCenterY = 0;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 结束时间
     */
    private long endTime;
    /**
     * 开始播放时间
     */
    private int startPlayTime;
    /**
     * 录像临时保存文件名
     */
    private String recordH264File = "";
    /**
     * 录像保存文件
     */
    private File recordSaveFile = null;

    public long getStartTime() {
        return startTime;
    }

    /**
     * start(long) overwrites both startTime and endTime with the bounds of the requested day, so
     * values set through these setters before that call are lost.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStartPlayTime() {
        return startPlayTime;
    }

    public void setStartPlayTime(int startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    /**
     * 是否需要发送播放命令
     */
    private volatile boolean needPostPlayCmd = false;

    /**
     * Returns null until the task posted by start has run, because glPlayView is only assigned
     * inside that task.
     */
    @Override
    public View getPlayView() {
        return glPlayView;
    }

    @Override
    public void start() {
        // The flag is raised before the task is posted, so postPlayCmd at the end of the task
        // sends the play command unless stop, sendCloseCmd or a first-frame message 7650 has
        // cleared it in the meantime.
        needPostPlayCmd = true;
        // The listener is in place before the native player is created inside the posted task, and
        // only release removes it again.
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        // This id is given back to PlayerIdManager in stop, and incoming messages 7650 and 7651
        // are matched against it.
        playId = PlayerIdManager.getInstance().getPlayerId();
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                IDevice iDevice = getDevice();
                // Device channels are counted from 1 while the native side counts from 0, so
                // channel 1 becomes 0. getChannel and the sound commands apply the same
                // conversion.
                int channel = iDevice.hsPlayerDeviceChannel() - 1;
                // When the device type is 9, the view is a GLFrameSurface and the native player
                // gets channel 0, stream type 0 and a final argument of 1. Otherwise a GLPlayView
                // sized by getWidth and getHeight receives the native handler, and the player gets
                // the computed channel and streamType.
                if (iDevice.hsPlayerDeviceType() == 9) {
                    glPlayView = new GLFrameSurface(HsPlayerControl.getInstance().getApplicationContext());
                    NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(glPlayView, 2, "rtspurl", getDevice().hsPlayerDevicePlatformId(), 0, 0, getPlayId(), 0, getDevice().hsPlayerDeviceAccount(), "", "", "", 0, 1);
                } else {
                    glPlayView = new GLPlayView(HsPlayerControl.getInstance().getApplicationContext(), playId, getWidth(), getHeight(), NativeHandler.getInstance().getHandler(), getDevice().hsPlayerDevicePlatformId());
                    NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(glPlayView, 2, "rtspurl", getDevice().hsPlayerDevicePlatformId(), channel, 0, getPlayId(), streamType, getDevice().hsPlayerDeviceAccount(), "privateName", "privatePwd", "none", 0, 0);
                }
                // The three SurfaceHolder callbacks below are empty; registering here pairs with
                // the removeCallback call in release.
                glPlayView.getHolder().addCallback(BvPlayerIml.this);
                // initView must run after glPlayView is assigned, because both of its listeners
                // read the field.
                initView();
                // Status 2 is set before the play command is sent, so it is already in place when
                // native responses to that command arrive at the listener.
                changeStatus(2);
                postPlayCmd();
            }
        }, 3);
    }

    /**
     * Plays the whole calendar day that contains dateTimeStamp, in the default time zone. For
     * example, a stamp at 14:30 gives a startTime of 00:00:00 and an endTime of 23:59:59 on that
     * same day.
     */
    @Override
    public void start(final long dateTimeStamp) {
        needPostPlayCmd = true;
        startTime = getTime(dateTimeStamp, "00", "00", "00");
        endTime = getTime(dateTimeStamp, "23", "59", "59");

        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        playId = PlayerIdManager.getInstance().getPlayerId();
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Unlike start(), this always builds a GLPlayView whatever the device type, and it
                // creates the native player only after initView, with stream type 0 and "url"
                // where start() passes "none".
                glPlayView = new GLPlayView(HsPlayerControl.getInstance().getApplicationContext(), playId, getWidth(), getHeight(), NativeHandler.getInstance().getHandler(), getDevice().hsPlayerDevicePlatformId());
                glPlayView.getHolder().addCallback(BvPlayerIml.this);
                initView();

                int channel = getDevice().hsPlayerDeviceChannel() - 1;
                NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(glPlayView, 2, "rtspurl", getDevice().hsPlayerDevicePlatformId(), channel, 0, getPlayId(), 0, getDevice().hsPlayerDeviceAccount(), "privateName", "privatePwd", "url", 0, 0);
                changeStatus(2);
                postPlayCmd();
            }
        }, 3);
    }

    private void initView() {
        glPlayView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The parent is cast to View and its measured size is read, so this needs the view
                // to sit inside a parent that has already been measured.
                View viewParent = (View) v.getParent();
                int sw = viewParent.getMeasuredWidth();
                int sh = viewParent.getMeasuredHeight();
                // For a GLPlayView, the renderer gets the parent's full size and drawFrame then
                // redraws. For a GLFrameSurface, the size goes into static GLFrameRenderer fields
                // that every instance shares, so the view that attached most recently sets them.
                if (glPlayView instanceof GLPlayView) {
                    ((GLPlayView) glPlayView).getPlayGLRenderer().renderVideo(getPlayId(), 0, 0, sw, sh);
                    NativeMediaPlayer.drawFrame(glPlayView);
                } else if (glPlayView instanceof GLFrameSurface) {
                    GLFrameRenderer.mScreenWidth = sw;
                    GLFrameRenderer.mScreenHeight = sh;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        glPlayView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View viewParent = (View) v.getParent();
                int sw = viewParent.getMeasuredWidth();
                int sh = viewParent.getMeasuredHeight();
                if (glPlayView instanceof GLPlayView) {
                    ((GLPlayView) glPlayView).getPlayGLRenderer().renderVideo(getPlayId(), 0, 0, Math.abs(left - right), Math.abs(bottom - top));
                    NativeMediaPlayer.drawFrame(glPlayView);
                } else if (glPlayView instanceof GLFrameSurface) {
                    // The GLFrameSurface branch still uses the parent's measured size here, not
                    // the bounds passed to onLayoutChange.
                    GLFrameRenderer.mScreenWidth = sw;
                    GLFrameRenderer.mScreenHeight = sh;
                }
            }
        });
    }

    /**
     * Keeps the year, month and day of dateTimeStamp in the default zone and replaces only the
     * hour, minute and second parsed from the strings. Calendar.MILLISECOND is not reset, so a
     * stamp ending in 123 ms gives bounds that also end in 123 ms.
     */
    private long getTime(long dateTimeStamp, String hour, String minute, String second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, Integer.parseInt(second));
        return calendar.getTimeInMillis();
    }

    int getPlayId() {
        return playId;
    }

    @Override
    public void stop() {
        // Clearing the flag first means a start task still waiting in the queue will not send the
        // play command when it reaches postPlayCmd.
        needPostPlayCmd = false;
        PlayerIdManager.getInstance().release(playId);
        // removeAllViews empties the whole parent container, not only glPlayView, so any sibling
        // views in that parent go too.
        if (glPlayView != null && glPlayView.getParent() != null) {
            ((ViewGroup) glPlayView.getParent()).removeAllViews();
        }
        // sendCloseCmd(true) already sets status 1, so the following changeStatus(1) only repeats
        // it.
        sendCloseCmd(true);
        changeStatus(1);
    }

    @Override
    public void release() {
        // After this, native messages no longer reach this player. Release does not close the
        // stream or free the play id; stop does both.
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        if (glPlayView != null) {
            glPlayView.getHolder().removeCallback(this);
        }
        changeStatus(8);
    }

    /**
     * Sizing and drawing are driven by the attach and layout listeners in initView, so the surface
     * callbacks do nothing.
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

    /**
     * 发送播放命令，子类实现
     */
    abstract void sendPlayCmd();

    /**
     * 需要时发送播放命令
     */
    private void postPlayCmd() {
        // postPlayCmd is reached at the end of the start task and when a session_status response
        // with code 0 arrives while loading. Once 7650, stop or a close has cleared the flag,
        // these calls send nothing.
        if (!needPostPlayCmd) {
            return;
        }
        sendPlayCmd();
    }


    /**
     * 主动发送关闭命令,子类实现
     */
    abstract void sendCloseCmdIml();

    /**
     * 主动发送关闭视频命令
     *
     * @param needChangeStatus 是否状态改变为stop
     */
    private void sendCloseCmd(boolean needChangeStatus) {
        // The flag is cleared before the subclass close, so a postPlayCmd that runs later sends
        // nothing until start or a retry thread sets it again. Retry threads pass false so the
        // status stays as it was for the isPlaying and isLoading check that follows their sleep.
        needPostPlayCmd = false;
        sendCloseCmdIml();
        if (needChangeStatus) {
            changeStatus(1);
        }
    }

    /**
     * 处理播放错误信息
     *
     * @param code code
     */
    void postPlayError(int code) {
        // Play errors go in the second argument of onError with the third set to 0;
        // postActionError swaps these, so the listener can tell the kinds apart by which one is
        // nonzero. Without an error listener, both methods do nothing.
        if (getOnErrorListener() != null) {
            getOnErrorListener().onError(this, code, 0);
        }
    }

    /**
     * 处理播放错误信息（操作错误）
     *
     * @param code code
     */
    void postActionError(int code) {
        if (getOnErrorListener() != null) {
            getOnErrorListener().onError(this, 0, code);
        }
    }

    /**
     * The same 1-based to 0-based conversion as in start; the listener uses it to match channel
     * ids in 7827 responses.
     */
    private int getChannel(IDevice device) {
        return device.hsPlayerDeviceChannel() - 1;
    }

    boolean isLocalDevice() {
        // A device counts as local only when it has a non-empty IP and a positive port; the sound
        // methods then add both to the request and call the local JNI variants.
        return !TextUtils.isEmpty(getDevice().hsPlayerDeviceIP()) && getDevice().hsPlayerDevicePort() > 0;
    }


    /**
     * Returning false here means get_param and set_param responses are consumed and dropped unless
     * a subclass overrides this to return true.
     */
    boolean checkNeedSettingInfo() {
        return false;
    }

    private NativeHandler.NativeMsgListener nativeMsgListener = new NativeHandler.NativeMsgListener() {
        @Override
        public void onHandleMsg(Message msg) {
            // Messages are dispatched on msg.what; any code other than the five below is ignored.
            switch (msg.what) {
                // Message 4615 goes to the subclass without any check of play id or device.
                case 4615:
                    onChildHandleMsg(msg);
                    break;
                case 7650:
                    // Only the first-frame message for this play id counts. It resets reconnect so
                    // later failures get the full retry budget, clears the flag so later
                    // session_status responses send nothing, sets status 4 and notifies the
                    // first-frame listener.
                    if (msg.arg1 == playId) {
                        reconnect = 0;
                        needPostPlayCmd = false;
                        changeStatus(4);
                        if (getOnRenderedFirstFrameListener() != null) {
                            getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        }
                    }
                    break;
                case 7826:
                    // Message 7826 is handled only for device type 9 with a FrameSize payload, and
                    // it carries no play id check. The retry counter is reset only while not
                    // playing.
                    if (msg.obj != null && msg.obj instanceof FrameSize && getDevice().hsPlayerDeviceType() == 9) {
                        if (!isPlaying()) {
                            reconnect = 0;
                        }
                        BvPlayerIml.this.onChildHandleMsg(msg);
                    }
                    break;
                case 7651:
                    if (msg.obj != null) {
                        // The play id arrives boxed in obj, and the local variable hides the
                        // field, hence the explicit BvPlayerIml.this.playId comparison.
                        int playId = (int) msg.obj;
                        if (BvPlayerIml.this.playId == playId) {
                            sendCloseCmd(true);
                            postPlayError(10023);
                        }
                    }
                    break;
                case 7827:
                    // Responses for other devices are skipped. The order of the type checks
                    // matters: parameter, session_status and record_search responses are handled
                    // before the isPlaying and isLoading gate below, so they are processed even
                    // when idle, while every later type needs playing or loading.
                    if (msg.obj != null) {
                        JniResponseBean response = (JniResponseBean) msg.obj;
                        String device_id = response.getDeviceId();
                        int channel = response.getChannelId();
                        if (!TextUtils.isEmpty(device_id) &&
                                device_id.equals(getDevice().hsPlayerDevicePlatformId())) {
                            //处理获取和设置参数信息
                            if ("get_param".equals(response.getType()) || "set_param".equals(response.getType())) {
                                if (checkNeedSettingInfo()) {
                                    onChildHandleMsg(msg);
                                }
                                return;
                            }
                            //处理会话状态
                            if ("session_status".equals(response.getType())) {
                                // When not loading, a session_status response is not consumed
                                // here. It continues to the checks below, where, while playing, it
                                // can reach the response-code switch.
                                if (isLoading()) {
                                    if (response.getResponseCode() == 0) {
                                        postPlayCmd();
                                    } else {
                                        postPlayError(response.getResponseCode());
                                        sendCloseCmd(true);
                                        needPostPlayCmd = false;
                                    }
                                    return;
                                }
                            }
                            //处理录像搜寻错误
                            if ("record_search".equals(response.getType())) {
                                // Unlike the switch below, this reports the error first and closes
                                // afterwards.
                                if (response.getResponseCode() == 0) {
                                    onChildHandleMsg(msg);
                                } else {
                                    postPlayError(response.getResponseCode());
                                    sendCloseCmd(true);
                                }
                                return;
                            }
                            if (!isPlaying() && !isLoading()) {
                                return;
                            }
                            //处理连接信息
                            if ("p2p_status".equals(response.getType()) && (isPlaying() || isLoading())) {
                                // connectType is recorded only from successful p2p_status
                                // responses; a value of 4 selects the single-retry path in the
                                // switch. Nonzero p2p_status codes are dropped.
                                if (response.getResponseCode() == 0) {
                                    connectType = response.getConnType();
                                    onChildHandleMsg(msg);
                                }
                                return;
                            }
                            //处理参数反馈信息
                            if (device_id.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel(getDevice()) == channel) {
                                if ("live_audio_status".equals(response.getType())) {
                                    if (response.getResponseCode() != 0) {
                                        postActionError(response.getResponseCode());
                                    }
                                    return;
                                }
                                if ("ptz_status".equals(response.getType())) {//云台操作失败回调
                                    // Only codes 701, 702 and 703 are reported as action errors;
                                    // any other ptz_status code is dropped.
                                    if (response.getResponseCode() == 701 || response.getResponseCode() == 702 || response.getResponseCode() == 703) {
                                        postActionError(response.getResponseCode());
                                    }
                                    return;
                                }
                                if ("voice_talk_status".equals(response.getType())) {
                                    onChildHandleMsg(msg);
                                    return;
                                }
                                // Every remaining response type for this channel passes through
                                // this switch, including progress and file_end messages, before
                                // the checks after it.
                                switch (response.getResponseCode()) {
                                    case 410:
                                    case 411:
                                    case 415:
                                    case 416:
                                    case 425:
                                    case 426:
                                    case 430:
                                    case 431:
                                        // With connectType 4 only one retry is allowed. For
                                        // example, a first 410 with reconnect 0 raises reconnect
                                        // to 1 and starts a retry; a second 410 before any 7650
                                        // fails reconnect < 1, so the stream closes and the error
                                        // is reported. Any other connection type closes at once.
                                        if (connectType == 4) {
                                            if (reconnect < 1 && (isPlaying() || isLoading())) {
                                                reconnect++;
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendCloseCmd(false);
                                                        try {
                                                            Thread.sleep(500);
                                                        } catch (Exception ignored) {
                                                        }
                                                        if (!isPlaying() && !isLoading()) {
                                                            return;
                                                        }
                                                        needPostPlayCmd = true;
                                                        sendPlayCmd();
                                                    }
                                                }).start();

                                            } else {
                                                sendCloseCmd(true);
                                                postPlayError(response.getResponseCode());
                                            }
                                        } else {
                                            sendCloseCmd(true);
                                            postPlayError(response.getResponseCode());
                                        }
                                        return;
                                    case 402:
                                    case 421:
                                    case 701:
                                    case 702:
                                    case 703:
                                        sendCloseCmd(true);
                                        postPlayError(response.getResponseCode());
                                        // These codes use break rather than return, so after
                                        // closing and reporting, the progress and file_end checks
                                        // below still run for this response.
                                        break;

                                    case 433:
                                    case 436:
                                    case 438:
                                    case 439:
                                    case 450:
                                        // These codes are ignored and fall through to the progress
                                        // and file_end checks.
                                        break;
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
                                    case 604:
                                        // These codes allow up to MAX_RECONNECT (3) retries
                                        // whatever the connection type. The counter is shared with
                                        // the other groups, so after one 410 retry only two remain
                                        // here. The sequence goes 0, 1, 2, 3, and a fourth failure
                                        // closes and reports.
                                        if (reconnect < MAX_RECONNECT && (isPlaying() || isLoading())) {
                                            reconnect++;
                                            // The retry runs on a new thread so the 500 ms sleep
                                            // does not block the thread that delivers native
                                            // messages. The order matters: close without a status
                                            // change, wait, give up if the player is no longer
                                            // playing or loading, set needPostPlayCmd back to true,
                                            // then call sendPlayCmd directly. sendCloseCmd always
                                            // clears needPostPlayCmd, so the flag must be reset
                                            // after it.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendCloseCmd(false);
                                                    try {
                                                        Thread.sleep(500);
                                                    } catch (Exception ignored) {
                                                    }
                                                    if (!isPlaying() && !isLoading()) {
                                                        return;
                                                    }
                                                    needPostPlayCmd = true;
                                                    sendPlayCmd();
                                                }
                                            }).start();
                                        } else {
                                            sendCloseCmd(true);
                                            postPlayError(response.getResponseCode());
                                        }
                                        return;
                                    default:
                                        // Code 0 and file_end responses pass through untouched.
                                        // Any other unlisted nonzero code follows the same rules
                                        // as the 410 group: one retry under connectType 4,
                                        // otherwise close and report.
                                        if (!"file_end".equals(response.getType()) && response.getResponseCode() != 0) {
                                            if (connectType == 4) {
                                                if (reconnect < 1 && (isPlaying() || isLoading())) {
                                                    reconnect++;
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sendCloseCmd(false);
                                                            try {
                                                                Thread.sleep(500);
                                                            } catch (Exception ignored) {
                                                            }
                                                            if (!isPlaying() && !isLoading()) {
                                                                return;
                                                            }
                                                            needPostPlayCmd = true;
                                                            sendPlayCmd();
                                                        }
                                                    }).start();
                                                } else {
                                                    sendCloseCmd(true);
                                                    postPlayError(response.getResponseCode());
                                                }
                                            } else {
                                                sendCloseCmd(true);
                                                postPlayError(response.getResponseCode());
                                            }
                                        }
                                        break;
                                }
                                //处理播放进度和文件结束消息
                                if ((("live_playing_percent".equals(response.getType()) || "record_playing_percent".equals(response.getType())) && response.getPercent() != 0)) {
                                    connectType = response.getConnType();
                                    onChildHandleMsg(msg);
                                }
                                // file_end responses reach here after the switch ignored them, so
                                // the subclass sees the end of the file.
                                if ("file_end".equals(response.getType())) {
                                    onChildHandleMsg(msg);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives every 4615 message, 7826 frame sizes for type 9 devices, and the 7827 responses
     * that the listener forwards.
     */
    abstract void onChildHandleMsg(Message msg);

    @Override
    public void switchSoundOn() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The command is sent only while playing with sound off, so repeated calls do not
                // send duplicate open requests.
                if (isPlaying() && !isSoundOn()) {
                    Map<String, Object> soundMap = new HashMap<>();
                    soundMap.put("cmd", "cmd_play_live_audio");
                    soundMap.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    soundMap.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    // stream_id carries streamType, which starts at -1 in this class unless
                    // something else in the package assigns it.
                    soundMap.put("stream_id", streamType);
                    HSLog.d("Player debug switchSoundOn  start");
                    if (isLocalDevice()) {
                        soundMap.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        soundMap.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        try {
                            NativeMediaPlayer.JniLocalOpenAudio(getPlayId(), JniRequestUtils.getRequestToJni(soundMap));
                        } catch (Exception ignored) {

                        }
                        // The local branch sets the 0x10 status bit before returning. The same
                        // applies in switchSoundOff, which clears it.
                        changeStatus(getStatus() | 0x10);
                        return;
                    }
                    try {
                        NativeMediaPlayer.JniOpenAudio(getPlayId(), JniRequestUtils.getRequestToJni(soundMap));
                    } catch (Exception ignored) {

                    }
                    // Exceptions from building or sending the request are ignored above, so bit
                    // 0x10 is set after the call whether or not it succeeded.
                    int st = getStatus() | 0x10;
                    changeStatus(st);
                    HSLog.d("Player debug switchSoundOn  end");
                }
            }
        }, 1);
    }

    @Override
    public void switchSoundOff() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Unlike switchSoundOn, this checks only the sound state and not isPlaying, so the
                // stop command can be sent while not playing.
                if (isSoundOn()) {
                    Map<String, Object> soundMap = new HashMap<>();
                    soundMap.put("cmd", "cmd_stop_live_audio");
                    soundMap.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    soundMap.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    soundMap.put("stream_id", streamType);
                    HSLog.d("Player debug switchSoundOff  start");
                    if (isLocalDevice()) {
                        soundMap.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        soundMap.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        try {
                            NativeMediaPlayer.JniLocalCloseAudio(getPlayId(), JniRequestUtils.getRequestToJni(soundMap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        changeStatus(getStatus() & (~0x10));
                        return;
                    }
                    try {
                        NativeMediaPlayer.JniCloseAudio(getPlayId(), JniRequestUtils.getRequestToJni(soundMap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clears only bit 0x10; every other status bit, such as the recording bit
                    // 0x40, stays as it was.
                    int st = getStatus() & (~0x10);
                    changeStatus(st);
                    HSLog.d("Player debug switchSoundOff  end");
                }
            }
        }, 1);
    }

    @Override
    public void takePhoto(File photoFile) {
        // This runs at once on the caller's thread, unlike the posted sound and record actions,
        // and it does nothing before the start task has created the view.
        if (glPlayView == null) {
            return;
        }
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setWidth(getWidth());
        imageInfo.setHeight(getHeight());
        // playCenterX and playCenterY are only ever 0 in this class, so the snapshot origin is 0,
        // 0 with the size from getWidth and getHeight.
        imageInfo.setX(playCenterX);
        imageInfo.setY(playCenterY);
        imageInfo.setCurrUser("");
        imageInfo.setTag(1);
        imageInfo.setFileName(photoFile.getName());
        imageInfo.setPath(photoFile.getPath());
        ((VideoAction) glPlayView).takePhoto(imageInfo);
    }

    @Override
    public void startRecord(final File saveFile) {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The temporary name is the current time in milliseconds plus ".h264", placed in
                // saveFile's directory. For example, at 12345 ms with a saveFile of dir/clip.mp4,
                // the native recorder writes dir/12345.h264.
                recordH264File = System.currentTimeMillis() + H264_FILE;
                File tempFile = new File(saveFile.getParent(), recordH264File);
                // Both recordH264File and recordSaveFile are kept in fields because stopRecord
                // rebuilds the temporary path from them.
                recordSaveFile = saveFile;
                NativeMediaPlayer.JniVideoPlayerStartRecord(playId, tempFile.getAbsolutePath());
                int st = getStatus() | 0x40;
                changeStatus(st);
            }
        }, 1);
    }

    @Override
    public void stopRecord() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // startRecord's task must have run first: recordSaveFile starts null and
                // recordH264File starts empty.
                NativeMediaPlayer.JniVideoPlayerStopRecord(playId);
                File tempFile = new File(recordSaveFile.getParent(), recordH264File);
                // The raw file is converted to the MP4 target before it is deleted; the boolean
                // result of delete is not checked, so a failed delete leaves the .h264 file in
                // place.
                NativeMediaPlayer.JniToMp4File(tempFile.getAbsolutePath(), recordSaveFile.getAbsolutePath(), playId);
                try {
                    tempFile.delete();
                } catch (Exception ignored) {

                }
                // Clears only bit 0x40 set by startRecord, leaving the sound bit as it was.
                int st = getStatus() & (~0x40);
                changeStatus(st);
            }
        }, 1);
    }
}
