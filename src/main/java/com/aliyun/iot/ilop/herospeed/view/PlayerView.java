package com.aliyun.iot.ilop.herospeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.iot.ilop.herospeed.media.player.intercombusinuss.LiveIntercomBusiness;
import com.aliyun.iot.ilop.herospeed.media.player.intercombusinuss.LiveIntercomCallback;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.fenlenia.lsplat.iot.data.SuportOperation;
import com.minovel.bitpark.R;

/**
 * One camera window of the live screen: the zoomable video surface that a LinkVisual player draws
 * into, with a play button, a pause button, a buffering spinner, a frame-rate/bit-rate label and a
 * mobile-data notice over it.
 * <p>
 * It also keeps what the screen knows of its camera: the player state (1 idle, 2 buffering,
 * 3 playing, 4 ended), whether it records, the stream quality (0 HD, 1 SD, 2 fluent), the
 * camera's abilities and its talk-back session.
 */
public class PlayerView extends FrameLayout {
    public static final int STATE_IDLE = 1;

    private final ZoomableTextureView textureView;
    private final TextView playBtn;
    private final TextView pauseBtn;
    private final ProgressBar buffering;
    private final TextView playInfo;
    private final TextView networkTips;

    private int mPlayerState = STATE_IDLE;
    private boolean recordState;
    private int currentStream;
    private SuportOperation supportData = new SuportOperation();
    private LiveIntercomBusiness liveIntercomBusiness;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sbviews_player_view, this, true);
        textureView = findViewById(R.id.sbviews_player_texture);
        playBtn = findViewById(R.id.sbviews_player_play);
        pauseBtn = findViewById(R.id.sbviews_player_pause);
        buffering = findViewById(R.id.sbviews_player_buffering);
        playInfo = findViewById(R.id.sbviews_player_info);
        networkTips = findViewById(R.id.sbviews_player_network_tips);
    }

    public ZoomableTextureView getZoomableTextureView() {
        return textureView;
    }

    public int getmPlayerState() {
        return mPlayerState;
    }

    public void setmPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    /**
     * Sets the play button's look: emptySlot true for a window without a camera, false for a
     * stopped camera.
     */
    public void setPlayBtn(boolean emptySlot) {
        playBtn.setText(emptySlot ? R.string.sbviews_player_empty : R.string.sbviews_player_play);
    }

    public void setPlayBtnOnClickListener(View.OnClickListener listener) {
        playBtn.setOnClickListener(listener);
    }

    public void setPauseBtnOnClieckListener(View.OnClickListener listener) {
        pauseBtn.setOnClickListener(listener);
    }

    public void showPlayButton() {
        playBtn.setVisibility(VISIBLE);
    }

    public void dismissPlayButton() {
        playBtn.setVisibility(GONE);
    }

    public void showPauseButton() {
        pauseBtn.setVisibility(VISIBLE);
    }

    public void dismissPauseButton() {
        pauseBtn.setVisibility(GONE);
    }

    /**
     * Shows the spinner, with the play and pause buttons out of its way.
     */
    public void showBuffering(Context context) {
        playBtn.setVisibility(GONE);
        pauseBtn.setVisibility(GONE);
        buffering.setVisibility(VISIBLE);
    }

    public void dismissBuffering() {
        buffering.setVisibility(GONE);
    }

    /**
     * visibility is View.VISIBLE or View.GONE.
     */
    public void showPlayInfo(int visibility) {
        playInfo.setVisibility(visibility);
    }

    public void setPlayInfo(String info) {
        playInfo.setText(info);
    }

    /**
     * visibility is View.VISIBLE or View.GONE.
     */
    public void showNetworkTips(int visibility) {
        networkTips.setVisibility(visibility);
    }

    public boolean getRecordState() {
        return recordState;
    }

    public void setRecordState(boolean recording) {
        recordState = recording;
    }

    public int getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(int stream) {
        currentStream = stream;
    }

    /**
     * The camera's abilities; until they arrive, an empty set (nothing supported).
     */
    public SuportOperation getSupportData() {
        return supportData;
    }

    public void setSupportData(SuportOperation operation) {
        if (operation != null) {
            supportData = operation;
        }
    }

    /**
     * Opens the talk-back session of the camera iotId, ending the one opened before.
     */
    public void initLiveIntercom(Context context, String iotId, LiveIntercomCallback callback) {
        if (liveIntercomBusiness != null) {
            liveIntercomBusiness.releaseLiveIntercom();
        }
        liveIntercomBusiness = new LiveIntercomBusiness(context, iotId, callback);
    }

    /**
     * The talk-back session, or null before initLiveIntercom.
     */
    public LiveIntercomBusiness getLiveIntercomBusiness() {
        return liveIntercomBusiness;
    }
}
