/*
 * Drives a VR camera preview screen. It wires a VRView player to portrait and landscape control
 * bars and lets the user pick one of several VR display layouts, record, take snapshots, mute,
 * change stream quality and hold to talk; captured images are listed in a horizontal strip. Player
 * state comes in through the PageListener callbacks, which store the current play frame in onPlay
 * and refresh widgets inside runnables handed to BitdogInterface.post. Device work is sent as
 * numbered commands through BitdogInterface.exec, and the outcomes return as EventBus events
 * handled by the @Subscribe methods, which restart playback, open talk or report errors. Time and
 * traffic reminders arrive as SystemEventService.NotifyTips and show as two popups that keep the
 * activity in portrait while visible. The EventBus registration and the activity touch listener
 * are made in init and undone in onDestroyView.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.AnimationUtil;
import com.common.apptools.ButtonUtil;
import com.common.apptools.ScreenOrientationUtil;
import com.common.apptools.log.KLog;
import com.common.appview.pop.AccountPopup;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.pop.TalkPopup;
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
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VRFragment extends BaseFragment
        implements View.OnClickListener, PlayerView.PageListener {
    /**
     * Labels of the portrait bottom bar; mVrResolution is paired with mLand_fluent, and every
     * stream change writes the same text to both so the portrait and landscape bars never
     * disagree.
     */
    private TextView mCarouselVr, mMutePrew, mVrTalk, mVrResolution;
    private TextView mVideoPrew, mScreenPrew, mClosePrew;
    /**
     * Trimmed account and password last read from accountPopup; they are reused by changeDevicePwd
     * and by the 2039 fallback in getResultSNLocale, so they must be set before those run.
     */
    private String pwd, account;
    private View line_view;
    /**
     * Shared LayoutParams taken from mVideoPrew in setBottomNum and given to all six bottom
     * buttons and to ChangeStreamPopup, so a width change applies to all of them at once.
     */
    private ViewGroup.LayoutParams lp;
    private LinearLayout btn_linear, mStatus, land_top_hang, land_side_hang;
    private RelativeLayout bottomView, add_linear_rel, model_sel;
    private int width, height;
    private PreviewRecycleAdapter adapter;
    private MyRecycleView mPreviewRecycle; // 预览列表
    /**
     * Backing list of captured images; the same instance is given to the adapter, so any add,
     * remove or clear here must be followed by an adapter notify call.
     */
    private ArrayList<ImageInfo> datas = new ArrayList<>();
    private FrameLayout noImgFrame, vr_sta; // 无图片资源
    /**
     * Layout family flag: every thang selection sets it to 2 and every shang selection to 1; the
     * status1 and status2 handlers read it to decide whether to switch the player between the two
     * families.
     */
    private int nitialState = 1;
    /**
     * Id of the active layout choice, used as an early exit so the same choice is not applied
     * twice: thang2 maps to 1, thang1 to 2, thang3 to thang6 map to 3 to 6, shang1 to 7 and shang2
     * to 8.
     */
    private int currSelect = 1;
    /**
     * True only after thang4 is chosen; every other layout choice and chooseIsPlaying set it back
     * to false.
     */
    private boolean isCarousel = false;
    /**
     * Last play-frame value given by chooseIsPlaying, reset to 0 by the close button and by
     * allPlayStatus(false); it is the input to ScrollPagePlayerView.checkPlaying and checkDefault,
     * which gate the talk, record, snapshot and stream controls.
     */
    private int onPlay = 0;
    private TextView bd, hd, flu;
    private VRView scrollPagePlayView;
    public TextView mLand_fluent;
    private EqupInfo mErrorDevice;
    /**
     * Time in milliseconds of the last talk button release or cancel; the next press is accepted
     * only if more than 1200 ms have passed since then.
     */
    private long lastUpTime = 0;
    private DeviceNativeInfo mDeviceNativeInfo;
    private ImageView mNoImage;
    private HorizontalScrollView myScroll;
    private ImageView mShang1, mShang2, mThang1, mThang2, mThang3, mThang4, mThang5, mThang6;
    private ImageView mLandShang1, mLandShang2, mLandThang1, mLandThang2, mLandThang3, mLandThang4, mLandThang5, mLandThang6;
    private ImageView mStatus1, mStatus2;
    private TalkPopup talkPopup;
    private Handler handler;
    /**
     * Set in deleteChoose and cleared when a 2061 result arrives; a successful 2061 result that
     * arrives while it is false does not remove anything from the strip.
     */
    private boolean vrTag = false; // 防止快速多次请求删除，界面误删（异步删除时间）
    private TextView play_size;
    private BaseActivity.MyOnTouchListener myOnTouchListener;     // touch监听
    private LinearLayout mSideHang, mTopHang, mLandSta;
    private Context context = getContext();
    /**
     * Current elapsed-time runnable of the talk popup; countTimer replaces it, and the release and
     * configuration paths remove it from handler and set it to null.
     */
    private Runnable timerRunnable;
    public ChangeStreamPopup popup;
    /**
     * Index of the item being deleted, captured in deleteChoose and used again when the 2061
     * success result removes the same index from datas.
     */
    private int adapterPosition;
    /**
     * Tag sent to DeviceManagerActivity in addClick; getDeviceList only accepts DeviceListEvents
     * carrying this tag, so results started by other screens are ignored.
     */
    private static final int requestCode = 0x5D;
    /**
     * Becomes true only through doAction(5); until then a talk press only asks for the
     * record-audio permission and does not show the talk popup.
     */
    private boolean hasVoicePermiss = false;
    private TimeFlowTipsPop timeTipsPop, flowTipsPop;
    private String device_id;
    private boolean screenIsLand = false;
    public AccountPopup accountPopup;
    /**
     * Checks that something is playing, then asks for the current device's parameters; when that
     * request is not accepted it opens talk at 8000 right away, as requestSampleRate does.
     */
    private Runnable openTalkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ScrollPagePlayerView.checkPlaying(onPlay)) return;
            if (scrollPagePlayView != null) {
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (scrollPagePlayView != null) {
                        //请求对讲参数
                        if (!requestDeviceInfo(scrollPagePlayView.getCurrentDevice())) {
                            scrollPagePlayView.openTalk(8000);
                        }
                    }
                }
            }
        }
    };
    /**
     * Hides the landscape control overlay and any open stream popup 5000 ms after it is started;
     * onTick does nothing, so only the end of the countdown matters.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only hides the overlay if it is still visible, so dissmissView does not animate a
            // view that is already hidden.
            if (mLandSta.getVisibility() == View.VISIBLE) {
                dissmissView(mLandSta);
            }
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };
    private AppSettingPopup mVrAgreementPop;

    // 展示Fragment的布局ID
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return init(R.layout.fragment_vr);
    }

    /**
     * Builds the fragment view and sets everything up in order: EventBus registration, the
     * activity touch hook, screen size, the views, the image strip, then the two reminder popups
     * and the handler used for talk timing.
     */
    public View init(int res) {
        View view = View.inflate(getContext(), res, null);
        //注册eventbus
        EventBus.getDefault().register(this);
        //初始化touch事件
        initFragmentTouch();
        //获取屏幕宽高
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Width must be read before initView runs, because initView calls setBottomNum, which
        // sizes the bottom buttons from width / 5.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        //初始化view
        initView(view);
        //初始化RecyclerView配置
        initRecyle(view);

        //执行时间过后提醒对话框
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel on the time reminder stops time counting and closes the popup but leaves playback
        // running; restarting ScreenOrientationUtil matches the stop() made when the popup was
        // shown.
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }

                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm on the time reminder also stops time counting, and in addition closes every
        // playing stream before the popup is dismissed.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                if (scrollPagePlayView != null)
                    //点击确定，关闭所有播放
                    scrollPagePlayView.closeAll();

                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        //流量过后提醒对话框
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel on the traffic reminder turns traffic reminders off in the service, so this popup
        // is not raised again until something calls setNeedTipsFlow(true).
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    //点击不在提示,直接设置流量统计为false,以后不会弹出流量提醒
                    systemEventService.setNeedTipsFlow(false);
                }

                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm on the traffic reminder closes all playback, also clears and closes a visible
        // time reminder, then turns traffic reminders back on so counting starts again.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView != null)
                    //点击确定，关闭所有播放
                    scrollPagePlayView.closeAll();
                //关闭执行时间
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    //设置计算时间为false
                    SystemEventService systemEventService = getSystemEventService();
                    if (systemEventService != null) {
                        systemEventService.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }

                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    //重新启动流量统计
                    systemEventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        //用于语音对讲操作的handle
        handler = new Handler(Looper.myLooper());
        return view;
    }

    /**
     * 初始化Fragment的touch，监听滑动事件
     */
    private void initFragmentTouch() {
        // Activity-wide touch hook registered with BaseActivity: in landscape a press shows the
        // landscape overlay and pauses the 5 s hide timer, and a release or cancel restarts it; in
        // portrait a press hides the layout panels.
        myOnTouchListener = new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (screenIsLand) {
                            timer.cancel();
                            //横屏时显示横屏的view
                            if (mLandSta.getVisibility() != View.VISIBLE) {
                                showView(mLandSta);
                            }
                        } else {
                            if (mTopHang != null && mTopHang.getVisibility() == View.VISIBLE)
                                dissmissView(mTopHang);
                            if (mSideHang != null && mSideHang.getVisibility() == View.VISIBLE) {
                                dissmissView(mSideHang);
                            }
                            // Keeps the panel's parent from stealing the gesture that started in
                            // portrait.
                            mTopHang.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (screenIsLand) {
                            timer.start();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the normal view touch handling
                // still runs after this hook.
                return false;
            }
        };
        ((BaseActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    /**
     * Receives reminder ticks from SystemEventService. The work is posted and repeated after a
     * visibility check, because the fragment may have been hidden between the event and the posted
     * run.
     */
    @Subscribe
    public void tips(SystemEventService.NotifyTips tips) {
        if (tips == null || !isShowing()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) return;
                //判断当前页面是否正在播放，如果无播放，直接无视
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    if (tips.getCmd() == 821) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            //使不在计算时间
                            systemEventService.setTimeCompute(false);
                        }
                    }

                    if (tips.getCmd() == 448) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }
                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }

                    if (timeTipsPop != null && timeTipsPop.isShowing()) {
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    return;
                }
                // value counts down the reminder; a positive value keeps the popup up with the
                // number in its text, and 0 or less ends the period and closes playback.
                int value = tips.getValue();
                if (tips.getCmd() == 821) {// 执行时间
                    if (value > 0) {
                        if (timeTipsPop != null) {
                            // Only the text changes while the popup is already shown, so repeated
                            // ticks refresh the number without showing the popup again.
                            timeTipsPop.setContentText(getString(R.string.time_after, value));
                            if (!timeTipsPop.isShowing()) {
                                // Orientation following is stopped before showing the popup;
                                // onConfigurationChanged also forces portrait while either
                                // reminder is visible.
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // The time period has ended: counting stops, the popup is cleared and
                        // closed, and every stream is closed.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            //使不在计算时间
                            systemEventService.setTimeCompute(false);
                        }
                        //执行时间到，取消并关闭所有播放
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (tips.getCmd() == 448) {// 流量超出
                    if (value > 0) {//在提醒周期
                        if (flowTipsPop != null) {
                            // The traffic text carries tips.getFlow() formatted by
                            // Formatter.formatFileSize as a readable size, followed by the
                            // remaining count value.
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(), tips.getFlow()), value));
                            if (!flowTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // The traffic period has ended: traffic counting is re-enabled for the
                        // next period, a visible time reminder is closed as well, and all playback
                        // stops.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            //关闭执行时间
                            if (systemEventService != null) {
                                //使不在计算时间
                                systemEventService.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }

                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        //执行时间以及流量到，取消并关闭所有播放
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (tips.getValue() == 4) {

                    if (scrollPagePlayView != null) {
                    }
                }
            }
        }, 3);
    }

    public VRView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    /**
     * Sets up the captured-image strip: a horizontal list in reverse layout, drag and swipe
     * handling from SimpleItemTouchCallback, item taps that open the image screen, and swipe
     * deletion routed to deleteChoose.
     */
    private void initRecyle(View view) {

        mPreviewRecycle = view.findViewById(R.id.preview_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout together with stack-from-end anchors the strip at the end opposite to a
        // plain horizontal list; saveImageinfo scrolls to the last index so the newest capture is
        // shown.
        layoutManager.setStackFromEnd(true); // 设置从下往上加载
        layoutManager.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(layoutManager);
        mPreviewRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new PreviewRecycleAdapter(getContext());
        adapter.setData(datas);
        mPreviewRecycle.setAdapter(adapter);
        //添加拖拽排序
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchCallback(adapter));
        mItemTouchHelper.attachToRecyclerView(mPreviewRecycle);
        //添加item点击事件
        mPreviewRecycle.addOnItemTouchListener(new OnRecyclerItemClickListener(mPreviewRecycle) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                Action.startImageActivity(getContext());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                if (vh.getLayoutPosition() >= datas.size()) return;
            }
        });
        // The adapter gives its own copy of the list and a position; deleteChoose sends the delete
        // command and removes the item only after the 2061 result succeeds.
        adapter.setOnItemListener(new PreviewRecycleAdapter.OnItemListener() {
            @Override
            public void swipeDelete(List<ImageInfo> copyDatas, int pos) {
                deleteChoose(copyDatas, pos);
            }
        });

    }

    //初始化View控件
    private void initView(View view) {
        // Looks up every widget and sets this fragment as their click listener, then applies the
        // default layout state: thang2 highlighted, nitialState 2 and the top/bottom status icon
        // highlighted, which matches the default currSelect of 1.
        mPreviewRecycle = view.findViewById(R.id.preview_recycle);
        mStatus1 = view.findViewById(R.id.status1);
        mStatus2 = view.findViewById(R.id.status2);
        mStatus = view.findViewById(R.id.status);

        mVideoPrew = view.findViewById(R.id.vr_video_prew);
        mScreenPrew = view.findViewById(R.id.vr_screen_prew);
        mClosePrew = view.findViewById(R.id.vr_close_prew);
        mCarouselVr = view.findViewById(R.id.vr_carousel_vr);
        mMutePrew = view.findViewById(R.id.vr_mute_prew);
        mVrTalk = view.findViewById(R.id.vr_talk);
        line_view = view.findViewById(R.id.view_line);
        btn_linear = view.findViewById(R.id.btn_linear);
        add_linear_rel = view.findViewById(R.id.add_linear_rel);
        model_sel = view.findViewById(R.id.model_sel);
        vr_sta = view.findViewById(R.id.vr_sta);
        bottomView = view.findViewById(R.id.bottom_linear);
        mLand_fluent = view.findViewById(R.id.land_fluent);
        mLandSta = view.findViewById(R.id.land_sta);
        mNoImage = view.findViewById(R.id.no_img);
        mVrResolution = view.findViewById(R.id.vr_resolution);
        myScroll = view.findViewById(R.id.my_scroll);

        mSideHang = view.findViewById(R.id.side_hang);
        mTopHang = view.findViewById(R.id.top_hang);
        mShang1 = view.findViewById(R.id.shang1);
        mShang2 = view.findViewById(R.id.shang2);
        mThang1 = view.findViewById(R.id.thang1);
        mThang2 = view.findViewById(R.id.thang2);
        mThang3 = view.findViewById(R.id.thang3);
        mThang4 = view.findViewById(R.id.thang4);
        mThang5 = view.findViewById(R.id.thang5);
        mThang6 = view.findViewById(R.id.thang6);
        land_top_hang = view.findViewById(R.id.land_top_hang);
        land_side_hang = view.findViewById(R.id.land_side_hang);
        mLandShang1 = view.findViewById(R.id.land_shang1);
        mLandShang2 = view.findViewById(R.id.land_shang2);
        mLandThang1 = view.findViewById(R.id.land_thang1);
        mLandThang2 = view.findViewById(R.id.land_thang2);
        mLandThang3 = view.findViewById(R.id.land_thang3);
        mLandThang4 = view.findViewById(R.id.land_thang4);
        mLandThang5 = view.findViewById(R.id.land_thang5);
        mLandThang6 = view.findViewById(R.id.land_thang6);

        //横屏播放占用内存大小
        play_size = view.findViewById(R.id.play_size);

        noImgFrame = view.findViewById(R.id.no_img_frame);

        //播放插件
        scrollPagePlayView = view.findViewById(R.id.play_view_page);
        // The fragment receives all player callbacks, such as chooseIsPlaying, stream and
        // talkStatus, through this listener.
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setSmartDevice(0);
        setBottomNum();
        mStatus1.setOnClickListener(this);
        mStatus2.setOnClickListener(this);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCarouselVr.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        mShang1.setOnClickListener(this);
        mShang2.setOnClickListener(this);
        mSideHang.setOnClickListener(this);
        mThang1.setOnClickListener(this);
        mThang2.setOnClickListener(this);
        mThang3.setOnClickListener(this);
        mThang4.setOnClickListener(this);
        mThang5.setOnClickListener(this);
        mThang6.setOnClickListener(this);
        mTopHang.setOnClickListener(this);
        mLandThang5.setOnClickListener(this);
        mLandShang1.setOnClickListener(this);
        mLandThang6.setOnClickListener(this);
        mLandThang1.setOnClickListener(this);
        mLandThang3.setOnClickListener(this);
        mLandThang2.setOnClickListener(this);
        mLandThang4.setOnClickListener(this);
        mLandSta.setOnClickListener(this);
        mLandShang2.setOnClickListener(this);
        mNoImage.setOnClickListener(this);
        mVrResolution.setOnClickListener(this);
        mLand_fluent.setOnClickListener(this);
        mSideHang.setVisibility(View.GONE);
        mTopHang.setVisibility(View.GONE);
        // The two setClickMode calls update separate icon groups: 2 highlights the thang2 icons,
        // and 9 highlights the status1 icon.
        setClickMode(2);
        nitialState = 2;
        setClickMode(9);

        initOnTouch();
    }

    /// 响应点击事件的TOUCH
    private void initOnTouch(){
        // Hold-to-talk: pressing asks for the agreement popup or the record permission, shows the
        // talk popup and starts the talk request; releasing or cancelling closes the popup, ends
        // talk and stops the timers. Every event is consumed.
        mVrTalk.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;
            boolean performTalk = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断当前是否有播放
                if(ScrollPagePlayerView.checkDefault(onPlay)){
                    return true;
                }
                
                // Both the parent and the grandparent are told not to intercept, so a scrolling
                // container cannot turn a long press into a scroll and cut the talk short.
                mVrTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mVrTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (talkPopup == null)
                    talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();

                KLog.getInstance().d("VRView talk tag log action = %d", event.getAction()).print();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //防止频繁多次点击造成异常，1.2秒内防抖动
                        if ((System.currentTimeMillis() - lastUpTime) > 1200) {
                            performTalk = true;
                            if (mVrAgreementPop!=null && mVrAgreementPop.isShowing()){
                                mVrAgreementPop.dismiss();
                            }
                            // A non-null popup from createPop means an agreement is still pending;
                            // it is shown instead of starting talk, and the user must press again
                            // afterwards.
                            mVrAgreementPop = AgreementPopUtils.createPop(getContext(),921,null,null);
                            if (mVrAgreementPop==null) {
                                // 检查是否拥有录音权限
                                checkThePermisson(getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 5, getString(R.string.voice_permi));
                                // The talk popup starts at a formatted time of 0; the elapsed
                                // count starts only when talkStatus(true) calls countTimer.
                                if (hasVoicePermiss) {
                                    if (talkPopup != null && !talkPopup.isShowing()) {
                                        talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                        talkPopup.setTalkImage(R.drawable.voice);
                                        talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                        talkPopup.setTalkTime(FileUtil.formatTime(0));
                                    }
                                    downY = event.getY();
                                    //请求对讲参数
                                    requestSampleRate();
                                }
                            }else if (scrollPagePlayView != null) {
                                scrollPagePlayView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVrAgreementPop.showAtLocation(scrollPagePlayView, Gravity.CENTER,0,0);

                                    }
                                });
                            }

                        } else {
                            ToastUtils.showToast(getContext(), getResources().getString(R.string.operate_too_falst), Toast.LENGTH_SHORT);
                            //防抖动
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Set on every release, even when the press was rejected by the debounce,
                        // so rapid tapping keeps pushing the next accepted press further out.
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                        }
                        // closeTalk runs only if this press really started talk, so a rejected or
                        // agreement-only press does not close a talk it never opened.
                        if (performTalk && scrollPagePlayView != null) {
                            scrollPagePlayView.closeTalk();
                            performTalk = false;
                        }
                        //关闭对讲
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        // Clearing the reference lets countTimer create a fresh runnable whose
                        // count starts again from 0 on the next talk.
                        timerRunnable = null;
                        downY = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Starts a talk: if the device-parameter request (1001) is accepted, talk opens later from the
     * 1001 result with the device's sample rate; if it is not accepted, talk opens now at 8000.
     */
    private void requestSampleRate() {
        if (scrollPagePlayView.getCurrentDevice() == null) return;
        if (!requestDeviceInfo(scrollPagePlayView.getCurrentDevice()))
            scrollPagePlayView.openTalk(8000);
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
     * Hides the carousel button and gives the six other bottom buttons the same width through the
     * shared LayoutParams.
     */
    private void setBottomNum() {
        lp = mVideoPrew.getLayoutParams();
        mCarouselVr.setVisibility(View.GONE);

        // Example: on a 1080-pixel-wide screen each button gets 1080 / 5 = 216 pixels.
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mVrResolution.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mVrTalk.setLayoutParams(lp);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Handles all control taps and the three stream options of ChangeStreamPopup, which also
        // use this listener. A case that hits its currSelect guard returns, so setBottomNum is
        // skipped.
        switch (v.getId()) {
            // Example: after shang1 (currSelect 7, nitialState 1) a tap here with the top panel
            // hidden shows it, calls vrModeSwitch(2), highlights status1, then, since currSelect
            // is not 1, sets currSelect 1, calls vrModeSwitch(0), highlights thang2 and sets
            // nitialState 2.
            case R.id.status1:
                //打开上下模式
                if (mTopHang.getVisibility() != View.VISIBLE) {
                    mSideHang.setVisibility(View.GONE);
                    land_side_hang.setVisibility(View.GONE);
                    land_top_hang.setVisibility(View.VISIBLE);


                    showView(mTopHang);
                    if (nitialState == 1)
                        scrollPagePlayView.vrModeSwitch(2);
                    setClickMode(9);

                }

                if (nitialState == 1) {  //上下转左右
                    if (currSelect == 1) return;
                    currSelect = 1;
                    scrollPagePlayView.vrModeSwitch(0);

                    setClickMode(2);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            // Mirror of status1: shows the side panel, switches with vrModeSwitch(9) when coming
            // from the other family, and then, unless currSelect is already 7, calls
            // vrModeSwitch(0), highlights shang1 and moves nitialState to 1.
            case R.id.status2://左右
                //打开左右模式
                if (mSideHang.getVisibility() != View.VISIBLE) {
                    mTopHang.setVisibility(View.GONE);
                    land_side_hang.setVisibility(View.VISIBLE);
                    land_top_hang.setVisibility(View.GONE);


                    showView(mSideHang);
                    if (nitialState == 2)
                        scrollPagePlayView.vrModeSwitch(9);
                    setClickMode(10);
                }

                if (nitialState == 2) {
                    if (currSelect == 7) return;
                    currSelect = 7;
                    scrollPagePlayView.vrModeSwitch(0);
                    setClickMode(7);
                    nitialState = 1;

                }
                isCarousel = false;
                setBottomNum();
                break;

            // Each thang and land_thang pair shares one case, so portrait and landscape panels
            // stay in step; every case here sets nitialState to 2.
            case R.id.thang1:
            case R.id.land_thang1:
                if (currSelect == 2) return;
                currSelect = 2;
                scrollPagePlayView.vrModeSwitch(1);
                setClickMode(1);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang2:
            case R.id.land_thang2:
                if (currSelect == 1) return;
                currSelect = 1;
                scrollPagePlayView.vrModeSwitch(2);
                setClickMode(2);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;

            case R.id.thang3://上下转四分屏
            case R.id.land_thang3:
                if (currSelect == 3) return;
                currSelect = 3;
                scrollPagePlayView.vrModeSwitch(3);
                setClickMode(3);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;

            // The only layout choice that sets isCarousel to true.
            case R.id.thang4://上下转轮播
            case R.id.land_thang4:
                if (currSelect == 4) return;
                currSelect = 4;
                scrollPagePlayView.vrModeSwitch(4);
                setClickMode(4);
                nitialState = 2;
                isCarousel = true;
                setBottomNum();
                break;

            case R.id.thang5:
            case R.id.land_thang5:
                if (currSelect == 5) return;
                currSelect = 5;
                scrollPagePlayView.vrModeSwitch(5);
                setClickMode(5);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang6:
            case R.id.land_thang6:
                if (currSelect == 6) return;
                currSelect = 6;
                scrollPagePlayView.vrModeSwitch(6);
                setClickMode(6);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            //左右分屏
            case R.id.shang1:
            // shang1 uses player mode 9 while its selection id is 7; both shang cases set
            // nitialState to 1.
            case R.id.land_shang1:
                if (currSelect == 7) return;
                currSelect = 7;
                scrollPagePlayView.vrModeSwitch(9);
                setClickMode(7);
                nitialState = 1;
                isCarousel = false;
                setBottomNum();
                break;

            case R.id.shang2:
            case R.id.land_shang2:
                if (currSelect == 8) return;
                currSelect = 8;
                scrollPagePlayView.vrModeSwitch(8);
                setClickMode(8);
                nitialState = 1;
                isCarousel = false;
                setBottomNum();
                break;

            // Recording needs storage permission; request code 1 matches case 1 in doAction, which
            // calls record. ButtonUtil filters fast repeated taps on this id.
            case R.id.vr_video_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtil.isFastDoubleClick(R.id.vr_video_prew)) return;
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                }

                break;
            // Snapshot follows the same path as recording, with request code 2, which doAction
            // maps to takePhoto.
            case R.id.vr_screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtil.isFastDoubleClick(R.id.vr_screen_prew)) return;
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2, getString(R.string.write_permi));
                }


                break;
            // Resets onPlay before closing the chosen frame, so gated controls stop working until
            // chooseIsPlaying reports a new frame.
            case R.id.vr_close_prew:
                if (ButtonUtil.isFastDoubleClick(R.id.vr_close_prew)) return;
                onPlay = 0;
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.vr_carousel_vr:
                break;
            // Only toggles the player's sound; the mute icon changes later in the volume(boolean)
            // callback.
            case R.id.vr_mute_prew:
                if (ButtonUtil.isFastDoubleClick(R.id.vr_mute_prew)) return;
                scrollPagePlayView.volume();
                break;

            // The landscape label anchors the popup in landscape and the portrait label in
            // portrait; nothing opens unless checkPlaying accepts onPlay.
            case R.id.land_fluent:
                //判断当前是否有播放
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(true);
                }
                break;
            case R.id.vr_resolution:
                //判断当前是否有播放
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(false);
                }
                break;
            // The three stream options map to switchStream(1) for standard definition, 0 for high
            // definition and 2 for fluent, the same mapping stream2SetText uses when the player
            // reports a stream.
            case R.id.bd_resolution://标清
                popup.dismiss();
                mVrResolution.setText(getString(R.string.bd_text));
                mLand_fluent.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution://高清
                popup.dismiss();
                mVrResolution.setText(getString(R.string.hd_text));
                mLand_fluent.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;

            case R.id.flu_resolution://流畅

                popup.dismiss();
                mVrResolution.setText(getString(R.string.fluency_tv));
                mLand_fluent.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;

            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;

        }
    }

    /**
     * Builds a new stream popup on each call, passing which of the streams 0, 1 and 2 the player
     * can use and the current label text, then anchors it below the matching label.
     */
    public void showPop(boolean land) {

        //判断当前设备是否支持高清，标清，流畅
        boolean isMainStreamAble = scrollPagePlayView.checkStreamAble(0);
        boolean isAuxStreamAble = scrollPagePlayView.checkStreamAble(1);
        boolean isNetStreamAble = scrollPagePlayView.checkStreamAble(2);
        if (land) {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mLand_fluent.getText().toString(), isMainStreamAble, isAuxStreamAble, isNetStreamAble).createPopup();
        } else {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mVrResolution.getText().toString(), isMainStreamAble, isAuxStreamAble, isNetStreamAble).createPopup();
        }

        bd = (TextView) popup.getView(R.id.bd_resolution);
        hd = (TextView) popup.getView(R.id.hd_resolution);
        flu = (TextView) popup.getView(R.id.flu_resolution);
        // This fragment listens to the three options, so a tap reaches the bd, hd or flu case in
        // onClick, which closes the popup and switches the stream.
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        if (land) {
            popup.showAtAnchorView(mLand_fluent, 4, 0, 0, 0);
        } else {
            popup.showAtAnchorView(mVrResolution, 1, 0, 0, -18);
        }
    }

    /**
     * 请求设备相信息
     *
     * @param equpInfo 设备信息
     * @return
     */
    public boolean requestDeviceInfo(EqupInfo equpInfo) {
        // Sends command 1001 with a JSON body built by String.format; true only means the command
        // was accepted, and the device data arrives later as a Result with cmd 1001 handled in
        // changeDvicePwd.
        Result result = BitdogInterface.getInstance().exec(1001,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"playMode\":\"%d\"}", "cmd_get_param", equpInfo.getEqupId(), equpInfo.getLocalUser(), equpInfo.getLocalPwd(), equpInfo.getPlayMode()), 1);
        return result.getExecResult() == 0;
    }

    /**
     * 设备信息改变
     */
    public void changeDevicePwd() {
        // Sends command 2036 for the device in device_id; JSONObject.quote adds quotes and escapes
        // the account and password. The progress dialog shown on acceptance is closed by the 2036
        // case in changeDvicePwd.
        Result result = BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}", device_id, JSONObject.quote(account), JSONObject.quote(pwd)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 删除图片
     *
     * @param data
     */
    private void deleteChoose(List<ImageInfo> data, int pos) {
        // Starts an image delete: the index and vrTag are stored first, then command 2061 is sent
        // with the item's path, file name and play mode; the strip changes only in the 2061 result
        // handler.
        vrTag = true;
        adapterPosition = pos;
        ImageInfo imageInfo = data.get(adapterPosition);
        BitdogInterface.getInstance().exec(2061, String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}", imageInfo.getPath(), imageInfo.getFileName(), imageInfo.getPlayMode()), 1);
    }

    /**
     * 修改直连设备
     *
     * @param equpInfo
     */
    public void changeDirectDevice(EqupInfo equpInfo) {
        //帐号
        account = accountPopup.getAccount().trim();
        //密码
        pwd = accountPopup.getPassword().trim();
        // Reads fresh credentials from accountPopup and sends command 2048 with the device's
        // current server as old_url plus its direct-connection fields; the outcome is handled by
        // the 2048 case in changeDvicePwd, which restarts playback without a toast.
        DirectInfo info = equpInfo.createDirectInfo();

        Result result = BitdogInterface.getInstance().exec(2048,
                String.format("{\"old_url\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}"
                        , JSONObject.quote(equpInfo.getDeviceConnectServer()), info.getDeviceType(), JSONObject.quote(info.getDeviceName()), JSONObject.quote(info.getIp()), info.getPort(), JSONObject.quote(account), JSONObject.quote(pwd), info.getChannelNumber()), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 修改SN模式的设备密码用户名
     */

    public void changeSNLocaleDevicePwd() {
        // Empty account or password stops here with a toast and moves focus to the empty field.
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
        //执行保存设备的操作

        Result result = BitdogInterface.getInstance().exec(2054,
                String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"valid\":0,\"save\":%d}", device_id, JSONObject.quote(account), JSONObject.quote(pwd),
                        mErrorDevice == null || mErrorDevice.checkIsSNLocaleDevice() ? 0 : 2)
                , 1);
        // When command 2054 is not accepted, or returns null, command 2039 is tried with the same
        // save rule; its outcome arrives as a SerialNumberDeviceInfoEvent in getResultSN.
        if (result == null || result.getExecResult() != 0) {
            result = BitdogInterface.getInstance().exec(2039,
                    String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"save\":%d}", device_id, JSONObject.quote(account), JSONObject.quote(pwd), mErrorDevice != null && !mErrorDevice.checkIsSNLocaleDevice() ? 2 : 0)
                    , 1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        } else {
            showProgressDialog();
        }
    }

    /**
     * EventBus delivers each posted Result to every subscriber method that takes a Result, so both
     * this method and changeDvicePwd see every Result; this one acts only on cmd 2054 while the
     * fragment is showing.
     */
    @Subscribe
    public void getResultSNLocale(Result result) {
        if (result == null) return;
        if (result.getCmd() == 2054 && isShowing()) {
            // 10015 and 10016 each get their own message; after 10016 playback is restarted even
            // though the credentials were rejected.
            if (result.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_offline));
            } else if (result.getExecResult() == 10016) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_password_error));
                if (scrollPagePlayView != null)
                    scrollPagePlayView.playAll();
            } else if (result.getExecResult() == 0) {
                // Success for an SN-local device: when the Result carries an EqupInfo, playback
                // restarts after a delay; otherwise the change is retried with command 2039.
                if (scrollPagePlayView != null && mErrorDevice.checkIsSNLocaleDevice()) {
                    if (result.getObj() != null && result.getObj() instanceof EqupInfo) {
                        dismissProgressDialog();
                        if (!isShowing() || isRunPause()) return;
                        // Waits 1.5 s on the main thread before playAll.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollPagePlayView.playAll();
                                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                            }
                        }, 1500);
                    } else {
                        result = BitdogInterface.getInstance().exec(2039,
                                String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s,\"save\":%d}", device_id, JSONObject.quote(account), JSONObject.quote(pwd), mErrorDevice != null && !mErrorDevice.checkIsSNLocaleDevice() ? 2 : 0)
                                , 1);

                        if (result.getExecResult() == 0) {
                            showProgressDialog();
                        }
                    }
                } else {
                    // Success for a non-SN-local device continues with command 2036 to change the
                    // device password.
                    changeDevicePwd();
                }
            } else {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Result of command 2039: for an SN-local device, playback restarts right away if the fragment
     * is visible and not paused; otherwise the chain continues with command 2036.
     */
    @Subscribe
    public void getResultSN(SerialNumberDeviceInfoEvent event) {
        if (event == null) return;
        // 修改成功的返回
        if (event.getCmd() == 2039) {
            if (event.getResultCode() == 0) {
                if (mErrorDevice.checkIsSNLocaleDevice()) {
                    if (!isShowing() || isRunPause()) {
                        dismissProgressDialog();
                        return;
                    }
                    dismissProgressDialog();
                    scrollPagePlayView.playAll();
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                } else {
                    changeDevicePwd();
                }
            } else {
                dismissProgressDialog();
                handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
            }
        }
    }


    /**
     * 修改设备
     *
     * @param result
     */
    @Subscribe
    public void changeDvicePwd(Result result) {
        // Handles the Result outcomes of commands 2036, 2048, 2061 and 1001; a null Result only
        // closes the progress dialog.
        if (result == null) {
            dismissProgressDialog();
            return;
        }

        KLog.getInstance().e("VRFragment----changeDvicePwd--result--- %s", result).print();
        switch (result.getCmd()) {

            //修改原密码
            case 2036:
            case 2048:
                if (result.getExecResult() == 0) {
                    if (!isShowing() || isRunPause()){
                        dismissProgressDialog();
                        return;
                    }
                    // The command is copied into a final local so the delayed runnable can show
                    // the success toast for 2036 only; 2048 just restarts playback.
                    final int cmd = result.getCmd();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollPagePlayView.playAll();
                            if (cmd == 2036)
                                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                        }
                    }, 1500);

                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
                // The dialog is closed at once in both outcomes, while the delayed playAll runs
                // 1500 ms later on handler.
                dismissProgressDialog();
                break;

            //删除照片后，从预览列表中移除
            case 2061:
                // Delete result: removal runs only for a delete started here (vrTag) and when the
                // list is not empty; the stored adapterPosition picks the item to remove.
                if (result.getExecResult() == 0) {
                    if (datas == null || datas.size() == 0) return;
                    if (!vrTag) return;
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (datas.size() > 0) {
                                // notifyItemRemoved uses the same index, so the strip animates
                                // only that item instead of redrawing all of them.
                                datas.remove(adapterPosition);
                                adapter.notifyItemRemoved(adapterPosition);
                            }
                            noImgShow();
                        }
                    }, 3);

                    ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                    vrTag = false;
                } else {
                    vrTag = false;
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
                break;

            // Device-parameter result: the dialog is closed, and nothing else happens if the
            // fragment is hidden or paused by then.
            case 1001:
                //获取设备信息
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!isShowing() || isRunPause()) {
                            return;
                        }
                        if (result.getExecResult() == 0) {
                            mDeviceNativeInfo = (DeviceNativeInfo) result.getObj();
                            // The returned serial number must equal the current device's id, so a
                            // late reply for another device does not open talk on the wrong
                            // stream.
                            if (mDeviceNativeInfo != null && scrollPagePlayView.getCurrentDevice() != null && mDeviceNativeInfo.getSerialNum().equals(scrollPagePlayView.getCurrentDevice().getEqupId())) {
                                //判断当前对讲Popup是否显示，并请求是否支持对讲
                                if (talkPopup != null && talkPopup.isShowing()) {
                                    // Example: an input sample rate of 16000 opens talk at 16000,
                                    // and -1 opens it at 8000; if the user already released the
                                    // button the popup is closed and talk is not opened.
                                    scrollPagePlayView.openTalk(mDeviceNativeInfo.getInputSampleRate() == -1 ? 8000 : mDeviceNativeInfo.getInputSampleRate());
                                }
                            } else
                                return;
                        } else if (result.getExecResult() == -1) {
                            //设备信息获取失败
                            ToastUtils.ToastMessage(getContext(), getString(R.string.request_device_info_failed));
                        } else {
                            handleError(result.getExecResult(), result.getCmd(), result.getObj());
                        }
                    }
                }, 3);
                break;

        }
    }

    //上下左右视图消失
    private void dissmissView(View view) {
        // Portrait panels slide up and down, landscape ones use the bottom-out animation;
        // screenIsLand picks the style.
        KLog.getInstance().d("VRFragment----dissmissView-----111 run.").ws(3).print();
        if (screenIsLand) {
            AnimationUtil.bottomOut(getContext(), view);
        } else {
            AnimationUtil.translateUpDowm(view);
        }
    }

    //上下左右视图显示
    private void showView(View view) {
        // Visibility is set before the animation so the view is drawn during the enter animation.
        view.setVisibility(View.VISIBLE);
        if (screenIsLand) {
            AnimationUtil.bottomIn(getContext(), view);
        } else {
            AnimationUtil.translateDowmUp(view);
        }
    }

    /**
     * Updates icons only: 1 to 6 highlight the matching thang icon in both panels, 7 and 8 the
     * shang icons, 9 and 10 the status icons; other values change nothing.
     */
    private void setClickMode(int pos) {
        switch (pos) {
            case 1://左右转上下
                mThang1.setImageResource(R.drawable.icon_1_hov3x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_1_hov3x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);

                break;

            case 2://上下转左右
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_2_hov3x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_2_hov3x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3://上下转四分屏
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_3_hov3x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);


                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_3_hov3x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);

                break;
            case 4://上下转轮播
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_4_hov3x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);


                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_4_hov3x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);

                break;
            case 5://上下上下
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_5_hov3x);
                mThang6.setImageResource(R.drawable.icon_63x);


                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_5_hov3x);
                mLandThang6.setImageResource(R.drawable.icon_63x);


                break;
            case 6://上下左右转左右上下
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_6_hov3x);


                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_6_hov3x);

                break;
            // Only the shang icons change here; the thang icons keep their last state.
            case 7://左右平铺
                mShang1.setImageResource(R.drawable.icon_2_hov3x);
                mShang2.setImageResource(R.drawable.icon_83x);

                mLandShang1.setImageResource(R.drawable.icon_2_hov3x);
                mLandShang2.setImageResource(R.drawable.icon_83x);

                break;
            case 8://左右上下
                mShang1.setImageResource(R.drawable.icon_23x);
                mShang2.setImageResource(R.drawable.icon_8_hov3x);

                mLandShang1.setImageResource(R.drawable.icon_23x);
                mLandShang2.setImageResource(R.drawable.icon_8_hov3x);
                break;

            case 9://上下

                mStatus1.setImageResource(R.drawable.icon_down_hov3x);
                mStatus2.setImageResource(R.drawable.icon_side_nor3x);
                break;

            case 10://左右
                mStatus1.setImageResource(R.drawable.icon_down_nor3x);
                mStatus2.setImageResource(R.drawable.icon_side_hov3x);
                break;
        }

    }

    @Override
    public void onShow() {
        // Becoming visible hands the player setSmartDevice(0) again, the same call made in
        // initView and onResume.
        super.onShow();
        //开启播放
        if (scrollPagePlayView != null)
            scrollPagePlayView.setSmartDevice(0);
    }

    @Override
    public void onHide() {
        // Hiding the page closes every stream so no playback runs in the background.
        super.onHide();
        //关闭播放
        if (scrollPagePlayView != null)
            scrollPagePlayView.closeAll();
    }

    @Override
    public void closeAll() {
        // Called from playCheckError when the failure is not an account error; it clears the
        // player rather than just closing its streams.
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the strip views and hands the player setSmartDevice(0) again after the pause
        // closed all streams.
        noImgShow();

        if (scrollPagePlayView != null) {
            scrollPagePlayView.setSmartDevice(0);
        }

    }

    /**
     * onPause的时候关闭播放，清空预览数据。
     */
    @Override
    public void onPause() {
        // Streams are closed only while the page is showing, but the captured-image list is
        // cleared in every case, so the strip starts empty after a pause.
        if (isShowing()) {
            if (scrollPagePlayView != null) {
                //关闭所有的插件
                scrollPagePlayView.closeAll();
            }
        }
        if (datas != null) {
            datas.clear();
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Undoes the setup from init: clears the player, unregisters EventBus and the activity
        // touch hook, and closes any visible reminder popup.
        super.onDestroyView();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }

        EventBus.getDefault().unregister(this);

        //移除touch滑动
        ((BaseActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        //释放执行时间提示对话框
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            timeTipsPop.dismiss();
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            flowTipsPop.dismiss();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        // Accepts only lists carrying requestCode with tag2 0 and gives their payload to the
        // player with setResource; ThreadMode.MAIN runs it on the main thread.
        if (deviceListEvent != null && deviceListEvent.getTag() == requestCode && deviceListEvent.getTag2() == 0x0) {
            scrollPagePlayView.setResource(deviceListEvent.getObj());
        }
    }

    @Override
    public void addClick() {
        // Login state is read as the string "true"; a logged-in user opens the device manager only
        // in portrait, and a logged-out user goes to login.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            if (!screenIsLand) {
                DeviceManagerActivity.start(getActivity(), 4, null, requestCode);
            }
        } else {
            Action.startLoginActivity(getContext(), -1);
        }
    }

    /**
     * Appends the capture at once, then refreshes the strip in a posted runnable; the scroll and
     * full notify wait 200 ms so the adapter has the new count.
     */
    private void saveImageinfo(final ImageInfo imageInfo) {
        if (imageInfo == null) return;
        datas.add(imageInfo);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                noImgShow();
                adapter.setData(datas);
                mPreviewRecycle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the last index, where the newest capture is appended.
                        mPreviewRecycle.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        }, 3);
    }

    /**
     * Maps a stream number from the player to both labels: 0 high definition, 1 standard, 2
     * fluent; any other value leaves the labels unchanged.
     */
    private void stream2SetText(int stream) {
        if (mVrResolution == null || mLand_fluent == null) return;
        switch (stream) {
            case 0:
                mVrResolution.setText(R.string.hd_text);
                mLand_fluent.setText(R.string.hd_text);
                break;

            case 1:
                mVrResolution.setText(R.string.bd_text);
                mLand_fluent.setText(R.string.bd_text);
                break;

            case 2:
                mVrResolution.setText(R.string.fluency_tv);
                mLand_fluent.setText(R.string.fluency_tv);
                break;
        }
    }

    /**
     * Starts the talk clock: the runnable shows the elapsed time, adds 1000 and reposts itself
     * every 1000 ms, so after three runs the popup shows the format of 2000.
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
                // The runnable reposts itself without end; only handler.removeCallbacks with this
                // instance stops it, which is why talkStatus removes the old one before calling
                // here.
                time = time + 1000;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable, 0);
    }

    //*********************************************
    //      PlayerView 相关回调
    //*********************************************

    @Override
    public void takePhoto(ImageInfo info) {
        // Photos and recordings both come back as an ImageInfo and go into the same strip.
        saveImageinfo(info);
    }

    @Override
    public void record(ImageInfo info) {
        saveImageinfo(info);
    }

    /**
     * 是否正在录像
     *
     * @param record
     */
    @Override
    public void isRecording(boolean record) {
        // Swaps the video button's top icon between the recording and idle drawables.
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (record) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                } else {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void chooseIsPlaying(int onPlay) {
        // Time counting in SystemEventService follows the new value: on while checkDefault rejects
        // it, off when it accepts it.
        if (isShowing()) {
            SystemEventService systemEventService = getSystemEventService();
            if (systemEventService != null) {
                // This test uses the new onPlay value, so time counting follows the current
                // playing state.
                if (!ScrollPagePlayerView.checkDefault(onPlay)) {
                    systemEventService.setTimeCompute(true);
                } else {
                    systemEventService.setTimeCompute(false);
                }
            }
        }
        //开始播放新的画面时恢复默认的VR模式
        if (ScrollPagePlayerView.checkPlaying(onPlay) && onPlay != this.onPlay) {
            // A new frame that starts playing resets the layout to the same default as initView:
            // thang2 selected, vrModeSwitch(2), nitialState 2, no carousel.
            currSelect = 1;
            scrollPagePlayView.vrModeSwitch(2);
            setClickMode(2);
            nitialState = 2;
            isCarousel = false;
        }
        // Stored before the posted runnable, which reads the field, so the button shows the latest
        // state even if several callbacks arrive quickly.
        this.onPlay = onPlay;
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The close button reads close while something plays and single reconnection
                // otherwise; allPlayStatus sets the same two states.
                if (!ScrollPagePlayerView.checkDefault(VRFragment.this.onPlay)) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * 播放帐号错误的回调
     *
     * @param equpInfo
     * @param errorAccount
     */
    @Override
    public void playCheckError(final EqupInfo equpInfo, final boolean errorAccount) {
        // An account error opens the credential popup for that device; any other failure clears
        // the player.
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) return;
                if (!errorAccount) {
                    //关闭播放
                    closeAll();
                    return;
                }
                //取得密码和帐号
                showAccountPop(equpInfo);
            }
        }, 3);
    }

    private void showAccountPop(final EqupInfo equpInfo) {
        // Returns while a credential popup is already up, so repeated errors do not stack popups
        // or swap mErrorDevice in the middle of an edit.
        if (accountPopup!=null && accountPopup.isShowing())
            return;
        // device_id and mErrorDevice feed the commands sent from the popup's confirm button and
        // decide the SN-local paths in the result handlers.
        mErrorDevice = equpInfo;
        device_id = equpInfo.getEqupId();
        accountPopup =  (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(equpInfo.getEqupId());
        accountPopup.setAccount(equpInfo.getLocalUser());
        // The account field can be edited only for direct devices; other devices keep the stored
        // local user.
        accountPopup.setAccountEnable(equpInfo.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct devices send 2048 after the popup closes; other devices run the SN path
                // first, which may stop on empty fields, and the popup is closed afterwards in
                // both cases.
                if (equpInfo.isDirect()) {
                    accountPopup.dismiss();
                    //更新设备帐号密码
                    changeDirectDevice(equpInfo);
                } else {
                    //修改SN设备密码
                    changeSNLocaleDevicePwd();
                    accountPopup.dismiss();
                }
            }
        });
        if (accountPopup !=null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER,0,0);
        }
    }

    /**
     * 在线设备播放数目
     */
    @Override
    public void playNum(int playings, int all) {
    }

    /**
     * 是否所有设备均播放
     */
    @Override
    public void allPlayStatus(boolean allPlay) {
        // Not all frames playing resets onPlay to 0, so the gated controls wait for a new
        // chooseIsPlaying.
        if (!allPlay) {
            //如果不全局播放，则需要重置当前默认播放框
            onPlay = 0;
        }
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (allPlay) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                }
            }
        }, 3);
    }


    /**
     * 清晰度
     */
    @Override
    public void stream(int stream) {
        // Label updates are posted; only the mapping in stream2SetText decides the text.
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stream2SetText(stream);
            }
        }, 3);
    }


    @Override
    public void favoritesStatus(boolean isFavorites) {

    }

    @Override
    public void volume(final boolean volume) {
        // true shows the btn_mute3x icon and false the mute-off icon.
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (volume) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void talkStatus(final boolean openTalk) {
        // Acts only while the talk popup is visible: talk opened restarts the elapsed clock from
        // 0, and talk refused closes the popup and the talk.
        if (!isAdded()) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (talkPopup != null && talkPopup.isShowing()) {
                    if (openTalk) {
                        // The old timer is removed first so only one self-reposting clock runs at
                        // a time.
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
    public void playScreenSize(int maxScreen) {

    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> infos) {
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttrInfo) {

    }

    // 横竖屏切换时的配置
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While either reminder popup is visible the activity is forced back to portrait and the
        // rest is skipped, so the layout is not switched under the popup.
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) return;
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

        // Popups anchored to labels would point at hidden views after a rotation, so the stream
        // popup and any active talk are closed first.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        if (talkPopup != null && talkPopup.isShowing()) {
            talkPopup.dismiss();
            // The timers are removed only when all three references are set; closeTalk runs either
            // way.
            if (handler != null && timerRunnable != null && openTalkRunnable != null) {
                handler.removeCallbacks(timerRunnable);
                handler.removeCallbacks(openTalkRunnable);
                timerRunnable = null;
            }
            if (scrollPagePlayView != null) {
                scrollPagePlayView.closeTalk();
            }
        }


        // Portrait shows the bottom bars, hides the landscape overlay, cancels its hide timer and
        // posts an orientation event to EventBus.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            myScroll.setVisibility(View.VISIBLE);
            screenIsLand = false;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            btn_linear.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            line_view.setVisibility(View.VISIBLE);
            mLandSta.setVisibility(View.GONE);
            timer.cancel();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        }
        // Landscape hides the portrait bars, shows the overlay and starts the 5 s countdown that
        // hides it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            myScroll.setVisibility(View.GONE);
            screenIsLand = true;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            btn_linear.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            line_view.setVisibility(View.GONE);
            mLandSta.setVisibility(View.VISIBLE);
            timer.start();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        }
    }

    @Override
    public void doAction(int position) {
        // Position numbers match the request codes passed to checkThePermisson: 1 records, 2 takes
        // a photo, and 5 sets hasVoicePermiss so the next talk press can start.
        super.doAction(position);
        switch (position) {
            case 1: // 录像
                scrollPagePlayView.record();
                break;
            case 2: // 拍照
                scrollPagePlayView.takePhoto();
                break;
            case 5: // 对讲
                hasVoicePermiss = true;
                break;
        }
    }

    @Override
    public void languageChanged() {
        // Resets labels to the new language; the resolution labels are set to fluent whatever the
        // current stream is.
        mVrResolution.setText(getString(R.string.fluency_tv));
        mLand_fluent.setText(getString(R.string.fluency_tv));
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mVrTalk.setText(getString(R.string.talk_img_tx));
        mMutePrew.setText(getString(R.string.mute));
        mClosePrew.setText(getString(R.string.close));

        if (scrollPagePlayView != null)
            scrollPagePlayView.changeLanguage();
    }

    /*** 以下回调，该页面不需要实现 ***/
    @Override
    public void playbackTime(Calendar prepareTime) {
    }

    @Override
    public void playbackAllTime(List<TVideoFile> tVideoFileList) {
    }

}
