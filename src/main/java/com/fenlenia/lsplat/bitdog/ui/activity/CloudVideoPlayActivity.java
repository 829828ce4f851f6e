/*
 * Plays one recorded video, choosing the player from the intent extras. When only a VideoInfo is
 * supplied, a LinkVisual ExoHlsPlayer feeds the PlayerView panel. Otherwise the CloudVideoBean's
 * URL plays in the platform VideoView with a MediaController. onCreate reads both extras, settles
 * isLvDevice, then calls initView before either player setup, because both paths use the views and
 * title it prepares. Exo buffering and error callbacks reach views only through runOnUiThread.
 * Rotation resizes the VideoView and its container, and onDestroy stops and releases the Exo
 * player when one was created.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.ExoHlsPlayer;
import com.common.apptools.SizeUtil;
import com.common.appview.titleview.TitleView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;

/**
 * 云视频播放界面：支持LinkVisual设备（ExoHlsPlayer）、普通云视频（VideoView）
 */
public class CloudVideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {
    /**
     * Log tag used by the Exo state listener and playVideo.
     */
    private static final String TAG = "CloudVideoPlayActivity";
    /**
     * Set to the activity itself in onCreate; used later for the dp conversion in portrait layout.
     */
    private Context context;

    private TitleView mTitle;
    private RelativeLayout mVideoRl;
    private VideoView mVideoView;
    /**
     * 云视频数据
     */
    private CloudVideoBean mCouldVideoBean;
    /**
     * 是否是LinkVisual云视频
     */
    private boolean isLvDevice = false;

    /**
     * LinkVisual视频播放所需视图
     */
    private RelativeLayout lvPlayRl;
    private ToggleButton fullScreenBtn;
    private PlayerView playerView;
    private ProgressBar videoBufferingProgressBar;
    /**
     * 视频播放器
     */
    private ExoHlsPlayer exoHlsPlayer;
    /**
     * Read from the intent extras; non-null whenever isLvDevice is true, and supplies the device
     * name, iotId and record file name.
     */
    private VideoInfo lvVideoBean;

    /**
     * 启动云视频播放界面
     *
     * @param context        上下文
     * @param cloudVideoBean 云视频数据
     * @param videoInfo      LinkVisual视频数据
     */
    public static void startCouldVideoPlayActivity(Context context, CloudVideoBean cloudVideoBean, VideoInfo videoInfo) {
        // A null context returns silently, so callers get no activity and no error.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CloudVideoPlayActivity.class);
        // These keys must match the ones read in onCreate. A null bean is still stored under its
        // key, so onCreate's hasExtra check passes and the field reads back as null.
        intent.putExtra("cloudVideoBean", cloudVideoBean);
        intent.putExtra("lvVideoBean", videoInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_play);
        context = CloudVideoPlayActivity.this;

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("cloudVideoBean")) {
            mCouldVideoBean = (CloudVideoBean) intent.getSerializableExtra("cloudVideoBean");
        }
        if (intent != null && intent.hasExtra("lvVideoBean")) {
            lvVideoBean = (VideoInfo) intent.getSerializableExtra("lvVideoBean");
        }

        // Neither bean present closes the screen at once. Only the VideoInfo present selects
        // LinkVisual mode. If both are present, the cloud bean wins and the VideoView path runs.
        if (mCouldVideoBean == null && lvVideoBean == null) {
            finish();
            return;
        } else if (mCouldVideoBean == null) {
            isLvDevice = true;
        }

