/*
 * Runs a demo live-view screen for one device whose name and VR flag arrive in the launching
 * Intent. onCreate finds the views, chooses the VR or non-VR control set, and starts playback on a
 * new thread once the DemoPlayView has been laid out. Every button tap goes to onClick. It drives
 * DemoPlayView (stream switches, VR display modes, close and reconnect) and keeps the highlight
 * icons, currSelect and nitialState in step. Controls that do nothing in the demo only show a
 * message. DemoPlayView reports progress through the DemoPlayListener callbacks, which update the
 * progress bar and the close/reconnect button through BitdogInterface's post. Orientation changes
 * toggle fullscreen and pass the new orientation to the play view.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.AnimationUtil;
import com.common.apptools.ButtonUtil;
import com.common.apptools.ScreenOrientationUtil;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.DemoPlayView;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every control and popup row, and as the DemoPlayView listener, so
 * all UI events and player callbacks are handled in this one instance.
 */
public class DemoPlayActivity extends BaseActivity implements View.OnClickListener, DemoPlayView.DemoPlayListener {

    private TitleView mTitle;
    private ImageView mPlayDevice;
    private ProgressBar mVrprogress;
    private DemoPlayView mSurfaceParent;
    private TextView mVrdeviceName;
    private ImageView mPlayStatusImg;
    private RelativeLayout mVrPlayview;
    private MyRecycleView mPreviewRecycle;
    private ImageView mShang1;
    private ImageView mShang2;
    private LinearLayout mSideHang;
    private ImageView mThang1;
    private ImageView mThang2;
    private ImageView mThang3;
    private ImageView mThang4;
    private ImageView mThang5;
    private ImageView mThang6;
    private LinearLayout mTopHang;
    private FrameLayout mIsVrOne;
    private ImageView mStatus1;
    private ImageView mStatus2;
    private TextView mVrVideoPrew;
    private TextView mVrScreenPrew;
    private TextView mVrCarouselVr;
    private TextView mVrClosePrew;
    private TextView mVrMutePrew;
    private LinearLayout mIsVrTwo;
    private LinearLayout mBottom_linear;
    private ImageView mOneScreen;
    private ImageView mFourScreen;
    private ImageView mNineScreen;
    private ImageView mSixteenScreen;
    private TextView mFlunt;
    private TextView mVideoPrew;
    private TextView mScreenPrew;
    private TextView mPtzPrew;
    private TextView mClosePrew;
    private TextView mMutePrew;
    private MyHorizontalScrollView mMyScroll;
    private LinearLayout mIsNotVr;
    private ChangeStreamPopup popup;
    /**
     * Rows of the stream popup, looked up again each time showPop builds a new popup; their clicks
     * come back to onClick as bd_resolution, hd_resolution and flu_resolution.
     */
    private TextView bd, hd, flu;
    /**
     * Filled from the "deviceString" extra in initView; it is passed to every DemoPlayView start
     * or switch call and becomes the title text. getStringExtra gives null when the extra is
     * absent, which replaces this empty default.
     */
    private String deviceName = "";
    /**
     * Read from the "isVR" extra, false if absent. It selects which control set is shown and which
     * close button the callbacks update. It also forces the "main" stream at start and blocks the
     * stream popup.
     */
    private boolean isVR = false;
    /**
     * Set true only when thang4 is chosen; setVRBottomNum uses it to show the carousel button and
     * split the bar into five columns instead of four.
     */
    private boolean isCarousel = false;
    /**
     * Arrow visibility saved by onScrollUp and restored by onScrollDown.
     */
    private boolean leftArrow = false;
    private boolean rightArrow = false;
    /**
     * Makes the first onScrollDown only reveal the right arrow, because no arrow state has been
     * saved by onScrollUp yet.
     */
    private boolean isFirst = true;
    /**
     * Size of the play view captured on its first layout pass, just before playback starts.
     */
    private int Width = 0, Height = 0;
    /**
     * Display size read once in onCreate; button widths are fractions of width, e.g. 1080 px gives
     * 216 px per button at five columns.
     */
    private int width, height; //屏幕宽高
    /**
     * Holds whichever button LayoutParams object setBottomNum or setVRBottomNum fetched last. That
     * one instance is applied to every button in the bar, so they all share one width. It is also
     * handed to ChangeStreamPopup in showPop.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * Either "sub" or "main"; startPlay and every switchStream call send the current value, and
     * the fluency row leaves it unchanged.
     */
    private String streamType = "sub";
    /**
     * Code of the highlighted VR mode button, used to ignore repeat taps: 1 for thang2, 2 for
     * thang1, 3 to 6 for thang3 to thang6, 7 for shang1 and 8 for shang2. The default 1 matches
     * the thang2 highlight that isVROrNot sets in VR.
     */
    private int currSelect = 1;
    /**
     * The top_hang buttons and isVROrNot set this to 2, the side_hang buttons set it to 1; status1
     * and status2 read it to tell whether a tap is switching away from the other panel's mode.
     */
    private int nitialState = 1; //1.表示切换到的状态 2.表示切换下的状态

