/*
 * Runs a multi-window live preview panel whose buttons and touch gestures are passed to a
 * PlayerControl built over the player grid. PlayerControl reports state back through the
 * PlayerStatuesListener callbacks, and several of them wrap the state in a Result with a command
 * code and post it on EventBus, so that eventMessage changes button labels and icons on the main
 * thread. Device queries for stream parameters and talk sample rate go out through
 * BitdogInterface.exec. Their replies come back as Result events in changeDvicePwd, which
 * dismisses the progress dialog and either opens the custom-parameter popup or starts audio.
 * Push-to-talk, PTZ presses, swipe paging and the arrow hints of the bottom scroll bar are handled
 * by touch listeners that share timers and flags kept in fields.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.apptools.ButtonUtil;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.pop.TalkPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.CustomizeDevicePopup;
import com.fenlenia.lsplat.bitdog.widget.pop.CustomizeParamsPopup;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.bean.SuportOperation;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.fusionimp.PlayerStatuesListener;
import com.pellarel.player.fusionplayer.PlayerControl;
import com.pellarel.player.utils.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

// 预览面板
public class FusionPreviewFragment extends BaseFragment implements View.OnClickListener, PlayerStatuesListener, View.OnTouchListener {
    public static final String TAG = "FusionPreviewFragment";
    /**
     * Tag passed to DeviceManagerActivity.start for command 1014 and compared with the event tag
     * in getDeviceList, so only device lists returned for this panel start playback.
     */
    public static final int requestCode = 91;
    private ImageView mOneScreen;
    private ImageView mFourScreen;
    private ImageView mNineScreen;
    private ImageView mSixteenScreen;
    private TextView mVideoPrew;
    private TextView mPtzPrew;
    private TextView mClosePrew;
    private TextView mMutePrew; // 静音
    private TextView mScreenPrew;
    private TextView mCloseAllPrew;
    public TextView mFlunt;
    private TextView mPlayNum; // 当前页/总页面数
    public RelativeLayout mUtcLl; // 方向容器
    public LinearLayout mNotUtcLl; // 方向切换按钮
    private ImageView mUtcAdd; // 方向加号
    private ImageView mUtcLess; // 方向减号
    private ImageView mUtcUpImg; // 方向上
    private ImageView mUtcLeftImg; // 方向左
    private ImageView mUtcDownImg; // 方向下
    private ImageView mUtcRightImg; // 方向右
    private TextView mUtcOkTx; // 方向确定
    private GridView playerGrid;
    private TextView mPreTalk;

    private int width;

    private ViewGroup.LayoutParams lp;
    private View views;
    private TextView favorites;
    private MyHorizontalScrollView mMyScroll;
    /**
     * isFirst, leftArrow and rightArrow carry arrow state between scroll callbacks: isFirst makes
     * the first onScrollDown only reveal the right arrow, and the two visibility values are what
     * onScrollUp saved and onScrollDown restores.
     */
    private boolean isFirst = true;
    private int leftArrow = View.INVISIBLE;
    private int rightArrow = View.INVISIBLE;
    /**
     * Read only by favoritesShow; onCreateView sets it true before initView, so the favorites
     * button can appear whenever the login flag is also set.
     */
    private boolean needFavoritesView = false; // 无需展示收藏夹view

    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this fragment to Result, LoginResult and DeviceListEvent posts from onCreate
        // until the matching unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // playerControl is assigned only in onCreateView, so this teardown pairs with that
        // creation.
        playerControl.unRegister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the flag must be true before initView, whose favoritesShow call
        // reads it; initScroll and the PlayerControl constructor need views found by initView, and
        // screenTextNum needs playerControl, so the four-window layout is set only after the
        // players are initialised.
        setNeedFavoritesView(true);
        initView(R.layout.fragment_fusion_preview);
        mPreviewFragment = this;
        initScroll();
        playerControl = new PlayerControl(getActivity(), playerGrid);
        playerControl.initPlayers(this);
        screenTextNum(4, true);
        return views;
    }

    private void initView(int rid) {
        // Screen width in pixels, used only to size the bottom buttons at one fifth of it each.
        width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        views = LayoutInflater.from(getContext()).inflate(rid, null);
        mOneScreen = views.findViewById(R.id.one_screen);
        mFourScreen = views.findViewById(R.id.four_screen);
        mNineScreen = views.findViewById(R.id.nine_screen);
        mSixteenScreen = views.findViewById(R.id.sixteen_screen);
        playerGrid = views.findViewById(R.id.playerGrid);
        mMyScroll = views.findViewById(R.id.my_scroll);
        favorites = views.findViewById(R.id.favorites);
        mVideoPrew = views.findViewById(R.id.video_prew);
        mPtzPrew = views.findViewById(R.id.ptz_prew);
        mPreTalk = views.findViewById(R.id.pre_talk);
        mClosePrew = views.findViewById(R.id.close_prew);
        mMutePrew = views.findViewById(R.id.mute_prew);
        mScreenPrew = views.findViewById(R.id.screen_prew);
        mCloseAllPrew = views.findViewById(R.id.close_all_prew);
        mFlunt = views.findViewById(R.id.flunt);
        mCloseAllPrew.setSelected(true);

        mUtcLl = views.findViewById(R.id.utc_ll);
        mNotUtcLl = views.findViewById(R.id.not_utc_ll);
        mPlayNum = views.findViewById(R.id.play_size);

        mUtcOkTx = views.findViewById(R.id.utc_ok_tx);
        mUtcUpImg = views.findViewById(R.id.utc_up_img);
        mUtcLeftImg = views.findViewById(R.id.utc_left_img);
        mUtcDownImg = views.findViewById(R.id.utc_down_img);
        mUtcRightImg = views.findViewById(R.id.utc_right_img);
        mUtcAdd = views.findViewById(R.id.utc_add);
        mUtcLess = views.findViewById(R.id.utc_less);

        favoritesShow();

        // The same LayoutParams object is set on all eight bottom buttons, each width / 5 wide,
        // e.g. 216 px on a 1080 px screen, so five fit across the screen and the rest sit further
        // along the horizontal scroll view.
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mPtzPrew.setLayoutParams(lp);
        mPreTalk.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mCloseAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);

        // Plain buttons route to onClick; the PTZ keys and the player grid use onTouch instead, so
        // that controlPTZ receives each touch action, press and release alike.
        mOneScreen.setOnClickListener(this);
        mFourScreen.setOnClickListener(this);
        mNineScreen.setOnClickListener(this);
        mSixteenScreen.setOnClickListener(this);
        mCloseAllPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mVideoPrew.setOnClickListener(this);
        mPtzPrew.setOnClickListener(this);
        favorites.setOnClickListener(this);
        mFlunt.setOnClickListener(this);
        mPreTalk.setOnClickListener(this);

        mUtcOkTx.setOnTouchListener(this);
        mUtcUpImg.setOnTouchListener(this);
        mUtcLeftImg.setOnTouchListener(this);
        mUtcDownImg.setOnTouchListener(this);
        mUtcRightImg.setOnTouchListener(this);
        mUtcAdd.setOnTouchListener(this);
        mUtcLess.setOnTouchListener(this);
        playerGrid.setOnTouchListener(this);

        // Push-to-talk gets its own touch listener; the handler is bound to the looper of the
        // thread running onCreateView and later drives the talk timer.
        initOnTouch();
        handler = new Handler(Looper.myLooper());
    }

    private void initScroll() {
        // The listener toggles the left and right arrow views that sit beside the scroll view in
        // its parent: reaching an end hides that end's arrow, and leaving it shows the arrow
        // again.
        mMyScroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                // The first onScrollDown has no state saved by onScrollUp yet, so it only shows
                // the right arrow; later calls restore both arrows to what onScrollUp recorded.
                if (isFirst) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                } else {
                    if (leftArrow == View.VISIBLE) {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    } else {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if (rightArrow == View.VISIBLE) {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    } else {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrollUp() {
                // Saves the current arrow visibility before hiding both, so the next onScrollDown
                // can put them back; e.g. left INVISIBLE and right VISIBLE are restored exactly as
                // such.
                leftArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).getVisibility();
                rightArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).getVisibility();
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * 收藏夹view展示。
     */
    private void favoritesShow() {
        if (favorites != null) {
            // The button shows only when needFavoritesView is true and BitdogInterface holds the
            // string "true" under "islogin"; any other value, including none, hides it with GONE
            // so it takes no room in the row.
            if (needFavoritesView && "true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                // Widths are reapplied only on the change from hidden to visible; a button that is
                // already visible is left untouched.
                if (favorites.getVisibility() != View.VISIBLE) {
                    favorites.setVisibility(View.VISIBLE);
                    if (mVideoPrew != null) {
                        lp = mVideoPrew.getLayoutParams();
                        lp.width = width / 5;
                        mVideoPrew.setLayoutParams(lp);
                        mScreenPrew.setLayoutParams(lp);
                        mMutePrew.setLayoutParams(lp);
                        mPtzPrew.setLayoutParams(lp);
                        mPreTalk.setLayoutParams(lp);
                        mClosePrew.setLayoutParams(lp);
                        mCloseAllPrew.setLayoutParams(lp);
                        favorites.setLayoutParams(lp);

                    }

                }
            } else {
                favorites.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ButtonUtil.isFastClick drops rapid repeat taps on every view handled here, including the
        // stream choices of the popup.
        if (ButtonUtil.isFastClick()) {
            return;
        }
        // Each layout button highlights its icon and asks PlayerControl for that many windows;
        // changePlayerNums runs the same icon code but without resizing.
        if (v.getId() == R.id.one_screen) {
            screenTextNum(1, true);
        } else if (v.getId() == R.id.four_screen) {
            screenTextNum(4, true);
        } else if (v.getId() == R.id.nine_screen) {
            screenTextNum(9, true);
        } else if (v.getId() == R.id.sixteen_screen) {
            screenTextNum(16, true);
        } else if (v.getId() == R.id.close_all_prew || v.getId() == R.id.land_close_all_prew) {
            //关闭全部
            playerControl.closeAllPlayer();
        } else if (v.getId() == R.id.screen_prew) {
            //截屏
            playerControl.takePhoto();
        } else if (v.getId() == R.id.mute_prew) {
            //静音
            playerControl.controlVolume();
        } else if (v.getId() == R.id.close_prew) {
            //单个关闭
            playerControl.closeOnePlayer();
        } else if (v.getId() == R.id.video_prew) {
            //录像
            playerControl.controlRecord();
        } else if (v.getId() == R.id.flunt) {
            //码流选择
            if (playerControl.isCurrentPlayer()) {
                // Reached only with a current player selected; showPop asks PlayerControl which
                // streams it supports before building the popup.
                showPop(false);
            }
        } else if (v.getId() == R.id.ptz_prew) {
            //方向控制
            if (mUtcLl.getVisibility() != View.VISIBLE) {
                // The PTZ pad and the normal button row swap visibility, so each tap shows one and
                // hides the other.
                mUtcLl.setVisibility(View.VISIBLE);
                mNotUtcLl.setVisibility(View.GONE);
            } else {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.favorites) {
            //收藏夹
            playerControl.favoritesControls();
        }else if (v.getId() == R.id.bd_txt) {
            // Stream choices from the popup: index 1 for bd_txt, 0 for hd_txt and 2 for flu_txt,
            // the same indices showPop passes to checkStreamEnable for b, h and f; the popup is
            // dismissed before changeStream runs.
            if(customizeDevicePopup != null) customizeDevicePopup.dismiss();
            if (!playerControl.changeStream(1)) {
                return;
            }
        } else if (v.getId() == R.id.hd_txt) {
            if(customizeDevicePopup != null) customizeDevicePopup.dismiss();
            if (!playerControl.changeStream(0)) {
                return;
            }
        } else if (v.getId() == R.id.flu_txt) {
            if(customizeDevicePopup != null) customizeDevicePopup.dismiss();
            if (!playerControl.changeStream(2)) {
                return;
            }
        } else if (v.getId() == R.id.customize_txt) {
            // 自定义参数
            if(customizeDevicePopup != null) customizeDevicePopup.dismiss();
            // The device is kept in the equpInfo field because changeDvicePwd later passes it to
            // the custom-parameter popup when the reply arrives; with no current device nothing is
            // sent and no dialog shows.
            equpInfo = playerControl.getCurrentDevice();
            if (equpInfo == null) {
                return;
            }
            // The progress dialog is dismissed in changeDvicePwd when the 1001 or 4003 reply
            // arrives, or here at once when the request is not accepted.
            showProgressDialog();
            // IPC devices are queried through requestDeviceInfo with command 1001, others through
            // requestChannelInfo with command 4003; a false return means exec did not accept the
            // request.
            if (equpInfo.isIPC()) {
                if (!requestDeviceInfo(equpInfo)) dismissProgressDialog();
            } else {
                if (!requestChannelInfo(equpInfo)) dismissProgressDialog();
            }
        }
    }

    private Runnable openTalkRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerControl.isCurrentPlayer()) {
                requestSampleRate();
            }
        }
    };

    /**
     * Set on each accepted talk press and cleared in the 1001 reply handler, which uses it to tell
     * a sample-rate query apart from a custom-parameter query.
     */
    public boolean isTalkClick = false;
    /**
     * Becomes true only through doAction(5), the code passed to checkThePermisson for
     * RECORD_AUDIO; nothing here sets it back to false.
     */
    private boolean hasVoicePermiss = false;
    private void initOnTouch(){
        // The listener returns true for every event, so it consumes all touches on the talk
        // button, and it does nothing unless PlayerControl has a current player.
        mPreTalk.setOnTouchListener(new View.OnTouchListener() {
            boolean performTalk = false;
            float downY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(playerControl.isCurrentPlayer()) {
                    // Stops the parent and grandparent views from intercepting the rest of the
                    // press while the button is held.
                    mPreTalk.getParent().requestDisallowInterceptTouchEvent(true);
                    mPreTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    if (talkPopup == null)
                        talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();
                    Log.d(TAG, "VRView talk tag log action =" + event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press within 1200 ms of the last release shows the too-fast toast
                            // instead; e.g. a release at t = 10000 ms lets a new press through
                            // only after t = 11200 ms.
                            if (System.currentTimeMillis() - lastUpTime > 1200) {
                                isTalkClick = true;
                                performTalk = true;
                                if (mVrAgreementPop != null && mVrAgreementPop.isShowing())
                                    mVrAgreementPop.dismiss();
                                // A non-null popup from AgreementPopUtils.createPop is shown
                                // instead of starting talk; only a null return goes on to the
                                // permission check and the microphone request.
                                mVrAgreementPop = AgreementPopUtils.createPop(getContext(), 921, null, null);
                                if (mVrAgreementPop == null) {
                                    Log.d(TAG, "VRView talk tag log action mVrAgreementPop is null");
                                    checkThePermisson(getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 5, getString(R.string.voice_permi));
                                    // Talk starts on this press only if hasVoicePermiss is already
                                    // true when checkThePermisson returns; the popup time is reset
                                    // to formatTime(0) and requestSampleRate asks for the device
                                    // input rate.
                                    if (hasVoicePermiss) {
                                        Log.d(TAG, "VRView talk tag log action showAtLocation");
                                        if (talkPopup != null && !talkPopup.isShowing()) {
                                            talkPopup.showAtLocation(mPreTalk, Gravity.CENTER, 0, 0);
                                            talkPopup.setTalkImage(R.drawable.voice);
                                            talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                            talkPopup.setTalkTime(FileUtil.formatTime(0));
                                        }
                                        downY = event.getY();
                                        requestSampleRate(); // 请求麦克风
                                    }
                                } else {
                                    mVrAgreementPop.showAtLocation(mPreTalk, Gravity.CENTER, 0, 0);
                                }
                            } else {
                                ToastUtils.showToast(getContext(), getResources().getString(R.string.operate_too_falst), 0);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // The release time feeds the 1200 ms check of the next press.
                            // controlAudio(-1) runs only if this press was accepted, and the timer
                            // runnable is removed and its reference dropped.
                            lastUpTime = System.currentTimeMillis();
                            if (talkPopup != null && talkPopup.isShowing())
                                talkPopup.dismiss();
                            if (performTalk && playerControl != null) {
                                playerControl.controlAudio(-1);
                                performTalk = false;
                            }
                            handler.removeCallbacks(timerRunnable);
                            handler.removeCallbacks(openTalkRunnable);
                            timerRunnable = null;
                            downY = 0;
                            break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void doAction(int act) {
        super.doAction(act);
        // 5 is the request code used for RECORD_AUDIO in the talk listener; other codes are left
        // to the base class.
        if(act == 5){
            hasVoicePermiss = true;
        }
    }

    private void requestSampleRate(){
        // IoT devices get 8000 at once. For other devices the rate comes from the reply handled in
        // changeDvicePwd, and 8000 is used straight away when the query is refused, so audio still
        // starts.
        if(playerControl.currentIsIotDevice()){
            playerControl.controlAudio(8000);
        }else{
            if(playerControl.isCurrentIPC()){
                if(!requestDeviceInfo(playerControl.getCurrentDevice())){
                    playerControl.controlAudio(8000);
                }
            }else{
                if(!requestChannelInfo(playerControl.getCurrentDevice())){
                    playerControl.controlAudio(8000);
                }
            }
        }
    }


    /**
     * Hold the reply objects of the last successful 1001 and 4003 or 4004 replies, replaced by
     * each new one, and the custom-parameter popup those replies open or refresh.
     */
    public DeviceNativeInfo mDeviceNativeInfo;
    public NvrChannelInfo mNvrChannelInfo;
    public CustomizeParamsPopup customizeParamsPopup;

    /**
     * Sends the channel query as command 4003 and returns whether exec accepted it; the reply
     * arrives later in changeDvicePwd. Both channel_id and channel carry getMode(). If a put
     * throws, the exception is printed and the request still goes out with the fields put so far.
     */
    public boolean requestChannelInfo(EqupInfo equpInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", equpInfo.getLocalUser());
            jsonObject.put("device_id", equpInfo.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("channel_id", equpInfo.getMode());
            jsonObject.put("dev_passwd", equpInfo.getLocalPwd());
            jsonObject.put("channel", equpInfo.getMode());
            jsonObject.put("playMode", equpInfo.getPlayMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return BitdogInterface.getInstance().exec(4003, jsonObject.toString(), 1).getExecResult() == 0;
    }

    /**
     * Builds the 1001 request as a JSON string by hand; playMode is written as a quoted decimal,
     * e.g. play mode 1 is sent as "1", while requestChannelInfo puts it as a number.
     */
    public boolean requestDeviceInfo(EqupInfo equpInfo) {
        String content = String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"playMode\":\"%d\"}",
                "cmd_get_param", equpInfo.getEqupId(), equpInfo.getLocalUser(), equpInfo.getLocalPwd(), equpInfo.getPlayMode());
        return BitdogInterface.getInstance().exec(1001, content, 1).getExecResult() == 0;
    }

    public CustomizeDevicePopup customizeDevicePopup;
    private EqupInfo equpInfo;

    /**
     * Receives every Result posted on EventBus, including the button-state codes meant for
     * eventMessage, and acts only on 1001, 4003 and 4004. It runs on the posting thread, so each
     * branch hands its work to BitdogInterface.post before touching views.
     */
    @Subscribe
    public void changeDvicePwd(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        } else if (result.getCmd() == 1001) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // The dialog is dismissed before the visibility check, so it closes even when
                    // the fragment is hidden or paused and the reply is otherwise dropped.
                    if (!isShowing() || isRunPause()) return;
                    if (result.getExecResult() == 0) {
                        mDeviceNativeInfo = (DeviceNativeInfo) result.getObj();
                        // Replies for a device other than the current one are dropped; serial
                        // number and device id are compared after trimming whitespace on both
                        // sides.
                        if (mDeviceNativeInfo != null && playerControl.getCurrentDevice() != null &&
                                mDeviceNativeInfo.getSerialNum().trim().equals(playerControl.getCurrentDevice().getEqupId().trim())) {
                            // When the query came from a talk press, the reply only supplies the
                            // sample rate, 8000 when the device reports -1, and no popup opens;
                            // isTalkClick is cleared even if the talk popup has already closed.
                            if(isTalkClick){
                                if(talkPopup != null && talkPopup.isShowing()){
                                    playerControl.controlAudio(mDeviceNativeInfo.getInputSampleRate() == -1 ? 8000 : mDeviceNativeInfo.getInputSampleRate());
                                }
                                isTalkClick = false;
                                return;
                            }
                            // The custom-parameter popup needs exactly three streams; any other
                            // count, or a null list, gives the not-supported toast.
                            if (mDeviceNativeInfo.getStream() != null && mDeviceNativeInfo.getStream().size() == 3) {
                                customizeParamsPopup = (CustomizeParamsPopup) new CustomizeParamsPopup(mPreviewFragment
                                        , equpInfo, mDeviceNativeInfo.getStream(), mDeviceNativeInfo.getEnable(), playerControl.isHightHD()).createPopup();
                                if (customizeParamsPopup != null && !customizeParamsPopup.getPopupWindow().isShowing())
                                    customizeParamsPopup.showAtLocation(views.findViewById(R.id.review_layout), Gravity.BOTTOM, 0, 0);
                            } else {
                                ToastUtils.ToastMessage(getContext(), getString(R.string.device_not_support_customize));
                            }
                        }
                    } else if (result.getExecResult() == -1) {
                        ToastUtils.ToastMessage(getContext(), getString(R.string.request_device_info_failed));
                    } else {
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            }, 3);
        } else if (result.getCmd() == 4003) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (!isShowing() || isRunPause()) return;
                    if (result.getExecResult() == 0) {
                        mNvrChannelInfo = (NvrChannelInfo) result.getObj();
                        // Matched on the exact device id without trimming. Unlike the 1001 branch,
                        // the talk case here is chosen only by the talk popup being visible, not
                        // by isTalkClick.
                        if (mNvrChannelInfo != null && playerControl.getCurrentDevice() != null
                                && mNvrChannelInfo.getDevice_id().equals(playerControl.getCurrentDevice().getEqupId())) {
                            if(talkPopup != null && talkPopup.isShowing()){
                                playerControl.controlAudio((mNvrChannelInfo.getInputSampleRate() == -1 ? 8000 : mNvrChannelInfo.getInputSampleRate()));
                                return;
                            }
                            if (mNvrChannelInfo.getStream() != null && mNvrChannelInfo.getStream().size() == 3) {
                                customizeParamsPopup = (CustomizeParamsPopup) new CustomizeParamsPopup(mPreviewFragment
                                        , equpInfo, mNvrChannelInfo.getStream(), mNvrChannelInfo.getEnable(), playerControl.isHightHD()).createPopup();
                                if (customizeParamsPopup != null && !customizeParamsPopup.getPopupWindow().isShowing())
                                    customizeParamsPopup.showAtLocation(views.findViewById(R.id.review_layout), Gravity.BOTTOM, 0, 0);
                            } else {
                                ToastUtils.ToastMessage(getContext(), getString(R.string.device_not_support_customize));
                            }
                        }
                    } else if (result.getExecResult() == -1) {
                        ToastUtils.ToastMessage(getContext(), getString(R.string.request_device_info_failed));
                    } else {
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            }, 3);
        } else if (result.getCmd() == 4004) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (!isShowing() || isRunPause()) return;
                    if (result.getExecResult() == 0) {
                        // Refreshes the open custom-parameter popup in place with the new stream
                        // list and enable flags; if the popup is closed the reply only replaces
                        // mNvrChannelInfo.
                        mNvrChannelInfo = (NvrChannelInfo) result.getObj();
                        if (mNvrChannelInfo != null && customizeParamsPopup != null) {
                            if (customizeParamsPopup.isShowing())
                                customizeParamsPopup.notifyData(mNvrChannelInfo.getStream(), mNvrChannelInfo.getEnable());
                        }
                    } else {
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            }, 3);
        }
    }

    private List<EqupInfo> createTestData() {
        List<EqupInfo> list = new ArrayList<>();
        EqupInfo nvrEqupInfo = new EqupInfo();
        nvrEqupInfo.setEqupId("8701197634478");
        nvrEqupInfo.setDeviceName("8701197634478");
        nvrEqupInfo.setLocalUser("admin");
        nvrEqupInfo.setLocalPwd("12345");
        nvrEqupInfo.setMode(0);
        nvrEqupInfo.setPlayMode(1);
        nvrEqupInfo.setDeviceDetatilType("NVR_16");
        list.add(nvrEqupInfo);

        IotDevice NVRIotDevice = new IotDevice();
        NVRIotDevice.setIotId("syRYv2odZcxOWUojDwuT000000");
        NVRIotDevice.setEqupId("LV设备");
        NVRIotDevice.setDeviceName("LV设备CH4");
        nvrEqupInfo.setPlayMode(1);
        NVRIotDevice.setLocalUser("admin");
        NVRIotDevice.setLocalPwd("12345");
        NVRIotDevice.setDeviceDetatilType("NVR_16");
        NVRIotDevice.setMode(3);
        list.add(NVRIotDevice);

        IotDevice iotDevice = new IotDevice();
        iotDevice.setIotId("WxHP1aOWG3uaXIar83vk000000");
        iotDevice.setEqupId("441");
        iotDevice.setDeviceName("LV设备441IPC");
        iotDevice.setLocalUser("admin");
        nvrEqupInfo.setPlayMode(1);
        iotDevice.setLocalPwd("12345");
        iotDevice.setDeviceDetatilType("IPC");
        iotDevice.setMode(0);
        list.add(iotDevice);
        return list;
    }

    public void showPop(boolean isLand) {
        // 展示清晰度选择框
        boolean h = playerControl.checkStreamEnable(0);
        boolean b = playerControl.checkStreamEnable(1);
        boolean f = playerControl.checkStreamEnable(2);
        boolean isSupport = playerControl.checkStreamEnable(3);
        Log.d(TAG, "h is " + h + " b is " + b + " f is " + f + " isSupport is " + isSupport);
        customizeDevicePopup = (CustomizeDevicePopup) new CustomizeDevicePopup(getContext(), mFlunt.getText().toString(),
                h, b, f, isSupport, playerControl.currentIsIotDevice()).createPopup();
        customizeDevicePopup.bdTextOnClickListener(this)
                .fluTextOnClickListener(this)
                .hdTextOnClickListener(this)
                .customizeTextOnClickListener(this);

        customizeDevicePopup.showAtAnchorView(getView().findViewById(R.id.resolution_rl), 4, 0, 0, 0);

    }

    public void screenTextNum(int num, boolean isChangePlayer) {
        // Highlights the icon for 1, 4, 9 or 16 windows and greys the other three; any other count
        // changes nothing. isChangePlayer is false when PlayerControl itself reported the count,
        // so the layout is not set again.
        switch (num) {
            case 1:
                mOneScreen.setImageResource(R.drawable.one_screen_red_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                if (isChangePlayer) playerControl.setPlayerViews(1);
                break;
            case 4:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_red_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                if (isChangePlayer) playerControl.setPlayerViews(4);
                break;
            case 9:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_red_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                if (isChangePlayer) playerControl.setPlayerViews(9);
                break;
            case 16:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_red_3x);
                if (isChangePlayer) playerControl.setPlayerViews(16);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(Result result) {
        // Runs on the main thread, so callbacks that post a Result from another thread reach the
        // views here. 1011, 1012, 1013, 1015 and 1016 come from allPlayStatus, volume,
        // chooseIsPlaying, isRecording and favoritesStatus below; 1010 is also posted by
        // getDeviceList after a device list is saved.
        switch (result.getCmd()) {
            case 1010:
                Log.d(TAG, "START_CONNECT .......1 ");
                playerControl.startCarchPlay();
                break;
            case 1011:
                changeBtnStatus(result.getExecResult(), 1011);
                break;
            case 1012:
                changeBtnStatus(result.getExecResult(), 1012);
                break;
            case 1013:
                changeBtnStatus(result.getExecResult(), 1013);
                break;
            case 1014:
                // Opens device selection with requestCode as tag; the chosen devices come back as
                // a DeviceListEvent that getDeviceList matches by the same tag.
                DeviceManagerActivity.start(getActivity(), 1, playerControl.isPlayersDevice(), requestCode); // 播放器获得设备
                break;
            case 1015:
                changeBtnStatus(result.getExecResult(), 1015);
                break;
            case 1016:
                changeBtnStatus(result.getExecResult(), 1016);
                break;
            case 1018:
                playerControl.saveLvDeviceStream((SuportOperation) result.getObj());
                break;
            default:
                break;
        }
    }

    /**
     * Maps an execResult of 1 to the first look of each button and anything else to the second;
     * e.g. volume(true) posts 1012 with 1, giving btn_mute3x. For 1013 the values -1 and 1 show
     * the close label and any other value the single reconnection label.
     */
    private void changeBtnStatus(int execResult, int emptByCmd) {
        switch (emptByCmd) {
            case 1016:
                if (execResult == 1) {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                } else {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                }
                break;
            case 1011:
                if (execResult == 1) {
                    mCloseAllPrew.setText(getString(R.string.reconnection));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_recon_all3x), null, null);
                } else {
                    mCloseAllPrew.setText(getString(R.string.close_all));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                }
                break;
            case 1012:
                if (execResult == 1) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                }
                break;
            case 1013:
                if (execResult == -1 || execResult == 1) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                }
                break;
            case 1015:
                if (execResult == 1) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                } else {
                    try {
                        mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
        }
    }

    // isHightHD if the device support stream0 hight resolution.
    private void showStreamsView(int stream, int isHightHD) {
        // With high HD every label moves up one step: stream 0 shows fhd instead of hd_text, 1
        // shows hd_text instead of bd_text, 2 shows bd_text instead of fluency_tv. Any other
        // stream leaves the label as it is.
        switch (stream) {
            case 0:
                mFlunt.setText(getString(isHightHD == 1 ? R.string.fhd : R.string.hd_text));
                break;
            case 1:
                mFlunt.setText(getString(isHightHD == 1 ? R.string.hd_text : R.string.bd_text));
                break;
            case 2:
                mFlunt.setText(getString(isHightHD == 1 ? R.string.bd_text : R.string.fluency_tv));
                break;
        }
    }

    @Override
    public void changePlayerNums(int screenNums) {
        // Passing false keeps the icons in step with a count chosen by PlayerControl without
        // asking it to change the layout again.
        screenTextNum(screenNums, false);
    }

    @Subscribe
    public void loginEvent(LoginResult result) {
        // Runs on the posting thread; favoritesShow is handed to BitdogInterface.post because it
        // changes views, while the player calls run directly. Values other than 0 and 1 only
        // refresh the favorites button.
        if (result != null) {
            Log.d(TAG, "loginEvent login result is " + result.getLoginOk());
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    favoritesShow();
                }
            }, 3);
            if (result.getLoginOk() == 1) { // 登出操作
                playerControl.closeAllPlayer(); //关闭所有播放器
            } else if (result.getLoginOk() == 0) {
                playerControl.loginAccountReconnect(); // 播放器登录重连
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent event) {
        if (event != null) {
            // Acts only on lists whose tag equals requestCode and whose second tag is 0; an empty
            // list is ignored. After saving, a runnable waits 300 ms and posts a 1010 Result,
            // which eventMessage turns into startCarchPlay.
            if (event.getTag() == requestCode) {
                if(event.getTag2() == 0) {
                    Log.d(TAG, "getDeviceList list size is " + event.getObj().size());
                    if (event.getObj().size() < 1) {
                        return;
                    }
                    playerControl.savePlayDeviceToDB(event.getObj()); // 数据库存储播放的信息
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new Result().setCmd(1010));
                        }
                    }, 2);
                }
            }
        }
    }

    @Override
    public void languageChanged() {
        // Resets every button label, including mFlunt to fluency_tv until the next stream callback
        // and the close-all button to close_all whatever state it showed.
        mFlunt.setText(getString(R.string.fluency_tv));
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mPtzPrew.setText(getString(R.string.ptz));
        mMutePrew.setText(getString(R.string.mute));
        favorites.setText(getString(R.string.favorite));
        mClosePrew.setText(getString(R.string.close));
        mPreTalk.setText(R.string.talk_img_tx);
        mCloseAllPrew.setText(getString(R.string.close_all));
        if (playerControl != null) {
            playerControl.changelanguage();
        }
    }

    /**
     * Swipe state for paging: startX is set on the grid's down event, and between is end minus
     * start on release.
     */
    float startX = 0;
    float endX = 0;
    float between = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 根据按键进行相应的PTZ操作
        int vId = v.getId();
        // PTZ keys map to controlPTZ codes 0 add, 1 less, 2 up, 3 down, 4 left, 5 right and 6 OK,
        // each with the raw touch action. Returning false leaves the event to the view's own
        // handling as well.
        if (vId == R.id.utc_add || vId == R.id.utc_add_land) {
            playerControl.controlPTZ(0, event.getAction());
        } else if (vId == R.id.utc_less || vId == R.id.utc_less_land) {
            playerControl.controlPTZ(1, event.getAction());
        } else if (vId == R.id.utc_up_img || vId == R.id.utc_up_img_land) {
            playerControl.controlPTZ(2, event.getAction());
        } else if (vId == R.id.utc_left_img || vId == R.id.utc_left_img_land) {
            playerControl.controlPTZ(4, event.getAction());
        } else if (vId == R.id.utc_down_img || vId == R.id.utc_down_img_land) {
            playerControl.controlPTZ(3, event.getAction());
        } else if (vId == R.id.utc_right_img || vId == R.id.utc_right_img_land) {
            playerControl.controlPTZ(5, event.getAction());
        } else if (vId == R.id.utc_ok_tx || vId == R.id.utc_ok_tx_land) {
            playerControl.controlPTZ(6, event.getAction());
        } else if (vId == R.id.playerGrid) {
            Log.d("sclaxTouchPlayer", "parent ontouch.........");
            sclaxTouchPlayer(event);
        }
        return false;
    }

    private void sclaxTouchPlayer(MotionEvent event) {
        // 滑动翻页
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only down and up are read and moves are ignored; e.g. down at x = 500 and up at x =
            // 200 gives between = -300, which changePageAction receives.
            startX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            endX = event.getX();
            between = endX - startX;
            playerControl.changePageAction(between);
        }
    }

    private PlayerControl playerControl;

    private FusionPreviewFragment mPreviewFragment;
    private AppSettingPopup mVrAgreementPop;
    private Handler handler;
    private long lastUpTime = 0;

    private synchronized void countTimer() {
        // Each call makes a fresh runnable with its own counter at 0, runs it at once and then
        // once a second, so the talk popup shows formatTime(0), formatTime(1000), formatTime(2000)
        // and so on. It keeps re-posting itself until removeCallbacks gets this same runnable, so
        // callers remove the old one first.
        timerRunnable = new Runnable() {
            long timer = 0;
            String timeStr;

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(timer);
                if (talkPopup != null) talkPopup.setTalkTime(timeStr);
                timer = timer + 1000;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable, 0);
    }

    private Runnable timerRunnable;
    public TalkPopup talkPopup;

    /**
     * addClick, the playback, playCheckError, record, photo and face callbacks have empty bodies,
     * so those events change nothing in this panel.
     */
    @Override
    public void addClick() {
    }

    @Override
    public void playbackAllTime(List<TVideoFile> recordData) {

    }

    @Override
    public void playbackTime(Calendar currentTime) {

    }

    @Override
    public void playCheckError(final EqupInfo errorDevice, boolean isError) {

    }

    @Override
    public void talkStatus(final boolean isTalking) {
        // Posted because PlayerControl may call from another thread. Only while the talk popup
        // shows: true restarts the elapsed-time counter from zero, false closes the popup, stops
        // audio with -1 and stops the timer.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (talkPopup != null && talkPopup.isShowing()) {
                    if (isTalking) {
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        countTimer();
                    } else {
                        talkPopup.dismiss();
                        if (playerControl != null) {
                            playerControl.controlAudio(-1);
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void record(ImageInfo recordInfo) {
    }

    @Override
    public void takePhoto(ImageInfo imgInfo) {
    }

    @Override
    public void playNum(final int page, final int maxPage) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Shows current page over total, e.g. page 2 of 5 as 2/5.
                mPlayNum.setText(page + "/" + maxPage);
            }
        }, 3);
    }

    @Override
    public void stream(final int stream, final int isHightHD) { // 切换码流接口
        // Posted because mFlunt is a view; showStreamsView turns the stream and high-HD pair into
        // a label.
        Log.d(TAG, "get stream stream is " + stream + " hightHd is " + isHightHD);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showStreamsView(stream,isHightHD); // 0 高清，1 标清 ， 2 流畅
            }
        }, 3);
    }

    @Override
    public void allPlayStatus(boolean isPlaying) {
        Log.d(TAG, "allPlayStatus is " + isPlaying);
        // This callback and the four after it touch no views; each posts a Result with its command
        // code and an execResult of 1 or 0, or the passed value for chooseIsPlaying, so
        // eventMessage updates the button on the main thread.
        Result result = new Result();
        result.setCmd(1011);
        result.setExecResult(isPlaying ? 1 : 0);
        EventBus.getDefault().post(result);
    }

    @Override
    public void volume(boolean isOn) {
        Result result = new Result();
        result.setCmd(1012);
        result.setExecResult(isOn ? 1 : 0);
        EventBus.getDefault().post(result);
    }

    @Override
    public void isRecording(boolean isRecording) {
        Result result = new Result();
        result.setCmd(1015);
        result.setExecResult(isRecording ? 1 : 0);
        EventBus.getDefault().post(result);
    }

    @Override
    public void chooseIsPlaying(int isPlayingOrReconnect) {
        Result result = new Result();
        result.setCmd(1013);
        result.setExecResult(isPlayingOrReconnect);
        EventBus.getDefault().post(result);
    }

    @Override
    public void favoritesStatus(boolean isFavorites) {
        Log.d(TAG, "isFavorites is " + isFavorites);
        // 1016 with 1 switches the favorites icon to btn_favorites_on in changeBtnStatus; 0 sets
        // btn_favorites_nor.
        Result result = new Result();
        result.setCmd(1016);
        result.setExecResult(isFavorites ? 1 : 0);
        EventBus.getDefault().post(result);
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> rectangles) {
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttrInfo) {

    }
}
