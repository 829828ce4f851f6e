/*
 * Hosts a live player (VRView) for AI face features: it draws face boxes over the video and a
 * strip of face attribute results, and drives recording, snapshots, stream quality, mute and
 * hold-to-talk from a bottom button bar. The player reports back through PlayerView.PageListener
 * callbacks, while EventBus subscribers receive usage tips, command results and device lists; most
 * UI work on those paths is passed to BitdogInterface.post or to the main-thread handler. Shared
 * fields tie the flows together: onPlay holds the player's state code, viewAdded gates callbacks
 * until the first onResume, and account, pwd, device_id and mErrorDevice carry the credentials
 * from the account popup into the follow-up commands. Credential changes and talk sample-rate
 * lookups are exec calls whose outcomes arrive later in the subscribers.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.apptools.ButtonUtil;
import com.common.apptools.ScreenOrientationUtil;
import com.common.apptools.log.KLog;
import com.common.appview.pop.AccountPopup;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.pop.TalkPopup;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.adapter.CompareFaceAdapter;
import com.fenlenia.lsplat.bitdog.ui.adapter.CompareFaceLandAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.DrawFacesView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.GlideCacheUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;
import com.player.view.VRView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PageListener so the VRView can push its state (playing, recording, stream, volume,
 * talk, face data) back into the button bar and overlays. It implements OnClickListener so that
 * one onClick serves both the bar buttons and the stream popup's entries.
 */
public class AiPlayerActivity extends BaseActivity implements PlayerView.PageListener, View.OnClickListener {
    /**
     * Request codes handed to checkThePermisson. doAction maps VIDEO_PREW to recording,
     * SCREEN_PREW to a snapshot and VOICE_PREW to the talk permission flag.
     */
    public static final int VIDEO_PREW = 1;
    public static final int SCREEN_PREW = 2;
    public static final int IMAGE_PREW = 3;
    public static final int CAMERA_PREW = 4;
    public static final int VOICE_PREW = 5;
    /**
     * Tag sent with the device-manager request in addClick and matched in getDeviceList, so device
     * lists raised for other requesters are ignored.
     */
    private static final int REQUESTCODE = 99;
    private Context context;

    private VRView scrollPagePlayView;

    private LinearLayout mAiPager;
    private LinearLayout mParent;
    private TextView mVideoPrew, mScreenPrew, mClosePrew, mMutePrew, mVrTalk, mVrResolution;
    private TextView play_size;
    private TextView hd, bd, flu;
    private FrameLayout noImgFrame;
    private DrawFacesView drawFacesView;

    private MyRecycleView mCompareRecycleView;
    private MyRecycleView mCompareRecycleLandView;

    private TitleView mTitle;

    /**
     * Collected face attribute results. The adapters show stationCompares, which holds two blank
     * placeholders from initRecycle, until the first result in aiFaceAttrResult moves them onto
     * this list. chooseIsPlaying and allPlayStatus clear this list and move the adapters back to
     * the placeholders.
     */
    private List<FaceAttrInfo> compares = new ArrayList<>();
    private List<FaceAttrInfo> stationCompares = new ArrayList<>();

    private CompareFaceAdapter adapter;
    private CompareFaceLandAdapter landAdapter;
    /**
     * Screen size read once in initView; width sets the button widths in setBottomNum.
     */
    private int height, width;

    private ChangeStreamPopup popup;
    private TalkPopup talkPopup;
    private AppSettingPopup mVrAgreementPop;
    private TimeFlowTipsPop flowTipsPop, timeTipsPop;
    private Handler handler;
    private Runnable timerRunnable;

    /**
     * One LayoutParams object that setBottomNum assigns to all six bottom buttons; showPop also
     * passes it to ChangeStreamPopup.
     */
    private ViewGroup.LayoutParams lp;

