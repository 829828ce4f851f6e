/*
 * Drives a playback screen that ties a ScrollPagePlayerView grid to a portrait toolbar, a
 * landscape overlay toolbar, a TimerShaftBar timeline and a horizontal strip of captured images.
 * The player view reports its state back through the PageListener and MultipleListener callbacks,
 * and most of those pass their view updates through BitdogInterface.post before touching views.
 * Device commands go out through BitdogInterface.exec, and their replies come back later as
 * EventBus events. Because of that, fields such as account, pwd, device_id, mErrorDevice,
 * adapterPosition and playbackTag carry state from each request to its reply. Lifecycle hooks
 * close or clear playback unless isAddClick marks a trip to the device picker, whose answer
 * returns as a DeviceListEvent.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.AnimationUtil;
import com.common.apptools.ButtonUtil;
import com.common.apptools.ScreenOrientationUtil;
import com.common.apptools.log.KLog;
import com.common.appview.pop.AccountPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.helper.OnRecyclerItemClickListener;
import com.fenlenia.lsplat.bitdog.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeMultiplePopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.bitdog.widget.timeshaftbar.TimerShaftBar;
import com.fenlenia.lsplat.bitdog.widget.timeshaftbar.TimerShaftRegionItem;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;
import com.player.iot.IotPlayer;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PlayBackFragment extends BaseFragment implements View.OnClickListener,PlayerView.PageListener,PlayerView.MultipleListener{
    private static final String TAG = "PlayBackFragment";
    private MyHorizontalScrollView mMyScroll;
    private ImageView mNavigationLeft;// 左导航栏
    private ImageView mNavigationRight;// 右导航栏
    /**
     * Both arrow flags are written by onScrollUp, which records whether each arrow was visible
     * before hiding it, and read by onScrollDown to put that visibility back.
     */
    private boolean leftArrow = false;// 左导航栏是否显示
    private boolean rightArrow = false;// 右导航栏是否显示
    /**
     * Stays true until the first onScrollDown. That first call only shows the right arrow and
     * skips the restore, because no onScrollUp has saved a state yet.
     */
    private boolean isFirst = true;// 是否是第一次
    private TextView mVideoPrew;
    private TextView mScreenPrew;
    public TextView mswitchPrew;
    private TextView mMultiplePrew;
    private TextView mStatusPrew;
    private TextView mClosePrew;// 关闭
    private TextView mCloseAllPrew;// 关闭全部
    private TextView mMutePrew;//静音
    private FrameLayout noImgFrame;
    private ImageView noImg;
    private TextView play_size;
    /**
     * Last play state reported through chooseIsPlaying. ScrollPagePlayerView.checkPlaying and
     * checkDefault are called with it to decide whether toolbar buttons act and whether countdown
     * tips are shown.
     */
    private int onPlay = 0;
    /**
     * Set by deleteChoose and cleared when the 2061 reply arrives. A successful reply removes the
     * image only while this flag is still true, so stray 2061 results do not touch the strip.
     */
    private boolean playbackTag = false;
    /**
     * Position of the swiped image, read back when the 2061 reply arrives. The single field holds
     * only the most recent swipe.
     */
    private int adapterPosition;
    /**
     * Set by addClick just before DeviceManagerActivity opens, so onHide, onPause and onStop leave
     * playback running while the picker is on top. onResume and onShow reset it.
     */
    private boolean isAddClick = false;

    public ScrollPagePlayerView scrollPagePlayView;

    private LinearLayout bottomView;
    private View line_view;
    // 倍速选择的pop类
    private ChangeMultiplePopup mulPopup;
    private int width;
    private int height;
    /**
     * One LayoutParams object is handed to every toolbar button, so its width of a fifth of the
     * screen applies to all of them at once. The same object is passed to ChangeMultiplePopup in
     * showMulPop.
     */
    private ViewGroup.LayoutParams lp;
    private TextView favorites;

    private ImageView mLandVideoPrew;
    private ImageView mLandScreenPrew;
    private ImageView mLandSwitchPrew;
    private ImageView mLandClosePrew;
    private ImageView mLandMutePrew;
    private ImageView mLandfavorites;
    private ImageView mLandCloseAllPrew;
    private RelativeLayout land_type;

    private AccountPopup accountPopup;
    private MyRecycleView mPreviewRecycle;
    private TextView mVideoBackup;

    /**
     * Images reported by takePhoto and record. The adapter is given this same list, so clearing it
     * in onPause or onStop must be followed by a notify call.
     */
    private ArrayList<ImageInfo> datas = new ArrayList<>();
    private PreviewRecycleAdapter adapter;
    private TextView currentTimeTextView;          //播放器时间
    private TimeFlowTipsPop timeTipsPop;
    private TimeFlowTipsPop flowTipsPop;
    /**
     * Millisecond spans: 60,000 per minute, 3,600,000 per hour and 86,400,000 per day.
     */
    private static long ONE_MINUTE_IN_MS = 60000;
    private static long ONE_HOUR_IN_MS = ONE_MINUTE_IN_MS * 60;
    private static long ONE_DAY_IN_MS = ONE_HOUR_IN_MS * 24;

    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    /**
     * Credentials and device id taken from the account popup. They are kept in fields so that the
     * 2054 and 2039 reply handlers can re-send them in follow-up commands.
     */
    private String account,pwd,device_id;

    /**
     * Seconds-precision pattern in the default time zone. It fills the current-time label and
     * drops milliseconds before an IotPlayer seek.
     */
    private SimpleDateFormat zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //回放功能
    private TimerShaftBar playbackTimeBarView;
    /**
     * Latest recording list from playbackAllTime. The video_backup button does nothing while this
     * is null.
     */
    private List<TVideoFile> videoFile;
    //是否横屏
    private boolean screenIsLand = false;
    //是否需要显示收藏的view
    private boolean needFavoritesView=false;
    /**
     * Registered with the hosting BaseActivity in initFragmentTouch and removed again in
     * onDestroy.
     */
    private BaseActivity.MyOnTouchListener myOnTouchListener;
    /**
     * 0x005c (92) is passed to DeviceManagerActivity in addClick and matched in getDeviceList,
     * which picks out that screen's reply among DeviceListEvents.
     */
    public static final int requestCode=0x005c;

    public ScrollPagePlayerView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    /**
     * setNeedFavoritesView(false) runs before init, so the favoritesShow call inside initView
     * already sees the flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setNeedFavoritesView(false);
        return init(R.layout.fragment_play_back);
    }

    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    /**
     * Inflates the layout and then sets up touch handling, views, scroll arrows, the timeline and
     * the image strip, in that order. initView must come before initScroll, initScalableTimebar
     * and initRecyle, because those use the views it looks up.
     */
    public View init(int layoutid) {
        View view = LayoutInflater.from(getContext()).inflate(layoutid, null);
        // greenrobot EventBus throws when the same subscriber registers twice, so this check lets
        // init run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //屏幕宽度
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        initFragmentTouch();
        initView(view);
        initScroll();
        initScalableTimebar();
        initRecyle();

        // Two instances of the same popup class: timeTipsPop answers command 821 and flowTipsPop
        // answers command 448 in tips. Each dismissal calls ScreenOrientationUtil.start, because
        // tips stops orientation tracking before showing a popup.
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel turns off the service's time computation but leaves every player running.
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService=getSystemEventService();
                if(systemEventService!=null)systemEventService.setTimeCompute(false);
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm also turns off the time computation, and it closes every player as well.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService=getSystemEventService();
                if(systemEventService!=null)systemEventService.setTimeCompute(false);
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel turns the service's flow tips off and keeps playback going.
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService=getSystemEventService();
                if(systemEventService!=null)systemEventService.setNeedTipsFlow(false);
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // Confirm closes all players, dismisses the time popup if it is also showing, and turns
        // flow tips back on in the service.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView!=null) {
                    scrollPagePlayView.closeAll();
                }
                //同时关闭globalTime
                if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                    SystemEventService systemEventService=getSystemEventService();
                    if(systemEventService!=null)systemEventService.setTimeCompute(false);
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                SystemEventService systemEventService=getSystemEventService();
                if(systemEventService!=null){
                    systemEventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        return view;
    }

    /**
     * 处理自动隐藏bottombar
     */
    private void initFragmentTouch() {
        // Acts only in landscape. A touch down cancels the hide timer and slides the overlay
        // toolbar in if it is hidden. Lifting or cancelling the touch restarts the five-second
        // timer, so the overlay hides five seconds after the last touch ends. Returning false
        // leaves the event to normal dispatch.
        myOnTouchListener =new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                if(screenIsLand==true){
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            timer.cancel();
                            if(land_type.getVisibility()!=View.VISIBLE){
                                showView(land_type);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            timer.start();
                            break;
                    }
                }
                return false;
            }
        };
        ((BaseActivity)getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    /**
     * The first isShowing check runs on the posting thread. The work is then re-posted, and
     * isShowing is checked again inside because the fragment may be hidden before the runnable
     * runs.
     */
    @Subscribe
    public void tips(SystemEventService.NotifyTips tips) {
        if(tips==null)return;
        if(isShowing()==false)return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(isShowing()==false)return;
                //如果当前是空闲状态，不显示通知，也不弹出popview，处于播放状态时显示通知，并且弹出PopView
                if(ScrollPagePlayerView.checkDefault(onPlay)){
                    if(tips.getCmd()==821){
                        //清空globalTime显示
                        SystemEventService systemEventService=getSystemEventService();
                        if(systemEventService!=null)systemEventService.setTimeCompute(false);
                    }
                    if(tips.getCmd()==448){
                        SystemEventService systemEventService=getSystemEventService();
                        if(systemEventService!=null){
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }
                    //清空两个提示清空
                    if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                        // Dismissing the flow popup here also switches off auto-connect on the
                        // player view.
                        if(scrollPagePlayView!=null)scrollPagePlayView.setAutoConnect(false);
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }

                    //空闲状态，不再弹出popview
                    return;
                }
                // The value is the remaining countdown shown in the popup; zero or less means it
                // ran out. For command 821, a value of 30 fills time_after with 30 and shows the
                // popup, while a value of 0 stops the time computation, dismisses the popup and
                // closes all players.
                int value=tips.getValue();
                if(tips.getCmd()==821){
                    if(value>0){
                        if(timeTipsPop!=null){
                            timeTipsPop.setContentText(getString(R.string.time_after,value));
                            if(timeTipsPop.isShowing()==false){
                                // Orientation tracking stops while a countdown popup is up, and
                                // onConfigurationChanged also pins the activity to portrait during
                                // that time.
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER,0,0);
                            }
                        }
                    }else{
                        SystemEventService systemEventService=getSystemEventService();
                        if(systemEventService!=null)systemEventService.setTimeCompute(false);
                        if(timeTipsPop!=null){
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if(scrollPagePlayView!=null){
                            scrollPagePlayView.closeAll();
                        }
                    }
                }else if(tips.getCmd()==448){
                    if(value>0){
                        if(flowTipsPop!=null){
                            // The flow amount is a byte count turned into readable text with a
                            // unit by Formatter.formatFileSize, followed by the remaining
                            // countdown value.
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(), tips.getFlow()), value));
                            if(flowTipsPop.isShowing()==false){
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER,0,0);
                            }
                        }
                    }else {
                        //清空所有提示
                        SystemEventService systemEventService=getSystemEventService();
                        // When the flow countdown runs out, flow tips are re-armed, the time
                        // computation stops if its popup was showing, both popups close, and
                        // auto-connect is switched off before closeAll.
                        if(systemEventService!=null){
                            systemEventService.setNeedTipsFlow(true);
                        }
                        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                            if(systemEventService!=null)systemEventService.setTimeCompute(false);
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
                }else if (tips.getValue() == 4) {
                    if(scrollPagePlayView!=null){
                        scrollPagePlayView.setAutoConnect(true);
                    }
                }
            }
        },3);
    }

    /**
     * Delivered on the main thread. The event's object is read as a Calendar, which moves the
     * timeline marker and then moves the player view to that instant in milliseconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager requestManager) {
        if (requestManager.getAction().equals("select_time_playback")) {
            Calendar calendar = (Calendar) requestManager.getObject();
            setTimeForTimeline(calendar);
            scrollPagePlayView.changePlaybackTime(calendar.getTime().getTime());
        }
    }

    @Override
    public void onResume() {
        // Refreshes the image strip and the favorites button. Clearing isAddClick here ends the
        // trip to the device picker, so later hides close playback again.
        super.onResume();
        noImgShow();
        if (isAddClick) {
            isAddClick = false;
        }
        noImgShow();
        favoritesShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Unless the fragment is away in the device picker, hiding stops every player and clears
        // the timeline marker and the recorded regions.
        if(scrollPagePlayView!=null&&isAddClick==false){
            scrollPagePlayView.closeAll();
            setTimeForTimeline(null);
            setRecordTimeForTimeline(null);
        }
    }

    @Override
    public void onPause() {
        // Players close only when the fragment is visible and not away in the device picker. The
        // captured image list is emptied in every case, and the adapter shares that list, so it is
        // notified.
        if (isShowing()) {
            if(scrollPagePlayView!=null&&isAddClick==false){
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

    @Override
    public void closeAll(){
        // Overrides the base hook by clearing the player view. playCheckError calls it before its
        // delayed replay.
        if (scrollPagePlayView!=null) {
            scrollPagePlayView.clear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onHide cleanup for a visible fragment and then empties the image strip, like
        // onPause.
        if (isShowing()) {
            //关掉视频
            if (scrollPagePlayView!=null&&isAddClick==false) {
                scrollPagePlayView.closeAll();
                setTimeForTimeline(null);
                setRecordTimeForTimeline(null);
            }
        }
        if(datas!=null){
            datas.clear();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the players, the activity touch listener and the EventBus registration, then
        // dismisses any countdown popup that is still showing.
        if (scrollPagePlayView!=null) {
            scrollPagePlayView.clear();
        }
        ((BaseActivity)getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        EventBus.getDefault().unregister(this);
        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
            timeTipsPop.dismiss();
        }
        if(flowTipsPop!=null&&flowTipsPop.isShowing()){
            flowTipsPop.dismiss();
        }
    }

    private void initView(View view) {
        //回放相关ui
        playbackTimeBarView= (TimerShaftBar) view.findViewById(R.id.time_bar);
        playbackTimeBarView.setRefereshPlayTimeWithPlayer();

        mPreviewRecycle = (MyRecycleView) view.findViewById(R.id.preview_recycle);
        mVideoPrew = (TextView) view.findViewById(R.id.video_prew);
        mScreenPrew = (TextView) view.findViewById(R.id.screen_prew);
        mswitchPrew = (TextView) view.findViewById(R.id.switch_prew);
        mMultiplePrew = (TextView) view.findViewById(R.id.multiple_prew);
        mStatusPrew = (TextView) view.findViewById(R.id.status_prew);
        mClosePrew = (TextView) view.findViewById(R.id.close_prew);
        mCloseAllPrew= (TextView) view.findViewById(R.id.close_all_prew);
        mMutePrew = (TextView) view.findViewById(R.id.mute_prew);
        mMyScroll = (MyHorizontalScrollView) view.findViewById(R.id.my_scroll);
        mNavigationLeft = (ImageView) view.findViewById(R.id.navigation_left);
        mNavigationRight = (ImageView) view.findViewById(R.id.navigation_right);
        noImgFrame = (FrameLayout) view.findViewById(R.id.no_img_frame);
        noImg = (ImageView) view.findViewById(R.id.no_img);
        play_size = (TextView) view.findViewById(R.id.play_size);
        bottomView = (LinearLayout) view.findViewById(R.id.bottom_linear);
        line_view = view.findViewById(R.id.view_line);
        favorites= (TextView) view.findViewById(R.id.favorites);
        currentTimeTextView = (TextView) view.findViewById(R.id.current_time_tv);

        zoomInButton = (ImageView) view.findViewById(R.id.timebar_zoom_in_btn);
        zoomOutButton = (ImageView) view.findViewById(R.id.timebar_zoom_out_btn);
        mVideoBackup=view.findViewById(R.id.video_backup);

        // The time label starts at the current time, in the zeroTimeFormat pattern.
        currentTimeTextView.setText(zeroTimeFormat.format(new Date(System.currentTimeMillis())));

        favoritesShow();

        mLandVideoPrew = (ImageView) view.findViewById(R.id.land_video_prew);
        mLandScreenPrew = (ImageView) view.findViewById(R.id.land_screen_prew);
        mLandSwitchPrew = (ImageView) view.findViewById(R.id.land_switch_prew);
        mLandClosePrew = (ImageView) view.findViewById(R.id.land_close_prew);
        mLandCloseAllPrew = (ImageView) view.findViewById(R.id.land_close_all_prew);
        mLandMutePrew = (ImageView) view.findViewById(R.id.land_mute_prew);
        mLandfavorites = (ImageView) view.findViewById(R.id.land_favorites);
        land_type = (RelativeLayout) view.findViewById(R.id.land_type);

        // The player view reports back to this fragment through both listener interfaces,
        // PageListener and MultipleListener.
        scrollPagePlayView = view.findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setMultipleListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        // Every button below receives this same object, so all of them end up a fifth of the
        // screen wide.
        lp= mVideoPrew.getLayoutParams();
        lp.width=width/5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mswitchPrew.setLayoutParams(lp);
        mMultiplePrew.setLayoutParams(lp);
        mStatusPrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mCloseAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);
        mVideoBackup.setLayoutParams(lp);
        // Portrait buttons and their landscape twins share one onClick, which switches on the view
        // id.
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mswitchPrew.setOnClickListener(this);
        mMultiplePrew.setOnClickListener(this);
        mStatusPrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCloseAllPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        noImg.setOnClickListener(this);
        favorites.setOnClickListener(this);
        mLandVideoPrew.setOnClickListener(this);
        mLandScreenPrew.setOnClickListener(this);
        mLandSwitchPrew.setOnClickListener(this);
        mLandClosePrew.setOnClickListener(this);
        mLandCloseAllPrew.setOnClickListener(this);
        mLandMutePrew.setOnClickListener(this);
        mLandfavorites.setOnClickListener(this);
        mVideoBackup.setOnClickListener(this);
    }

    private void initScroll() {
        // Arrow visibility follows the scroll position: reaching an end hides that end's arrow,
        // and leaving the end shows it again. Each callback looks the arrow up through the scroll
        // view's parent by id instead of using the mNavigation fields.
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
                // Saves both arrows' current visibility before hiding them, so onScrollDown can
                // restore exactly that state.
                leftArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Subtracts the default zone's offset at that instant from the millisecond value. In a zone
     * eight hours ahead of UTC the offset is 28,800,000, so 100,000,000 becomes 71,200,000. In UTC
     * the value is unchanged.
     */
    private static long getZeroTime(long time) {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(time);
        time -= offset;
        return time;
    }

    private void initScalableTimebar() {
        // Starts with no play marker. Dragging the timeline seeks the chosen Player with the
        // Calendar itself; when no Player is chosen, it seeks the chosen IotPlayer with a shifted
        // millisecond value instead.
        setTimeForTimeline(null);
        playbackTimeBarView.setTimerShaftLayoutListener(new TimerShaftBar.TimerShaftBarListener() {
            @Override
            public void onTimerShaftBarPosChanged(Calendar newPos) {
                Player choosePlayer= scrollPagePlayView.getChoosePlayer();
                if(choosePlayer!=null){
                    choosePlayer.skipBackplay(newPos);
                }else {
                    IotPlayer playerView= scrollPagePlayView.getChooseIotPlayer();
                    if (playerView!=null){
                        try {
                            // Formatting and then parsing back truncates to whole seconds, so
                            // 12:00:05.750 becomes 12:00:05.000.
                            Date now = zeroTimeFormat.parse(zeroTimeFormat.format(newPos.getTimeInMillis()));
                            if(now!=null){
                                // The whole-second timestamp is shifted by getZeroTime before it
                                // is handed to seekTo.
                                long nowDate = getZeroTime(now.getTime());
                                playerView.seekTo(nowDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onTimerShaftBarDown() {

            }
        });
    }

    /**
     * Created together with the fragment instance, before init, so the touch listener and
     * onConfigurationChanged can cancel and start it at any time. It finishes once, 5,000 ms after
     * start, with empty 1,000 ms ticks, and then slides the landscape toolbar out if it is
     * visible.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            if (land_type.getVisibility() == View.VISIBLE) {
                dissmissView(land_type);
            }
        }
    };

    /**
     * 设置播放时间到时间轴
     * @param calendar
     */
    public void setTimeForTimeline(Calendar calendar) {
        // A null calendar is passed by initScalableTimebar, onHide and onStop to clear the marker.
        playbackTimeBarView.setRefereshPlayTimeWithPlayer();
        playbackTimeBarView.setPlayCalendar(calendar);
    }

    /**
     * Copies each file's start and end times in milliseconds and its type into timeline regions. A
     * null list yields an empty list, which onHide and onStop use to clear the regions. The
     * timeline update itself is posted through BitdogInterface.
     */
    private  void setRecordTimeForTimeline(List<TVideoFile> videoFiles) {
        ArrayList<TimerShaftRegionItem> timerShaftRegionItemArrayList=new ArrayList<>();
        if(videoFiles!=null){
            for(TVideoFile tVideoFile:videoFiles){
                timerShaftRegionItemArrayList.add(new TimerShaftRegionItem(tVideoFile.startTime.getTimeInMillis(),tVideoFile.endTime.getTimeInMillis(),tVideoFile.getFileType()));
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                playbackTimeBarView.setTimeShaftItems(timerShaftRegionItemArrayList);
            }
        },3);
    }

    private void initRecyle() {
        // A horizontal strip with reverse layout and stack-from-end.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(linearLayoutManager);
        //设置Item增加、移除动画
        mPreviewRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new PreviewRecycleAdapter(getContext());
        adapter.setData(datas);
        mPreviewRecycle.setAdapter(adapter);

        // Swipes go through SimpleItemTouchCallback to the adapter, whose OnItemListener below
        // forwards them to deleteChoose.
        ItemTouchHelper.Callback callback = new SimpleItemTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mPreviewRecycle);

        // A tap on any thumbnail opens the image activity, whichever item it is.
        mPreviewRecycle.addOnItemTouchListener(new OnRecyclerItemClickListener(mPreviewRecycle) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                Action.startImageActivity(getContext());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                int position = vh.getLayoutPosition();
                int total = datas.size();
            }
        });

        // A swipe passes the adapter's list and the position of the swiped item.
        adapter.setOnItemListener(new PreviewRecycleAdapter.OnItemListener() {
            @Override
            public void swipeDelete(List<ImageInfo> datas, int adapterPosition) {
                deleteChoose(datas, adapterPosition);
            }
        });
    }
    // 修改设备密码
    public void changeDevicePwd() {
        // Sends command 2036 with device_id and the credentials. Account and password pass through
        // JSONObject.quote, which adds the quotes and escapes them. An exec result of 0 only shows
        // the progress dialog; the outcome arrives as a Result event in changeDvicePwd, which
        // dismisses the dialog.
        Result result = BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}", device_id, JSONObject.quote(account), JSONObject.quote(pwd)),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favorites:
            case R.id.land_favorites:
                if(scrollPagePlayView!=null)scrollPagePlayView.chooseFavoritesAction();
                break;
            case R.id.video_prew:
            case R.id.land_video_prew:
                //录像,这是从设备上录像
                if (ScrollPagePlayerView.checkPlaying(onPlay) == true) {
                    if(ButtonUtil.isFastDoubleClick(R.id.video_prew))return;
                    // 申请权限
                    checkThePermisson(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1, getString(R.string.write_permi));
                }
                break;
            case R.id.screen_prew:
            case R.id.land_screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay) == true) {
                    // The screenshot button uses the video_prew id as its key for the double-click
                    // guard, the same key as recording.
                    if(ButtonUtil.isFastDoubleClick(R.id.video_prew))return;
                    // 申请权限
                    checkThePermisson(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2, getString(R.string.write_permi));
                }
                break;
            case R.id.switch_prew:
            case R.id.land_switch_prew:
                if(ButtonUtil.isFastDoubleClick(R.id.switch_prew))return;
                // After the toggle, a span size of 1 gets the multi-screen icon and any other span
                // size gets the single-screen icon.
                scrollPagePlayView.oneFourScreen();
                if(scrollPagePlayView.getSpanSize()==1){
                    mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null,null);
                }else {
                    mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_single3x), null,null);
                }
                break;
            case R.id.multiple_prew:
                if(ScrollPagePlayerView.checkPlaying(onPlay) == true){
                    //更换倍速
                    showMulPop();
                }
                break;
            case R.id.status_prew:
                if(ScrollPagePlayerView.checkPlaying(onPlay) == true){
                    // Status 0 is treated as playing: a tap pauses playback and flips the button
                    // to resume. Any other status resumes playback and flips it back to pause.
                    if (scrollPagePlayView.getPlayStatus() == 0) {
                        mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_resume_status_3x), null, null);
                        mStatusPrew.setText(getResources().getString(R.string.resume));
                        scrollPagePlayView.setPause();
                    } else {
                        mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pause_status_3x), null, null);
                        mStatusPrew.setText(getResources().getString(R.string.pause));
                        scrollPagePlayView.setResume();
                    }
                }
                break;
            case R.id.close_prew:
            case R.id.land_close_prew:
                //关闭当前窗口或者是重试播放
                if(ButtonUtil.isFastDoubleClick(R.id.close_prew))return;
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.close_all_prew:
            case R.id.land_close_all_prew:
                if(ButtonUtil.isFastDoubleClick(R.id.close_all_prew))return;
                scrollPagePlayView.allPlayClose();
                break;
            case R.id.mute_prew:
            case R.id.land_mute_prew:
                if(ButtonUtil.isFastDoubleClick(R.id.mute_prew))return;
                scrollPagePlayView.volume();
                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
            // Speed choices from ChangeMultiplePopup are 1, 2, -1 and -2. The popup closes first,
            // and the speed changes only when it differs from the current one; the new icon
            // arrives later through multiple().
            case R.id.one_multiple:
                mulPopup.dismiss();
                if(scrollPagePlayView.getMultiple()!=1){
                    scrollPagePlayView.changeMultiple(1);
                }
                break;
            case R.id.two_multiple:
                mulPopup.dismiss();
                if(scrollPagePlayView.getMultiple()!=2){
                    scrollPagePlayView.changeMultiple(2);
                }
                break;
            case R.id.negative_one_multiple:
                mulPopup.dismiss();
                if(scrollPagePlayView.getMultiple()!=-1){
                    scrollPagePlayView.changeMultiple(-1);
                }
                break;
            case R.id.negative_two_multiple:
                mulPopup.dismiss();
                if(scrollPagePlayView.getMultiple()!=-2){
                    scrollPagePlayView.changeMultiple(-2);
                }
                break;
            case R.id.timebar_zoom_in_btn:
            case R.id.timebar_zoom_out_btn:
                break;
            // Acts only when there is a recording list and a chosen Player, and then it closes
            // every player.
            case R.id.video_backup:
                Player player= scrollPagePlayView.getChoosePlayer();
                if(videoFile!=null&&player!=null){
                    scrollPagePlayView.allPlayClose();
                }
                break;
        }
    }

    /**
     * 根据倍速切换图标
     * @param multiple
     */
    private void multiple2SetText(int multiple) {
        // Maps the speed to its icon. Any value other than -2, -1, 1 or 2 falls back to the 1x
        // icon.
        if (mMultiplePrew==null)return;
        Log.e("devlog", "PlayBackFragment//multiple2SetText//"+multiple);
        switch (multiple) {
            case -2:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_n_two_multiple_3x), null, null);
                break;
            case -1:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_n_one_multiple_3x), null, null);
                break;
            case 1:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_multiple_3x), null, null);
                break;
            case 2:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_two_multiple_3x), null, null);
                break;
            default:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_multiple_3x), null, null);
                break;
        }
    }

    /**
     * Status 0 shows the pause label, the same mapping the status_prew click uses after its
     * toggle.
     */
    private void status2SetText(int status) {
        if (mStatusPrew==null)return;
        if (status == 0) {
            mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pause_status_3x), null, null);
            mStatusPrew.setText(getResources().getString(R.string.pause));
        } else {
            mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_resume_status_3x), null, null);
            mStatusPrew.setText(getResources().getString(R.string.resume));
        }
    }

    @Subscribe
    public void changeDvicePwd(final Result result) {
        // Shared Result subscriber. Replies to 2036 and 2048 replay all players after success,
        // with a success toast only for 2036. Replies to 2061 finish a swipe delete.
        // getResultSNLocale also receives every Result and handles 2054, so each handler filters
        // by command.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("PlayBackFragment----changeDvicePwd--result--- %s",result).print();
        if (result.getCmd() == 2036||result.getCmd() == 2048) {
            if (result.getExecResult() == 0) {
                // The replay happens only while the fragment is visible and not paused. Failures
                // go to handleError, and the progress dialog is dismissed after either outcome.
                if (isShowing() == true && isRunPause() == false) {
                    // This waits 1.5 s on the main thread before replaying.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollPagePlayView.playAll();
                            if (result.getCmd() == 2036) {
                                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                            }
                        }
                    }, 1500);
                }
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
            dismissProgressDialog();
        } else if (result.getCmd() == 2061) {
            if (result.getExecResult() == 0) {
                // Ignored when the strip is empty or no delete is pending.
                if(datas==null||datas.size()==0)return;
                if(playbackTag==false)return;
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The item is removed on the posted runnable, so this size check covers a
                        // list that onPause or onStop emptied in the meantime.
                        if (datas.size() > 0) {
                            datas.remove(adapterPosition);
                            adapter.notifyItemRemoved(adapterPosition);
                        }
                        noImgShow();
                    }
                },3);
                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                playbackTag = false;
            } else {
                playbackTag = false;
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    //Fragment之间返回接收设备列表数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        if (deviceListEvent != null) {
            // Only replies to addClick's request code whose tag2 is 0 load the selected devices
            // into the player view.
            if (deviceListEvent.getTag() == requestCode&&deviceListEvent.getTag2()==0) {
                scrollPagePlayView.setResource(deviceListEvent.getObj());
            }
        }
    }

    // 删除选中的事件
    private void deleteChoose(List<ImageInfo> datas, int adapterPosition) {
        // Marks a delete as pending and remembers the position before sending 2061 with the
        // image's path, file name and play mode. The reply lands in changeDvicePwd, which removes
        // the item there.
        playbackTag = true;
        this.adapterPosition = adapterPosition;
        ImageInfo info = datas.get(adapterPosition);
        BitdogInterface.getInstance().exec(2061, String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}", info.getPath(), info.getFileName(),info.getPlayMode()),1);
    }

    @Override
    public void addClick() {
        // 添加按钮的点击事件
        isAddClick = true;
        // Opens the picker with type 2 and the devices currently in the player view. The
        // isAddClick flag set above keeps playback from closing while the picker is on top.
        DeviceManagerActivity.start(getActivity(),2,scrollPagePlayView.getPlayerDevices(),requestCode);
    }

    private void saveImageinfo(ImageInfo imageInfo) {
        // Null images are dropped. The list grows at once, the strip refresh is posted, and the
        // scroll to the last position plus a full notify wait a further 200 ms.
        if(imageInfo==null)return;
        datas.add(imageInfo);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                noImgShow();
                adapter.setData(datas);
                mPreviewRecycle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPreviewRecycle.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        }, 3);
    }

    private void noImgShow() {
        // Shows the strip when it holds at least one image; otherwise it shows the placeholder
        // frame, whose image opens the image activity when tapped.
        if (datas!=null&&datas.size() > 0) {
            mPreviewRecycle.setVisibility(View.VISIBLE);
            noImgFrame.setVisibility(View.GONE);
        } else {
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void takePhoto(ImageInfo imageInfo) {
        // Photos and recordings both land in the same strip through saveImageinfo.
        saveImageinfo(imageInfo);
    }

    @Override
    public void record(ImageInfo imageInfo) {
        saveImageinfo(imageInfo);
    }

    @Override
    public void isRecording(final boolean isRecording) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Swaps both the portrait and landscape record icons between the recording and
                // idle states.
                if(isRecording==true){
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x),null,null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_video_recording_3x);
                }else{
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x),null,null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_index_video3x);
                }
            }
        },3);
    }

    @Override
    public void chooseIsPlaying(final int onPlay) {
        // Ignored once the fragment is detached. The stored state picks the close button: any
        // non-default state offers close, and the default state offers a single reconnect.
        if(isAdded()==false)return;
        this.onPlay = onPlay;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (ScrollPagePlayerView.checkDefault(PlayBackFragment.this.onPlay) == false) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_index_close3x);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_one_reconnect_3x);
                }
            }
        },3);
    }

    @Override
    public void allPlayStatus(final boolean allScreenHasPlay) {
        // While the fragment is visible, the service computes time only when allScreenHasPlay is
        // true. The close-all button switches between close-all and reconnect-all to match.
        if (isShowing()) {
            SystemEventService systemEventService=getSystemEventService();
            if(systemEventService!=null){
                if(allScreenHasPlay){
                    systemEventService.setTimeCompute(true);
                }else{
                    systemEventService.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (allScreenHasPlay) {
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

    // 设置声音按钮的状态
    @Override
    public void volume(final boolean isOpen) {
        // Ignored once detached. An open volume shows the mute icon on both toolbars; a closed
        // volume shows the mute-off icon.
        if(isAdded()==false)return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute3x);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute_off_3x);
                }
            }
        },3);
    }

    @Override
    public void playNum(int current, int total) {
        // Not posted, so the label is set on the calling thread. Current 2 of total 4 shows "2/4".
        play_size.setText(current + "/" + total);
    }

    @Override
    public void multiple(final int multiple) {

        KLog.getInstance().e("PlayBackfragment##multiple multiple = %d",multiple).ws(5).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                multiple2SetText(multiple);
            }
        },3);
    }

    @Override
    public void playStatus(final int playStatus) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                status2SetText(playStatus);
            }
        },3);
    }

    /**
     *修改设备端配置的请求
     * @param device
     */
    public void changeDirectDevice(EqupInfo device) {
        // Reads the trimmed credentials from accountPopup and sends 2048 with the old connect
        // server and the direct-info fields. Strings pass through JSONObject.quote, while
        // deviceType, port and channelNumber go inside plain quotes. The reply is handled in
        // changeDvicePwd.
        account=accountPopup.getAccount().trim();
        pwd=accountPopup.getPassword().trim();
        DirectInfo directInfo=device.createDirectInfo();
        Result result=BitdogInterface.getInstance().exec(2048, String.format("{\"old_url\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",JSONObject.quote(device.getDeviceConnectServer()),directInfo.getDeviceType(),
                JSONObject.quote(directInfo.getDeviceName()),JSONObject.quote(directInfo.getIp()),directInfo.getPort(),JSONObject.quote(account),JSONObject.quote(pwd),directInfo.getChannelNumber()),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Override
    public void playCheckError(final EqupInfo device, final boolean checkAccountResult) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A false check result shows progress and clears the players. A second posted task
                // then sleeps 2 seconds on the thread that runs it before dismissing the progress
                // dialog and replaying. A true result asks for credentials instead.
                if (isShowing() == false) return;
                if (checkAccountResult == false) {
                    showProgressDialog();
                    closeAll();
                    //停留2秒后重新播放
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(2000);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            dismissProgressDialog();
                            if(scrollPagePlayView!=null){
                                scrollPagePlayView.playAll();
                            }
                        }
                    },1);
                }else{
                    showAccountPop(device);
                }
            }
        },3);
    }

    public void showMulPop() {
        // Builds a fresh popup on every call, using the shared button LayoutParams and the current
        // speed. Its four options route back to onClick by view id.
        mulPopup = (ChangeMultiplePopup) new ChangeMultiplePopup(getContext(), lp,scrollPagePlayView.getMultiple()).createPopup();
        mulPopup.oneTextOnClickListener(this).twoTextOnClickListener(this).nOneTextOnClickListener(this).nTwoTextOnClickListener(this);
        mulPopup.showAtAnchorView(mMultiplePrew, 1, 0, 0, 0);
    }

    /**
     * Device whose account check failed. It is set in showAccountPop and read by the 2054 and 2039
     * reply handlers to choose between replaying and saving locally.
     */
    private EqupInfo mErrorDevice;

    private void showAccountPop(EqupInfo device) {
        // Does nothing while an account popup is already showing, so repeated errors do not stack
        // dialogs.
        if (accountPopup != null && accountPopup.isShowing()) return;
        mErrorDevice = device;
        device_id=device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        // The account field can be edited only for direct devices.
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Direct devices update through 2048 in changeDirectDevice; all others go through
                // changeSNLocaleDevicePwd.
                if(device.isDirect()==true){
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                }else{
                    changeSNLocaleDevicePwd();
                    accountPopup.dismiss();
                }
            }
        });
        if (accountPopup != null && accountPopup.getPopupWindow().isShowing() == false) {
            accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER,0,0);
        }
    }

    public void changeSNLocaleDevicePwd() {
        // Rejects an empty account or password with a toast and focuses that field. Otherwise it
        // sends 2054, and when that call returns null or a non-zero exec result, it falls back to
        // 2039 with the same credentials. The save flag is 0 when there is no error device or it
        // is a serial-number local device, and 2 otherwise.
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        Result result = BitdogInterface.getInstance().exec(2054, String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"valid\":0,\"save\":%d}", device_id, JSONObject.quote(account), JSONObject.quote(pwd), mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2),1);
        if (result != null && result.getExecResult() == 0) {
            showProgressDialog();
        }else {
            if (BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"save\":%d}", device_id, JSONObject.quote(account), JSONObject.quote(pwd), mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2),1).getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    @Subscribe
    public void getResultSNLocale(Result result) {
        // Handles 2054 replies only while the fragment is visible. 10015 shows the device-offline
        // toast; 10016 shows the credential-error toast and still replays; 0 continues the save
        // chain; any other code goes to handleError.
        if (result == null) return;
        if (result.getCmd() == 2054) {
            if (isShowing() == false) return;
            if (result.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_offline));
            }else if (result.getExecResult() == 10016){
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_password_error));
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.playAll();
                }
            } else if (result.getExecResult() == 0) {
                // mErrorDevice is dereferenced without a null check here. It is set in
                // showAccountPop before the dialog can be confirmed.
                if (scrollPagePlayView != null&&mErrorDevice.checkIsSNLocaleDevice()) {
                    // For a serial-number local device, an EqupInfo payload means the update is
                    // done, and players replay after 1.5 seconds unless the fragment is hidden or
                    // paused. Without that payload, the credentials are saved to the device with
                    // 2039, whose reply reaches getResultSN. Other devices continue with the 2036
                    // local save.
                    if(result.getObj()!=null && result.getObj() instanceof EqupInfo){
                        dismissProgressDialog();
                        if (isShowing()==false) return;
                        if (isRunPause()==true)return;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollPagePlayView.playAll();
                                ToastUtils.ToastMessage(getActivity(),getString(R.string.action_success));
                            }
                        }, 1500);
                    }else{
                        //保存到设备
                        if (BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"save\":%d}", device_id, JSONObject.quote(account), JSONObject.quote(pwd), mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2),1).getExecResult() == 0) {
                            showProgressDialog();
                        }
                    }
                } else {
                    //保存到本地
                    changeDevicePwd();
                }
            } else {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Subscribe
    public void getResultSN(SerialNumberDeviceInfoEvent event) {
        if (event == null) return;
        // A successful 2039 replays the players of a serial-number local device when the fragment
        // is visible and not paused, or otherwise just dismisses the dialog. For other devices it
        // continues with the 2036 local save in changeDevicePwd. Failures go to handleError with
        // the event's error message.
        if (event.getCmd() == 2039) {
            if (event.getResultCode() == 0) {
                if(mErrorDevice.checkIsSNLocaleDevice()){
                    if (isShowing() == true&&isRunPause()==false) {
                        dismissProgressDialog();
                        scrollPagePlayView.playAll();
                        ToastUtils.ToastMessage(getActivity(),getString(R.string.action_success));
                    }else{
                        dismissProgressDialog();
                    }
                }else{
                    //保存到本地
                    changeDevicePwd();
                }
            } else {
                dismissProgressDialog();
                handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
            }
        }
    }

    @Override
    public void playbackAllTime(List<TVideoFile> videoFile) {
        // Keeps the list for the video_backup button and draws its time regions on the timeline.
        this.videoFile=videoFile;
        setRecordTimeForTimeline(videoFile);
    }

    /**
     * 设置播放时间到时间轴
     * @param time
     */
    @Override
    public void playbackTime(final Calendar time) {
        KLog.getInstance().d("debug playback playbackTime").print();
        // The marker update is posted through BitdogInterface instead of being run directly on the
        // calling thread.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                KLog.getInstance().d("debug playback playbackTime run").print();
                setTimeForTimeline(time);
            }
        },3);
    }

    public void singScreen() {
        // Only the icons change here, and both buttons are null-checked; the label text is left as
        // it is.
        if(mswitchPrew!=null){
            mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null,null);
        }
        if(mLandSwitchPrew!=null){
            mLandSwitchPrew.setImageResource(R.drawable.btn_planback_switch3x);
        }
    }

    /**
     * 设置多屏单屏更改UI
     * @param size
     */
    @Override
    public void playScreenSize(int size) {
        // Ignored once detached. A size of 1 offers switching to multi-screen, and any other size
        // offers single-screen, on both toolbars.
        if(isAdded()==false)return;
        if (size == 1) {
            mswitchPrew.setText(getString(R.string.multi));
            mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null,null);
            mLandSwitchPrew.setImageResource(R.drawable.land_btn_planback_switch3x);
        } else {
            mswitchPrew.setText(getString(R.string.single));
            mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_single3x), null,null);
            mLandSwitchPrew.setImageResource(R.drawable.land_icon_index_single3x);
        }
    }

    @Override
    public void favoritesStatus(final boolean isFavorites) {
        // Ignored once detached. It swaps the favorites icons on both toolbars between the on and
        // normal states.
        if(isAdded()==false)return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //更换ui
                if (isFavorites) {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                    mLandfavorites.setImageResource(R.drawable.btn_favorites_on);
                } else {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                    mLandfavorites.setImageResource(R.drawable.btn_favorites_nor);
                }
            }
        },3);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While either countdown popup shows, the activity is pinned to portrait, and the rest of
        // the handling, including the player re-layout, is skipped.
        if(getActivity()==null)return;
        //横竖屏监听，提示弹窗显示时强制竖屏
        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        if(flowTipsPop!=null&&flowTipsPop.isShowing()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // Portrait closes the account popup, shows the bottom toolbar, hides the overlay and
            // tells other subscribers through an EventBus event.
            screenIsLand=false;
            if(accountPopup!=null&&accountPopup.isShowing()){
                accountPopup.dismiss();
            }
            bottomView.setVisibility(View.VISIBLE);
            if (line_view!=null) {
                line_view.setVisibility(View.INVISIBLE);
            }
            land_type.setVisibility(View.GONE);
            if(bottomView != null){
                bottomView.setVisibility(View.VISIBLE);
            }
            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        }
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Landscape closes the account popup, hides the bottom toolbar, shows the overlay and
            // starts the five-second hide timer, then tells other subscribers through an EventBus
            // event.
            screenIsLand=true;
            if(accountPopup!=null&&accountPopup.isShowing()){
                accountPopup.dismiss();
            }
            bottomView.setVisibility(View.GONE);
            if (line_view!=null) {
                line_view.setVisibility(View.GONE);
            }
            land_type.setVisibility(View.VISIBLE);
            timer.start();
            if(bottomView != null){
                bottomView.setVisibility(View.GONE);
            }
            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        }
        if (scrollPagePlayView == null) return;
        // A visible fragment re-lays out and keeps playing; a hidden one re-lays out without
        // playback.
        if(isShowing()==true){
            scrollPagePlayView.hvChanged(newConfig.orientation);
        }else{
            scrollPagePlayView.hvChangedDontPlay(newConfig.orientation);
        }
    }

    @Override
    public void doAction(int type) {
        // Type 1 records and type 2 takes a photo, matching the request codes passed to
        // checkThePermisson in onClick. Other types are ignored.
        super.doAction(type);
        switch (type){
            case 1:
                scrollPagePlayView.record();
                break;
            case 2:
                scrollPagePlayView.takePhoto();
                break;
            default:
                break;
        }
    }

    //根据需求看该不该显示收藏
    private  void favoritesShow() {
        // The button is shown only when needFavoritesView is set and the stored islogin value
        // equals "true"; a null value counts as not logged in. When it turns visible, the width/5
        // params are applied again to the buttons listed here.
        if (favorites!=null) {
            if (needFavoritesView == true && "true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                if (favorites.getVisibility() != View.VISIBLE) {
                    favorites.setVisibility(View.VISIBLE);
                    if(mVideoPrew!=null){
                        //保持多个按钮大小一致
                        lp = mVideoPrew.getLayoutParams();
                        lp.width = width / 5;
                        mVideoPrew.setLayoutParams(lp);
                        mScreenPrew.setLayoutParams(lp);
                        mMutePrew.setLayoutParams(lp);
                        mswitchPrew.setLayoutParams(lp);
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

    @Subscribe
    public void loginEvent(LoginResult loginResult){
        // Any non-null login result re-checks whether the favorites button should show.
        if(loginResult!=null){
            favoritesShow();
        }
    }

    @Override
    public void languageChanged(){
        // Labels go back to their default-state strings (single, close, close all, pause) whatever
        // the current state is, and then the player view is told to switch language.
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mswitchPrew.setText(getString(R.string.single));
        mMutePrew.setText(getString(R.string.mute));
        favorites.setText(getString(R.string.favorite));
        mClosePrew.setText(getString(R.string.close));
        mCloseAllPrew.setText(getString(R.string.close_all));
        mStatusPrew.setText(getString(R.string.pause));
        mMultiplePrew.setText(getString(R.string.multiple));
        if(scrollPagePlayView!=null)scrollPagePlayView.changeLanguage();
    }

    private void dissmissView(View view) {
        AnimationUtil.bottomOut(getContext(), view);
    }

    private void showView(View view) {
        // The view is made visible before the slide-in animation starts.
        view.setVisibility(View.VISIBLE);
        AnimationUtil.bottomIn(getContext(), view);
    }

    // 该功能不需要实现
    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttrBean) {
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> list) {
    }

    @Override
    public void stream(int type) {

    }

    @Override
    public void talkStatus(boolean isStart) {

    }
}