    /**
     * The display size is read before the views are set up so setBottomNum and setVRBottomNum can
     * size buttons. initView must run before isVROrNot because it reads the Intent extras and
     * finds the views that isVROrNot changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_play);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        initView();
        initScroll();
        isVROrNot();
        ScreenOrientationUtil.getInstance().start(this);

        // Playback waits for the first layout pass so the play view has a real size. The listener
        // removes itself at once so later relayouts do not start a second play thread.
        mSurfaceParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSurfaceParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Width = mSurfaceParent.getWidth();
                Height = mSurfaceParent.getHeight();
                //启动直播线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // startPlay runs on this worker thread, not on the UI thread.
                        startPlay();
                    }
                }).start();
            }
        });

        // Every touch reaching the root view is consumed, because true is returned. On ACTION_DOWN
        // it slides away whichever of the top and side panels is visible, so tapping outside a
        // panel closes it.
        findViewById(R.id.demo_play_layout).getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touches whose view id is one of the panels or the status holder are passed
                    // on instead of consumed.
                    if (v.getId() == R.id.status || v.getId() == R.id.side_hang || v.getId() == R.id.top_hang) {
                        return false;
                    }
                    if (mTopHang != null && mTopHang.getVisibility() == View.VISIBLE) {
                        dissmissView(mTopHang);
                    }
                    if (mSideHang != null && mSideHang.getVisibility() == View.VISIBLE) {
                        dissmissView(mSideHang);
                    }
                    // Asks the parents above the top panel not to intercept the rest of this
                    // gesture; unlike the checks above, this line assumes mTopHang is non-null.
                    mTopHang.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });

    }

    /**
     * 启动播放
     */
    private void startPlay() {
        // In VR the main stream is always requested, whatever streamType held; otherwise the
        // current value is used, which is "sub" at start.
        if (isVR) {
            streamType = "main";
        }
        mSurfaceParent.startPlay(deviceName, isVR, streamType);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The Intent extras are read first so later steps see the device name and VR flag. The
        // listener calls below dereference every view found here, so an id missing from
        // activity_demo_play throws.
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceString");
        isVR = intent.getBooleanExtra("isVR", false);
        mTitle = (TitleView) findViewById(R.id.demo_device_title);
        mPlayDevice = (ImageView) findViewById(R.id.playDevice);
        mVrprogress = (ProgressBar) findViewById(R.id.vrprogress);
        mSurfaceParent = (DemoPlayView) findViewById(R.id.surfaceParent);
        mVrdeviceName = (TextView) findViewById(R.id.vrdeviceName);
        mPlayStatusImg = (ImageView) findViewById(R.id.play_status_img);
        mVrPlayview = (RelativeLayout) findViewById(R.id.vr_playview);
        mPreviewRecycle = (MyRecycleView) findViewById(R.id.preview_recycle);
        mShang1 = (ImageView) findViewById(R.id.shang1);
        mShang2 = (ImageView) findViewById(R.id.shang2);
        mSideHang = (LinearLayout) findViewById(R.id.side_hang);
        mThang1 = (ImageView) findViewById(R.id.thang1);
        mThang2 = (ImageView) findViewById(R.id.thang2);
        mThang3 = (ImageView) findViewById(R.id.thang3);
        mThang4 = (ImageView) findViewById(R.id.thang4);
        mThang5 = (ImageView) findViewById(R.id.thang5);
        mThang6 = (ImageView) findViewById(R.id.thang6);
        mTopHang = (LinearLayout) findViewById(R.id.top_hang);
        mIsVrOne = (FrameLayout) findViewById(R.id.is_vr_one);
        mStatus1 = (ImageView) findViewById(R.id.status1);
        mStatus2 = (ImageView) findViewById(R.id.status2);
        mVrVideoPrew = (TextView) findViewById(R.id.vr_video_prew);
        mVrScreenPrew = (TextView) findViewById(R.id.vr_screen_prew);
        mVrCarouselVr = (TextView) findViewById(R.id.vr_carousel_vr);
        mVrClosePrew = (TextView) findViewById(R.id.vr_close_prew);
        mVrMutePrew = (TextView) findViewById(R.id.vr_mute_prew);
        mIsVrTwo = (LinearLayout) findViewById(R.id.is_vr_two);
        mBottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
        mOneScreen = (ImageView) findViewById(R.id.one_screen);
        mFourScreen = (ImageView) findViewById(R.id.four_screen);
        mNineScreen = (ImageView) findViewById(R.id.nine_screen);
        mSixteenScreen = (ImageView) findViewById(R.id.sixteen_screen);
        mFlunt = (TextView) findViewById(R.id.flunt);
        mVideoPrew = (TextView) findViewById(R.id.video_prew);
        mScreenPrew = (TextView) findViewById(R.id.screen_prew);
        mPtzPrew = (TextView) findViewById(R.id.ptz_prew);
        mClosePrew = (TextView) findViewById(R.id.close_prew);
        mMutePrew = (TextView) findViewById(R.id.mute_prew);
        mMyScroll = (MyHorizontalScrollView) findViewById(R.id.my_scroll);
        mIsNotVr = (LinearLayout) findViewById(R.id.is_not_vr);

        // The title's back button stops playback before the activity finishes.
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurfaceParent.closePlay();
                finish();
            }
        });

        mSurfaceParent.setCenterImage(R.drawable.play_ico);
        // Registers this activity to receive the loading, playSuccess, error and close callbacks.
        mSurfaceParent.setDemoPlayListener(this);

        mFlunt.setOnClickListener(this);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mPtzPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        mVrClosePrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mVrVideoPrew.setOnClickListener(this);
        mVrScreenPrew.setOnClickListener(this);
        mVrMutePrew.setOnClickListener(this);
        mVrCarouselVr.setOnClickListener(this);

        mThang1.setOnClickListener(this);
        mThang2.setOnClickListener(this);
        mThang3.setOnClickListener(this);
        mThang4.setOnClickListener(this);
        mThang5.setOnClickListener(this);
        mThang6.setOnClickListener(this);
        mStatus1.setOnClickListener(this);
        mStatus2.setOnClickListener(this);
        mShang1.setOnClickListener(this);
        mShang2.setOnClickListener(this);
        mOneScreen.setOnClickListener(this);
        mFourScreen.setOnClickListener(this);
        mNineScreen.setOnClickListener(this);
        mSixteenScreen.setOnClickListener(this);

        // The stream label starts as the bd text to match the default "sub" stream; closeView,
        // error and close reset it to this same text.
        mFlunt.setText(R.string.bd_text);
    }

    /**
     * vr与非vr切换按钮显示隐藏
     */
    private void isVROrNot() {
        // In VR this hides the normal bar and both mode panels and highlights thang2 (currSelect
        // 1) and status1. It sets the state to 2, so a status1 tap does not switch modes while the
        // state stays 2.
        if (isVR) {
            mIsVrOne.setVisibility(View.VISIBLE);
            mIsVrTwo.setVisibility(View.VISIBLE);
            mIsNotVr.setVisibility(View.GONE);
            mSideHang.setVisibility(View.GONE);
            mTopHang.setVisibility(View.GONE);
            setClickMode(2);
            nitialState = 2;
            setClickMode(9);
            setVRBottomNum();
        } else {
            mIsVrOne.setVisibility(View.GONE);
            mIsVrTwo.setVisibility(View.GONE);
            mIsNotVr.setVisibility(View.VISIBLE);
            setBottomNum();
        }
        mTitle.setTitle(deviceName);
    }

    /**
     * 设置播放界面底部按钮宽度
     */
    private void setBottomNum() {
        // All five buttons receive the same LayoutParams object, so each is a fifth of the screen
        // width, e.g. 1080 / 5 = 216 px.
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mPtzPrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
    }

    /**
     * 设置vr播放界面底部按钮宽度
     */
    private void setVRBottomNum() {
        lp = mVrVideoPrew.getLayoutParams();
        // With carousel on, the five VR buttons take a fifth each. Without it, the carousel button
        // is hidden and the other four take a quarter each, e.g. 1080 / 4 = 270 px.
        if (isCarousel) {
            mVrCarouselVr.setVisibility(View.VISIBLE);
            lp.width = width / 5;
            mVrVideoPrew.setLayoutParams(lp);
            mVrScreenPrew.setLayoutParams(lp);
            mVrMutePrew.setLayoutParams(lp);
            mVrClosePrew.setLayoutParams(lp);
            mVrCarouselVr.setLayoutParams(lp);
        } else {
            mVrCarouselVr.setVisibility(View.GONE);
            lp.width = width / 4;
            mVrVideoPrew.setLayoutParams(lp);
            mVrScreenPrew.setLayoutParams(lp);
            mVrMutePrew.setLayoutParams(lp);
            mVrClosePrew.setLayoutParams(lp);
        }
    }

    /**
     * 初始化滚动条
     */
    private void initScroll() {
        // Arrow hints at both ends of the horizontal bar. Reaching an end hides its arrow and
        // leaving an end shows it again. onScrollUp hides both arrows and onScrollDown brings back
        // whichever were showing.
        mMyScroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {

            @Override
            public void onScrollMostRight() {
                viewInvisible(R.id.navigation_right);
            }

            @Override
            public void onScrollMostLeft() {
                viewInvisible(R.id.navigation_left);
            }

            @Override
            public void onScrollFromMostLeft() {
                viewVisible(R.id.navigation_left);
            }

            @Override
            public void onScrollFromMostRight() {
                viewVisible(R.id.navigation_right);
            }

            @Override
            public void onScrollDown() {
                // No state has been saved on the first call, so only the right arrow is shown;
                // later calls restore the saved flags.
                if (isFirst) {
                    viewVisible(R.id.navigation_right);
                    isFirst = false;
                    return;
                }
                //相对于当前容器,向左或向右滑动：
                if (leftArrow) {
                    viewVisible(R.id.navigation_left);
                } else {
                    viewInvisible(R.id.navigation_left);
                }
                if (rightArrow) {
                    viewVisible(R.id.navigation_right);
                } else {
                    viewInvisible(R.id.navigation_right);
                }
            }

            @Override
            public void onScrollUp() {
                //相对于整个页面,左右滑动
                leftArrow = (((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE);
                rightArrow = (((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE);
                // Both flags were saved above before the arrows are hidden, so the next
                // onScrollDown restores exactly this state.
                viewInvisible(R.id.navigation_left);
                viewInvisible(R.id.navigation_right);
            }
        });
    }

    /**
     * Arrows are looked up inside the scroll view's parent; if the id is not found there,
     * findViewById returns null and setVisibility throws.
     */
    private void viewInvisible(int id) {
        View view = ((View) mMyScroll.getParent()).findViewById(id);
        view.setVisibility(View.INVISIBLE);
    }

    private void viewVisible(int id) {
        View view = ((View) mMyScroll.getParent()).findViewById(id);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new popup on every call, passing the current label text, and routes its three row
     * clicks back to onClick. The lp passed in is whichever button LayoutParams was assigned last.
     */
    public void showPop() {

        popup = (ChangeStreamPopup) new ChangeStreamPopup(DemoPlayActivity.this, lp, mFlunt.getText().toString(), true, true, false).createPopup();
        bd = (TextView) popup.getView(R.id.bd_resolution);
        hd = (TextView) popup.getView(R.id.hd_resolution);
        flu = (TextView) popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        popup.showAtAnchorView(mFlunt, 4, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The stream popup opens only outside VR and only while the play view reports it is
        // playing; otherwise the tap does nothing.
        if (id == R.id.flunt) {
            if (isVR) {
                return;
            }
            if (mSurfaceParent != null && mSurfaceParent.isPlayer()) {
                showPop();
            }

        } else if (id == R.id.bd_resolution) {
            // popup is non-null here, because these row listeners are set only in showPop after
            // the popup is built.
            popup.dismiss();
            mFlunt.setText(getString(R.string.bd_text));
            // The bd row maps to the "sub" stream and the hd row to "main".
            streamType = "sub";
            mSurfaceParent.switchStream(deviceName, isVR, streamType);
            Toast.makeText(DemoPlayActivity.this, R.string.bd_text, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.hd_resolution) {
            popup.dismiss();
            mFlunt.setText(getString(R.string.hd_text));
            streamType = "main";
            mSurfaceParent.switchStream(deviceName, isVR, streamType);
            Toast.makeText(DemoPlayActivity.this, R.string.hd_text, Toast.LENGTH_SHORT).show();

        } else if (id == R.id.flu_resolution) {
            popup.dismiss();
            mFlunt.setText(getString(R.string.fluency_tv));
            // The fluency row changes only the label and resends the current streamType.
            mSurfaceParent.switchStream(deviceName, isVR, streamType);
            Toast.makeText(DemoPlayActivity.this, R.string.fluency_tv, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.status1) {
            if (mTopHang.getVisibility() == View.VISIBLE) {
                dissmissView(mTopHang);
            } else {
                mSideHang.setVisibility(View.GONE);
                showView(mTopHang);
                if (nitialState == 1) {
                    mSurfaceParent.setVRMode(2);
                }
                setClickMode(9);
            }
            //保存切换的状态
            if (nitialState == 1) {
                // This runs only when the side panel's mode was last chosen, and returns early if
                // currSelect already holds 1.
                if (currSelect == 1)
                    return;

                //设置当前选择的状态
                currSelect = 1;
                mSurfaceParent.setVRMode(0);
                setClickMode(2);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
            }
        } else if (id == R.id.status2) {
            if (mSideHang.getVisibility() == View.VISIBLE) {
                dissmissView(mSideHang);

            } else {
                mTopHang.setVisibility(View.GONE);
                showView(mSideHang);
                if (nitialState == 2) {
                    mSurfaceParent.setVRMode(9);
                }
                setClickMode(10);
            }
            //保存切换的状态
            if (nitialState == 2) {
                // Returns early when shang1's code is already selected, which also skips the
                // carousel reset below.
                if(currSelect == 7)
                    return;
                //设置当前选择的状态
                currSelect = 7;
                mSurfaceParent.setVRMode(0);
                setClickMode(7);
                nitialState = 1;
            }
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.thang1) {
            if (currSelect == 2)
                return;
            currSelect = 2;
            mSurfaceParent.setVRMode(1);
            setClickMode(1);
            nitialState = 2;
            dissmissView(mTopHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.thang2) {
            if (currSelect == 1)
                return;
            currSelect = 1;
            mSurfaceParent.setVRMode(2);
            setClickMode(2);
            nitialState = 2;
            dissmissView(mTopHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.thang3) {
            if (currSelect == 3)
                return;
            currSelect = 3;
            mSurfaceParent.setVRMode(3);
            setClickMode(3);
            nitialState = 2;
            dissmissView(mTopHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.thang4) {
            //不考虑重复点击
            currSelect = 4;
            // Re-applied on every tap, and the only choice that turns carousel on.
            mSurfaceParent.setVRMode(4);
            setClickMode(4);
            nitialState = 2;
            dissmissView(mTopHang);
            isCarousel = true;
            setBottomNum();
        } else if (id == R.id.thang5) {
            if (currSelect == 5)
                return;
            currSelect = 5;
            mSurfaceParent.setVRMode(5);
            setClickMode(5);
            nitialState = 2;
            dissmissView(mTopHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.thang6) {
            if (currSelect == 6)
                return;
            currSelect = 6;
            mSurfaceParent.setVRMode(6);
            setClickMode(6);
            nitialState = 2;
            dissmissView(mTopHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.shang1) {
            if (currSelect == 7)
                return;
            currSelect = 7;
            mSurfaceParent.setVRMode(9);
            setClickMode(7);
            nitialState = 1;
            dissmissView(mSideHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.shang2) {
            if (currSelect == 8)
                return;
            currSelect = 8;
            mSurfaceParent.setVRMode(8);
            setClickMode(8);
            nitialState = 1;
            dissmissView(mSideHang);
            isCarousel = false;
            setBottomNum();
        } else if (id == R.id.vr_close_prew) {
            //防止快速点击
            if (ButtonUtil.isFastDoubleClick(R.id.vr_close_prew)) {
                return;
            }
            // Both close buttons share closeView, which either closes or reconnects depending on
            // the play view's state.
            closeView(mVrClosePrew);
        } else if (id == R.id.close_prew) {
            //防止快速点击
            if (ButtonUtil.isFastDoubleClick(R.id.close_prew)) {
                return;
            }
            closeView(mClosePrew);
        } else if (id == R.id.video_prew
                || id == R.id.screen_prew
                || id == R.id.ptz_prew
                || id == R.id.mute_prew
                || id == R.id.vr_video_prew
                || id == R.id.vr_screen_prew
                || id == R.id.vr_carousel_vr
                || id == R.id.vr_mute_prew
                || id == R.id.one_screen
                || id == R.id.four_screen
                || id == R.id.nine_screen
                || id == R.id.sixteen_screen) {
            // These controls only show the demo_inoperable message.
            ToastUtils.ToastMessage(DemoPlayActivity.this, getString(R.string.demo_inoperable));
        }
    }

    /**
     * 关闭视频
     */
    private void closeView(TextView view) {
        // Reconnects only when the view is neither playing nor connecting, so a tap during a
        // connection attempt closes instead. Afterwards the button label shows what the next tap
        // will do.
        if (!mSurfaceParent.isPlayer() && !mSurfaceParent.isConnecting()) {
            mVrprogress.setVisibility(View.VISIBLE);
            mSurfaceParent.reConnect();
            view.setText(getString(R.string.close));
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
        } else {
            mSurfaceParent.closePlay();
            if (mVrprogress.getVisibility() == View.VISIBLE) {
                mVrprogress.setVisibility(View.GONE);
            }
            view.setText(getString(R.string.single_reconnection));
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
            // Closing also resets the stream label to the bd text.
            mFlunt.setText(getString(R.string.bd_text));
        }
    }

    /**
     * Only starts the slide-out; the view's visibility after the animation is left to
     * AnimationUtil.
     */
    private void dissmissView(LinearLayout linearLayout){
        AnimationUtil.translateUpDowm(linearLayout); //向上移出界面
    }

    private void showView(LinearLayout linearLayout){
        // Visibility is set before the slide-in so the animation can be seen.
        linearLayout.setVisibility(View.VISIBLE);
        AnimationUtil.translateDowmUp(linearLayout); //向下移入界面
    }

    /**
     * @param mode
     * 设置Vr切换按钮点击状态
     */
    private void setClickMode(int mode) {
        // Codes 1 to 6 highlight one of thang1 to thang6 and reset the rest. Codes 7 and 8
        // highlight shang1 or shang2, and 9 and 10 highlight status1 or status2. Any other value
        // changes nothing, and code 4 also sets the carousel button's top icon.
        switch (mode) {
            case 1:
                mThang1.setImageResource(R.drawable.icon_1_hov3x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 2:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_2_hov3x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_3_hov3x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 4:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_4_hov3x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                mVrCarouselVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_xunhang3x), null, null);
                break;
            case 5:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_5_hov3x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 6:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_6_hov3x);
                break;
            case 7:
                // The shang1 highlight reuses the thang2 highlight image.
                mShang1.setImageResource(R.drawable.icon_2_hov3x);
                mShang2.setImageResource(R.drawable.icon_83x);
                break;
            case 8:
                mShang1.setImageResource(R.drawable.icon_23x);
                mShang2.setImageResource(R.drawable.icon_8_hov3x);
                break;
            case 9:
                mStatus1.setImageResource(R.drawable.icon_down_hov3x);
                mStatus2.setImageResource(R.drawable.icon_side_nor3x);
                break;
            case 10:
                mStatus1.setImageResource(R.drawable.icon_down_nor3x);
                mStatus2.setImageResource(R.drawable.icon_side_hov3x);
                break;
        }
    }

    /**
     * Detaches the play view from the default EventBus when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //EventBus注销
        EventBus.getDefault().unregister(mSurfaceParent);
    }

    /**
     * Each player callback changes views inside a Runnable passed to BitdogInterface's post. It
     * updates the progress bar and whichever close button matches isVR. loading shows progress
     * with the close label.
     */
    @Override
    public void loading() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.VISIBLE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.close));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void playSuccess() {
        // Sets the same button state as loading, but hides the progress bar once playback
        // succeeds.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.GONE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.close));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                }
            }
        }, 3);

    }

    @Override
    public void error(int errorCode, int errorPos, Object errorValue) {
        // The error arguments are not read: any error hides progress, offers reconnect and resets
        // the stream label to bd.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.GONE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.single_reconnection));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                }
                mFlunt.setText(getString(R.string.bd_text));
            }
        }, 3);

    }

    @Override
    public void close() {
        // Gives the same result as error: progress hidden, reconnect offered and stream label
        // reset.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.GONE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.single_reconnection));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                }
                mFlunt.setText(getString(R.string.bd_text));
            }
        }, 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // An open stream popup is dismissed on every configuration change so it is not left placed
        // against the old layout.
        if (popup != null && popup.isShowing()) { //屏幕调整时，若弹出popupWindows,关闭
            popup.dismiss();
        }
        // 横竖屏切换时改变全屏，退出全屏
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait restores the title and bottom bar and leaves fullscreen; landscape hides
            // both and enters fullscreen.
            mTitle.setVisibility(View.VISIBLE);
            mBottom_linear.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitle.setVisibility(View.GONE);
            mBottom_linear.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The play view is told the new orientation only when isShowing() reports true.
        if (mSurfaceParent != null && isShowing()) {
            mSurfaceParent.hvChanged(newConfig.orientation);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and playback is closed after it; the title's back button
        // does the same two steps in the other order.
        super.onBackPressed();
        mSurfaceParent.closePlay();
    }
}
