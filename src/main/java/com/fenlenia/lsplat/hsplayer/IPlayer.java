/*
 * Defines the player contract that callers drive: playback control (start, optional seek offset,
 * stop), PTZ moves, sound, talk, NVR call, recording, snapshots, stream switching and VR display
 * modes. Implementations report back only through the nested listener interfaces, which callers
 * register with the setter methods. Play state is a bitmask of the PLAY_STATE_* flags, so several
 * conditions can hold at once. The @IntDef annotations exist only in source and let lint check int
 * arguments against the listed constants.
 */
package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import androidx.annotation.IntDef;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface IPlayer {

    //VR模式切换
    int VR_DEFAULT_MODE = 0;    //关闭 VR 模式
    int VR_SENSOR_MODE = 1;     //传感器模式
    int VR_FISH_MODE = 2;       //鱼眼模式
    int VR_DAN_ZHAN_MODE = 3;   //单站模式
    int VR_SI_PING_MODE = 4;    //四屏模式
    int VR_SHUANG_ZHAN_MODE = 5;//双站模式
    int VR_YUAN_TONG_MODE = 6;  //圆筒模式
    int VR_BI_GUA_MODE = 7;     //壁挂模式
    int VR_JIAO_ZHENG_MODE = 8; //校正模式
    int VR_GUANG_JIAO_MODE = 9; //广角模式
    int VR_CLOSE_XUNHANG_MODE = 10; //关闭循航

    /**
     * Source-only annotation, so it costs nothing at runtime; it lets lint flag a setVRMode
     * argument outside 0..10.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VR_DEFAULT_MODE, VR_SENSOR_MODE, VR_FISH_MODE, VR_DAN_ZHAN_MODE,
            VR_SI_PING_MODE, VR_SHUANG_ZHAN_MODE, VR_YUAN_TONG_MODE, VR_BI_GUA_MODE,
            VR_JIAO_ZHENG_MODE, VR_GUANG_JIAO_MODE, VR_CLOSE_XUNHANG_MODE})
    @interface VRModeSwitch {
    }

    /**
     * Each state flag owns one bit (1, 2, 4, 8, 16, 32, 64, 128), so flags are combined with OR,
     * e.g. READY | SOUND_ON = 4 | 16 = 20.
     */
    int PLAY_STATE_IDLE = 0x01 << 0; //初始状态
    int PLAY_STATE_BUFFERING = 0x01 << 1; //播放缓冲//停止
    int PLAY_STATE_READY = 0x01 << 2; //播放加载开始
    int PLAY_STATE_ENDED = 0x01 << 3; //播放完成
    int PLAY_STATE_SOUND_ON = 0x01 << 4; //VOD声音开启
    int PLAY_STATE_TALK_ON = 0x01 << 5; //对讲开启
    int PLAY_STATE_RECORDING = 0x01 << 6; //开启录像
    int PLAY_STATE_NVR_TALK = 0x01 << 7; //开启NVR声音

    /*连接设备失败后重连的最大次数*/
    int MAX_RECONNECT_SIZE = 3;

    /**
     * direction takes a ScaleType value (0..6) and scaleStatus a ScaleStatus value, so a move is
     * sent as a SCALE_START call and later a SCALE_STOP call.
     */
    void ptz(int direction, int scaleStatus);

    void switchSoundOff();

    void switchSoundOn();

    void startRecord(File file);

    void stopRecord();

    void openTalk();

    void stopTalk();

    void switchStream(int streamId);

    void openNVRCall();

    void stopNVRCall();

    void takePhoto(File file);

    View getPlayView();

    void release();

    void setVRMode(@VRModeSwitch int vrModeSwitch);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener);

    void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void start();

    void stop();

    /**
     * Same as start() but begins at the given seek position rather than the default.
     */
    void start(long seekTime);

    void seek(long seekTime);

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ScaleType.EN_LARGE_SCALE, ScaleType.EN_SMALL_SCALE, ScaleType.TURN_UP_SCALE,
            ScaleType.TURN_DOWN_SCALE, ScaleType.TURN_LEFT_SCALE, ScaleType.TURN_RIGHT_SCALE,
            ScaleType.ENTER_MENU_SCALE})
    @interface ScaleType {
        //放大
        int EN_LARGE_SCALE = 0;
        //缩小
        int EN_SMALL_SCALE = 1;
        //向上
        int TURN_UP_SCALE = 2;
        //向下
        int TURN_DOWN_SCALE = 3;
        //向左
        int TURN_LEFT_SCALE = 4;
        //向右
        int TURN_RIGHT_SCALE = 5;
        //进入菜单
        int ENTER_MENU_SCALE = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ScaleStatus.SCALE_START, ScaleStatus.SCALE_STOP})
    @interface ScaleStatus {
        //开始
        int SCALE_START = 0;
        //停止
        int SCALE_STOP = 1;
    }


    interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer iPlayer);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer iPlayer, int width, int height);
    }

    interface OnRenderedFirstFrameListener {
        void onRenderedFirstFrame();
    }

    interface OnPlayerStateChangedListener {
        /**
         * status is the whole bitmask of PLAY_STATE_* flags, not a single flag; test bits with &.
         */
        void onPlayerStateChange(int status);
    }

    interface OnInfoListener {
        void liveStreamInfo(int width, int height, int fps, int kbps);

        void liveCurrentStreamInfo(int streamId);

        /**
         * Delivers the recording list for playback, one TVideoFile per file found.
         */
        void playbackSearchRecordFiles(List<TVideoFile> fileList);

        void playbackProcess(long currentTimeMills);
    }

    interface OnErrorListener {
        void onError(IPlayer iPlayer, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer iPlayer);
    }
}