    /**
     * Player state code last reported through chooseIsPlaying; onClick and allPlayStatus write 0
     * on close. It is only interpreted through ScrollPagePlayerView.checkDefault and checkPlaying.
     */
    private int onPlay = 0;
    /**
     * Time of the last talk-button release or cancel; it drives the 1200 ms press throttle in
     * initOnTouch.
     */
    private long lastUpTime = 0;
    /**
     * Set to true only in doAction for VOICE_PREW and never cleared here, so once it is set, later
     * presses go straight to talking.
     */
    private boolean hasVoicePermiss = false;
    private NvrChannelInfo mNvrChannelInfo;
    private DeviceNativeInfo mDeviceNativeInfo;
    /**
     * Becomes true in onResume; tips, several PageListener callbacks, changeDvicePwd and
     * onConfigurationChanged do nothing until then.
     */
    private boolean viewAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimanager_layout);
        context = this;
        // Orientation tracking starts here. onConfigurationChanged stops it while a tips popup is
        // showing, and the popups' buttons restart it. initView must run before initRecycle, which
        // uses the recycler views that initView looks up.
        ScreenOrientationUtil.getInstance().start(this);
        initView();
        initRecycle();
    }

    private void initView() {
        mTitle = findViewById(R.id.ai_manage_title);
        mCompareRecycleView = (MyRecycleView) findViewById(R.id.compare_recycle_view);
        mCompareRecycleLandView = (MyRecycleView) findViewById(R.id.compare_recycle_land_view);
        scrollPagePlayView = (VRView) findViewById(R.id.play_view_page);
        mTitle.setLeftButtonOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiPlayerActivity.this.finish();
            }
        }));

        mTitle.setMidleText(getString(R.string.ai_manage));

        scrollPagePlayView.setPageListener(this);

        scrollPagePlayView.hideFilter();

        // The same smart-device mode is applied again on every onResume.
        scrollPagePlayView.setSmartDevice(1);


        // Width and height are taken in the starting orientation and are never read again, so the
        // button widths set by setBottomNum stay based on this first width after rotation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();


        // Two instances of one popup class: timeTipsPop serves command 821 in tips() and
        // flowTipsPop serves command 448. Every button handler below ends by dismissing and
        // restarting ScreenOrientationUtil, which undoes the portrait lock and stop applied in
        // onConfigurationChanged while a tip is shown.
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(context).createPopup();
        // Cancel on the time tip turns the time count off and leaves playback running.
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });
        // Confirm on the time tip turns the time count off and also closes every playing screen.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(context).createPopup();
        // Cancel on the flow tip passes false to setNeedTipsFlow and leaves playback alone.
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });

        // Confirm on the flow tip closes playback. It also clears a time tip showing at the same
        // moment, turning its count off first, and then passes true to setNeedTipsFlow.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    SystemEventService systemEventService = getSystemEventService();
                    if (systemEventService != null) {
                        systemEventService.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
                }

                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });

        // Created on the looper of onCreate, which is the main thread, so the talk timer and the
        // delayed replays posted to it run on the UI thread.
        handler = new Handler(Looper.myLooper());


        mParent = findViewById(R.id.parent);
        mAiPager = (LinearLayout) findViewById(R.id.ai_pager);

        mVideoPrew = (TextView) findViewById(R.id.vr_video_prew);
        mScreenPrew = (TextView) findViewById(R.id.vr_screen_prew);
        mClosePrew = (TextView) findViewById(R.id.vr_close_prew);
        mVrResolution = (TextView) findViewById(R.id.vr_resolution);
        mMutePrew = (TextView) findViewById(R.id.vr_mute_prew);
        mVrTalk = (TextView) findViewById(R.id.vr_talk);
        drawFacesView = (DrawFacesView) findViewById(R.id.camera_overlay);

        play_size = (TextView) findViewById(R.id.play_size);
        noImgFrame = (FrameLayout) findViewById(R.id.no_img_frame);

        scrollPagePlayView = (VRView) findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        // setBottomNum reads mVideoPrew's layout params, so it must follow the findViewById calls
        // above.
        setBottomNum();

        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mVrResolution.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        initOnTouch();
    }

    /**
     * The portrait list runs horizontally and the landscape list vertically. Both adapters start
     * on the same two-placeholder list so the strip shows blank slots before any face result.
     * Because the two adapters always share one list, every later setData call in this class
     * updates both of them.
     */
    private void initRecycle() {
        stationCompares.add(new FaceAttrInfo());
        stationCompares.add(new FaceAttrInfo());


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);//是否需要将数据反转显示
        mCompareRecycleView.setLayoutManager(linearLayoutManager);
        adapter = new CompareFaceAdapter(this, stationCompares);
        mCompareRecycleView.setAdapter(adapter);


        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager2.setStackFromEnd(true);
        linearLayoutManager2.setReverseLayout(true);//是否需要将数据反转显示
        mCompareRecycleLandView.setLayoutManager(linearLayoutManager2);
        landAdapter = new CompareFaceLandAdapter(this, stationCompares);
        mCompareRecycleLandView.setAdapter(landAdapter);
    }


    @Subscribe
    public void tips(final SystemEventService.NotifyTips notifyTips) {
        if (notifyTips == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!viewAdded) {
                    return;
                }
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    if (notifyTips.getCmd() == 821) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                    }
                    if (notifyTips.getCmd() == 448) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }

                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                    }
                    if (timeTipsPop != null && timeTipsPop.isShowing()) {
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                    }
                    return;
                }
                final int value = notifyTips.getValue();
                if (notifyTips.getCmd() == 821) {
                    if (value > 0) {
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText(getString(R.string.time_after, value));
                            if (!timeTipsPop.isShowing()) {
                                timeTipsPop.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (notifyTips.getCmd() == 448) {
                    // The flow text combines getFlow, formatted by Formatter.formatFileSize, with
                    // the remaining value. When the value reaches zero, a time tip showing at the
                    // same time is cleared too, with its count turned off, before playback is
                    // closed.
                    if (value > 0) {
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(context, notifyTips.getFlow()), value));
                            if (!flowTipsPop.isShowing()) {
                                flowTipsPop.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            if (systemEventService != null) {
                                systemEventService.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                        }
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                }
            }
        }, 3);


    }

    /**
     * Callable from any thread; runOnUiThread moves the visibility change and face update to the
     * UI thread. With cancle set to true the overlay is hidden but the list is still passed on, as
     * allPlayStatus does with null.
     */
    public void updateOverlay(final List<FaceParseInfo> faces, final boolean cancle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (cancle) {
                    drawFacesView.setVisibility(View.INVISIBLE);
                } else {
                    drawFacesView.setVisibility(View.VISIBLE);
                }
                drawFacesView.updateFaces(faces);


            }
        });
    }

    /**
     * Hold-to-talk on mVrTalk. A press within 1200 ms of the last release only shows a toast: a
     * release at 10000 ms and a press at 11000 gives 1000, which is not above 1200, while a press
     * at 11300 proceeds. A pending agreement popup from AgreementPopUtils is shown instead of
     * talking. When createPop returns null, audio permission is checked and, if it is granted, the
     * talk popup appears and requestSampleRate starts the talk. Release or cancel closes all of
     * this again.
     */
    private void initOnTouch() {
        mVrTalk.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state. performTalk records that this press got past the throttle, so
            // the release only closes a talk that it began.
            float downY = 0;
            boolean performTalk = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When checkDefault holds for onPlay, every event is consumed and nothing else
                // happens.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    return true;
                }

                // Keeps the parent and grandparent from taking over the gesture while the button
                // is held; an intercepting parent would send this view a cancel in the middle of
                // the talk.
                mVrTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mVrTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // Built on the first touch and reused for every later press.
                if (talkPopup == null) {
                    talkPopup = (TalkPopup) new TalkPopup(AiPlayerActivity.this).
                            createPopup();
                }
                KLog.getInstance().d("VRView talk tag log action = %d", event.getAction()).print();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (System.currentTimeMillis() - lastUpTime > 1200) {
                            performTalk = true;
                            if (mVrAgreementPop != null && mVrAgreementPop.isShowing()) {
                                mVrAgreementPop.dismiss();
                            }
                            // Any earlier agreement popup is dismissed before a new one is
                            // requested, so mVrAgreementPop tracks at most one.
                            mVrAgreementPop = AgreementPopUtils.createPop(AiPlayerActivity.this, 921, null, null);
                            if (mVrAgreementPop == null) {
                                // hasVoicePermiss turns true only through doAction(VOICE_PREW), so
                                // this press starts talking only if that has happened by the time
                                // the check returns.
                                checkThePermisson(AiPlayerActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, VOICE_PREW, getString(R.string.voice_permi));
                                if (hasVoicePermiss) {
                                    if (talkPopup != null && !talkPopup.isShowing()) {
                                        talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                        talkPopup.setTalkImage(R.drawable.voice);
                                        talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                        talkPopup.setTalkTime(FileUtil.formatTime(0));
                                    }
                                    downY = event.getY();
                                    requestSampleRate();
                                }
                            } else if (scrollPagePlayView != null) {
                                // Shown through a post on the player view, so the popup appears
                                // after the current touch handling completes.
                                scrollPagePlayView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVrAgreementPop.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.operate_too_falst), Toast.LENGTH_SHORT);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // CANCEL shares the release path, so an interrupted hold still closes the talk
                    // popup and stops the timer.
                    case MotionEvent.ACTION_UP:
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                        }
                        if (performTalk && scrollPagePlayView != null) {
                            scrollPagePlayView.closeTalk();
                            performTalk = false;
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        // Clearing timerRunnable lets the next talkStatus(true) build a fresh
                        // timer that starts from zero.
                        timerRunnable = null;
                        downY = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Calls requestSampleRate again when checkPlaying holds for onPlay and the player view exists.
     */
    private Runnable openTalkRunnable = new Runnable() {
        @Override
        public void run() {
            if (ScrollPagePlayerView.checkPlaying(onPlay) && scrollPagePlayView != null) {
                requestSampleRate();
            }
        }
    };

    /**
     * Starts talk in two steps. IPC devices query device info with command 1001, other devices
     * query channel info with command 4003. When exec accepts the query, getResultSNLocale opens
     * talk later using the sample rate from the reply. When exec does not return 0, talk opens at
     * once at 8000. With no current device nothing happens.
     */
    private void requestSampleRate() {
        if (scrollPagePlayView.getCurrentDevice() == null) {
            return;
        }

        if (scrollPagePlayView.getCurrentDevice().isIPC()) {
            if (!requestDeviceInfo(scrollPagePlayView.getCurrentDevice())) {
                scrollPagePlayView.openTalk(8000);
            }
        } else {
            if (!requestChannelInfo(scrollPagePlayView.getCurrentDevice())) {
                scrollPagePlayView.openTalk(8000);
            }
        }
    }

    /**
     * Gives each bar button a fifth of the starting screen width through one shared LayoutParams;
     * a width of 1080 gives 216 px per button.
     */
    private void setBottomNum() {
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mVrResolution.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mVrTalk.setLayoutParams(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vr_video_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtil.isFastDoubleClick(R.id.vr_video_prew)) {
                        return;
                    }
                    checkThePermisson(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, VIDEO_PREW, getString(R.string.write_permi));
                }
                break;
            case R.id.vr_screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtil.isFastDoubleClick(R.id.vr_screen_prew)) {
                        return;
                    }
                    checkThePermisson(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, SCREEN_PREW, getString(R.string.write_permi));
                }

                break;
            case R.id.vr_close_prew:
                if (ButtonUtil.isFastDoubleClick(R.id.vr_close_prew)) {
                    return;
                }
                onPlay = 0;
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.vr_resolution:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop();
                }
                break;
            case R.id.vr_mute_prew:
                if (ButtonUtil.isFastDoubleClick(R.id.vr_mute_prew)) {
                    return;
                }
                scrollPagePlayView.volume();
                break;
            // These ids belong to the stream popup entries that showPop wires to this listener, so
            // popup is already set when they fire.
            case R.id.bd_resolution:
                popup.dismiss();
                scrollPagePlayView.switchStream(1);
                Toast.makeText(context, R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                scrollPagePlayView.switchStream(0);
                Toast.makeText(context, R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                scrollPagePlayView.switchStream(2);
                Toast.makeText(context, R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.no_img:
                Action.startImageActivity(context);
                break;
        }
    }

    // Escapes a value for use inside a quoted JSON string
    private static String escapeJson(String value) {
        // String.valueOf turns null into the text null. JSONObject.quote adds surrounding quotes
        // and escapes the content, and the substring drops those quotes. Example: the input a"b
        // becomes "a\"b" from quote and a\"b after the substring.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Sends command 2036 with device_id and the trimmed account and password; showAccountPop and
     * changeSNLocaleDevicePwd must have filled those fields first. An exec result of 0 only means
     * the request was accepted. The progress dialog stays up until changeDvicePwd receives the
     * 2036 result.
     */
    public void changeDevicePwd() {
        Result result = BitdogInterface.getInstance().exec(2036,
                String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}", device_id, escapeJson(account), escapeJson(pwd)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Reads and trims the popup input and refuses empty values with a toast and focus on the empty
     * field. It tries command 2054 first and falls back to 2039 when exec returns null or a
     * nonzero result. Both commands send save as 0 when mErrorDevice is null or an SN-locale
     * device and as 2 otherwise; the two ternaries are written differently but always give the
     * same value. Replies arrive in getResultSNLocale for 2054 and in getResultSN for 2039.
     */
    public void changeSNLocaleDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(this, getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        Result result = BitdogInterface.getInstance().exec(2054,
                String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\",\"valid\":0,\"save\":%d}", device_id, escapeJson(account), escapeJson(pwd), mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2),
                1);

        if (result != null && result.getExecResult() == 0) {
            showProgressDialog();
        } else {

            Result resultSN = BitdogInterface.getInstance().exec(2039,
                    String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\",\"save\":%d}", device_id, escapeJson(account), escapeJson(pwd), mErrorDevice != null && !mErrorDevice.checkIsSNLocaleDevice() ? 2 : 0),
                    1);
            if (resultSN.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    /**
     * Direct-connect devices are re-added with command 2048 using the new credentials. The text
     * fields are JSON-escaped.
     */
    public void changeDirectDevice(EqupInfo equpInfo) {

        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        // Only the account and password come from the popup. Type, name, ip, port and channel
        // number come from the device's own DirectInfo, and old_url carries the device's current
        // connect server.
        DirectInfo directInfo = equpInfo.createDirectInfo();

        Result resultDevice = BitdogInterface.getInstance().exec(2048,
                String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":\"%s\",\"password\":\"%s\",\"channelNumber\":\"%s\"}",
                        escapeJson(equpInfo.getDeviceConnectServer()), directInfo.getDeviceType(),
                        escapeJson(directInfo.getDeviceName()), escapeJson(directInfo.getIp()),
                        directInfo.getPort(), escapeJson(account), escapeJson(pwd), directInfo.getChannelNumber()),
                1);
        if (resultDevice.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Built with JSONObject, so the library escapes the values; channel_id and channel both carry
     * getMode. A JSONException is only printed, and whatever was put into the object is still
     * sent. Returns whether exec accepted command 4003; the reply arrives in getResultSNLocale.
     */
    public boolean requestChannelInfo(EqupInfo equpInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", equpInfo.getLocalUser());
            object.put("device_id", equpInfo.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_get_param");
            object.put("channel_id", equpInfo.getMode());
            object.put("dev_passwd", equpInfo.getLocalPwd());
            object.put("channel", equpInfo.getMode());
            object.put("playMode", equpInfo.getPlayMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4003, object.toString(), 1);
        return result.getExecResult() == 0;
    }

    /**
     * The IPC counterpart of requestChannelInfo, using command 1001. User and password go through
     * escapeJson, and playMode is written as a quoted number, so playMode 1 becomes "1".
     */
    public boolean requestDeviceInfo(EqupInfo equpInfo) {
        Result result = BitdogInterface.getInstance().exec(1001, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"playMode\":\"%d\"}", "cmd_get_param",
                equpInfo.getEqupId(), escapeJson(equpInfo.getLocalUser()), escapeJson(equpInfo.getLocalPwd()),
                equpInfo.getPlayMode()), 1);
        return result.getExecResult() == 0;
    }

    /**
     * Device whose credentials are being changed, stored by showAccountPop. Its
     * checkIsSNLocaleDevice answer decides the save flag and which path follows a successful 2054
     * or 2039.
     */
    private EqupInfo mErrorDevice;

    @Subscribe
    public void getResultSNLocale(final Result result) {
        if (result == null) {
            return;
        }
        if (result.getCmd() == 2054) {

            // A 10015 result ends the attempt with the offline message.
            if (result.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(AiPlayerActivity.this, getString(R.string.device_offline));
            } else if (result.getExecResult() == 0) {
                // mErrorDevice is dereferenced here. It is set only by showAccountPop when the
                // account popup is shown.
                if (scrollPagePlayView != null && mErrorDevice.checkIsSNLocaleDevice()) {
                    if (result.getObj() != null && result.getObj() instanceof EqupInfo) {
                        dismissProgressDialog();
                        if (!isShowing()) {
                            return;
                        }
                        // Waits 1.5 s on the main thread before replaying.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollPagePlayView.playAll();
                                ToastUtils.ToastMessage(AiPlayerActivity.this, getString(R.string.action_success));
                            }
                        }, 1500);
                    } else {
                        // An accepted 2054 without an EqupInfo payload is followed by 2039 with
                        // the same credentials, like the fallback in changeSNLocaleDevicePwd.
                        Result resultSN = BitdogInterface.getInstance().exec(2039,
                                String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\",\"save\":%d}", device_id, escapeJson(account), escapeJson(pwd), mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2
                                ), 1);
                        if (resultSN.getExecResult() == 0) {
                            showProgressDialog();
                        }
                    }
                } else {
                    // A device that is not SN-locale goes on to command 2036 after 2054 succeeds.
                    changeDevicePwd();
                }
            } else {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getExecResult() == 10016) {
            dismissProgressDialog();
            ToastUtils.ToastMessage(this, getString(R.string.device_account_password_error));
            if (scrollPagePlayView != null) {
                scrollPagePlayView.playAll();
            }

        } else if (result.getCmd() == 4003) {
            // For the 4003 reply the dialog is dismissed first, and a reply for a device other
            // than the current one is dropped. Talk opens only while the talk popup is up, which
            // is while the button is held. An input sample rate of -1 falls back to 8000, while a
            // reply of 16000 opens talk at 16000.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (!isShowing()) {
                        return;
                    }
                    if (result.getExecResult() == 0) {
                        mNvrChannelInfo = (NvrChannelInfo) result.getObj();
                        if (mNvrChannelInfo == null || !mNvrChannelInfo.getDevice_id().equals(scrollPagePlayView.getCurrentDevice().getEqupId())) {
                            return;
                        }
                        if (talkPopup != null && talkPopup.isShowing()) {
                            scrollPagePlayView.openTalk(mNvrChannelInfo.getInputSampleRate() == -1 ? 8000 : mNvrChannelInfo.getInputSampleRate());
                        }
                    } else if (result.getExecResult() == -1) {
                        ToastUtils.ToastMessage(AiPlayerActivity.this, getString(R.string.request_device_info_failed));
                    } else
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }, 3);

        } else if (result.getCmd() == 1001) {
            // Handles the 1001 reply like 4003, but matches the serial number against the current
            // device id and also returns when there is no current device.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (!isShowing()) {
                        return;
                    }
                    if (result.getExecResult() == 0) {
                        mDeviceNativeInfo = (DeviceNativeInfo) result.getObj();
                        if (mDeviceNativeInfo == null || scrollPagePlayView.getCurrentDevice() == null || !mDeviceNativeInfo.getSerialNum().equals(scrollPagePlayView.getCurrentDevice().getEqupId())) {
                            return;
                        }
                        if (talkPopup != null && talkPopup.isShowing() && mDeviceNativeInfo != null) {
                            scrollPagePlayView.openTalk(mDeviceNativeInfo.getInputSampleRate() == -1 ? 8000 : mDeviceNativeInfo.getInputSampleRate());
                        }
                    } else if (result.getExecResult() == -1) {
                        ToastUtils.ToastMessage(AiPlayerActivity.this, getString(R.string.request_device_info_failed));
                    } else
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }, 3);
        }
    }

    @Subscribe
    public void getResultSN(SerialNumberDeviceInfoEvent result) {
        if (result == null) {
            return;
        }
        if (result.getCmd() == 2039) {
            if (result.getResultCode() == 0) {
                if (mErrorDevice.checkIsSNLocaleDevice()) {
                    if (!isShowing()) {
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                        scrollPagePlayView.playAll();
                        ToastUtils.ToastMessage(this, getString(R.string.action_success));
                    }

                } else {
                    changeDevicePwd();
                }
            } else {
                dismissProgressDialog();
                handleError(result.getResultCode(), result.getCmd(), result.getErrMsg());
            }
        }
    }

    @Subscribe
    public void changeDvicePwd(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("VRFragment----changeDvicePwd--result--- %s", result).print();
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                if (!viewAdded) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollPagePlayView.playAll();
                        if (result.getCmd() == 2036) {
                            ToastUtils.ToastMessage(context, getString(R.string.action_success));
                        }
                    }
                }, 1500);

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        viewAdded = true;
        if (scrollPagePlayView != null) {
            scrollPagePlayView.setSmartDevice(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.closeAll();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            landAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        if (deviceListEvent == null) {
            return;
        }
        // Only the result list for request tag REQUESTCODE is taken, as passed to
        // DeviceManagerActivity.start in addClick.
        if (deviceListEvent.getTag() != REQUESTCODE) {
            return;
        }
        if (deviceListEvent.getTag2() == 0) {
            scrollPagePlayView.setResource(deviceListEvent.getObj());
        }
    }

    /**
     * Builds a fresh timer that starts at 0 and posts itself again every second, showing
     * formatTime(0) at once, then formatTime(1000), formatTime(2000) and so on. It runs until
     * timerRunnable is removed, so talkStatus removes the old timer before calling this.
     */
    private synchronized void countTimer() {
        timerRunnable = new Runnable() {
            String timeStr = "";
            long time = 0;

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(time);
                if (talkPopup != null) {
                    talkPopup.setTalkTime(timeStr);
                }
                time += 1000;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable, 0);
    }

    private AccountPopup accountPopup;

    private String account, pwd;
    private String device_id;

    /**
     * Does nothing while an account popup is showing, so the first failing device keeps the popup.
     * Otherwise it stores the device in mErrorDevice and device_id for the follow-up commands,
     * fills in the user, and allows editing the account only for direct devices. Confirm sends
     * direct devices to changeDirectDevice and others to changeSNLocaleDevicePwd, which reads the
     * input before the popup is dismissed.
     */
    private void showAccountPop(final EqupInfo device) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }

        mErrorDevice = device;
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(AiPlayerActivity.this).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                } else {
                    changeSNLocaleDevicePwd();
                    accountPopup.dismiss();
                }

            }
        });

        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing())
            accountPopup.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Asks the player which of streams 0, 1 and 2 can be used, then builds a popup with the
     * current label and those flags and routes its three entries to onClick. Each call makes a new
     * popup and stores it in popup, which onClick and onConfigurationChanged use.
     */
    public void showPop() {
        boolean hdOpen = scrollPagePlayView.checkStreamAble(0);
        boolean bdOpen = scrollPagePlayView.checkStreamAble(1);
        boolean fluencyOpen = scrollPagePlayView.checkStreamAble(2);
        popup = (ChangeStreamPopup) new ChangeStreamPopup(context, lp
                , mVrResolution.getText().toString(), hdOpen, bdOpen, fluencyOpen
        ).createPopup();
        bd = (TextView) popup.getView(R.id.bd_resolution);
        hd = (TextView) popup.getView(R.id.hd_resolution);
        flu = (TextView) popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(AiPlayerActivity.this)
                .fluTextOnClickListener(AiPlayerActivity.this)
                .hdTextOnClickListener(AiPlayerActivity.this);
        popup.showAtAnchorView(mVrResolution, 1
                , 0, 0, -18);
    }

    @Override
    public void addClick() {
        DeviceManagerActivity.start(this, 7, null, REQUESTCODE);
    }

    @Override
    public void isRecording(final boolean isRecording) {
        if (!viewAdded) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                } else {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void chooseIsPlaying(int onPlay) {
        this.onPlay = onPlay;
        if (viewAdded) {
            final SystemEventService systemEventService = getSystemEventService();
            if (systemEventService != null) {
                if (!ScrollPagePlayerView.checkDefault(this.onPlay)) {
                    systemEventService.setTimeCompute(true);
                } else {
                    systemEventService.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!ScrollPagePlayerView.checkDefault(AiPlayerActivity.this.onPlay)) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                            .getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void stream(final int stream) {
        if (scrollPagePlayView == null || mVrResolution == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                switch (stream) {
                    case 0:
                        mVrResolution.setText(getString(R.string.hd_text));
                        break;
                    case 1:
                        mVrResolution.setText(getString(R.string.bd_text));
                        break;
                    case 2:
                        mVrResolution.setText(getString(R.string.fluency_tv));
                        break;
                }
            }
        }, 3);

    }

    @Override
    public void playScreenSize(int screenSize) {

    }

    @Override
    public void playNum(int playNum, int screenSize) {

    }

    @Override
    public void volume(final boolean isOpen) {
        if (!viewAdded) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);

                }
            }
        }, 3);
    }


    @Override
    public void record(final ImageInfo info) {

    }

    @Override
    public void takePhoto(ImageInfo info) {

    }

    @Override
    public void playCheckError(EqupInfo device, final boolean checkAccountResult) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!viewAdded) {
                    return;
                }
                if (!checkAccountResult) {
                    if (scrollPagePlayView != null) {
                        scrollPagePlayView.clear();
                    }
                } else {
                    showAccountPop(device);
                }
            }
        }, 3);
    }

    @Override
    public void allPlayStatus(final boolean allScreenHasPlay) {
        if (!viewAdded) {
            return;
        }
        if (!allScreenHasPlay) {
            onPlay = 0;
            updateOverlay(null, true);
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (allScreenHasPlay) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null
                            , getResources().getDrawable(R.drawable.icon_one_reconnect_3x)
                            , null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void playbackTime(Calendar ca) {
    }

    @Override
    public void playbackAllTime(List<TVideoFile> tVideoFiles) {
    }

    @Override
    public void favoritesStatus(boolean allFavorites) {
    }

    @Override
    public void talkStatus(final boolean talked) {
        if (!viewAdded) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (talkPopup != null && talkPopup.isShowing()) {
                    if (talked) {
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        countTimer();
                    } else {
                        talkPopup.dismiss();
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeTalk();
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                    }
                }
            }
        }, 3);

    }

    @Override
    public void aiFaceCoordinateResult(final List<FaceParseInfo> faceParseInfos) {
        if (!isShowing() && !ScrollPagePlayerView.checkPlaying(onPlay)) {
            return;
        }

        scrollPagePlayView.post(new Runnable() {
            @Override
            public void run() {
                float viewWidth = scrollPagePlayView.getMeasuredWidth();
                float viewHeight = scrollPagePlayView.getMeasuredHeight();
                for (FaceParseInfo info : faceParseInfos) {
                    info.setRight((int) (viewWidth / NativeMediaPlayer.width * info.getRight()));
                    info.setLeft((int) (viewWidth / NativeMediaPlayer.width * info.getLeft()));
                    info.setTop((int) (viewHeight / NativeMediaPlayer.height * info.getTop()));
                    info.setBottom((int) (viewHeight / NativeMediaPlayer.height * info.getBottom()));
                }
                updateOverlay(faceParseInfos, false);
            }
        });
    }

    @Override
    public void aiFaceAttrResult(final FaceAttrInfo faceAttrInfo) {
        if (!isShowing() && !ScrollPagePlayerView.checkPlaying(onPlay)) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (compares != null && faceAttrInfo != null) {
                    compares.add(faceAttrInfo);
                    if (compares.size() > 1) {
                        mCompareRecycleView.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        mCompareRecycleLandView.scrollToPosition(adapter.getItemCount() - 1);
                        landAdapter.notifyItemInserted(adapter.getItemCount() - 1);
                    } else {
                        adapter.setData(compares);
                        landAdapter.setData(compares);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!viewAdded) {
            return;
        }

        if (context != null) {
            if (timeTipsPop != null && timeTipsPop.isShowing()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
            if (flowTipsPop != null && flowTipsPop.isShowing()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }

        }

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }


        if (talkPopup != null && talkPopup.isShowing()) {
            talkPopup.dismiss();
            // The talk timer is stopped and cleared only when the handler and both runnables are
            // set.
            if (handler != null && timerRunnable != null && openTalkRunnable != null) {
                handler.removeCallbacks(timerRunnable);
                handler.removeCallbacks(openTalkRunnable);
                timerRunnable = null;
            }
            if (scrollPagePlayView != null) {
                scrollPagePlayView.closeTalk();
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCompareRecycleLandView.setVisibility(View.GONE);
            // The portrait views are shown through a post on mParent, so they appear after this
            // configuration pass, while the landscape list is hidden at once.
            mParent.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.my_scroll).setVisibility(View.VISIBLE);
                    mTitle.setVisibility(View.VISIBLE);
                    mAiPager.setVisibility(View.VISIBLE);
                }
            });
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (scrollPagePlayView != null) {
                scrollPagePlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollPagePlayView.hvChanged();
                    }
                });
            }

        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.my_scroll).setVisibility(View.GONE);
            mAiPager.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mCompareRecycleLandView.setVisibility(View.VISIBLE);
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (scrollPagePlayView != null) {
                scrollPagePlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollPagePlayView.hvChanged();
                    }
                });
            }
        }

    }

    @Override
    public void doAction(int requestCode) {
        super.doAction(requestCode);
        switch (requestCode) {
            case VIDEO_PREW:
                scrollPagePlayView.record();
                break;
            case SCREEN_PREW:
                scrollPagePlayView.takePhoto();
                break;
            case VOICE_PREW:
                hasVoicePermiss = true;
                break;
        }
    }

    private void clearImageFile() {
        GlideCacheUtil.getInstance().deleteFolderFile(FileManager.getMediaImgDir(5), false);
    }

    @Override
    public void languageChanged() {
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mVrTalk.setText(getString(R.string.talk_img_tx));
        mMutePrew.setText(getString(R.string.mute));
        mClosePrew.setText(getString(R.string.close));
        mVrResolution.setText(getString(R.string.fluency_tv));
        if (scrollPagePlayView != null) {
            scrollPagePlayView.changeLanguage();
        }

    }
}
