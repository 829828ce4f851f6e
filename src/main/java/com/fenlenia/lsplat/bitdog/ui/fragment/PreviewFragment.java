/*
 * Drives the live-preview screen. It binds the portrait and landscape controls and forwards their
 * clicks and touches to a ScrollPagePlayerView, which reports back through the PageListener
 * callbacks (playing state, stream, recording, favorites, talk status). Device work goes out as
 * numbered commands through BitdogInterface.exec, and replies return as EventBus events that the
 * subscriber methods split by command number. Callback UI work is posted through
 * BitdogInterface.post, while the talk and call counters run on a Handler. Fields such as onPlay,
 * isAddClick, timerRunnable and the popup references carry state between steps, and init must run
 * before everything else.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.AnimationUtil;
import com.common.apptools.ButtonUtil;
import com.common.apptools.ScreenOrientationUtil;
import com.common.apptools.log.KLog;
import com.common.appview.pop.AccountPopup;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.pop.DeviceCallPopup;
import com.common.appview.pop.TalkPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.base.Constant;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.helper.OnRecyclerItemClickListener;
import com.fenlenia.lsplat.bitdog.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.DragFloatActionButton;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.CustomizeDevicePopup;
import com.fenlenia.lsplat.bitdog.widget.pop.CustomizeParamsPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.googlelogin.GoogleSignoutManager;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.CallMessageEvent;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:预览界面
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener,
        ScrollPagePlayerView.ScreenDoubleListener, View.OnTouchListener {

    /**
     * Root view inflated by init. initView reads the Utc controls from this field rather than from
     * its parameter, and popups anchor on its review_layout, so it must hold the layout before
     * either runs.
     */
    private View views;
    private RelativeLayout land_type; /*横向弹出数据布局*/
    public TextView mLand_fluent;
    private MyHorizontalScrollView mMyScroll;
    public ScrollPagePlayerView scrollPagePlayView;
    private MyRecycleView mPreviewRecycle;
    private PreviewRecycleAdapter adapter;
    public TextView mFlunt, mScreenPrew;
    private TextView mVideoPrew, mPtzPrew, mMutePrew, mClosePrew, mCloseAllPrew, mPreTalk;
    public TalkPopup talkPopup;
    public ChangeStreamPopup popup;
    public CustomizeDevicePopup customizeDevicePopup;
    public CustomizeParamsPopup customizeParamsPopup;
    private ImageView mOneScreen, mFourScreen, mNineScreen, mSixteenScreen;
    private ImageView mLandScreenPrew, mLandPtzPrew, mLandClosePrew, mLandCloseAllPrew, mLandMutePrew, mLandfavorites;
    private TextView play_size;
    private FrameLayout noImgFrame;
    private LinearLayout bottomView;
    private TextView favorites;
    private View line_view;
    private ImageView mLandVideoPrew;
    /**
     * Set by deleteChoose and cleared once a 2061 reply is handled, so only a deletion started
     * from this screen removes an entry from datas.
     */
    private boolean previewTag = false;
    /**
     * Arrow visibility saved by onScrollUp and restored by onScrollDown in initScroll.
     */
    private boolean leftArrow = false;
    private boolean rightArrow = false;
    /**
     * True until the first onScrollDown, which only reveals the right arrow and then clears this
     * flag.
     */
    private boolean isFirst = true;
    /**
     * Captured photos and recordings added by saveImageinfo and shown by the adapter. onPause
     * clears it, so the list only lasts between a resume and the next pause.
     */
    private ArrayList<ImageInfo> datas = new ArrayList();
    private ImageView mNoImg;
    /**
     * Created in init on the looper of the calling thread. It runs the talk and call counters and
     * the 1500 ms replays after a credential change.
     */
    private Handler handler;
    private TextView mUtcOkTx;
    private ImageView mUtcUpImg, mUtcLeftImg, mUtcDownImg, mUtcRightImg, mUtcAdd, mUtcLess, mUtcLessLand, mUtcAddLand;
    /**
     * Index of the item swiped in deleteChoose, -1 until the first swipe. The 2061 reply removes
     * this same index, so it must not change between request and reply.
     */
    private int adapterPosition = -1;
    /**
     * Last state value reported by chooseIsPlaying. ScrollPagePlayerView.checkPlaying and
     * checkDefault read it to gate talk, stream, snapshot and record actions, and to decide how
     * tip events are handled.
     */
    public int onPlay = 0;
    /**
     * Time of the last talk-button release or cancel. A new press within 1200 ms of it is refused
     * with a toast.
     */
    private long lastUpTime = 0;
    private boolean needFavoritesView = false;
    /**
     * Filled by showAccountPop and the account popup, then reused when a 2054 reply falls back to
     * 2039 or goes on to 2036. They must stay unchanged between the request and its reply.
     */
    private String device_id, account, pwd;
    /**
     * Passed to DeviceManagerActivity by addClick. getDeviceList ignores any DeviceListEvent whose
     * tag differs from it.
     */
    public  final static int requestCode = 91;
    /**
     * True from addClick until the next onResume or onShow. While it is set, onHide and onPause
     * leave streams open and onShow skips its delayed playAll.
     */
    private boolean isAddClick = false;
    /**
     * One LayoutParams object given to all eight bottom buttons and to ChangeStreamPopup. Its
     * width is a fifth of the screen width, and every button holding it shares that width.
     */
    private ViewGroup.LayoutParams lp;
    public AccountPopup accountPopup;
    /**
     * Set only by doAction(5) when the request did not come from the call button. The talk press
     * reads it right after asking for the audio permission.
     */
    private boolean hasVoicePermiss = false;
    /**
     * Set by a talk press and cleared by the customize item. The 1001 reply reads it to choose
     * between opening talk and showing the customize popup.
     */
    public boolean isTalkClick = false;
    /**
     * Tracks the last orientation seen in onConfigurationChanged. The landscape touch handling,
     * the ptz toggle, addClick and the call button all branch on it.
     */
    public boolean screenIsLand = false;
    /**
     * Tells doAction(5) who asked for the audio permission. The call button sets it, so the call
     * is restarted; the talk button clears it, so hasVoicePermiss is set instead.
     */
    public boolean isNVRCall = false;
    public DeviceCallPopup mDeviceCallPopup;
    private AppSettingPopup mVrAgreementPop;
    /**
     * Single slot for whichever counter runs, talk (countTimer) or call (countCallTimer). Starting
     * one overwrites the slot, so callers remove the previous runnable first; a runnable no longer
     * referenced here cannot be stopped.
     */
    private Runnable timerRunnable;
    /**
     * Display size read once in init. width divided by 5 gives each bottom button its width.
     */
    private int width,height;

    public LinearLayout mNotUtcLl;
    public RelativeLayout mUtcLl,mUtcLlLand;  /*VR 全景控制 360*/
    private TextView mUtcOkTxLand;
    private ImageView mUtcUpImgLand, mUtcLeftImgLand, mUtcDownImgLand, mUtcRightImgLand;

    public DragFloatActionButton mDeviceCall;
    public EqupInfo mEqupInfo;
    public DeviceNativeInfo mDeviceNativeInfo;
    public NvrChannelInfo mNvrChannelInfo;
    /**
     * Device whose check failed, set by showAccountPop. Its checkIsSNLocaleDevice result picks the
     * save value and the follow-up command after 2054 and 2039 replies.
     */
    private EqupInfo mErrorDevice;
    /**
     * Popups driven by tips: timeTipsPop for command 821 and flowTipsPop for command 448. While
     * either shows, rotation is stopped and onConfigurationChanged keeps the screen in portrait.
     */
    private TimeFlowTipsPop timeTipsPop,flowTipsPop;
    /**
     * When run, asks for the talk sample rate, but only while a stream plays and the player view
     * exists. The talk release, talkStatus and rotation paths remove it from handler.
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
     * Registered in onCreateView and removed in onDestroy. It handles only message what 7827
     * carrying a JniResponseBean of type nvr_voice_talk_status, passing its response code to
     * callCodeResult. Any exception on that path is dropped without a log.
     */
    private NativeHandler.NativeMsgListener nativeMsgListener = new NativeHandler.NativeMsgListener() {
        @Override
        public void onHandleMsg(Message msg) {
            if(msg.what == 7827) {
                try {

                    if(msg.obj != null && msg.obj instanceof  JniResponseBean ) {
                        JniResponseBean jniResponseBean = (JniResponseBean)msg.obj;
                        String type = jniResponseBean.getType();
                        if("nvr_voice_talk_status".equals(type)) {
                            callCodeResult(new CallMessageEvent(jniResponseBean.getResponseCode()));
                        }
                    }

                }catch (Exception e){

                }

            }
        }
    };

    public ScrollPagePlayerView getScrollPagePlayView(){
        return scrollPagePlayView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before init so that favoritesShow, run from initView, already sees the favorites
        // view as wanted.
        setNeedFavoritesView(true);
        init(R.layout.fragment_preview);
        // init has already run initView on this same view, so this call binds the same fields and
        // listeners a second time.
        initView(views);
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        return views;
    }

    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    /**
     * Inflates the layout, registers for EventBus once, reads the display size and builds the
     * touch, scroll and image-list helpers. It then selects the four-view layout, creates both tip
     * popups with their buttons, and creates the Handler. The lifecycle, click and callback
     * methods all rely on what it builds.
     */
    public View init(int resource) {
        views = LayoutInflater.from(getContext()).inflate(resource, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//订阅广播
        }
        // The size is read before initView so its width/5 button sizing has a value. For example,
        // a 1080-pixel-wide display gives 216-pixel buttons.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        initFragmentTouch();
        initView(views);
        initScroll();
        initRecyle();
        // The count 4 highlights the four-view icon and passes grid side 2 to setScreenNumber.
        screenTextNum(4);
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel on the time popup only stops the service's time count and restores rotation, so
        // playback goes on.
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if(service!=null){
                    service.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // Confirm on the time popup stops the time count. If the flow popup also shows, it closes
        // it with auto-connect off, and then it closes every stream.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if(service!=null){
                    service.setTimeCompute(false);
                }
                if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                    if(scrollPagePlayView!=null){
                        scrollPagePlayView.setAutoConnect(false);
                    }

                    flowTipsPop.setContentText("");
                    flowTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                if(scrollPagePlayView!=null){
                    scrollPagePlayView.closeAll();
                }

                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();

        // Cancel on the flow popup turns the service's flow tips off, and the streams keep
        // playing.
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if(service!=null){
                    service.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // Confirm on the flow popup closes every stream and dismisses a showing time popup with
        // its count stopped. It then turns flow tips back on.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scrollPagePlayView!=null){
                    scrollPagePlayView.closeAll();
                }
                if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                    SystemEventService service = getSystemEventService();
                    if(service!=null){
                        service.setTimeCompute(false);
                    }

                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                SystemEventService service = getSystemEventService();
                if(service!=null){
                    service.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // The counters and the delayed replays post to this Handler, so they run on the thread
        // that created the fragment's view.
        handler = new Handler(Looper.myLooper());
        return views;
    }

    /**
     * VR 按钮触摸监听
     */
    private void initOnTouch() {
        // Press and hold to talk: a press starts talk, and a release or cancel ends it. Touches
        // are swallowed while no stream is selected (checkDefault). Both parents are told not to
        // intercept, so an enclosing scroll cannot take over the hold.
        mPreTalk.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;
            boolean performTalk = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (ScrollPagePlayerView.checkDefault(onPlay)){
                    return true;
                }
                mPreTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mPreTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (talkPopup == null) {
                    talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();
                }
                KLog.getInstance().d("VRView talk tag log action = %d", event.getAction()).print();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Debounce example: a release at 10,000 ms and a press at 10,900 ms give
                        // 900, which is not above 1200, so the press only shows the
                        // operate_too_falst toast.
                        long testTime = System.currentTimeMillis() - lastUpTime;
                        if (testTime > 1200){
                            isTalkClick = true;
                            performTalk = true;
                            if(mVrAgreementPop != null&&mVrAgreementPop.isShowing()){
                                mVrAgreementPop.dismiss();
                            }
                            // If createPop returns a popup, that popup is shown through post and
                            // talk does not start on this press. Only a null result goes on to the
                            // permission check.
                            mVrAgreementPop = AgreementPopUtils.createPop(getContext(), 921,null,null);
                            if(mVrAgreementPop == null){
                                isNVRCall = false;
                                // Request code 5 comes back through doAction. Because isNVRCall
                                // was just cleared, doAction marks hasVoicePermiss instead of
                                // restarting a call.
                                checkThePermisson(getContext(),new String[]{"android.permission.RECORD_AUDIO"},5,getString(R.string.voice_permi));
                                if(hasVoicePermiss){
                                    if(talkPopup != null && !talkPopup.isShowing()){
                                        talkPopup.showAtLocation(scrollPagePlayView,Gravity.CENTER,0,0);
                                        talkPopup.setTalkImage(R.drawable.voice);
                                        talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                        talkPopup.setTalkTime(FileUtil.formatTime(0));
                                    }
                                    downY = event.getY();
                                    // The sample-rate request ends in openTalk. This happens at
                                    // once with 8000, or later from the 1001 or 4003 reply handled
                                    // in changeDvicePwd.
                                    requestSampleRate();
                                }

                            }else{
                                if(scrollPagePlayView != null){
                                    scrollPagePlayView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mVrAgreementPop.showAtLocation(scrollPagePlayView,Gravity.CENTER,0,0);
                                        }
                                    });

                                }
                            }
                        } else {
                            ToastUtils.showToast(getContext(),getResources().getString(R.string.operate_too_falst),Toast.LENGTH_SHORT);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Release and cancel are treated alike. The time is stamped for the debounce,
                    // the popup closes, and talk is closed only if this press started it. Both
                    // runnables are removed so the counter stops and no pending talk request
                    // fires.
                    case MotionEvent.ACTION_UP:
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                        }
                        if (performTalk &&  scrollPagePlayView != null) {
                            scrollPagePlayView.closeTalk();
                            performTalk = false;
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        timerRunnable = null;
                        downY = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Starts the talk counter. The runnable first shows formatTime(0), then reposts itself every
     * 1000 ms adding one second, so the third run shows formatTime(2000). It only stops when
     * handler.removeCallbacks receives this same runnable.
     */
    private synchronized void countTimer() {
        timerRunnable = new Runnable() {
            String timeStr;
            long timer = 0;

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(timer);
                if (talkPopup != null) {
                    talkPopup.setTalkTime(timeStr);
                }
                timer += 1000L;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable, 0);
    }

    /**
     * Same counter as countTimer, but it writes to mDeviceCallPopup. It shares the timerRunnable
     * slot, so starting it replaces any talk counter reference.
     */
    private synchronized void countCallTimer() {
        timerRunnable = new Runnable() {
            String timeStr;
            long timer = 0;

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(timer);
                if (mDeviceCallPopup != null) {
                    mDeviceCallPopup.setCallTime(timeStr);
                }
                timer += 1000L;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable, 0);
    }

    /**
     * Kept in a field so onDestroy can unregister the same listener from the host activity.
     */
    private BaseActivity.MyOnTouchListener myOnTouchListener;

    /*横屏触摸处理*/
    private void initFragmentTouch() {
        // In landscape, a touch anywhere cancels the 10-second mTimer and brings land_type back;
        // lifting restarts the countdown, whose finish hides land_type again. Returning false
        // leaves the touch to normal handling. The cast below requires the host to be a
        // BaseActivity.
        myOnTouchListener = new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                if (screenIsLand) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTimer.cancel();
                            if (land_type.getVisibility() != View.VISIBLE) {
                                showView(land_type);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mTimer.start();
                            break;
                    }
                }
                return false;
            }
        };
        ((BaseActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }


    /**
     * Handles time (cmd 821) and flow (cmd 448) tips from SystemEventService, but only while this
     * fragment shows. The work is posted through BitdogInterface.post and checks isShowing again
     * there, since the fragment may be hidden by the time it runs.
     */
    @Subscribe
    public void tips(final SystemEventService.NotifyTips tips) {
        if (tips == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        KLog.getInstance().d("PreviewFragment tips = %s", tips).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isShowing()){
                    return;
                }else{
                    // With no stream selected there is nothing to stop. Only the matching service
                    // flag is reset and any showing tip popup is closed.
                    if (ScrollPagePlayerView.checkDefault(onPlay)) {

                        if(tips.getCmd() == 821){
                            SystemEventService service = getSystemEventService();
                            if(service!=null){
                                service.setTimeCompute(false);
                            }
                        }
                        if(tips.getCmd() == 448){
                            SystemEventService service = getSystemEventService();
                            if(service!=null){
                                service.setNeedTipsFlow(true);
                            }
                        }

                        if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                            if(scrollPagePlayView!=null){
                                scrollPagePlayView.setAutoConnect(false);
                            }

                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }

                        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }

                        return;
                    }

                    int value = tips.getValue();
                    // A positive value is put into the time popup, so a value of 5 fills
                    // time_after with 5. Zero or below ends playback: the time count stops, both
                    // popups close and every stream closes.
                    if(tips.getCmd() == 821){
                        if(value>0){
                            if(timeTipsPop!=null){
                                timeTipsPop.setContentText(getString(R.string.time_after,value));
                                if(!timeTipsPop.isShowing()){
                                    // Rotation is stopped while a tip popup shows, and every path
                                    // that dismisses one starts it again.
                                    ScreenOrientationUtil.getInstance().stop();
                                    timeTipsPop.showAtLocation(views.findViewById(R.id.review_layout),Gravity.CENTER,0,0);
                                }

                            }

                        }else{
                            SystemEventService service = getSystemEventService();
                            if(service!=null){
                                service.setTimeCompute(false);
                            }

                            if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                                if(scrollPagePlayView!=null){
                                    scrollPagePlayView.setAutoConnect(false);
                                }

                                flowTipsPop.setContentText("");
                                flowTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }
                            if(timeTipsPop!=null){
                                timeTipsPop.setContentText("");
                                timeTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }
                            if(scrollPagePlayView!=null){
                                scrollPagePlayView.closeAll();
                            }
                        }
                    }else if(tips.getCmd() == 448){
                        // Same pattern for flow. A positive value shows the used flow via
                        // Formatter.formatFileSize together with the value. Zero or below turns
                        // flow tips back on, closes both popups, turns auto-connect off and closes
                        // every stream.
                        if(value>0){
                            if(flowTipsPop!=null){
                                flowTipsPop.setContentText(getString(R.string.flow_after,Formatter.formatFileSize(getContext(),tips.getFlow()),value));
                                if(!flowTipsPop.isShowing()){
                                    ScreenOrientationUtil.getInstance().stop();
                                    flowTipsPop.showAtLocation(views.findViewById(R.id.review_layout),Gravity.CENTER,0,0);
                                }
                            }

                        }else{
                            SystemEventService service = getSystemEventService();
                            if(service!=null){
                                service.setNeedTipsFlow(true);
                            }

                            if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                                if(service!=null){
                                    service.setTimeCompute(false);
                                }

                                timeTipsPop.setContentText("");
                                timeTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }
                            if(flowTipsPop!=null){
                                flowTipsPop.setContentText("");
                                flowTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }

                            if(scrollPagePlayView!=null){
                                scrollPagePlayView.setAutoConnect(false);
                                scrollPagePlayView.closeAll();
                            }

                        }

                    }else if(tips.getValue() == 4){
                        if(scrollPagePlayView!=null) {
                            scrollPagePlayView.setAutoConnect(true);
                        }
                    }
                }

            }
        }, 3);
    }


    /**
     * Clears isAddClick after a return from the device manager and refreshes the favorites button
     * for the current login state.
     */
    @Override
    public void onResume() {
        super.onResume();
        noImgShow();
        if(isAddClick){
            isAddClick = false;
        }
        if (scrollPagePlayView != null) {
            scrollPagePlayView.setSmartDevice(0);
        }
        /*收藏*/
        favoritesShow();
    }

    /**
     * Restarts every stream 300 ms after the fragment shows, except on a return from addClick or
     * when Constant.FRAGMENT_TAB is not 0.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.setSmartDevice(0);
        }
        if(scrollPagePlayView != null && !isAddClick && Constant.FRAGMENT_TAB == 0){
            scrollPagePlayView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollPagePlayView.playAll();
                }
            },300);
        }
        if(isAddClick){
            isAddClick = false;
        }
        /*收藏*/
        favoritesShow();
    }

    /*收藏*/
    private void favoritesShow() {
        // The button shows only when needFavoritesView is set and the stored islogin value is the
        // string true. Widths are reapplied only on the change to visible, so repeated calls while
        // it is visible do nothing more.
        if (favorites != null) {
            boolean status = needFavoritesView && "true".equals(BitdogInterface.getInstance().getData("islogin"));
            if (status) {
                if (favorites.getVisibility() != View.VISIBLE) {
                    favorites.setVisibility(View.VISIBLE);
                    if(mVideoPrew != null){
                        lp = mVideoPrew.getLayoutParams();
                        lp.width = width/5;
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


    /**
     * Streams close when the fragment hides, except while the device manager opened by addClick is
     * in front.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (scrollPagePlayView != null && !isAddClick) {
            scrollPagePlayView.closeAll();
        }
    }

    /**
     * Clears the player view rather than only closing streams. playCheckError calls this before
     * its delayed playAll.
     */
    @Override
    public void closeAll() {
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    /**
     * Streams are closed only if this fragment is the shown one and the device manager is not
     * opening. The captured image list is emptied either way.
     */
    @Override
    public void onPause() {
        if (isShowing()) {
            if (scrollPagePlayView != null && !isAddClick) {
                scrollPagePlayView.closeAll();
            }
        }
        if(datas!=null){
            datas.clear();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        super.onPause();
    }

    /**
     * Undoes what onCreateView and init registered: the native listener, the activity touch
     * listener and EventBus. It then dismisses any showing tip popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
        ((BaseActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        EventBus.getDefault().unregister(this);
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            timeTipsPop.dismiss();
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            flowTipsPop.dismiss();
        }
    }


    /*初始化界面*/
    private void initView(View view) {
        // Looks up every control in the inflated layout. The Utc lookups further down read the
        // views field, not the parameter, so views must already hold this layout.
        mPreviewRecycle = (MyRecycleView) view.findViewById(R.id.preview_recycle);
        mOneScreen = (ImageView) view.findViewById(R.id.one_screen);
        mFourScreen = (ImageView) view.findViewById(R.id.four_screen);
        mNineScreen = (ImageView) view.findViewById(R.id.nine_screen);
        mSixteenScreen = (ImageView) view.findViewById(R.id.sixteen_screen);

        mFlunt = (TextView) view.findViewById(R.id.flunt);
        mVideoPrew = (TextView) view.findViewById(R.id.video_prew);
        mScreenPrew = (TextView) view.findViewById(R.id.screen_prew);
        mPtzPrew = (TextView) view.findViewById(R.id.ptz_prew);
        mPreTalk = (TextView) view.findViewById(R.id.pre_talk);
        mClosePrew = (TextView) view.findViewById(R.id.close_prew);
        mCloseAllPrew = (TextView) view.findViewById(R.id.close_all_prew);
        mCloseAllPrew.setSelected(true);
        mMutePrew = (TextView) view.findViewById(R.id.mute_prew);
        mMyScroll = (MyHorizontalScrollView) view.findViewById(R.id.my_scroll);
        play_size = (TextView) view.findViewById(R.id.play_size);
        noImgFrame = (FrameLayout) view.findViewById(R.id.no_img_frame);
        bottomView = (LinearLayout) view.findViewById(R.id.bottom_linear);
        favorites = (TextView) view.findViewById(R.id.favorites);
        line_view = view.findViewById(R.id.view_line);
        mNoImg = (ImageView) view.findViewById(R.id.no_img);
        mDeviceCall = view.findViewById(R.id.device_call);
        /*收藏状态*/
        favoritesShow();

        mLandVideoPrew = (ImageView) view.findViewById(R.id.land_video_prew);
        mLandScreenPrew = (ImageView) view.findViewById(R.id.land_screen_prew);
        mLandPtzPrew = (ImageView) view.findViewById(R.id.land_ptz_prew);
        mLandClosePrew = (ImageView) view.findViewById(R.id.land_close_prew);
        mLandCloseAllPrew = (ImageView) view.findViewById(R.id.land_close_all_prew);
        mLandMutePrew = (ImageView) view.findViewById(R.id.land_mute_prew);
        mLandfavorites = (ImageView) view.findViewById(R.id.land_favorites);
        land_type = (RelativeLayout) view.findViewById(R.id.land_type);
        mLand_fluent = (TextView) view.findViewById(R.id.land_fluent);
        /*VR  Utc*/
        mNotUtcLl = (LinearLayout) views.findViewById(R.id.not_utc_ll);
        mUtcOkTx = (TextView) views.findViewById(R.id.utc_ok_tx);
        mUtcUpImg = (ImageView) views.findViewById(R.id.utc_up_img);
        mUtcLeftImg = (ImageView) views.findViewById(R.id.utc_left_img);
        mUtcDownImg = (ImageView) views.findViewById(R.id.utc_down_img);
        mUtcRightImg = (ImageView) views.findViewById(R.id.utc_right_img);
        mUtcAdd = (ImageView) views.findViewById(R.id.utc_add);
        mUtcLess = (ImageView) views.findViewById(R.id.utc_less);
        mUtcLessLand = (ImageView) views.findViewById(R.id.utc_less_land);
        mUtcAddLand = (ImageView) views.findViewById(R.id.utc_add_land);
        mUtcLl = (RelativeLayout) views.findViewById(R.id.utc_ll);
        mUtcLlLand = (RelativeLayout) views.findViewById(R.id.utc_ll_land);
        mUtcOkTxLand = (TextView) views.findViewById(R.id.utc_ok_tx_land);
        mUtcUpImgLand = (ImageView) views.findViewById(R.id.utc_up_img_land);
        mUtcLeftImgLand = (ImageView) views.findViewById(R.id.utc_left_img_land);
        mUtcDownImgLand = (ImageView) views.findViewById(R.id.utc_down_img_land);
        mUtcRightImgLand = (ImageView) views.findViewById(R.id.utc_right_img_land);

        // The player reports back through PageListener and ScreenDoubleListener, and this fragment
        // implements both.
        scrollPagePlayView = (ScrollPagePlayerView) view.findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setScreenDoubleListener(this);
        scrollPagePlayView.setSmartDevice(0);
        mVideoPrew.setText(getString(R.string.video));
        // All eight bottom buttons share this one LayoutParams at a fifth of the screen width
        // each, for example 216 pixels on a 1080-pixel display.
        lp = mVideoPrew.getLayoutParams();
        lp.width = width/5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mPtzPrew.setLayoutParams(lp);
        mPreTalk.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mCloseAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);

        // Clicks from both orientations reach onClick, which pairs each portrait id with its land_
        // counterpart.
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mPtzPrew.setOnClickListener(this);
        mPreTalk.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCloseAllPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        mOneScreen.setOnClickListener(this);
        mFourScreen.setOnClickListener(this);
        mNineScreen.setOnClickListener(this);
        mSixteenScreen.setOnClickListener(this);
        mFlunt.setOnClickListener(this);
        mLand_fluent.setOnClickListener(this);
        favorites.setOnClickListener(this);
        mNoImg.setOnClickListener(this);
        if(mDeviceCall != null){
            mDeviceCall.setOnClickListener(this);
        }

        mLandVideoPrew.setOnClickListener(this);
        mLandScreenPrew.setOnClickListener(this);
        mLandPtzPrew.setOnClickListener(this);
        mLandClosePrew.setOnClickListener(this);
        mLandCloseAllPrew.setOnClickListener(this);
        mLandMutePrew.setOnClickListener(this);
        mLandfavorites.setOnClickListener(this);

        /*VR Utc*/
        mUtcOkTx.setOnTouchListener(this);
        mUtcUpImg.setOnTouchListener(this);
        mUtcLeftImg.setOnTouchListener(this);
        mUtcDownImg.setOnTouchListener(this);
        mUtcRightImg.setOnTouchListener(this);
        mUtcAdd.setOnTouchListener(this);
        mUtcLess.setOnTouchListener(this);
        mUtcAddLand.setOnTouchListener(this);
        mUtcLessLand.setOnTouchListener(this);
        mUtcOkTxLand.setOnTouchListener(this);
        mUtcUpImgLand.setOnTouchListener(this);
        mUtcLeftImgLand.setOnTouchListener(this);
        mUtcDownImgLand.setOnTouchListener(this);
        mUtcRightImgLand.setOnTouchListener(this);
        initOnTouch();
    }

    private void noImgShow() {

        if (datas != null && datas.size() > 0) {
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.GONE);
        } else {
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the left and right navigation arrows beside mMyScroll according to scroll position: an
     * arrow hides at its end and shows again once scrolled away. A scroll up saves both arrows'
     * visibility and hides them, and a scroll down restores the saved state.
     */
    private void initScroll() {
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
                if (isFirst) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                    return;
                }
                if (leftArrow) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                } else {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                }
                if (rightArrow) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                } else {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollUp() {
                leftArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Lays captured images out horizontally with a reversed layout stacked from the end. Tapping
     * any item opens the image activity. A swipe handled by SimpleItemTouchCallback reaches
     * swipeDelete, which starts a deletion through deleteChoose.
     */
    private void initRecyle() {
        LinearLayoutManager mgr = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mgr.setStackFromEnd(true);
        mgr.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(mgr);
        adapter = new PreviewRecycleAdapter(getContext());
        mPreviewRecycle.setAdapter(adapter);
        ItemTouchHelper.Callback cb = new SimpleItemTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(cb);
        helper.attachToRecyclerView(mPreviewRecycle);
        mPreviewRecycle.addOnItemTouchListener(new OnRecyclerItemClickListener(mPreviewRecycle) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                Action.startImageActivity(getContext());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        });

        adapter.setOnItemListener(new PreviewRecycleAdapter.OnItemListener() {
            @Override
            public void swipeDelete(List<ImageInfo> imageInfos, int position) {
                deleteChoose(imageInfos, position);
            }
        });
    }

    /**
     * One handler for every bottom and landscape button and for the items of the stream popups,
     * with paired ids sharing a case. ButtonUtil fast-click checks guard most cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorites:
            case R.id.land_favorites:
                if(scrollPagePlayView != null){
                    scrollPagePlayView.chooseFavoritesAction();
                }
                break;
            case R.id.one_screen:
            case R.id.four_screen:
            case R.id.nine_screen:
            case R.id.sixteen_screen:
                // The layout buttons pass the view counts 1, 4, 9 and 16, which screenTextNum
                // turns into grid sides 1 to 4.
                if (ButtonUtil.isFastClick()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.one_screen:
                        screenTextNum(1);
                        break;
                    case R.id.four_screen:
                        screenTextNum(4);
                        break;
                    case R.id.nine_screen:
                        screenTextNum(9);
                        break;
                    case R.id.sixteen_screen:
                        screenTextNum(16);
                        break;
                }
                break;
            case R.id.land_fluent:
                // The stream chooser opens only while a stream plays.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(true);
                }
                break;
            case R.id.flunt:
                if(ScrollPagePlayerView.checkPlaying(onPlay)){
                    showPop(false);
                }
                break;
            case R.id.land_video_prew:
            case R.id.video_prew:
                // Each action button first closes the portrait Utc panel and brings the normal bar
                // back.
                if(mUtcLl.getVisibility() == View.VISIBLE){
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                if (ScrollPagePlayerView.checkPlaying(onPlay)){
                    if (ButtonUtil.isFastDoubleClick(R.id.video_prew)){
                        return;
                    }
                    // Recording needs storage permission. Request code 1 comes back through
                    // doAction, which starts the recording.
                    checkThePermisson(getContext(),new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},1,getString(R.string.write_permi));
                }
                break;
            case R.id.land_screen_prew:
            case R.id.screen_prew:
                mScreenPrew.setText(getString(R.string.screen));
                if(mUtcLl.getVisibility() == View.VISIBLE){
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                //判断是否在播放
                if(ScrollPagePlayerView.checkPlaying(onPlay)){
                    if (ButtonUtil.isFastDoubleClick(R.id.video_prew)){
                        return;
                    }
                    // Request code 2 comes back through doAction, which takes the snapshot.
                    checkThePermisson(getContext(),new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},2,getString(R.string.write_permi));
                }
                break;
            case R.id.land_ptz_prew:
            case R.id.ptz_prew:
                if (ButtonUtil.isFastDoubleClick(R.id.ptz_prew)){
                    return;
                }
                // In landscape only the land Utc panel toggles. In portrait, the Utc panel and the
                // normal bar swap.
                if(screenIsLand){
                    if(mUtcLlLand.getVisibility() != View.VISIBLE){
                        mUtcLlLand.setVisibility(View.VISIBLE);
                    }else{
                        mUtcLlLand.setVisibility(View.GONE);
                    }
                }else{
                    if (mUtcLl.getVisibility() != View.VISIBLE) {
                        mUtcLl.setVisibility(View.VISIBLE);
                        mNotUtcLl.setVisibility(View.GONE);
                    } else {
                        mUtcLl.setVisibility(View.GONE);
                        mNotUtcLl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.land_close_prew:
            case R.id.close_prew:
                if(ButtonUtil.isFastDoubleClick(R.id.close_prew)){
                    return;
                }
                if(mUtcLl.getVisibility() == View.VISIBLE){
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // Closes the selected stream. chooseIsPlaying later relabels this button for
                // single reconnection once nothing plays there.
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.land_close_all_prew:
            case R.id.close_all_prew:
                if(ButtonUtil.isFastDoubleClick(R.id.close_all_prew)){
                    return;
                }
                if(mUtcLl.getVisibility() == View.VISIBLE){
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // allPlayStatus later switches this button between close all and reconnection,
                // depending on whether anything still plays.
                scrollPagePlayView.allPlayClose();
                break;
            case R.id.land_mute_prew:
            case R.id.mute_prew:
                if(ButtonUtil.isFastDoubleClick(R.id.mute_prew)){
                    return;
                }
                if(mUtcLl.getVisibility() == View.VISIBLE){
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // The player reports the new sound state through volume(boolean), which swaps the
                // mute icons.
                scrollPagePlayView.volume();

                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
            // The stream items map as bd to stream 1, hd to stream 0 and flu to stream 2. When
            // checkSuperHighStream is true, each label shifts up one level, so hd then reads fhd
            // instead of hd_text. stream2SetText applies the same table when the player reports a
            // stream.
            case R.id.bd_resolution:
            case R.id.bd_txt:
                if (popup != null) {
                    popup.dismiss();
                }
                if(customizeDevicePopup != null){
                    customizeDevicePopup.dismiss();
                }
                mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
                mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(), getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text), Toast.LENGTH_SHORT).show();

                break;
            case R.id.hd_resolution:
            case R.id.hd_txt:
                if (popup != null) {
                    popup.dismiss();
                }
                if(customizeDevicePopup != null){
                    customizeDevicePopup.dismiss();
                }
                mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd));
                mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(), getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd), Toast.LENGTH_SHORT).show();

                break;
            case R.id.flu_resolution:
            case R.id.flu_txt:
                if (popup != null) {
                    popup.dismiss();
                }
                if(customizeDevicePopup != null){
                    customizeDevicePopup.dismiss();
                }
                mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
                mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(), getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text), Toast.LENGTH_SHORT).show();
                break;

            // Customize asks the current device for its parameters: IPCs through requestDeviceInfo
            // (1001), others through requestChannelInfo (4003). isTalkClick is cleared first so
            // the 1001 reply opens the customize popup instead of talk. If the request cannot be
            // sent, the progress dialog closes at once.
            case R.id.customize_txt:
                isTalkClick = false;
                if(customizeDevicePopup != null){
                    customizeDevicePopup.dismiss();
                }
                mEqupInfo = scrollPagePlayView.getCurrentDevice();
                if(mEqupInfo == null){
                    return;
                }
                showProgressDialog();
                if(mEqupInfo.isIPC()){
                    if(!requestDeviceInfo(mEqupInfo)) dismissProgressDialog();
                }else{
                    if(!requestChannelInfo(mEqupInfo)) dismissProgressDialog();
                }
                break;

            // isNVRCall makes the permission result in doAction(5) restart the call through
            // closeCallDevice and openCallDevice.
            case R.id.device_call:
                if (ButtonUtil.isFastDoubleClick(R.id.device_call)){
                    return;
                }
                isNVRCall = true;
                checkThePermisson(getContext(),new String[]{"android.permission.RECORD_AUDIO"},5,getString(R.string.voice_permi));
                break;

            default:
                break;
        }
    }

    /**
     * Forwards Utc touches to utcControl with one code per control: add 0, less 1, up 2, down 3,
     * left 4, right 5 and ok 6, with portrait and land ids sharing codes. It returns true for
     * every view, so each whole gesture, release included, reaches utcControl.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.utc_add:
            case R.id.utc_add_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(0, event);
                }
                break;
            case R.id.utc_less:
            case R.id.utc_less_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(1, event);
                }
                break;
            case R.id.utc_up_img:
            case R.id.utc_up_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(2, event);
                }
                break;
            case R.id.utc_left_img:
            case R.id.utc_left_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(4, event);
                }
                break;
            case R.id.utc_down_img:
            case R.id.utc_down_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(3, event);
                }
                break;
            case R.id.utc_right_img:
            case R.id.utc_right_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(5, event);
                }
                break;
            case R.id.utc_ok_tx:
            case R.id.utc_ok_tx_land:
                //全景ok按钮
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(6, event);
                }
                break;
        }
        return true;
    }

    /**
     * Sends the credentials typed into the account popup for device_id. An empty account or
     * password stops with a toast and focuses that field. Command 2054 is tried first, and if exec
     * returns null or a nonzero result, 2039 is sent instead. The replies arrive in
     * getResultSNLocale and getResultSN.
     */
    public void changeSNLocaleDevicePwd(){
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        if(TextUtils.isEmpty(account)){
            ToastUtils.ToastMessage(getActivity(),getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }

        if(TextUtils.isEmpty(pwd)){
            ToastUtils.ToastMessage(getActivity(),getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        // JSONObject.quote adds the quotes and escaping, which is why account and password have
        // none in the template. save is 0 for an SN-locale device or when mErrorDevice is null,
        // and 2 otherwise; the 2039 fallback works out the same value.
        Result result = BitdogInterface.getInstance().exec(2054,String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"valid\":0,\"save\":%d}",
                new Object[]{device_id,JSONObject.quote(account),JSONObject.quote(pwd),mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2}),1);
        if(result != null && result.getExecResult() == 0){
            showProgressDialog();
        }else{
            result = BitdogInterface.getInstance().exec(2039,String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"save\":%d}",
                    new Object[]{device_id,JSONObject.quote(account),JSONObject.quote(pwd),mErrorDevice != null && !mErrorDevice.checkIsSNLocaleDevice() ? 2 : 0}),1);
            if(result.getExecResult() == 0){
                showProgressDialog();
            }
        }
    }

    /*请求对讲采样率*/
    private void requestSampleRate(){
        // Talk needs the device's input sample rate. IoT devices open talk at 8000 at once. IPCs
        // ask with 1001 and NVR channels with 4003, and changeDvicePwd opens talk from the reply.
        // If the request cannot be sent, talk opens at 8000.
        if(scrollPagePlayView.getCurrentDevice() == null){
            return;
        }
        if(scrollPagePlayView.isChooseIot()){
            scrollPagePlayView.openTalk(8000);
            return;
        }
        if(scrollPagePlayView.getCurrentDevice().isIPC()){
            //ipc
            boolean result = requestDeviceInfo(scrollPagePlayView.getCurrentDevice());
            if(!result){
                scrollPagePlayView.openTalk(8000);
            }
        }else{
            boolean result = requestChannelInfo(scrollPagePlayView.getCurrentDevice());
            if(!result){
                scrollPagePlayView.openTalk(8000);
            }
        }

    }

    /**
     * Maps the NVR call status code. Code 0 shows the call popup through a post. Every other code
     * closes the call and shows a toast: call_used for 412, call_not_support for 413, call_failure
     * for 419, call_timeout for 420 and operateFaile for anything else.
     */
    private void callCodeResult(CallMessageEvent result){
        if(result == null||scrollPagePlayView==null){
            return;
        }
        if(!isShowing()){
            return;
        }
        switch (result.code){
            case 412:
                scrollPagePlayView.closeCallDevice();
                ToastUtils.showToast(getContext(),getResources().getString(R.string.call_used),Toast.LENGTH_SHORT);
                break;
            case 0:
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceCallPopup();
                    }
                },3);
                break;
            case 420:
                scrollPagePlayView.closeCallDevice();
                ToastUtils.showToast(getContext(),getResources().getString(R.string.call_timeout),Toast.LENGTH_SHORT);
                break;
            case 413:
                scrollPagePlayView.closeCallDevice();
                ToastUtils.showToast(getContext(),getResources().getString(R.string.call_not_support),Toast.LENGTH_SHORT);
                break;
            case 419:
                scrollPagePlayView.closeCallDevice();
                ToastUtils.showToast(getContext(),getResources().getString(R.string.call_failure),Toast.LENGTH_SHORT);
                break;
            default:
                scrollPagePlayView.closeCallDevice();
                ToastUtils.showToast(getContext(),getResources().getString(R.string.operateFaile),Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Handles 2054 replies. 10015 reports the device offline, 10016 reports wrong credentials and
     * restarts play, and codes other than 0 go to handleError. This method and changeDvicePwd both
     * receive every Result and filter by command number.
     */
    @Subscribe
    public void getResultSNLocale(Result result){
        if(result == null){
            return;
        }
        if(result.getCmd() == 2054){
            if(result.getExecResult() == 10015){
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(),getString(R.string.device_offline));
            }else if(result.getExecResult() == 10016){
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(),getString(R.string.device_account_password_error));
                if(scrollPagePlayView!=null) {
                    scrollPagePlayView.playAll();
                }

            }else if(result.getExecResult() == 0){
                // The replay path is taken only for SN-locale devices. Every other device
                // continues with changeDevicePwd (command 2036), whose result is handled in
                // changeDvicePwd. This line reads mErrorDevice without a null check, so it relies
                // on showAccountPop having set it before the account popup was shown.
                if(scrollPagePlayView!=null&&mErrorDevice.checkIsSNLocaleDevice()){
                    if(result.getObj()!=null&&result.getObj() instanceof EqupInfo){
                        dismissProgressDialog();
                        if(isShowing() && !isRunPause()) {
                            // The 1500 ms pause is posted to the main thread, which then
                            // calls playAll.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollPagePlayView.playAll();
                                    ToastUtils.ToastMessage(getActivity(),getString(R.string.action_success));
                                }
                            }, 1500);
                        }
                    }else{
                        // Without an EqupInfo in the reply, the 2039 request is sent with the
                        // stored account and password, and the progress dialog waits for
                        // getResultSN.
                        Result result2 = BitdogInterface.getInstance().exec(2039,String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"save\":%d}",
                                new Object[]{device_id,JSONObject.quote(account),JSONObject.quote(pwd),mErrorDevice != null && !mErrorDevice.checkIsSNLocaleDevice() ? 2 : 0}),1);
                        if(result2.getExecResult() == 0){
                            showProgressDialog();
                        }
                    }
                }else{
                    changeDevicePwd();
                }
            }else {
                dismissProgressDialog();
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }

    }

    @Subscribe
    public void getResultSN(SerialNumberDeviceInfoEvent result){
        if(result == null){
            return;
        }
        // On a 2039 success, an SN-locale device restarts play when shown and not paused, while
        // other devices go on to changeDevicePwd. A failure goes to handleError with the event's
        // error message.
        if(result.getCmd() == 2039){
            if(result.getResultCode() == 0){
                if(mErrorDevice.checkIsSNLocaleDevice()){
                    if(isShowing() && !isRunPause()) {
                        dismissProgressDialog();
                        scrollPagePlayView.playAll();
                        ToastUtils.ToastMessage(getActivity(),getString(R.string.action_success));
                    }else{
                        dismissProgressDialog();
                    }

                }else{
                    changeDevicePwd();
                }


            }else {
                dismissProgressDialog();
                handleError(result.getResultCode(),result.getCmd(),result.getErrMsg());
            }
        }

    }

    /**
     * Builds the cmd_get_param channel_info request, putting getMode into both channel_id and
     * channel. A JSONException is only printed, so a partly filled object may still be sent. The
     * return value only says whether exec accepted command 4003; the data arrives later as a
     * Result handled in changeDvicePwd.
     */
    public boolean requestChannelInfo(EqupInfo info){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username",info.getLocalUser());
            jsonObject.put("device_id",info.getEqupId());
            jsonObject.put("cmd_type","channel_info");
            jsonObject.put("cmd","cmd_get_param");
            jsonObject.put("channel_id",info.getMode());
            jsonObject.put("dev_passwd",info.getLocalPwd());
            jsonObject.put("channel",info.getMode());
            jsonObject.put("playMode",info.getPlayMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Result result = BitdogInterface.getInstance().exec(4003,jsonObject.toString(),1);
        return result.getExecResult() == 0;
    }

    /**
     * Sends cmd_get_param for an IPC as command 1001, with playMode written as a quoted number.
     * The parameters come back later under 1001 in changeDvicePwd.
     */
    public boolean requestDeviceInfo(EqupInfo info){
        String body = String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"playMode\":\"%d\"}",
                new Object[] {"cmd_get_param",info.getEqupId(),info.getLocalUser(),info.getLocalPwd(),info.getPlayMode()});
        Result result = BitdogInterface.getInstance().exec(1001,body,1);
        return result.getExecResult() == 0;
    }

    /**
     * Sends the stored account and password as local_user and local_pwd with command 2036. The
     * progress dialog stays open until changeDvicePwd sees the 2036 reply.
     */
    public void changeDevicePwd(){
        String body = String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}",
                new Object[] {device_id,JSONObject.quote(account),JSONObject.quote(pwd)});
        Result result = BitdogInterface.getInstance().exec(2036,body,1);
        int ret = result.getExecResult();
        if(ret == 0){
            showProgressDialog();
        }

    }

    /**
     * For direct devices, sends the connection built by createDirectInfo with the new account and
     * password as command 2048, keyed by the old connect server value. The reply is handled
     * together with 2036 in changeDvicePwd, without the success toast.
     */
    public void changeDirectDevice(EqupInfo info){

        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        DirectInfo directInfo = info.createDirectInfo();

        Result result = BitdogInterface.getInstance().exec(2048,String.format("{\"old_url\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",
                new Object[] {JSONObject.quote(info.getDeviceConnectServer()),directInfo.getDeviceType(),JSONObject.quote(directInfo.getDeviceName()),JSONObject.quote(directInfo.getIp()),
                        directInfo.getPort(),JSONObject.quote(account),JSONObject.quote(pwd),directInfo.getChannelNumber()}),1);
        if(result.getExecResult() == 0){
            showProgressDialog();
        }
    }



    /**
     * Remembers the swiped index, marks a deletion as pending and asks for the file to be deleted
     * with 2061. The list only changes once the reply arrives in changeDvicePwd.
     */
    private void deleteChoose(List<ImageInfo> result, int position) {
        previewTag = true;
        this.adapterPosition = position;
        ImageInfo info = result.get(adapterPosition);
        BitdogInterface.getInstance().exec(2061, String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}",
                new Object[]{info.getPath(), info.getFileName(), info.getPlayMode()}), 1);
    }

    /**
     * Called through ScreenDoubleListener; it switches the player to stream 0.
     */
    @Override
    public void singleScrollScreen() {
        scrollPagePlayView.switchStream(0);
    }

    /**
     * Handles Result replies for several commands: 2036 and 2048 credential changes, 2061
     * deletion, 4003 and 1001 parameter reads, and 4004 and 1002, which refresh an open customize
     * popup. A null event only closes the progress dialog.
     */
    @Subscribe
    public void changeDvicePwd(final Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();
            // On success, play restarts after 1500 ms, but only if the fragment shows and is not
            // paused. The success toast is kept for 2036 replies.
            if (result.getExecResult() == 0) {
                if(isShowing() && !isRunPause()) {
                    // This pause is posted to the main thread before playAll, the same way
                    // the SN-locale path does.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollPagePlayView.playAll();
                            if(result.getCmd() == 2036) {
                                ToastUtils.ToastMessage(getActivity(),getString(R.string.action_success));
                            }
                        }
                    }, 1500);
                }

            }else {
                if(isShowing()) {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }

            }
            dismissProgressDialog();
        }else if(result.getCmd() == 2061){
            if (result.getExecResult() == 0) {
                // The item at adapterPosition is removed only if the list has entries and a
                // deletion from this screen is pending. The removal itself is posted, while the
                // toast and the reset of previewTag happen at once.
                if (datas == null || datas.size() == 0) {
                    return;
                }
                if (!previewTag) {
                    return;
                }
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (datas.size() > 0) {
                            datas.remove(adapterPosition);
                            adapter.notifyItemRemoved(adapterPosition);
                        }
                        noImgShow();
                    }
                },3);
                ToastUtils.ToastMessage(getActivity(),getString(R.string.action_success));
                previewTag = false;
            } else {
                previewTag = false;
                handleError(result.getExecResult(), result.getCmd(), result.getObj());

            }
        }else if(result.getCmd()==4003){
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if(!isShowing()||isRunPause()) {
                        return;
                    }
                    if(result.getExecResult() == 0){
                        // Cast without a type check, so a 4003 reply must carry an NvrChannelInfo.
                        mNvrChannelInfo = (NvrChannelInfo) result.getObj();
                        if(mNvrChannelInfo==null){
                            return;
                        }
                        // A showing talk popup means the 4003 request came from requestSampleRate.
                        // Talk then opens with the channel's rate, or 8000 when the rate is -1.
                        if(talkPopup!=null&&talkPopup.isShowing()){
                            scrollPagePlayView.openTalk(mNvrChannelInfo.getInputSampleRate() == -1 ? 8000 : mNvrChannelInfo.getInputSampleRate());
                            return;
                        }
                        // The customize popup needs exactly three streams. Any other count, or
                        // none, shows device_not_support_customize.
                        if(mNvrChannelInfo.getStream()!=null&&mNvrChannelInfo.getStream().size()==3){
                            customizeParamsPopup = (CustomizeParamsPopup) new CustomizeParamsPopup(PreviewFragment.this,mEqupInfo,mNvrChannelInfo.getStream(),mNvrChannelInfo.getEnable(),scrollPagePlayView.checkSuperHighStream()).createPopup();
                            if(customizeParamsPopup!=null&&!customizeParamsPopup.getPopupWindow().isShowing()){
                                customizeParamsPopup.showAtLocation(views.findViewById(R.id.review_layout), Gravity.BOTTOM, 0, 0);
                            }
                        }else{
                            ToastUtils.ToastMessage(getContext(),getString(R.string.device_not_support_customize));
                        }
                    }else if(result.getExecResult() == -1){
                        ToastUtils.ToastMessage(getContext(),getString(R.string.request_device_info_failed));
                    }else{
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            },3);
        }else if(result.getCmd()==4004){
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if(!isShowing()||isRunPause()) {
                        return;
                    }
                    if(result.getExecResult() == 0){
                        mNvrChannelInfo = (NvrChannelInfo) result.getObj();
                        if(mNvrChannelInfo==null||customizeParamsPopup==null){
                            return;
                        }
                        if(customizeParamsPopup.isShowing()){
                            customizeParamsPopup.notifyData(mNvrChannelInfo.getStream(),mNvrChannelInfo.getEnable());
                        }
                    }else{
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            },3);
        }else if(result.getCmd()==1001){
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if(!isShowing()||isRunPause()) {
                        return;
                    }
                    if(result.getExecResult() == 0){
                        mDeviceNativeInfo = (DeviceNativeInfo) result.getObj();
                        if(mDeviceNativeInfo==null){
                            return;
                        }
                        // For IPCs, isTalkClick decides rather than the popup. A talk request
                        // opens talk with the reported rate, or 8000 when it is -1, then clears
                        // the flag and skips the customize popup.
                        if(isTalkClick){
                            if(talkPopup!=null&&talkPopup.isShowing()){
                                scrollPagePlayView.openTalk(mDeviceNativeInfo.getInputSampleRate()== -1?8000:mDeviceNativeInfo.getInputSampleRate());
                            }
                            isTalkClick = false;
                            return;
                        }
                        if (mDeviceNativeInfo.getStream() != null && mDeviceNativeInfo.getStream().size() == 3) {
                            customizeParamsPopup = (CustomizeParamsPopup) new CustomizeParamsPopup(PreviewFragment.this,mEqupInfo,mDeviceNativeInfo.getStream(),mDeviceNativeInfo.getEnable(),scrollPagePlayView.checkSuperHighStream()).createPopup();
                            if(customizeParamsPopup!=null&&!customizeParamsPopup.getPopupWindow().isShowing()){
                                customizeParamsPopup.showAtLocation(views.findViewById(R.id.review_layout), Gravity.BOTTOM, 0, 0);
                            }
                        }else{
                            ToastUtils.ToastMessage(getContext(),getString(R.string.device_not_support_customize));
                        }
                    }else if(result.getExecResult() == -1){
                        ToastUtils.ToastMessage(getContext(),getString(R.string.request_device_info_failed));
                    }else{
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            },3);
        }else if(result.getCmd() == 1002){
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if(!isShowing()||isRunPause()) {
                        return;
                    }
                    if(result.getExecResult() == 0){
                        mDeviceNativeInfo = (DeviceNativeInfo) result.getObj();
                        if(mDeviceNativeInfo==null||customizeParamsPopup==null){
                            return;
                        }
                        if(customizeParamsPopup.isShowing()){
                            customizeParamsPopup.notifyData(mDeviceNativeInfo.getStream(),mDeviceNativeInfo.getEnable());
                        }
                    }else{
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            },3);
        }
    }

    /**
     * Builds the stream chooser from the availability of streams 0, 1 and 2. Landscape uses
     * ChangeStreamPopup anchored to mLand_fluent. Portrait uses CustomizeDevicePopup, which adds
     * the customize item, anchored to resolution_rl. Both send item clicks back to onClick.
     */
    public void showPop(boolean isLandscape) {

        boolean mainAble = scrollPagePlayView.checkStreamAble(0);
        boolean stdAble = scrollPagePlayView.checkStreamAble(1);
        boolean subAble = scrollPagePlayView.checkStreamAble(2);
        if (isLandscape) {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mLand_fluent.getText().toString(),mainAble,stdAble,subAble,scrollPagePlayView.checkSuperHighStream()).createPopup();
            popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        } else {
            customizeDevicePopup = (CustomizeDevicePopup) new CustomizeDevicePopup(getContext(),mFlunt.getText().toString(),mainAble,stdAble,subAble,scrollPagePlayView.checkSuperHighStream(),scrollPagePlayView.isChooseIot()).createPopup();
            customizeDevicePopup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this).customizeTextOnClickListener(this);
        }
        if (isLandscape) {
            popup.showAtAnchorView(mLand_fluent, 4, 0, 0, 0);
        } else {
            customizeDevicePopup.showAtAnchorView(getView().findViewById(R.id.resolution_rl), 4, 0, 0, 0);
        }
    }

    /**
     * Asks for new credentials for a device whose check failed, and does nothing while one such
     * popup already shows. It sets mErrorDevice and device_id, which the later replies rely on.
     * Only direct devices may change the account name. Confirm sends direct devices to
     * changeDirectDevice and all others to changeSNLocaleDevicePwd.
     */
    private void showAccountPop(final EqupInfo device){

        if(accountPopup!=null&&accountPopup.isShowing()){
            return;
        }
        mErrorDevice = device;
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(device.isDirect()){
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                }else{
                    changeSNLocaleDevicePwd();
                    accountPopup.dismiss();
                }
            }
        });

        if(accountPopup!=null&&!accountPopup.getPopupWindow().isShowing()){
            accountPopup.showAtLocation(views.findViewById(R.id.review_layout).getRootView(),Gravity.CENTER,0,0);
        }
    }

    /**
     * Opens the call popup once and restarts timerRunnable as the call counter. Tapping the call
     * image stops the counter and dismisses. The dismiss listener closes the call device, so every
     * dismissal ends the call, including the one in chooseIsPlaying.
     */
    private void showDeviceCallPopup(){

        if(mDeviceCallPopup!=null&&mDeviceCallPopup.isShowing()){
            return;
        }
        mDeviceCallPopup = (DeviceCallPopup) new DeviceCallPopup(getContext()).createPopup();
        handler.removeCallbacks(timerRunnable);
        countCallTimer();
        mDeviceCallPopup.setCallImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(timerRunnable);
                timerRunnable = null;
                mDeviceCallPopup.dismiss();
            }
        });

        if(mDeviceCallPopup!=null&&!mDeviceCallPopup.getPopupWindow().isShowing()){
            mDeviceCallPopup.showAtLocation(views.findViewById(R.id.review_layout).getRootView(),Gravity.CENTER,0,0);
        }

        if(mDeviceCallPopup!=null){
            mDeviceCallPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    scrollPagePlayView.closeCallDevice();
                }
            });
        }
    }

    /**
     * Takes a view count and passes the grid side to setScreenNumber (1→1, 4→2, 9→3, 16→4),
     * highlighting the matching icon. Any other count changes nothing.
     */
    public void screenTextNum(int num) {
        switch (num) {
            case 1:
                mOneScreen.setImageResource(R.drawable.one_screen_red_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(1);
                break;
            case 4:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_red_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(2);
                break;
            case 9:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_red_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(3);
                break;
            case 16:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_red_3x);
                scrollPagePlayView.setScreenNumber(4);
                break;
        }
    }

    /**
     * Relabels both stream buttons for the stream the player reports, using the same table as
     * onClick. Any other value, such as the -1 from playScreenSize, picks the flu label when
     * stream 2 is available and the bd label otherwise.
     */
    private void stream2SetText(int value) {
        if(mFlunt == null){
            return;
        }
        switch (value) {
            case 0:
                mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd));
                mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd));
                break;
            case 1:
                mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
                mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
                break;
            case 2:
                mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
                mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
                break;
            default:
                if(scrollPagePlayView.checkStreamAble(2)){
                    mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
                    mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
                }else{
                    mFlunt.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
                    mLand_fluent.setText(getString(scrollPagePlayView==null||!scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
                }
                break;
        }
    }

    /**
     * Adds the capture to datas at once, then posts the list update. 200 ms later it scrolls to
     * the last position and refreshes the adapter.
     */
    private void saveImageinfo(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        datas.add(imageInfo);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                noImgShow();
                adapter.setData(datas);
                mPreviewRecycle.postDelayed(new Runnable() {
                    public void run() {
                        mPreviewRecycle.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        },3);
    }

    /**
     * Delivered on the main thread. Only events tagged with requestCode and with tag2 equal to 0
     * replace the player's device list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceList) {
        if (deviceList == null) {
            return;
        }
        if (deviceList.getTag() != requestCode) {
            return;
        }
        if (deviceList.getTag2() == 0) {
            scrollPagePlayView.setResource(deviceList.getObj());
        }
    }

    /**
     * Reloads every label in the new language. The stream label resets to fluency_tv whatever
     * stream plays, until the next stream callback.
     */
    @Override
    public void languageChanged() {
        mFlunt.setText(getString(R.string.fluency_tv));
        mLand_fluent.setText(getString(R.string.fluency_tv));
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mPtzPrew.setText(getString(R.string.ptz));
        mMutePrew.setText(getString(R.string.mute));
        favorites.setText(getString(R.string.favorite));
        mClosePrew.setText(getString(R.string.close));
        mPreTalk.setText(R.string.talk_img_tx);
        mCloseAllPrew.setText(getString(R.string.close_all));
        if (scrollPagePlayView != null) {
            scrollPagePlayView.changeLanguage();
        }
    }

    /**
     * Refreshes the favorites button after a login change. A successful login (getLoginOk 1) with
     * WorkContext.isGoogleLogin set also signs out of Google, and any failure there is ignored.
     */
    @Subscribe
    public void loginEvent(LoginResult result) {
        if (result == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                favoritesShow();
            }
        },3);
        if (result.getLoginOk() == 1 && WorkContext.isGoogleLogin) {
            try {
                GoogleSignoutManager.signout(getActivity());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the device manager only in portrait, passing the player's current devices. isAddClick
     * keeps streams open while it is in front.
     */
    @Override
    public void addClick() {
        if(!screenIsLand){
            isAddClick = true;
            DeviceManagerActivity.start(getActivity(), 1, scrollPagePlayView.getPlayerDevices(), requestCode);
        }
    }

    /**
     * Snapshot files from the player join the preview list through saveImageinfo.
     */
    @Override
    public void takePhoto(ImageInfo imageInfo) {
        if (imageInfo != null) {
            saveImageinfo(imageInfo);
        }

    }

    /**
     * Recording files join the list the same way, and saveImageinfo itself ignores null.
     */
    @Override
    public void record(ImageInfo imageInfo) {
        saveImageinfo(imageInfo);
    }

    /**
     * Swaps the record icons in both orientations, and skips the update when the fragment is not
     * attached.
     */
    @Override
    public void isRecording(final boolean recording) {
        if(!isAdded()){
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_video_recording_3x);
                } else {
                    try {
                        mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        mLandVideoPrew.setImageResource(R.drawable.land_icon_index_video3x);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        },3);
    }

    @Override
    public void playbackTime(Calendar calendar) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> list) {

    }

    /**
     * Stores the new state in onPlay before posting, so the click guards see it at once. The
     * posted step switches the close button between close and single reconnect. With nothing
     * playing, the stream, customize, talk and call popups close and the call button hides.
     */
    @Override
    public void chooseIsPlaying(int value) {
        if(!isAdded()){
            return;
        }
        onPlay = value;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                if(scrollPagePlayView.isChooseIot()&&mDeviceCall!=null){
                    mDeviceCall.hide();
                }
                if (!ScrollPagePlayerView.checkDefault(onPlay)) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_index_close3x);
                    if(mDeviceCall!=null&&!scrollPagePlayView.isChooseIot()){
                        EqupInfo info = scrollPagePlayView.getCurrentDevice();
                        // The call button shows only in portrait for a selected NVR that is
                        // neither direct nor IoT.
                        if(!screenIsLand&&info!=null&&info.isNVR()&&!info.isDirect()){
                            mDeviceCall.show();
                        }
                    }
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_one_reconnect_3x);
                    if(customizeDevicePopup != null&&customizeDevicePopup.isShowing()){
                        customizeDevicePopup.dismiss();
                    }
                    if(customizeParamsPopup != null&&customizeParamsPopup.isShowing()){
                        customizeParamsPopup.dismiss();
                    }
                    if(mDeviceCall!=null){
                        mDeviceCall.hide();
                    }
                    if(mDeviceCallPopup!=null){
                        mDeviceCallPopup.dismiss();
                    }

                    if(talkPopup!=null&&talkPopup.isShowing()){
                        talkPopup.dismiss();
                    }
                }
            }
        },3);
    }

    @Override
    public void volume(final boolean open) {
        //设置声音开启方法
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                if (open) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute3x);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute_off_3x);
                }
            }
        },3);

    }

    /**
     * While shown, the service's time count runs when anything plays and stops otherwise. The
     * close-all button becomes reconnection when nothing plays.
     */
    @Override
    public void allPlayStatus(final boolean hasPlay) {
        if(isShowing()){
            SystemEventService service = getSystemEventService();
            if(service!=null){
                if(hasPlay){
                    service.setTimeCompute(true);
                }else{
                    service.setTimeCompute(false);
                }
            }
        }

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (hasPlay) {
                    mCloseAllPrew.setText(getString(R.string.close_all));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_close_all3x);

                } else {
                    mCloseAllPrew.setText(getString(R.string.reconnection));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_recon_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_recon_all3x);
                }
            }
        },3);

    }

    /**
     * Shows the two counts as count/all; for example, playNum(3, 4) shows 3/4.
     */
    @Override
    public void playNum(int count, int all) {
        play_size.setText(count + "/" + all);
    }

    /**
     * The player's stream report. The label update is posted to stream2SetText.
     */
    @Override
    public void stream(final int value) {
        KLog.getInstance().d("Previewfragment##stream stream = %d",value).ws(5).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stream2SetText(value);
            }
        },3);

    }

    /**
     * A false result closes the player view behind a progress dialog. A second post then waits
     * 2000 ms with Thread.sleep, blocking whichever thread runs it, before playAll. A true result
     * asks the user for credentials through showAccountPop.
     */
    @Override
    public void playCheckError(final EqupInfo device,final boolean result) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(isShowing()){
                    if(!result){
                        showProgressDialog();
                        closeAll();
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                dismissProgressDialog();
                                if (scrollPagePlayView != null) {
                                    scrollPagePlayView.playAll();
                                }
                            }
                        },1);
                        return;
                    }
                    showAccountPop(device);
                }
            }
        },3);
    }

    /**
     * Takes the grid side and passes its square to screenTextNum, so 3 gives 9. A single view
     * selects stream 0. More views pass -1 and hide both Utc panels.
     */
    @Override
    public void playScreenSize(int screenSize) {
        screenTextNum(screenSize * screenSize);
        if (screenSize == 1) {
            scrollPagePlayView.switchStream(0);
        } else {
            scrollPagePlayView.switchStream(-1);
            if(mUtcLl.getVisibility() == View.VISIBLE){
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            if(mUtcLlLand.getVisibility() == View.VISIBLE){
                mUtcLlLand.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Swaps the favorites icons. isAdded is checked again inside the post, since the fragment may
     * detach in between.
     */
    @Override
    public void favoritesStatus(final boolean favorites) {
        if(!isAdded()){
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                if (favorites) {
                    PreviewFragment.this.favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                    mLandfavorites.setImageResource(R.drawable.land_btn_favorites_on);
                } else {
                    PreviewFragment.this.favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                    mLandfavorites.setImageResource(R.drawable.land_btn_favorites_nor);
                }
            }
        },3);
    }

    /**
     * Acts only while the talk popup shows. When talk opened, the talk counter restarts from 0.
     * When it failed, the popup and talk close and both runnables are removed.
     */
    @Override
    public void talkStatus(final boolean hasOpenTalk) {
        if(!isAdded()){
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (talkPopup != null && talkPopup.isShowing()) {
                    if(hasOpenTalk) {
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        countTimer();
                    }else{
                        talkPopup.dismiss();
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeTalk();
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                    }

                }
            }
        },3);

    }

    /**
     * While a tip popup shows, the orientation is forced back to portrait and nothing else
     * changes. Otherwise the talk and stream popups close, the layout swaps between the bottom bar
     * and land_type with its 10-second hide timer, the player is told the new orientation, and the
     * Utc panels reset.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) {
            return;
        }
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        if(talkPopup!=null&&talkPopup.isShowing()){
            talkPopup.dismiss();
            // The runnables are removed only when all three are set; timerRunnable is null
            // whenever no counter is running.
            if(handler!=null&&timerRunnable!=null&&openTalkRunnable!=null){
                handler.removeCallbacks(timerRunnable);
                handler.removeCallbacks(openTalkRunnable);
                timerRunnable = null;
            }
            if (scrollPagePlayView != null) {
                scrollPagePlayView.closeTalk();
            }
        }
        if(popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if(customizeDevicePopup != null && customizeDevicePopup.isShowing()) {
            customizeDevicePopup.dismiss();
        }
        if(customizeParamsPopup != null && customizeParamsPopup.isShowing()) {
            customizeParamsPopup.dismiss();
        }
        if(mDeviceCall!=null){
            mDeviceCall.hide();
        }
        // Portrait hides land_type and cancels its timer. Landscape shows it and starts the timer,
        // and each case posts its orientation through EventClientRequestManager.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenIsLand = false;
            if(accountPopup != null&&accountPopup.isShowing()){
                accountPopup.dismiss();
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            if (line_view != null) {
                line_view.setVisibility(View.INVISIBLE);
            }
            land_type.setVisibility(View.GONE);
            mTimer.cancel();
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------2").print();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenIsLand = true;
            if(accountPopup != null&&accountPopup.isShowing()){
                accountPopup.dismiss();
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
            if (line_view != null) {
                line_view.setVisibility(View.GONE);
            }
            land_type.setVisibility(View.VISIBLE);
            mTimer.start();
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------3").print();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        }
        if(scrollPagePlayView != null){
            if(isShowing()) {
                // hvChanged is used while shown and hvChangedDontPlay while hidden.
                scrollPagePlayView.hvChanged(newConfig.orientation);
            }else{
                scrollPagePlayView.hvChangedDontPlay(newConfig.orientation);
            }
        }
        if(mUtcLlLand.getVisibility() == View.VISIBLE){
            mUtcLlLand.setVisibility(View.GONE);
        }
        if(mUtcLl.getVisibility() == View.VISIBLE){
            mUtcLl.setVisibility(View.GONE);
            mNotUtcLl.setVisibility(View.VISIBLE);
        }
        // The landscape favorites button follows the same login rule as favoritesShow.
        boolean status = needFavoritesView && "true".equals(BitdogInterface.getInstance().getData("islogin"));
        if (status) {
            mLandfavorites.setVisibility(View.VISIBLE);
        } else {
            mLandfavorites.setVisibility(View.GONE);
        }

    }

    /**
     * Called with the request code after a permission request. 1 records and 2 takes a snapshot. 5
     * either restarts the NVR call or marks audio permission as held for the talk button.
     */
    @Override
    public void doAction(int doType) {
        super.doAction(doType);
        switch (doType){
            case 1:
                //录制
                scrollPagePlayView.record();
                break;
            case 2:
                //截屏
                scrollPagePlayView.takePhoto();
                break;
            case 5:
                //语音采集
                if(isNVRCall){
                    // 重新尝试NVR呼叫
                    scrollPagePlayView.closeCallDevice();
                    scrollPagePlayView.openCallDevice();
                }else{
                    hasVoicePermiss = true;
                }
                break;
        }
    }

    private void dissmissView(View mView){
        AnimationUtil.bottomOut(getContext(),mView);
    }
    /**
     * Visibility is set before the bottom-in animation, and the landscape touch listener uses this
     * to bring land_type back.
     */
    private void showView(View mView){

        mView.setVisibility(View.VISIBLE);
        AnimationUtil.bottomIn(getContext(),mView);
    }
    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> list) {

    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttrInfo) {

    }

    /**
     * Ten-second countdown whose one-second ticks do nothing. When it finishes, the stream and
     * customize popups close and land_type slides out. Landscape touches and
     * onConfigurationChanged cancel and restart it.
     */
    private CountDownTimer mTimer = new CountDownTimer(10 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if(customizeDevicePopup != null&&customizeDevicePopup.isShowing()) {
                customizeDevicePopup.dismiss();
            }
            if(customizeParamsPopup != null&&customizeParamsPopup.isShowing()) {
                customizeParamsPopup.dismiss();
            }
            if (land_type.getVisibility() == View.VISIBLE) {
                dissmissView(land_type);
            }
        }
    };



}
