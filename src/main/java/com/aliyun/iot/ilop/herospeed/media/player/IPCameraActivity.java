/*
 * Shows live video from up to four cameras in a two-by-two grid and pages through a longer
 * selected device list four devices at a time. Double-tapping a window switches between the grid
 * and a single window. The selected window gets snapshot, recording, push-to-talk intercom,
 * volume, stream quality and pan/tilt/zoom (PTZ) controls. players, playerTextureViews and devices
 * are parallel by window index, and currentPlayerSelect and currentSinglePlayers say which window
 * has focus and which layout is shown. Each LivePlayer reports its state into its PlayerView, and
 * the rest of the activity reads that copied state (3 = ready, 2 = buffering) to decide what it
 * may do. onCreate loads the page before it builds views, onResume starts the streams, onPause
 * stops them, and back releases every player on a worker thread before finish().
 */
package com.aliyun.iot.ilop.herospeed.media.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.fenlenia.lsplat.iot.data.SuportOperation;
import com.aliyun.iot.hs.ipcview.dialog.SnapshotPreviewDialog;
import com.aliyun.iot.hs.ipcview.enums.ActionTypeEnum;
import com.aliyun.iot.hs.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.aliyun.iot.hs.ipcview.utils.NetWorkChangeListener;
import com.aliyun.iot.hs.ipcview.utils.NetWorkStateReceiver;
import com.aliyun.iot.hs.ipcview.utils.NetworkStateEnum;
import com.aliyun.iot.hs.ipcview.utils.NetworkUtil;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.media.player.intercombusinuss.LiveIntercomCallback;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.pop.SelectDevicePopup;
import com.aliyun.iot.ilop.herospeed.utils.FileUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.aliyun.iot.ilop.herospeed.view.PlayerView;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.minovel.bitpark.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own View.OnTouchListener, and addPtzBtn registers it on the six PTZ buttons
 * so that their presses and releases reach onTouch.
 */
public class IPCameraActivity extends BaseActivity implements View.OnTouchListener {
    private ImageView zoomInBtn,zoomOutBtn,upBtn,rightBtn,leftBtn,downBtn;
    private ImageView ptz_btn;
    private RelativeLayout ptzController;
    private LinearLayout muiltParent;
    private AppCompatImageView recordBtn;
    private AppCompatImageView captureBtn;
    private LinearLayout speakBtn;
    private LinearLayout videoBtn;
    private LinearLayout pictureBtn;
    private LinearLayout playerTopLin;
    private LinearLayout playerBottomLin;

    private final String TAG = this.getClass().getSimpleName();
    private AppCompatImageView streamselect;
    private PopupWindow popupWindow;
    private PopupWindow landspacePop;
    private ImageView hd, bd, fluent;
    private Animation alphaAnimation;
    /**
     * Volume given to a window when its sound is turned on. Muting uses 0, and the intercom
     * callbacks switch between 0.0f and 1.0f.
     */
    private final static int voiceValue = 8;

    /**
     * Entry i of players and entry i of playerTextureViews are window i. initPlayer fills each
     * list with four entries, and every method indexes both lists with the same window number.
     */
    private List<LivePlayer> players = new ArrayList<>();
    private List<PlayerView> playerTextureViews = new ArrayList<>();
    /**
     * Holds the current page's slice of alldevices, at most four devices. Window i shows
     * devices.get(i), and any window with i >= devices.size() is empty, which is why so many
     * handlers check currentPlayerSelect < devices.size() before they use it.
     */
    private List<HomeBean.DeviceBean> devices = new ArrayList<>();
    /**
     * Maps a window index to the iotId whose intercom is bound to that window. bindLiveIntercom
     * uses it to skip rebinding the same device, and it and releaseAllPlayer use it to release
     * only windows that were bound.
     */
    private Map<Integer, String> intercomIotIds = new HashMap<>();
    /**
     * Index of the focused window, from 0 to 3. On a short last page it can point at an empty
     * window.
     */
    private int currentPlayerSelect = 0;
    /**
     * True while one window fills the panel. In that mode edge swipes step window by window rather
     * than page by page, and the page label counts devices instead of pages.
     */
    private boolean currentSinglePlayers = false;
    private ImageView talkImg;

    private TitleView topTitle;
    private LinearLayout nomallController, ptzlin, recordLl,cloudVideoLin;
    /**
     * Set when a recording starts and used as the prefix of the recording's file name and of its
     * thumbnail.
     */
    private static String deviceName;

    private ImageView landspace_screenshot,
            landspace_video,
            landspace_voice,
            landspace_orignscreen;
    private AppCompatImageView voice_setting;
    private AppCompatImageView fullScreenBtn;
    /**
     * A single background thread that runs updatePlayInfoTimerTask once a second. onDestroy shuts
     * it down.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * A single handle shared by all windows: a non-null value means the play-info timer is
     * running, and dismissPlayInfo for any window cancels it.
     */
    ScheduledFuture<?> updatePlayInfoHandle;
    private Handler uiHandler;
    /**
     * Speed passed with every PTZ start and stop command sent from onTouch.
     */
    private final int DEFAULT_STEP = 5;// 默认step
    /**
     * Number of four-device pages. For example, 9 devices give 9 / 4 = 2 with remainder 1, so 3
     * pages.
     */
    private int allPage = 1;
    /**
     * Page number starting at 1. reConnectAllPlayer and singeNextPage move it one step at a time,
     * and the device popup resets it to 1.
     */
    private int currentPlayerPage = 1;
    private List<HomeBean.DeviceBean> alldevices = new ArrayList<>();
    private TextView currentpage;
    /**
     * Set by onViewEdgeFirstTouched and cleared after one page or window change, so one edge drag
     * causes at most one change.
     */
    private boolean flingEdge = false;
    private boolean isShowPtzController = false;
    /**
     * Time of the last edge-triggered change or double tap. The edge handlers ignore events that
     * come within 1500 ms of it.
     */
    private long edgeTimemills = 0;
    private SelectDevicePopup mSelectDevicePopup;
    private List<HomeBean.RoomBean> mAllRoomBean = new ArrayList<>();