        // isLvDevice must already be decided here, because initView picks the title source from
        // it.
        initView();
        if (isLvDevice) {
            // LinkVisual mode swaps the VideoView for the HLS panel.
            mVideoView.setVisibility(View.GONE);
            lvPlayRl.setVisibility(View.VISIBLE);

            // The player must exist before playVideo, which sets its data source and listeners.
            initExoPlayer();
            playVideo(lvVideoBean.fileName);
        } else {
            initData();
        }
    }

    /**
     * Builds the player on the application context and binds its ExoPlayer to the PlayerView.
     * RESIZE_MODE_FILL stretches the picture to the view bounds without keeping the aspect ratio.
     */
    private void initExoPlayer() {
        exoHlsPlayer = new ExoHlsPlayer(getApplicationContext());
        playerView.setPlayer(exoHlsPlayer.getExoPlayer());
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        exoHlsPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(PlayerException error) {
                // On an error the spinner is hidden and a toast shows the code and message on two
                // lines.
                showOrDismissBuffering(false);
                showToast("errorcode: " + error.getCode() + "\n" + error.getMessage());
            }
        });
        exoHlsPlayer.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int playerState) {
                // Only BUFFERING shows the spinner, while READY and ENDED hide it. IDLE just logs,
                // so the spinner keeps whatever state it had.
                switch (playerState) {
                    case Player.STATE_IDLE:
                        Log.i(TAG, "STATE_IDLE");
                        break;
                    case Player.STATE_BUFFERING:
                        Log.i(TAG, "STATE_BUFFERING");
                        showOrDismissBuffering(true);
                        break;
                    case Player.STATE_READY:
                        showOrDismissBuffering(false);
                        Log.i(TAG, "STATE_READY");
                        break;
                    case Player.STATE_ENDED:
                        Log.i(TAG, "STATE_ENDED");
                        showOrDismissBuffering(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets the source from the device iotId and the record file name. The prepared listener that
     * starts playback is registered before prepare is called, so it is in place when preparation
     * completes.
     */
    private void playVideo(String fileName) {
        Log.e(TAG, "playVideo:" + fileName);
        exoHlsPlayer.setDataSourceByIPCRecordFileName(lvVideoBean.iotId, fileName);
        exoHlsPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                exoHlsPlayer.start();
            }
        });
        exoHlsPlayer.prepare();
    }

    /**
     * Posts the visibility change to the UI thread so it can be called from player callbacks: true
     * gives VISIBLE, false gives GONE.
     */
    private void showOrDismissBuffering(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    videoBufferingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    videoBufferingProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CloudVideoPlayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finds all views and sets the title from the bean that matches the mode: the device name in
     * LinkVisual mode, the device id otherwise.
     */
    private void initView() {
        mTitle = (TitleView) findViewById(R.id.video_play_title);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoRl = (RelativeLayout) findViewById(R.id.video_rl);
        playerView = (PlayerView) findViewById(R.id.hls_player_view);
        lvPlayRl = (RelativeLayout) findViewById(R.id.hls_video_pannel);
        videoBufferingProgressBar = (ProgressBar) findViewById(R.id.event_video_buffering_bar);

        if (isLvDevice) {
            mTitle.setTitle(lvVideoBean.getDeviceName());
        } else {
            mTitle.setTitle(mCouldVideoBean.getDevice_id());
        }
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // The progress dialog opened here stays up until onPrepared or the error listener
        // dismisses it.
        showProgressDialog();

        Uri uri = Uri.parse(mCouldVideoBean.getVideo_url());
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismissProgressDialog();
                // Returning false leaves the error to VideoView's default handling after the
                // dialog is closed.
                return false;
            }
        });

        mVideoView.setVideoURI(uri);
        // start is called before preparation finishes; VideoView holds the request and begins
        // playback once prepared.
        mVideoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fills the screen and sets the fullscreen window flag. Portrait uses full width
        // at 240 dp height and forces the status bar back. Only the VideoView and its container
        // are resized.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtil.dp2px(240.0F, context));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Writes the same width and height into the existing layout params of the VideoView and then
     * its parent, and re-applies them so the layout updates.
     */
    private void setVideoScreenSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mVideoView.setLayoutParams(layoutParams);

        layoutParams = mVideoRl.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mVideoRl.setLayoutParams(layoutParams);
    }

    /**
     * Closes the screen when the cloud video plays to the end.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only in LinkVisual mode, hence the null check; it is stopped before
        // being released.
        if (exoHlsPlayer != null) {
            exoHlsPlayer.stop();
            exoHlsPlayer.release();
        }
    }
}