    //******************************外部权限*****************************
    private String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcamera);
        uiHandler = new Handler(getMainLooper());
        Intent intent = getIntent();
        // The caller must supply "intent_select_device", because initData calls size() on this
        // list right away. The room list is only passed on to the device selector popup.
        alldevices = (List<HomeBean.DeviceBean>) intent.getSerializableExtra("intent_select_device");
        mAllRoomBean = (List<HomeBean.RoomBean>) intent.getSerializableExtra("intent_home_rooms");
        // initData has to run first: initView titles the screen from devices.get(0), and
        // initPlayer binds an intercom for each window that has a device.
        initData(alldevices);
        initView();
        initPlayer();
        currentpage.setText(currentPlayerPage + "/" + allPage);
        // Marks window 0 as selected with R.color.test, which matches currentPlayerSelect starting
        // at 0. selectPlayer uses the same color for the selected window and color_333333 for the
        // others.
        playerTextureViews.get(0).setBackgroundColor(getResources().getColor(R.color.test));

        // Asks for RECORD_AUDIO, which the intercom needs, with request code 112. The success
        // callback is empty, so nothing extra happens once the permission is granted.
        MyPermissionUtils.checkAndRequestMorePermissions(this, permissions, 112, new MyPermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {

            }
        });
    }

    /**
     * Copies the first page (at most four devices) into devices and works out allPage. It also
     * registers the network receiver and the settings listener. It is called from onCreate and
     * again when a new device set is chosen in the selector popup.
     */
    private void initData(List<HomeBean.DeviceBean> alldevices) {
        if (alldevices.size() > 4) {
            for (int i = 0; i < 4; i++) {
                devices.add(alldevices.get(i));
            }

            // Rounds the page count up. For example, 8 devices give 8 % 4 == 0, so 2 pages, while
            // 10 devices give 10 / 4 + 1 = 3 pages. Lists of four or fewer devices take the else
            // branch and get one page.
            if (alldevices.size() % 4 > 0) {
                allPage = alldevices.size() / 4 + 1;
            } else {
                allPage = alldevices.size() / 4;
            }
        } else {
            devices.addAll(alldevices);
            allPage = 1;
        }
        // The receiver is created once and reused on later calls. Its callback is
        // netWorkChangeListener, which restarts streams when connectivity comes back.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver(netWorkChangeListener);
        }
        IntentFilter filter = new IntentFilter();
        // 系统定义好的 "有网络啦！" 的广播
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Connectivity broadcasts now reach netWorkStateReceiver until onDestroy unregisters it.
        registerReceiver(netWorkStateReceiver, filter);

        // definitionChangeListener receives device property values (capability JSON, stream
        // quality, time zone) pushed through SharePreferenceManager. onDestroy removes it.
        SharePreferenceManager.getInstance().registerOnCallSetListener(definitionChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "step :: onResume");
        // Asks each device on the page for its properties. The answers come back asynchronously
        // through definitionChangeListener and update the support data and the quality icon.
        getProperties();
        // Walks all four windows. For example, with 3 devices on the page, windows 0 to 2 start
        // live playback and window 3 only gets the empty-window play button through
        // setPlayBtn(true).
        for (int i = 0; i < players.size() && i < playerTextureViews.size(); i++) {
            if(i<devices.size()){
                Log.d(TAG, "current players is "+devices.size()+" current is "+i);
                playLive(i, devices.get(i));
            }

            if(i>devices.size()-1){
                playerTextureViews.get(i).setPlayBtn(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "step :: onPause");
        stopLiveAll();
    }

    /**
     * Stops every window that has a device and is buffering or ready, and stops its intercom.
     * Players are stopped but not released, so onResume can start them again.
     */
    private void stopLiveAll() {
        // 释放所有的播放
        for (int i = 0; i < devices.size() && i < players.size(); i++) {
            // 3 and 2 are the ready and buffering states that the state listener copied into the
            // PlayerView. Idle or ended windows are left alone.
            if (playerTextureViews.get(i).getmPlayerState() == 3 || playerTextureViews.get(i).getmPlayerState() == 2) {
                releaseCurrentPlayer(i);
                if (playerTextureViews.get(i).getLiveIntercomBusiness() != null) {
                    playerTextureViews.get(i).getLiveIntercomBusiness().stopLiveIntercom();
                }
            }
        }
        // Clears the push-to-talk animation, because the speak button may still be held when the
        // activity pauses.
        speakBtn.clearAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Runs on a worker thread started by the back button or the title's left button.
     * LivePlayer.release() is called here directly, and the view-related intercom release is
     * posted to the UI thread.
     */
    private void releaseAllPlayer() {
        for (int i = 0; i < players.size(); i++) {
            Log.d(TAG, "players:: release start" + i);
            if (players.get(i) != null) {
                players.get(i).release();
            }
            Log.d(TAG, "players:: release end" + i);
            int finalI = i;
            // Uses finalI because the anonymous Runnable can only capture an effectively final
            // copy of the loop index.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only windows that had an intercom bound are released.
                    if (intercomIotIds.containsKey(finalI) && playerTextureViews.get(finalI).getLiveIntercomBusiness() != null) {
                        playerTextureViews.get(finalI).getLiveIntercomBusiness().releaseLiveIntercom();
                    }
                }
            });
        }

        // Posted after the intercom-release runnables, so the UI thread runs it last: the progress
        // dialog closes and the activity finishes only after every intercom has been released.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                finish();
            }
        });
    }

    /**
     * Returns window i to its stopped look. It hides and cancels the play info, shows the right
     * play button, refreshes the voice icon, ends any recording silently and then stops the
     * player.
     */
    private void releaseCurrentPlayer(int i) {
        dismissPlayInfo(i);
        // Windows past the end of devices get the empty-window play button (true), and windows
        // with a device get the normal one (false).
        if (i > devices.size() - 1 && i < players.size()) {
            playerTextureViews.get(i).setPlayBtn(true);
        } else if (i < players.size()) {
            playerTextureViews.get(i).setPlayBtn(false);
        }
        playerTextureViews.get(i).showPlayButton();
        showVoiceBtnStatus(i, false, -1);
        if (players.get(i) != null) {
            if (players.get(i) != null) {
                // The recording is stopped with outer false, so no save dialog appears, and it
                // happens before players.get(i).stop() while the stream is still running.
                if (playerTextureViews.get(i).getRecordState()) {
                    startOrStopRecordingMp4(i, false);
                }
                Log.d(TAG, "players:: stop " + i);
                players.get(i).stop();
            }
        }
        // Clears the record animation whatever window was released, because the record button
        // shows only the selected window's state.
        recordBtn.clearAnimation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initData and stops the play-info timer thread with
        // shutdownNow().
        unregisterReceiver(netWorkStateReceiver);
        SharePreferenceManager.getInstance().unRegisterOnCallSetListener(definitionChangeListener);
        scheduledExecutorService.shutdownNow();
    }

    /*****
     * 状态改变时调用
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged current is " + newConfig.orientation);
        // Landscape hides the title and the control rows so that the video panel fills the screen.
        // Every other orientation restores them through showOtherView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            hideOtherView();
        } else {
            //竖屏
            Log.d(TAG, "show protart view.......");
            showOtherView();
        }

    }

    //请求当前页各设备的属性
    private void getProperties() {
        // Each request goes out through SettingsCtrl with the device's iotId. Results come back
        // asynchronously to definitionChangeListener.onCallSetValue.
        for (int i = 0; i < devices.size(); i++) {
            SettingsCtrl.getInstance().getProperties(devices.get(i).iotId);
        }
    }

    /**
     * Stores a stream-quality value on the first window whose device has this iotId. It updates
     * the quality icon only when that device is also the selected one.
     */
    private void setStreamValue(String iotId, int defaultValue) {
        for (int j = 0; j < devices.size(); j++) {
            if (devices.get(j).iotId.equals(iotId)) {
                playerTextureViews.get(j).setCurrentStream(defaultValue);
                break;
            }
        }
        // The icon update is posted to the UI thread because it touches streamselect.
        if (currentPlayerSelect < devices.size() && devices.get(currentPlayerSelect).iotId.equals(iotId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStreamImg(defaultValue);
                }
            });
        }

    }

    /**
     * Stores the time zone value on the matching device bean in devices. Devices that are not on
     * the current page are not updated.
     */
    private void setDeviceTimeZoon(String iotId, int defaultValue) {
        for (int j = 0; j < devices.size(); j++) {
            if (devices.get(j).iotId.equals(iotId)) {
                devices.get(j).setTimeZoon(defaultValue);
                break;
            }
        }
    }


    /**
     * 保存能力集数值
     *
     * @param iotId
     * @param propertiesSupport
     */
    private void saveSupportData(String iotId, String propertiesSupport) {
        // Parses the capability JSON into a SuportOperation and keeps it on the matching window,
        // so that selectPlayer can reapply it later without asking the device again.
        for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).iotId.equals(iotId)) {
                    SuportOperation suportOperation = JSON.parseObject(propertiesSupport, SuportOperation.class);
                    playerTextureViews.get(i).setSupportData(suportOperation);
                    break;
                }
        }

        // When the update is for the selected window, the buttons are enabled or disabled at once
        // from the same JSON.
        if (currentPlayerSelect < devices.size() && devices.get(currentPlayerSelect).iotId.equals(iotId)) {
            setOperationEnable(JSON.parseObject(propertiesSupport, SuportOperation.class));
        }
    }

    /**
     * A null SuportOperation changes nothing. Otherwise the speak button and the six PTZ buttons
     * are enabled or disabled on the UI thread.
     */
    private void setOperationEnable(SuportOperation suportOperation) {
        if (suportOperation == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getVoiceIntercomSupport not support " + suportOperation.getVoiceIntercomSupport());
                // Only the value 1 enables push-to-talk, and any other value disables it and shows
                // the no-mic image.
                if (suportOperation.getVoiceIntercomSupport() == 1) {
                    speakBtn.setEnabled(true);
                    talkImg.setImageResource(R.drawable.hs_player_mic_orign);
                    Log.d(TAG, "getVoiceIntercomSupport support");
                } else {
                    talkImg.setImageResource(R.drawable.hs_player_no_mic_enable);
                    speakBtn.setEnabled(false);
                }

                // A PTZ support value of 0 disables all six direction and zoom buttons, and any
                // other value enables them.
                if (suportOperation.getPtzSupport() == 0) {
                    upBtn.setEnabled(false);
                    rightBtn.setEnabled(false);
                    leftBtn.setEnabled(false);
                    downBtn.setEnabled(false);
                    zoomInBtn.setEnabled(false);
                    zoomOutBtn.setEnabled(false);
                    Log.d(TAG, "getPtzSupport not support");
                } else {
                    upBtn.setEnabled(true);
                    rightBtn.setEnabled(true);
                    leftBtn.setEnabled(true);
                    downBtn.setEnabled(true);
                    zoomInBtn.setEnabled(true);
                    zoomOutBtn.setEnabled(true);
                }

            }
        });

    }


    /**
     * Picks the quality icon: 0 gives the hs_operation_clarity_hd image, 1 the sd image and any
     * other value the fluent image. An empty selected window always shows the sd image.
     */
    private void setStreamImg(int defaultValue) {
        if (currentPlayerSelect < devices.size() && currentPlayerSelect < playerTextureViews.size()) {
            if (defaultValue == 0) {
                streamselect.setImageResource(R.drawable.hs_operation_clarity_hd);
            } else if (defaultValue == 1) {
                streamselect.setImageResource(R.drawable.hs_player_operation_clarity_sd);
            } else {
                streamselect.setImageResource(R.drawable.hs_operation_clarity_fluent);
            }
        } else {
            streamselect.setImageResource(R.drawable.hs_player_operation_clarity_sd);
        }
    }

    private void initView() {
        topTitle = findViewById(R.id.playerTitle);
        topTitle.setRightImgVisibility(View.VISIBLE);
        topTitle.setRightImg(R.drawable.ic_home_add_new);
        // The right title image opens the device selector with the rooms passed in the intent.
        topTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDevicePopup(mAllRoomBean);
            }
        });
        // Uses the raw deviceName of the first device. changeUiState later prefers nickName when
        // one is set.
        if (devices.size() > 0) {
            topTitle.setTitle(devices.get(0).deviceName);
        } else {
            topTitle.setTitle(getResources().getString(R.string.hs_player_title));
        }

        // Same shutdown path as onBackPressed in portrait. releaseAllPlayer runs off the main
        // thread, and it finishes the activity once it is done.
        topTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        releaseAllPlayer();
                    }
                }).start();

            }
        });


        playerTopLin = findViewById(R.id.playertopLin);
        playerBottomLin = findViewById(R.id.playerbottomLin);
        streamselect = findViewById(R.id.streamselect);

        talkImg = findViewById(R.id.talkImg);
        nomallController = findViewById(R.id.nomallController);

        cloudVideoLin = findViewById(R.id.cloudVideoLin);
        cloudVideoLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the event-video screen for the selected device, passing nickName or, when
                // that is null, deviceName.
                if(currentPlayerSelect<devices.size()) {
                    Intent intent = new Intent(mContext, EventVideoActivity.class);
                    intent.putExtra("iotId", devices.get(currentPlayerSelect).iotId);
                    intent.putExtra("nickName",devices.get(currentPlayerSelect).nickName==null?devices.get(currentPlayerSelect).deviceName:devices.get(currentPlayerSelect).nickName);
                    startActivity(intent);
                }else{
                    showToast(R.string.hs_player_tips);
                }
            }
        });

        streamselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quality popup opens only while the selected window has a device and is ready
                // (state 3).
                if (currentPlayerSelect < devices.size() &&playerTextureViews.get(currentPlayerSelect).getmPlayerState() == 3) {
                    showWindow(streamselect);
                }
            }
        });


        /** 视频播放区域*/
        muiltParent = findViewById(R.id.video_panel_rl);

        /** 2. 抓拍 */
        captureBtn = findViewById(R.id.capture_btn);
        /** 3. 录制 */
        recordBtn = findViewById(R.id.record_btn);
        /** 4. 对讲 */
        speakBtn = findViewById(R.id.speaker_btn);
        /** 5. 云录 */
        videoBtn = findViewById(R.id.video_btn);
        /** 6. 相册 */
        pictureBtn = findViewById(R.id.picture_btn);

        /** 几个播放器分页器*/
        currentpage = findViewById(R.id.currentpage);

        /** 音频切换 */
        voice_setting = findViewById(R.id.voice_setting);
        voice_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, " btn voice_setting click");
                if (currentPlayerSelect < devices.size()) {
                    Log.d(TAG, "playerTextureViews state = " + playerTextureViews.get(currentPlayerSelect).getmPlayerState());
                    if (playerTextureViews.get(currentPlayerSelect).getmPlayerState() == 3) {
                        Log.d(TAG, "click volume = " + players.get(currentPlayerSelect).getVolume());
                        // Toggles sound: a muted window goes to voiceValue (which mutes the
                        // others), and anything else goes to 0. The second showVoiceBtnStatus call
                        // is what updates the icon after muting, because the settingValue-0 branch
                        // only sets the volume.
                        if (players.get(currentPlayerSelect).getVolume() == 0) {  // 静音
                            showVoiceBtnStatus(currentPlayerSelect, true, voiceValue);
                            showVoiceBtnStatus(currentPlayerSelect, false, -1);
                        } else {
                            showVoiceBtnStatus(currentPlayerSelect, true, 0);
                            showVoiceBtnStatus(currentPlayerSelect, false, -1);
                        }
                    }
                }
            }
        });
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPlayerSelect<devices.size()) {
                    snapshot(currentPlayerSelect);
                }else{

                    showToast(R.string.hs_player_tips);
                }
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPlayerSelect<devices.size()) {
                    if(playerTextureViews.get(currentPlayerSelect).getmPlayerState() == 3) {
                        startOrStopRecordingMp4(currentPlayerSelect, true);
                    }
                }else{
                    showToast(R.string.hs_player_tips);
                }
            }
        });

        // Push-to-talk: pressing starts the intercom and releasing stops it. Returning true
        // consumes the whole gesture, so ACTION_UP is delivered to this listener.
        speakBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Nothing happens unless the selected window is ready (state 3), and the event is
                // still consumed.
                if (playerTextureViews.get(currentPlayerSelect).getmPlayerState() != 3)
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "speakBtn.........ACTION_DOWN");
                        // 启动动画
                        if(currentPlayerSelect<devices.size()) {
                            speakBtn.startAnimation(alphaAnimation);
                            // startLiveIntercom eventually leads to
                            // LiveIntercomCallback.startSuccess in bindLiveIntercom, which mutes
                            // the selected player while talking.
                            playerTextureViews.get(currentPlayerSelect).getLiveIntercomBusiness().startLiveIntercom();

                        }else{
                            showToast(R.string.hs_player_tips);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "speakBtn.........ACTION_UP");
                        // 停止动画
                        speakBtn.clearAnimation();
                        if (currentPlayerSelect < devices.size()) {
                            playerTextureViews.get(currentPlayerSelect).getLiveIntercomBusiness().stopLiveIntercom();
                            // After the intercom stops, the selected window is turned back up to
                            // voiceValue, and that call also mutes every other window.
                            showVoiceBtnStatus(currentPlayerSelect,true,voiceValue);
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPlayerSelect<devices.size()) {
                    stopLiveAll();
                    Intent intent = new Intent(IPCameraActivity.this, PlayerBackActivity.class);
                    // The "playback" extra gets the selected device first, followed by devices
                    // from the same page. All live streams are stopped before the playback screen
                    // opens.
                    List<HomeBean.DeviceBean> devicesBackVideo = new ArrayList<>();
                    devicesBackVideo.add(devices.get(currentPlayerSelect));
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).iotId != devices.get(currentPlayerSelect).iotId) {
                            devicesBackVideo.add(devices.get(i));
                        }
                    }
                    intent.putExtra("playback", (Serializable) devicesBackVideo);
                    startActivity(intent);
                }else{
                    showToast(R.string.hs_player_tips);
                }
            }
        });

        pictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPlayerSelect<devices.size()) {
                    // Live streams are stopped before the picture screen opens. onResume starts
                    // them again when the user comes back.
                    stopLiveAll();
                    Intent intent = new Intent(IPCameraActivity.this, PictureActivity.class);
                    intent.putExtra("iotId", devices.get(currentPlayerSelect).iotId);
                    intent.putExtra("deviceName", devices.get(currentPlayerSelect).deviceName);
                    startActivity(intent);
                }else{
                    showToast(R.string.hs_player_tips);
                }
            }
        });
        fullScreenBtn = findViewById(R.id.exo_zoom_tbtn);
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches from portrait to landscape. The way back is onBackPressed or the
                // landscape popup's original-screen button.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });


        recordLl = findViewById(R.id.record_rl);
        ptzlin = findViewById(R.id.ptzlin);
        addPtzBtn();
        // The same looping animation is used by the speak button, the record button and the
        // landscape record button. The click handlers read it only when they run.
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_loop);
    }

    /**
     * Moves across a page boundary while in single-window mode. It stops the selected stream,
     * rebuilds devices for the next or previous page and plays one window on the new page.
     */
    private void singeNextPage(boolean nextEdge) {
        if (players.get(currentPlayerSelect).getPlayState() == 2 ||
                players.get(currentPlayerSelect).getPlayState() == 3) {
            releaseCurrentPlayer(currentPlayerSelect);
        }
        devices.clear();
        devices.removeAll(devices);
        // The next page is page p's devices, indices (p-1)*4 up to min(p*4, size)-1. For example,
        // 6 devices going from page 1 to page 2: 8 > 6, so indices 4 and 5.
        if(nextEdge) {
            currentPlayerPage = currentPlayerPage + 1;
            for (int i = 0; i < alldevices.size(); i++) {
                if (currentPlayerPage * 4 <= alldevices.size()) {
                    if (i > (currentPlayerPage - 1) * 4 - 1 && i < currentPlayerPage * 4) {
                        devices.add(alldevices.get(i));
                    }
                } else {
                    if (i > (currentPlayerPage - 1) * 4 - 1 && i < alldevices.size()) {
                        devices.add(alldevices.get(i));
                    }
                }

                if(i>devices.size()-1&&i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(true);
                }else if(i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(false);
                }
            }
            // A new page starts at window 0. selectPlayer shows only that window and its row, and
            // setSingleScreen releases and hides the rest.
            selectPlayer(0, true);
            setSingleScreen(currentPlayerSelect);
            changeUiState(currentPlayerSelect);
            playLive(currentPlayerSelect, devices.get(currentPlayerSelect));
        }else {
            currentPlayerPage = currentPlayerPage - 1;
            for (int i = 0; i < alldevices.size(); i++) {
                // The previous page takes indices (p-1)*4 to (p-1)*4+3. Every page before the last
                // holds four devices, so it is always full.
                if (i > (currentPlayerPage - 1) * 4 - 1 ) {
                    if(i < (currentPlayerPage-1) * 4 + 4) {
                        devices.add(alldevices.get(i));
                    }
                }
                if(i>devices.size()-1&&i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(true);
                }else if(i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(false);
                }
            }
            Log.d(TAG, "select device left size is " + devices.size());
            // Moving backward lands on window 3, the last device of the earlier page. This is safe
            // because that page is full.
            selectPlayer(3, true);
            setSingleScreen(currentPlayerSelect);
            changeUiState(currentPlayerSelect);
            playLive(currentPlayerSelect, devices.get(currentPlayerSelect));
        }
    }

    /**
     * Changes page in grid mode. It stops every active window, loads the next or previous four
     * devices into devices, plays each of them and then refreshes the label, the controls and the
     * device properties.
     */
    private void reConnectAllPlayer(boolean nextPage) {
        for (int i = 0; i < playerTextureViews.size(); i++) {
            if (players.get(i).getPlayState() == 2 ||
                    players.get(i).getPlayState() == 3) {
                releaseCurrentPlayer(i);
            }
        }
        devices.clear();
        devices.removeAll(devices);
        // For example, with 10 devices on 3 pages, going from page 2 to page 3: 12 > 10, so
        // indices 8 and 9 play and windows 2 and 3 stay empty.
        if (nextPage) {
            currentPlayerPage = currentPlayerPage + 1;
            for (int i = 0; i < alldevices.size(); i++) {
                if (currentPlayerPage * 4 <= alldevices.size()) {
                    if (i > (currentPlayerPage - 1) * 4 - 1 && i < currentPlayerPage * 4) {
                        devices.add(alldevices.get(i));
                    }
                } else {
                    if (i > (currentPlayerPage - 1) * 4 - 1 && i < alldevices.size()) {
                        devices.add(alldevices.get(i));
                    }
                }
                if(i>devices.size()-1&&i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(true);
                }else if(i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(false);
                }
            }
            Log.d(TAG, "select device right size is " + devices.size());
            for (int i = 0; i < devices.size(); i++) {
                playLive(i, devices.get(i));
            }
        } else {
            Log.d(TAG, "currentPlayerPage is " + currentPlayerPage);
            currentPlayerPage = currentPlayerPage - 1;
            for (int i = 0; i < alldevices.size(); i++) {
                if (i > (currentPlayerPage - 1) * 4 - 1 ) {
                    if(i < (currentPlayerPage-1) * 4 + 4) {
                        devices.add(alldevices.get(i));
                    }
                }
                if(i>devices.size()-1&&i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(true);
                }else if(i<players.size()){
                    playerTextureViews.get(i).setPlayBtn(false);
                }
            }
            Log.d(TAG, "select device left size is " + devices.size());
            for (int i = 0; i < devices.size(); i++) {
                playLive(i, devices.get(i));
            }
        }
        // The label shows "page/allPage", for example "3/3". getProperties then fetches support
        // data and quality for the newly loaded devices.
        currentpage.setText(currentPlayerPage + "/" + allPage);
        changeUiState(currentPlayerSelect);
        getProperties();
    }


    private void addPtzBtn() {
        ptzController = (RelativeLayout) findViewById(R.id.ptzController);
        ptz_btn = findViewById(R.id.ptz_btn);
        zoomInBtn = findViewById(R.id.zoom_in_btn);//放大
        zoomOutBtn = findViewById(R.id.zoom_out_btn);//缩小
        upBtn = findViewById(R.id.up_btn);//上
        rightBtn = findViewById(R.id.right_btn);//右
        leftBtn = findViewById(R.id.left_btn);//左
        downBtn = findViewById(R.id.down_btn);//下
        zoomInBtn.setOnTouchListener(this);
        zoomOutBtn.setOnTouchListener(this);
        upBtn.setOnTouchListener(this);
        rightBtn.setOnTouchListener(this);
        leftBtn.setOnTouchListener(this);
        downBtn.setOnTouchListener(this);
        // Switches between the PTZ pad and the normal controls, changing the ptz_btn image to
        // match the isShowPtzController state.
        ptz_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPtzController) {
                    ptzController.setVisibility(View.GONE);
                    nomallController.setVisibility(View.VISIBLE);
                    isShowPtzController = false;
                    ptz_btn.setImageResource(R.drawable.player_ptz_nomal);
                } else {
                    ptzController.setVisibility(View.VISIBLE);
                    nomallController.setVisibility(View.GONE);
                    ptz_btn.setImageResource(R.drawable.playere_ptz_select);
                    isShowPtzController = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In portrait, back shows a progress dialog and releases every player on a worker thread,
        // and releaseAllPlayer then finishes the activity. In landscape, back only returns to
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    releaseAllPlayer();
                }
            }).start();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    /************************************云台控制******************************************/
    public void PTZActionControl(int ptzControlType, final int speed) {
        // An empty selected window shows a tip instead of sending a command. The command goes to
        // the selected device through IPCManager, and its completion result is ignored.
        if(currentPlayerSelect > devices.size() - 1){
            showToast(R.string.hs_player_tips);
            return;
        }
        IPCManager.getInstance().getDevice(devices.get(currentPlayerSelect).iotId).PTZActionControl(ptzControlType,
                speed, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                    }
                });
    }


    /****************************播放器相关******************************************/
    private void initPlayer() {
        // Builds the four windows and four players. Each index is bound once to its texture view,
        // its gesture listeners, its error and state listeners and, if it has a device, its
        // intercom.
        playerTextureViews.add((PlayerView) findViewById(R.id.hs_player_playerRel));
        playerTextureViews.add((PlayerView) findViewById(R.id.hs_player_playerRel2));
        playerTextureViews.add((PlayerView) findViewById(R.id.hs_player_playerRel3));
        playerTextureViews.add((PlayerView) findViewById(R.id.hs_player_playerRel4));
        Log.d(TAG,"IPCameraActivity start create..LivePlayer............");
        players.add(new LivePlayer(getApplicationContext()));
        players.add(new LivePlayer(getApplicationContext()));
        players.add(new LivePlayer(getApplicationContext()));
        players.add(new LivePlayer(getApplicationContext()));

        for (int i = 0; i < players.size(); i++) {
            // A stopped player draws black instead of keeping its last frame.
            players.get(i).setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
            final int curr = i;
            playerTextureViews.get(i).setPlayBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(curr<devices.size()) {
                        playerTextureViews.get(curr).dismissPlayButton();
                        playLive(curr, devices.get(curr));
                    }else{
                        showToast(R.string.hs_player_tips);
                    }
                }
            });

            playerTextureViews.get(i).setPauseBtnOnClieckListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerTextureViews.get(curr).dismissPauseButton();
                    playerTextureViews.get(curr).showPlayButton();
                    stopLive(curr);
                }
            });

            // Video scaling mode 1 is set on the player, and the view allows pinch zoom up to 4x.
            players.get(i).setVideoScalingMode(1);
            playerTextureViews.get(i).getZoomableTextureView().setMaxScale(4.0f);
            players.get(i).setTextureView(playerTextureViews.get(i).getZoomableTextureView());
            // Edge events drive swiping. Reaching the right or left edge moves forward or back a
            // window (in single mode) or a page (in grid mode).
            playerTextureViews.get(i).getZoomableTextureView().setOnViewEdgeListener(new ZoomableTextureView.OnViewEdgeListener() {
                @Override
                public void onViewEdgeFirstTouched() {
                    Log.d(TAG, "onViewEdgeFirstTouched..win == " + curr);
                    flingEdge = true;
                }

                @Override
                public void onTopEdge(ZoomableTextureView view, float v) {

                }

                @Override
                public void onRightEdge(ZoomableTextureView view, float v) {
                    Log.d(TAG, "onRightEdge..win == " + curr);
                    // Acts only after a fresh edge touch and only when the value the view reports
                    // is above 10, so slow drags to the edge do nothing.
                    if (!flingEdge || v <= 10)
                        return;

                    // Debounces changes: a second right-edge event within 1500 ms of the last
                    // change or double tap is ignored.
                    if ((System.currentTimeMillis() - edgeTimemills) <= 1500) {
                        return;
                    }
                    Log.d(TAG, "onRightEdge..win == " + curr+"V is "+v);
                    edgeTimemills = System.currentTimeMillis();
                    flingEdge = false;
                    // Single-window mode steps one device. Grid mode turns one page, and on the
                    // last page it only shows a tip.
                    if (currentSinglePlayers) {
                        edgeSingeChange(true);
                    } else {
                        if (currentPlayerPage == allPage) {
                            showToast(R.string.hs_player_left_last);
                            return;
                        }
                        reConnectAllPlayer(true);

                    }
                }

                @Override
                public void onLeftEdge(ZoomableTextureView view, float v) {
                    Log.d(TAG, "onLeftEdge..win == " + curr );
                    if (!flingEdge || v <= 10) {
                        return;
                    }

                    if ((System.currentTimeMillis() - edgeTimemills) <= 1500) {
                        return;
                    }
                    Log.d(TAG, "onLeftEdge..win == " + curr+" v is "+v);
                    edgeTimemills = System.currentTimeMillis();
                    flingEdge = false;
                    if (currentSinglePlayers) {
                        // The left edge mirrors the right edge: it moves back a window in single
                        // mode, or back a page in grid mode unless this is page 1.
                        edgeSingeChange(false);
                    } else {
                        if (currentPlayerPage == 1) {
                            showToast(R.string.hs_player_left_first);
                            return;
                        }
                        reConnectAllPlayer(false);
                    }
                }

                @Override
                public void onBottomEdge(ZoomableTextureView view, float v) {

                }
            });

            playerTextureViews.get(i).getZoomableTextureView().setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
                @Override
                public void onScaleChanged(ZoomableTextureView view, float v) {
                    Log.d(TAG, "onScaleChanged..win == " + curr);
                }

                @Override
                public boolean onDoubleTap(ZoomableTextureView view, MotionEvent motionEvent) {
                    Log.d(TAG, "onDoubleTap..win == " + curr);
                    // Resets the zoom and stamps edgeTimemills, so the pan caused by the zoom-out
                    // is not read as an edge swipe within the next 1.5 s.
                    view.zoomOut(true);
                    edgeTimemills = System.currentTimeMillis();
                    if (curr != currentPlayerSelect) {
                        selectPlayer(curr, false);
                    }
                    // The window is selected first if needed, and then the layout toggles: single
                    // mode goes back to the grid, and the grid shrinks to this one window.
                    if (currentSinglePlayers) {
                        setMuiltScreen(curr);
                    } else {
                        setSingleScreen(curr);
                    }
                    changeUiState(curr);
                    return true;
                }

                @Override
                public void onLongPress(ZoomableTextureView view, MotionEvent motionEvent) {
                    Log.d(TAG, "onLongPress....win == " + curr);
                }

                @Override
                public boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent motionEvent) {
                    Log.d(TAG, "onSingleTapConfirmed....win == " + curr);
                    // A tap on the selected window toggles the landscape control popup in
                    // landscape. A tap on any other window only selects it.
                    if (curr == currentPlayerSelect) {
                        if (!currentOrientation()) {
                            if(landspacePop==null) {
                                isShowLnadSpacePop(true);
                            }else if(landspacePop.isShowing()){
                                isShowLnadSpacePop(false);
                            }else{
                                isShowLnadSpacePop(true);
                            }
                        }

                        Log.d(TAG,"showPauseButton..........1111111111");
                        // While the player is ready, the pause button appears for two seconds and
                        // is then hidden again by uiHandler.
                        if(players.get(curr).getPlayState()==3) {
                            Log.d(TAG, "showPauseButton..........");
                            playerTextureViews.get(curr).showPauseButton();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playerTextureViews.get(curr).dismissPauseButton();
                                }
                            }, 2*1000);
                        }
                    } else {
                        selectPlayer(curr, false);
                        changeUiState(curr);
                    }
                    return true;
                }
            });

            // Each error with a sub-code listed here shows a toast and returns the window to its
            // stopped look. Other sub-codes are only logged.
            players.get(i).setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(PlayerException e) {
                    Log.d(TAG, "onPlayerStateChange errorcode is " + e.getSubCode() + " message is " + e.getLocalizedMessage());
                    int subCode = e.getSubCode();
                    switch(subCode) {
                        // 1000 shows the ipc_player_error_decode string. The listed codes below
                        // show the raw code and message instead.
                        case 1000: {
                            String tips = getResources().getString(R.string.ipc_player_error_decode);
                            showToast(tips);
                            releaseCurrentPlayer(curr);
                            break;
                        }

                        case 1005:
                        case 1006:
                        case 1007:
                        case 1008:
                        case 1009:
                        case 1100:
                            showToast("errorcode: " + e.getCode() + "\n" +e.getMessage());
                            releaseCurrentPlayer(curr);
                            break;

                        default:
                            break;
                    }
                }

            });

            players.get(i).setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
                @Override
                public void onPlayerStateChange(int playerState) {
                    //playerState
                    // STATE_IDLE = 1;
                    // STATE_BUFFERING = 2;
                    // STATE_READY = 3;
                    // STATE_ENDED = 4;
                    Log.d(TAG, "onPlayerStateChange curl....win == playerState =" + curr + " ;" + playerState);
                    // This copied state is what getmPlayerState returns to every other method, so
                    // it has to be set before the switch acts on it.
                    playerTextureViews.get(curr).setmPlayerState(playerState);
                    switch (playerState) {
                        case 3:
                            playSuccessStatus(curr);
                            Log.i(TAG, "STATE_READY");
                            break;
                        case 2:
                            playerTextureViews.get(curr).dismissPlayButton();
                            playerTextureViews.get(curr).showBuffering(IPCameraActivity.this);
                            Log.i(TAG, "STATE_BUFFERING");
                            break;
                        // When the stream ends, the surface is cleared so that no stale frame
                        // stays on screen.
                        case 4:
                            Log.i(TAG, "STATE_ENDED");
                            // 直播结束，释放画面
                            players.get(curr).clearSurfaceView();
                            break;

                        case 1:
                            Log.i(TAG, "STATE_IDLE");
                            break;
                    }
                }
            });

            // Intercom is set up here for windows that have a device when the activity is created,
            // and bound again in playLive when a window's device changes.
            if(i<devices.size()) {
                bindLiveIntercom(i, devices.get(i));
            }
        }
    }

    /**
     * Attaches an intercom for the device to window playerIndex. It does nothing when that device
     * is already bound, and it releases a different device's intercom before binding the new one.
     */
    private void bindLiveIntercom(final int playerIndex, HomeBean.DeviceBean device) {
        // The map lookup returns null for a window that has never been bound, and equals(null) is
        // false, so a first binding goes ahead.
        if (device.iotId.equals(intercomIotIds.get(playerIndex))) {
            return;
        }
        if (intercomIotIds.containsKey(playerIndex) && playerTextureViews.get(playerIndex).getLiveIntercomBusiness() != null) {
            playerTextureViews.get(playerIndex).getLiveIntercomBusiness().releaseLiveIntercom();
        }
        intercomIotIds.put(playerIndex, device.iotId);
        // The callbacks mute and unmute players.get(currentPlayerSelect) rather than
        // players.get(playerIndex). The speak button starts only the selected window's intercom,
        // so the two are the same window during a talk.
        playerTextureViews.get(playerIndex).initLiveIntercom(getApplicationContext(), device.iotId, new LiveIntercomCallback() {
            @Override
            public void startSuccess() {
                //开始业务对讲，需要静音音频播放
                players.get(currentPlayerSelect).setVolume(0.0f);
            }

            @Override
            public void endLiveIntercom() {
                //停止业务对讲，需要取消静音音频播放
                players.get(currentPlayerSelect).setVolume(1.0f);
            }

            @Override
            public void errorLiveInter(String msg) {
                //停止异常，取消静音播放
                players.get(currentPlayerSelect).setVolume(1.0f);
                showVoiceBtnStatus(currentPlayerSelect, false, -1);
                // On an intercom error, the volume is restored, the icon is refreshed and this
                // window's intercom is stopped.
                playerTextureViews.get(playerIndex).getLiveIntercomBusiness().stopLiveIntercom();
            }
        });
    }

    /**
     * Single-window swipe. It moves to the neighboring device on the page, or crosses to the next
     * or previous page through singeNextPage when the selected window is at the end of the page.
     */
    private void edgeSingeChange(boolean nextDir) {
        if (nextDir) {
            if (currentPlayerSelect < devices.size() - 1) {
                releaseCurrentPlayer(currentPlayerSelect);
                selectPlayer(currentPlayerSelect + 1, true);
                changeUiState(currentPlayerSelect);
                if(currentPlayerSelect<devices.size()) {
                    playLive(currentPlayerSelect, devices.get(currentPlayerSelect));
                }
            }else if(currentPlayerSelect==devices.size()-1){
                // Checks whether devices remain after this page. For example, 6 devices on page 1
                // with 4 shown: 0*4 + 4 = 4 < 6, so the next page loads. On page 2 with 2 shown: 4
                // + 2 = 6, so the last-device tip appears.
                if((currentPlayerPage-1)*4+devices.size()<alldevices.size()){
                    singeNextPage(true);
                }else{
                    showToast(R.string.hs_player_left_last);
                }

            } else {
                showToast(R.string.hs_player_left_last);
            }
        } else {
            // Moving back from window 0 shows the first-device tip on page 1. On later pages it
            // loads the previous page at window 3.
            if (currentPlayerSelect > 0) {
                releaseCurrentPlayer(currentPlayerSelect);
                selectPlayer(currentPlayerSelect - 1, true);
                changeUiState(currentPlayerSelect);
                if(currentPlayerSelect<devices.size()) {
                    playLive(currentPlayerSelect, devices.get(currentPlayerSelect));
                }
            } else if (currentPlayerSelect == 0) {
                if(currentPlayerPage==1){
                    showToast(R.string.hs_player_left_first);
                }else{
                    singeNextPage(false);
                }
            }
        }
    }

    /**
     * Runs when a player reaches the ready state. It removes the buffering view, mutes the new
     * stream, starts the play-info display, saves a thumbnail and refreshes the voice icon.
     */
    private void playSuccessStatus(int playNum) {
        playerTextureViews.get(playNum).dismissBuffering();
        // Every stream starts muted. The user turns the sound on per window with the voice button.
        showVoiceBtnStatus(playNum,true,0);
        showPlayInfo(playNum);
        saveDeviceImg(playNum);
        showVoiceBtnStatus(playNum,false,-1);
    }

    /**
     * With refresh set, settingValue 0 mutes only window playNum. Any other value first mutes
     * every other window that has a device, so at most one window is heard. Without refresh, only
     * the icon is updated.
     */
    private void showVoiceBtnStatus(int playNum, boolean refresh, int settingValue) {
        if (refresh) {
            if (settingValue == 0) {
                Log.d(TAG, "settingValue is " + settingValue + " playNum is " + playNum);
                players.get(playNum).setVolume(settingValue);
            } else {
                for (int j = 0; j < players.size(); j++) {
                    if (j != playNum && j<devices.size()) {
                        if (players.get(j).getVolume() > 0) {
                            players.get(j).setVolume(0);
                        }
                    }
                }
                players.get(playNum).setVolume(settingValue);
                showVoiceBtnStatus(playNum);
            }
            Log.d(TAG, "voice is " + players.get(playNum).getVolume() + " settingValue is " + settingValue);
        } else {
            showVoiceBtnStatus(playNum);
        }
    }

    /**
     * Changes an icon only when playNum is the selected window. It uses voice_setting in portrait
     * and landspace_voice in landscape, and landspace_voice stays null until the landscape popup
     * is first shown.
     */
    private void showVoiceBtnStatus(int playNum) {
        Log.d("voice...", "plaun is " + playNum);
        // An empty window or one that is not ready always shows the closed speaker. The open icon
        // needs state 3 and a volume above 0.
        if (playNum >= devices.size()) {
            if (currentPlayerSelect == playNum) {
                if (currentOrientation()) {
                    voice_setting.setImageResource(R.drawable.hs_player_audio_close);
                } else {
                    if (landspace_voice != null) {
                        landspace_voice.setImageResource(R.drawable.hs_landspace_voice_close);
                    }
                }
            }
            return;
        }

        if (playerTextureViews.get(playNum).getmPlayerState() != 3) {
            if (currentPlayerSelect == playNum) {
                if (currentOrientation()) {
                    voice_setting.setImageResource(R.drawable.hs_player_audio_close);
                } else {
                    if (landspace_voice != null) {
                        landspace_voice.setImageResource(R.drawable.hs_landspace_voice_close);
                    }
                }
            }
            return;
        }
        if (players.get(playNum).getVolume() == 0) {
            Log.d("voice...", "getVolume is 0");
            if (currentPlayerSelect == playNum) {
                if (currentOrientation()) {
                    voice_setting.setImageResource(R.drawable.hs_player_audio_close);
                } else {
                    if (landspace_voice != null) {
                        landspace_voice.setImageResource(R.drawable.hs_landspace_voice_close);
                    }
                }
            }
        } else {
            Log.d("voice...", "getVolume is " + players.get(playNum).getVolume());
            if (currentPlayerSelect == playNum) {
                Log.d("voice...", "currentPlayerSelect == playNum");
                if (currentOrientation()) {
                    voice_setting.setImageResource(R.drawable.hs_player_audio_open);
                } else {
                    Log.d("voice...", "横屏............");
                    if (landspace_voice != null) {
                        landspace_voice.setImageResource(R.drawable.hs_landspace_voice_open);
                    }
                }
            }
        }

    }

    /**
     * Brings back the grid. The other windows become visible and start playing again, because
     * setSingleScreen released them, while window playNum keeps playing.
     */
    private void setMuiltScreen(int playNum) {
        playerBottomLin.setVisibility(View.VISIBLE);
        playerTopLin.setVisibility(View.VISIBLE);
        for (int j = 0; j < players.size(); j++) {
            if (playNum != j) {
                playerTextureViews.get(j).setVisibility(View.VISIBLE);
                if(j<devices.size()) {
                    playLive(j, devices.get(j));
                }
            }
        }
        currentSinglePlayers = false;
    }

    /**
     * Stops and hides every window except i. Windows 0 and 1 are in playerTopLin and 2 and 3 in
     * playerBottomLin, so only i's row stays visible.
     */
    public void setSingleScreen(int i) {
        for (int j = 0; j < players.size(); j++) {
            if (i != j) {
                releaseCurrentPlayer(j);
                playerTextureViews.get(j).setVisibility(View.GONE);
            }
            if(i<2){
                playerBottomLin.setVisibility(View.GONE);
            }else{
                playerTopLin.setVisibility(View.GONE);
            }
        }
        currentSinglePlayers = true;
    }


    /**
     * Moves focus to window playerNum. Both the old and the new window end up muted, the highlight
     * colors move, and with visibility true only the new window and its row are shown.
     */
    private void selectPlayer(int playerNum, boolean visibility) {
        if (playerNum == currentPlayerSelect) {
            return;
        }
        //先关闭音频
        if(currentPlayerSelect<players.size()) {
            // The old selection is muted before the switch, so sound never carries over to a
            // window the user has left.
            if (players.get(currentPlayerSelect).getVolume() > 0) {
                showVoiceBtnStatus(currentPlayerSelect, true, 0);
            }
        }
        Log.d(TAG, "playerNum is " + playerNum);
        for (int i = 0; i < players.size(); i++) {
            if (playerNum == i) {
                if (visibility) {
                    Log.d(TAG, "playerNum is " + playerNum + "playerTextureViews VISIBLE");
                    // Windows 2 and 3 are in the bottom row, and windows 0 and 1 in the top row.
                    if (playerNum > 1) {
                        playerTopLin.setVisibility(View.GONE);
                        playerBottomLin.setVisibility(View.VISIBLE);

                    } else {
                        playerTopLin.setVisibility(View.VISIBLE);
                        playerBottomLin.setVisibility(View.GONE);
                    }
                    playerTextureViews.get(i).setVisibility(View.VISIBLE);
                }
                playerTextureViews.get(i).setBackgroundColor(getResources().getColor(R.color.test));
            } else {
                if (visibility) {
                    playerTextureViews.get(i).setVisibility(View.GONE);
                }
                playerTextureViews.get(i).setBackgroundColor(getResources().getColor(R.color.color_333333));
            }
        }
        Log.d(TAG, "player volume is " + players.get(currentPlayerSelect).getVolume() + " currentPlayerSelect is " + currentPlayerSelect);
        // The newly selected window also starts muted. The user turns its sound on with the voice
        // button.
        if (players.get(playerNum).getVolume()>0) {
            players.get(playerNum).setVolume(0);
        }
        currentPlayerSelect = playerNum;
        setStreamImg(currentPlayerSelect);
        //判断当前是否支持对讲
        if (currentPlayerSelect < devices.size()) {
            // Reapplies the capability data stored by saveSupportData, so the speak and PTZ
            // buttons match the newly selected device.
            Log.d(TAG, "getSupportData is " + playerTextureViews.get(currentPlayerSelect).getSupportData().getVoiceIntercomSupport());
            setOperationEnable(playerTextureViews.get(currentPlayerSelect).getSupportData());
        }
    }

    //切换播放器实的调用，用于ui的变化，如streamimg,topTitle
    private void changeUiState(int playNum) {
        // Refreshes the shared controls for window playNum: the record animation, the title
        // (nickName first, then deviceName, else a default), the quality icon, the voice icon and
        // the page label.
        if (playerTextureViews.get(playNum).getRecordState()) {
            recordBtn.startAnimation(alphaAnimation);
        } else {
            recordBtn.clearAnimation();
        }
        if (playNum < devices.size()) {
            if(devices.get(playNum).nickName!=null){
                topTitle.setTitle(devices.get(playNum).nickName);
            }else {
                topTitle.setTitle(devices.get(playNum).deviceName);
            }
            setStreamImg(playerTextureViews.get(playNum).getCurrentStream());
        } else {
            topTitle.setTitle(getResources().getString(R.string.hs_player_title_default));
        }
        showVoiceBtnStatus(playNum,false,-1);
        if (currentSinglePlayers) {
            // Single mode shows the device's position in the whole list. For example, page 2
            // window 1 gives (2-1)*4 + 1 + 1 = 6, shown as "6/" followed by the total.
            int select = (currentPlayerPage - 1) * 4 + currentPlayerSelect + 1;
            currentpage.setText(select + "/" + alldevices.size());
        } else {
            currentpage.setText(currentPlayerPage + "/" + allPage);
        }
    }

    /**
     * Toggles recording on window winNum. outer true is a user action, which shows the save dialog
     * on stop and is the only way a recording can start. outer false only stops a running
     * recording, with no dialog.
     */
    private void startOrStopRecordingMp4(int winNum, boolean outer) {
        // Asks for the storage permission without waiting for an answer. The recording step below
        // goes ahead either way.
        verifyPermissions(IPCameraActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
        PlayerView playerView = playerTextureViews.get(winNum);

        if (playerView.getRecordState()) {
            // If stopping fails, a save-failure toast replaces the dialog. Either way the
            // animations are cleared and the window is marked as not recording.
            if (players.get(winNum).stopRecordingContent() == true) {
                if (outer) {
                    final File fileFinal = file;
                    AlertDialog.Builder builder = new AlertDialog.Builder(IPCameraActivity.this);
                    builder.setTitle(R.string.ipc_main_record_success);
                    builder.setMessage(getString(R.string.ipc_main_record_save_path) + fileFinal.getAbsolutePath());
                    builder.setPositiveButton(getString(R.string.ipc_main_record_play), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (fileFinal == null) {
                                return;
                            }
                            Intent intent;
                            if (fileFinal.exists()) {
                                // From Android N on, the file is shared through FileProvider under
                                // the package name plus ".provider" with read permission granted.
                                // Older versions pass a plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri apkUri = FileProvider.getUriForFile(IPCameraActivity.this, IPCameraActivity.this.getApplicationContext().getPackageName() + ".provider", fileFinal);
                                    intent.setDataAndType(apkUri, "video/*");
                                } else {
                                    Uri apkUri = Uri.fromFile(fileFinal);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(apkUri, "video/*");
                                }
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.ipc_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            } else {
                showToast(R.string.ipc_main_record_save_fail);
            }
            recordBtn.clearAnimation();
            if (landspace_video != null) {
                landspace_video.clearAnimation();
            }
            playerView.setRecordState(false);
        } else {
            // A start needs outer true. Callers that pass true always pass the selected window, so
            // the name comes from the selected device: its nickName, or deviceName when the
            // nickName is null.
            if (outer) {
                if(devices.get(currentPlayerSelect).nickName==null){
                    deviceName = devices.get(currentPlayerSelect).deviceName;
                }else{
                    deviceName = devices.get(currentPlayerSelect).nickName;
                }
                // The same "name-millis" prefix names both the thumbnail and the recording file,
                // which pairs them in the gallery folder.
                String videoImgPre = deviceName + "-" + System.currentTimeMillis();
                Bitmap bitmap = players.get(winNum).snapShot();
                if (bitmap != null) {
                    SnapshotPreviewDialog.saveVideoImg(IPCameraActivity.this, bitmap, videoImgPre);
                }

                // file keeps the recording that was started last, and the stop dialog above shows
                // and opens that path.
                file = FileUtils.getFile("/hsiot/gallary/", videoImgPre);
                try {
                    // A false return shows a record-failure toast. A thrown exception shows the
                    // file path with an I/O error message and leaves the recording state
                    // unchanged.
                    if (players.get(winNum).startRecordingContent(file) == true) {
                        if (landspace_video != null) {
                            landspace_video.startAnimation(alphaAnimation);
                        }
                        recordBtn.startAnimation(alphaAnimation);
                        playerView.setRecordState(true);
                    } else {
                        showToast(R.string.ipc_main_record_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(file.getAbsolutePath() + getString(R.string.ipc_main_record_err_io));
                    return;
                }
            }

        }
    }

    /**
     * 申请权限
     *
     * @param activity
     */
    private static void verifyPermissions(Activity activity, String fmPermission) {
        try {
            // Any exception from the check or the request is only printed. Request code 1 is used,
            // and the activity does not handle the result in its own code.
            int permission = ActivityCompat.checkSelfPermission(activity, fmPermission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, new String[]{fmPermission}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the frame-rate and bit-rate overlay on window playNum and makes sure the shared
     * one-second timer is running.
     */
    private void showPlayInfo(final int playNum) {
        playerTextureViews.get(playNum).showPlayInfo(View.VISIBLE);
        updatePlayInfo(playNum);
    }

    private void dismissPlayInfo(final int playNum) {
        playerTextureViews.get(playNum).showPlayInfo(View.GONE);
        // Cancelling the shared handle stops updates for every window, not only playNum. The next
        // showPlayInfo starts the timer again.
        if (updatePlayInfoHandle != null) {
            updatePlayInfoHandle.cancel(true);
            updatePlayInfoHandle = null;
        }
    }

    /**
     * Both overloads post the toast to the UI thread, so player callbacks and worker threads can
     * call them.
     */
    private void showToast(String message) {
        IPCameraActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IPCameraActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showToast(int message) {
        IPCameraActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IPCameraActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the shared timer on the first call, after one second and then every second, and then
     * writes the overlay text for window playNum at once.
     */
    public void updatePlayInfo(int playNum) {
        if (updatePlayInfoHandle == null) {
            updatePlayInfoHandle = scheduledExecutorService.scheduleAtFixedRate(updatePlayInfoTimerTask,
                    1, 1, TimeUnit.SECONDS);
        }
        // The text is the frame rate plus bitRate divided by 1024 and then by 8. For example, a
        // bitRate of 2097152 gives 256 before "KBps".
        PlayInfo playInfo = players.get(playNum).getCurrentPlayInfo();
        playerTextureViews.get(playNum).setPlayInfo(playInfo.frameRate + "fps\n"
                + playInfo.bitRate / 1024 / 8 + "KBps");
    }

    /**
     * Each tick hops to the UI thread and refreshes all four windows, including windows that have
     * no stream.
     */
    final Runnable updatePlayInfoTimerTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < players.size(); i++) {
                        updatePlayInfo(i);
                    }
                }
            });
        }
    };

    /**
     * Starts live playback of device on window playWin. It sets the source, rebinds the intercom
     * and, when scaleToHalf is true, keeps the screen on and shows buffering and the mobile-data
     * tip. It then prepares, and the player starts itself when preparation finishes.
     */
    private void playLive(final boolean scaleToHalf, final int playWin, HomeBean.DeviceBean device) {
        Log.i(TAG, "playLive");
        Log.d(TAG,"setIPCLiveDataSource is ------"+playWin);
        // The window's LivePlayer gets a live source for the device's iotId with fixed arguments.
        // The same player object is reused when its window moves to another device.
        players.get(playWin).setIPCLiveDataSource(device.iotId, 0, false, 0, true);
        bindLiveIntercom(playWin, device);
        if (scaleToHalf == true) {
            keepScreenLight();
            playerTextureViews.get(playWin).showBuffering(IPCameraActivity.this);
            showMobileDataTips(playWin);
        }
        // The listener is replaced on every call, so only the latest prepare starts the player.
        players.get(playWin).setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                players.get(playWin).start();
            }
        });
        players.get(playWin).prepare();
    }

    /**
     * Every caller in this class uses this overload, so scaleToHalf is always true.
     */
    private void playLive(int playNum, HomeBean.DeviceBean device) {
        playLive(true, playNum, device);
    }

    /**
     * The pause button's stop. It ends any recording without a dialog, stops the player and drops
     * the keep-screen-on flag that playLive set. Unlike releaseCurrentPlayer, it leaves the
     * overlays as they are.
     */
    private void stopLive(int playNum) {
        if (playerTextureViews.get(playNum).getRecordState()) {
            players.get(playNum).stopRecordingContent();
            playerTextureViews.get(playNum).setRecordState(false);
        }
        players.get(playNum).stop();
        stopScreenLight();
        if (currentPlayerSelect == playNum) {
            recordBtn.clearAnimation();
        }

    }

    /**
     * 截图
     */
    private void snapshot(int winNum) {
        // A null bitmap shows a snapshot-failure toast. Otherwise a preview dialog shows the
        // frame, titled with the selected device's nickName or, when that is null, its deviceName.
        Bitmap bitmap = players.get(winNum).snapShot();
        if (bitmap == null) {
            showToast(R.string.ipc_main_snapshot_fail);
            return;
        }
        SnapshotPreviewDialog snapshotDialog = new SnapshotPreviewDialog(this);
        snapshotDialog.show();
        snapshotDialog.setDeviceTitle(devices.get(currentPlayerSelect).nickName == null ? devices.get(currentPlayerSelect).deviceName : devices.get(currentPlayerSelect).nickName);
        snapshotDialog.setImageBitmap(bitmap);
    }

    /**
     * Each time a stream becomes ready, a frame is saved through SnapshotPreviewDialog keyed by
     * the device's iotId. If no frame is available, nothing is saved.
     */
    private void saveDeviceImg(int playNum) {
        Bitmap bitmap = players.get(playNum).snapShot();
        if (bitmap == null) {
            return;
        }
        Log.d(TAG, "start saveDeviceImgToGallery");
        SnapshotPreviewDialog.saveDeviceImgToGallery(this, bitmap, devices.get(playNum).iotId);
    }

    private void hideOtherView() {
        topTitle.setVisibility(View.GONE);
        recordLl.setVisibility(View.GONE);
        ptzlin.setVisibility(View.GONE);
        showVoiceBtnStatus(currentPlayerSelect, false, -1);
        Log.d(TAG, "hideOtherView muiltParent height is " + muiltParent.getHeight());
    }

    /**
     * Returning to portrait resets every window's zoom before the controls are shown again, then
     * refreshes the voice icon.
     */
    private void showOtherView() {
        topTitle.setVisibility(View.VISIBLE);
        recordLl.setVisibility(View.VISIBLE);
        ptzlin.setVisibility(View.VISIBLE);
        for (int i = 0; i < players.size(); i++) {
            if (playerTextureViews.get(i).getZoomableTextureView() != null) {
                playerTextureViews.get(i).getZoomableTextureView().zoomOut(false);
            }
        }
        showVoiceBtnStatus(currentPlayerSelect, false, -1);
    }

    private void keepScreenLight() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void stopScreenLight() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * On a mobile data connection, shows the network tip on the window for two seconds. Other
     * network states show nothing.
     */
    private void showMobileDataTips(final int showWin) {
        NetworkStateEnum currentNetworkState = NetworkUtil.getCurrentNetworkState(this);
        if (NetworkStateEnum.MOBILE == currentNetworkState) {
            playerTextureViews.get(showWin).showNetworkTips(View.VISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerTextureViews.get(showWin).showNetworkTips(View.GONE);
                }
            }, 2000L);
        }
    }

    /**
     * true always shows the popup. false dismisses it only if it exists and is showing.
     */
    private void isShowLnadSpacePop(boolean isShow) {
        if (isShow) {
            showLandspacePop();
        } else {
            if (landspacePop != null) {
                if (!landspacePop.isShowing()) {
                    return;
                } else {
                    landspacePop.dismiss();
                }
            }
        }
    }

    /**
     * Returns true for every orientation except landscape. The voice icon code uses it to choose
     * between the portrait and landscape buttons.
     */
    private boolean currentOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private void showLandspacePop() {
        // The landscape popup is inflated once and kept. Its buttons repeat the portrait snapshot,
        // record and voice actions, plus a button that returns to portrait.
        if (landspacePop == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.landspace_pop_layout, null);

            landspace_screenshot = layout.findViewById(R.id.landspace_screenshot);
            landspace_video = layout.findViewById(R.id.landspace_video);
            landspace_voice = layout.findViewById(R.id.landspace_voice);
            landspace_orignscreen = layout.findViewById(R.id.landspace_orignscreen);
            landspacePop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            landspace_screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentPlayerSelect<devices.size()) {
                        snapshot(currentPlayerSelect);
                    }else{
                        showToast(R.string.hs_player_tips);
                    }
                }
            });
            landspace_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPlayerSelect < devices.size()) {
                        startOrStopRecordingMp4(currentPlayerSelect, true);
                    } else {
                        showToast(R.string.hs_player_tips);
                    }
                }
            });
            landspace_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPlayerSelect < devices.size()) {
                        Log.d(TAG, "playerTextureViews state = " + playerTextureViews.get(currentPlayerSelect).getmPlayerState());
                        if (playerTextureViews.get(currentPlayerSelect).getmPlayerState() == 3) {
                            Log.d(TAG, "click volume = " + players.get(currentPlayerSelect).getVolume());
                            if (players.get(currentPlayerSelect).getVolume() == 0) {  // 静音
                                showVoiceBtnStatus(currentPlayerSelect, true, voiceValue);
                                showVoiceBtnStatus(currentPlayerSelect, false, -1);
                            } else {
                                showVoiceBtnStatus(currentPlayerSelect, true, 0);
                                showVoiceBtnStatus(currentPlayerSelect, false, -1);
                            }
                        }
                    }
                }
            });

            landspace_orignscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    landspacePop.dismiss();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });
        }
        // Each time the popup is shown, its speaker icon is set from the selected player's volume,
        // because the portrait button may have changed it.
        if (currentPlayerSelect < devices.size()) {
            Log.d("voice...","landspace_voice select volume is "+players.get(currentPlayerSelect).getVolume());
            if (players.get(currentPlayerSelect).getVolume() > 0) {
                landspace_voice.setImageResource(R.drawable.hs_landspace_voice_open);
            } else {
                landspace_voice.setImageResource(R.drawable.hs_landspace_voice_close);
            }
        }

        // Restarts the blinking record icon if the selected window is recording, because a new
        // popup view does not carry over the earlier animation.
        if(playerTextureViews.get(currentPlayerSelect).getRecordState()){
            if (landspace_video != null) {
                landspace_video.startAnimation(alphaAnimation);
            }
        }

        // Being focusable, touchable outside and having a background lets a tap outside the popup
        // dismiss it.
        landspacePop.setFocusable(true);
        landspacePop.setOutsideTouchable(true);
        landspacePop.setBackgroundDrawable(new BitmapDrawable());
        Log.d(TAG, "show popupWindow");
        landspacePop.showAtLocation(muiltParent, Gravity.BOTTOM, 0, 0);
    }

    private void showWindow(View parent) {
        // The quality popup is built once. Each option does nothing if the stored quality already
        // matches, stops any recording silently and asks the device to switch.
        if (popupWindow == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.change_defincation_pop, null);
            hd = popupView.findViewById(R.id.pop_hd);
            bd = popupView.findViewById(R.id.pop_bd);
            fluent = popupView.findViewById(R.id.pop_fluent);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            hd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quality 0, 1 and 2 match the hd, sd and fluent options. The stored value
                    // comes from SharePreferenceManager for the selected device.
                    if (SharePreferenceManager.getInstance().getStreamVideoQuality(devices.get(currentPlayerSelect).iotId) == 0) {
                        return;
                    }
                    // A running recording is ended without a dialog before the stream quality
                    // changes.
                    if (playerTextureViews.get(currentPlayerSelect).getRecordState()) {
                        startOrStopRecordingMp4(currentPlayerSelect, false);
                    }
                    changeDefinition(0, devices.get(currentPlayerSelect).iotId);
                    popupWindow.dismiss();
                }
            });

            bd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharePreferenceManager.getInstance().getStreamVideoQuality(devices.get(currentPlayerSelect).iotId) == 1) {
                        return;
                    }
                    if (playerTextureViews.get(currentPlayerSelect).getRecordState()) {
                        startOrStopRecordingMp4(currentPlayerSelect, false);
                    }
                    changeDefinition(1, devices.get(currentPlayerSelect).iotId);
                    popupWindow.dismiss();
                }
            });

            fluent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharePreferenceManager.getInstance().getStreamVideoQuality(devices.get(currentPlayerSelect).iotId) == 2) {
                        return;
                    }
                    if (playerTextureViews.get(currentPlayerSelect).getRecordState()) {
                        startOrStopRecordingMp4(currentPlayerSelect, false);
                    }
                    changeDefinition(2, devices.get(currentPlayerSelect).iotId);
                    popupWindow.dismiss();
                }
            });
        }

        // A StreamVideoSupport value of 0 disables the fluent option and greys it out. Any other
        // value enables it. The check runs on every opening.
        if(playerTextureViews.get(currentPlayerSelect).getSupportData().getStreamVideoSupport() == 0){
            fluent.setEnabled(false);
            fluent.setImageResource(R.drawable.ic_hs_player_fluent_enable);
        }else{
            fluent.setEnabled(true);
            fluent.setImageResource(R.drawable.hs_pop_operation_fluent);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Log.i("coder", "xPos:" + (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2));
        // The popup appears 300 pixels above the bottom edge of the anchor view. The computed x
        // position is only logged.
        popupWindow.showAsDropDown(parent, 0, -300);
    }

    private void changeDefinition(int define, String iotId) {
        // Values outside 0 to 3 are ignored.
        if (define < 0 || define > 3) {
            return;
        }
        Map<String, Object> settingsMap = new HashMap<String, Object>();
        settingsMap.put("StreamVideoQuality", define);
        // Only sends the setting. The icon changes later, when the device's StreamVideoQuality
        // value comes back through onCallSetValue and setStreamValue.
        SettingsCtrl.getInstance().updateSettings(iotId, settingsMap);
    }

    private SharePreferenceManager.OnCallSetListener definitionChangeListener = new SharePreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(String key) {

        }

        @Override
        public void onCallSetValue(String key, final String iotId, final String defaultValue) {
            Log.d(TAG, "value is " + defaultValue);
            // Sends each key to its handler. StreamVideoQuality and DevTimeZone go through
            // Integer.parseInt, which throws NumberFormatException on a non-numeric value. Other
            // keys are ignored.
            if (key.equals("PropertySupport")) {
                saveSupportData(iotId, defaultValue);
            } else if (key.equals("StreamVideoQuality")) {
                Log.d("setStreamVideoQuality", "changeDefineCall key == " + key);
                setStreamValue(iotId, Integer.parseInt(defaultValue));
            } else if (key.equals("DevTimeZone")) {
                Log.d(TAG, "deviceTimeZoon is " + defaultValue);
                setDeviceTimeZoon(iotId, Integer.parseInt(defaultValue));
            }

        }

        @Override
        public void onCallSetArrayValue(String key, String iotId, Object[] value) {
        }
    };


    /**
     * Recording target shared by all windows. startOrStopRecordingMp4 sets it when a recording
     * starts, and the stop dialog reads it.
     */
    private File file = null;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(TAG, "motionEvent................view id is ." + view.getId());
        // Each PTZ button sends a START command with DEFAULT_STEP on ACTION_DOWN and the matching
        // STOP command on ACTION_UP, switching between pressed and normal images. The camera
        // therefore moves only while the button is held.
        switch (view.getId()) {
            case R.id.zoom_in_btn:
                // zoom_in_btn sends the ZOOMWIDE start and stop codes, and zoom_out_btn sends the
                // ZOOMTELE ones.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomInBtn.setImageResource(R.drawable.hs_player_ptz_amplification2);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP.getCode(), DEFAULT_STEP);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    zoomInBtn.setImageResource(R.drawable.hs_player_ptz_amplification1);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;

            case R.id.zoom_out_btn:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomOutBtn.setImageResource(R.drawable.hs_player_ptz_narrow2);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP.getCode(), DEFAULT_STEP);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    zoomOutBtn.setImageResource(R.drawable.hs_player_ptz_narrow1);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case R.id.up_btn:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    upBtn.setImageResource(R.drawable.hs_player_ptz_up2);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_START_LSP.getCode(), DEFAULT_STEP);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    upBtn.setImageResource(R.drawable.hs_player_ptz_up1);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case R.id.down_btn:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downBtn.setImageResource(R.drawable.hs_player_ptz_down2);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_START_LSP.getCode(), DEFAULT_STEP);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    downBtn.setImageResource(R.drawable.hs_player_ptz_down1);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;

            case R.id.right_btn:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rightBtn.setImageResource(R.drawable.hs_player_ptz_right2);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_START_LSP.getCode(), DEFAULT_STEP);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    rightBtn.setImageResource(R.drawable.hs_player_ptz_right1);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;

            case R.id.left_btn:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    leftBtn.setImageResource(R.drawable.hs_player_ptz_left2);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_START_LSP.getCode(), DEFAULT_STEP);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    leftBtn.setImageResource(R.drawable.hs_player_ptz_left1);
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;

        }
        // Returning true consumes the gesture, so ACTION_UP comes back to this listener and the
        // stop command is sent.
        return true;
    }

    /**
     * 弹出设备选择框
     */
    private void showSelectDevicePopup(List<HomeBean.RoomBean> mRoomList) {

        // A new popup is built on each opening. Confirming a non-empty selection replaces the
        // whole device list, goes back to page 1 and plays the new first page.
        mSelectDevicePopup = (SelectDevicePopup) new SelectDevicePopup(mContext, mRoomList).createPopup();
        mSelectDevicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mSelectDevicePopup.setOnSureClickListener(alldeviceslist -> {
            if (alldeviceslist == null || alldeviceslist.size() == 0) {
                return;
            }
            // Active streams are stopped before devices is rebuilt, because releaseCurrentPlayer
            // reads devices.size() to choose each window's play button.
            for (int i = 0; i < playerTextureViews.size(); i++) {
                if (players.get(i).getPlayState() == 2 ||
                        players.get(i).getPlayState() == 3) {
                    releaseCurrentPlayer(i);
                }
            }
            devices.clear();
            devices.removeAll(devices);
            currentPlayerPage = 1;
            alldevices = alldeviceslist;
            // initData appends the first four of the new list to the just-cleared devices and
            // works out allPage again.
            initData(alldevices);
            // Single mode moves back to window 0 if needed and plays only that window. Grid mode
            // plays every window that has a device.
            if (currentSinglePlayers) {
                if (currentPlayerSelect != 0) {
                    selectPlayer(0, true);
                    setSingleScreen(0);
                }
                playLive(currentPlayerSelect, devices.get(currentPlayerSelect));
            } else {
                for (int i = 0; i < devices.size(); i++) {
                    playLive(i, devices.get(i));
                }
            }

            changeUiState(currentPlayerSelect);
        });
    }

    /**
     * Restarts streams after a connectivity change. A NONE state is ignored. Each window with a
     * device that is buffering or ready is stopped and played again 500 ms later.
     */
    NetWorkChangeListener netWorkChangeListener = new NetWorkChangeListener() {
        @Override
        public void stateChanged(NetworkStateEnum nse) {
            if (nse == NetworkStateEnum.NONE) {
                return;
            }
            for(int i = 0; i < players.size(); i++) {
                if (i < devices.size()) { // 仅有设备的窗口恢复连接
                    if (players.get(i).getPlayState() == 2 ||
                            players.get(i).getPlayState() == 3) {
                        players.get(i).stop();
                        final int select = i;
                        // The delayed restart reads devices.get(select) when it runs, so it plays
                        // whatever device is on that window at that moment.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playLive(select, devices.get(select));
                            }
                        }, 500);
                    }
                }
            }
        }
    };
}
