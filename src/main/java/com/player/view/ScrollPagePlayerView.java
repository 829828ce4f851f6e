package com.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.PlayAttributes;
import com.player.action.Player;
import com.player.action.PlayerManager;
import com.player.iot.IotPlayer;
import com.player.iot.IotScreenView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 翻页播放器，可以显示多个播放窗口
 * 超出一页的播放窗口通过左右翻页查看
 */
public class ScrollPagePlayerView extends FrameLayout implements ScreenView.ScreenListener, PlayerManager.PlayCacheDataListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Outer horizontal list with one item per page. It is created in the constructor and is never
     * reassigned afterwards.
     */
    private RecyclerView recyclerView;
    /**
     * Created in the runnable posted at the end of the constructor, so it stays null until the
     * first layout pass has measured the list; every use below checks for null first.
     */
    private ScrollPagePlayerViewAdapter adapter;
    /**
     * PlayViewAdapter of the active page. It is set once by the first child attach, then replaced
     * by the scroll listener; closeAll, actions, stream checks and status reports all go through
     * it.
     */
    private PlayViewAdapter childAdapter;
    /**
     * Built in the constructor with the mode read from the attributes and with this view as its
     * data listener. The null checks below never fail after construction.
     */
    private PlayerManager playerManager;
    private List<EqupInfo> devices = new ArrayList<>();
    private Context ctx;
    /**
     * Screens per side of one page, so one page holds spanSize * spanSize screens: 2 gives 4 and 3
     * gives 9. The column_screen_size attribute overrides it, and setScreenNumber and doubleClick
     * change it later.
     */
    private int spanSize = 2;
    /**
     * Grid size in effect before the last change to spanSize. doubleClick returns to it when
     * leaving single-screen mode.
     */
    private int spanSizeBackup = 2;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    /**
     * Portrait page width and height; the height is width * 3 / 4, clamped to the container
     * height. firstPadding is the top and bottom padding that centres such a page, set once in the
     * constructor's posted runnable.
     */
    private int firstWidth = 0;
    private int firstHeight = 0;
    private int firstPadding = 0;
    private int lastPage = -1;
    private PlayerView.PageListener pageListener;
    private PlayerView.MultipleListener multipleListener;
    /**
     * Container height seen by the previous portrait global layout. autoChangeWidthHeight compares
     * against it so that a height it has already handled isn't resized again.
     */
    private int lastRecyclerViewHeight;
    /**
     * Bit flags tested all over the view, but the value 4 is also compared exactly. Bit 1 gates
     * autoplay, stream checks and PTZ, bit 2 gates the playback-time reports, bit 4 gates VR
     * switching, and bit 0x80 stops all grid-size changes.
     */
    private int playMode = 1;
    /**
     * When false, page settles and rotations don't call reconnectAll. The constructor's
     * first-attach autoplay and setResource don't consult it.
     */
    private boolean autoConnect = true;
    private ScreenDoubleListener screenDoubleListener;
    /**
     * One-based page number last passed to updatePage. It changes only while a pageListener is
     * set, and it picks the screen to select after a grid change.
     */
    private int mPage = 1;
    /**
     * Monitor held around every read of pageListener (and most reads of multipleListener) and
     * around the clearing in onDetachedFromWindow. Runnables posted through BitdogInterface
     * therefore see either the listener or null, never a half-updated state.
     */
    private Object lock = new Object();

    public ScrollPagePlayerView(Context context) {
        // Passing null attributes makes the styled attribute lookups below fall back to their
        // defaults, span 2 and mode 1.
        this(context, null);
    }

    public ScrollPagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two attributes below are read; the TypedArray is recycled straight after, as
        // the platform requires.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollPagePlayerView, 0, 0);
        spanSize = array.getInt(R.styleable.ScrollPagePlayerView_column_screen_size, 2);
        playMode = array.getInt(R.styleable.ScrollPagePlayerView_play_mode, 1);
        array.recycle();

        ctx = context;
        scaleGestureDetector = new ScaleGestureDetector(context, this);

        // The mode given here is the one from the attributes. setPlayMode and addMode only change
        // this view's field.
        playerManager = new PlayerManager(playMode, this);

        recyclerView = new RecyclerView(ctx);

        // Items get full width by default, so each page item fills the view horizontally. Together
        // with the PagerSnapHelper, a fling settles on exactly one page.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        // Picks the first page that appears as the active page and clears the selection on pages
        // that leave the window.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                KLog.getInstance().d("parent test recyclerView listener onChildViewAttachedToWindow.").print();
                // Only the first attached page is taken here; from then on the scroll listener
                // keeps childAdapter current.
                if (childAdapter != null) return;
                RecyclerView childRecyclerView = view.findViewById(R.id.play_list);
                if (childRecyclerView.getAdapter() != null) {
                    childAdapter = (PlayViewAdapter) childRecyclerView.getAdapter();
                    // Autoplay on first attach needs bit 1 set with bit 0x100 clear, or bit 0x40
                    // set. Unlike the scroll listener, this path ignores autoConnect.
                    if (((playMode & 0x100) == 0 && (playMode & 1) != 0) || (playMode & 0x40) != 0) {
                        if (view != null) {
                            // Posted so that the inner list has laid out its screens before
                            // reconnectAll runs on them.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    playAll();
                                }
                            });
                        }
                    }
                }

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                KLog.getInstance().d("parent test recyclerView listener onChildViewDetachedFromWindow.").print();
                // A detached page drops its chosen screen, so a page scrolled out of view keeps no
                // selection when it comes back.
                RecyclerView childRecyclerView = view.findViewById(R.id.play_list);
                if (childRecyclerView.getAdapter() != null) {
                    PlayViewAdapter childAdapter = (PlayViewAdapter) childRecyclerView.getAdapter();
                    if (childAdapter != null) {
                        childAdapter.clearChoose();
                    }
                }

            }

        });
        // Works out which page a horizontal drag lands on. On settle it closes the old page and
        // opens the new one, and while scrolling it keeps the page number current.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Per-gesture state: dx is the last horizontal delta; mScrolled is set by any non-zero
            // dx and cleared on settle; lastPage is the page at the start of the gesture (-1 when
            // unset); sumX is the summed horizontal distance.
            private int scrollState;
            private int dx = -1;
            private boolean mScrolled = false;
            private int lastPage = -1;
            private int sumX = 0;

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                System.out.println("ScrollPagePlayerView.onScrollStateChanged");
                super.onScrollStateChanged(rv, newState);
                // Before the posted constructor runnable has created the adapter there are no
                // pages to look up.
                if(adapter == null){
                    return;
                }
                this.scrollState = newState;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                linearLayoutManager.findLastCompletelyVisibleItemPosition();

                PlayViewAdapter playViewAdapter = adapter.getPlayViewAdapter(firstPosition);
                PlayViewAdapter lastPageAdapter = adapter.getPlayViewAdapter(lastPosition);
                // Integer division picks the page: with width 1080, sumX 600 gives 600 / 1080 = 0,
                // which is below 0.5, so firstPosition is used; sumX 1080 gives 1, so lastPosition
                // is used. A negative dx always selects firstPosition.
                int page = dx >= 0 && Math.abs(sumX) / getMeasuredWidth() >= 0.5 ? lastPosition : firstPosition;
                // After a real drag settles, both pages that were partly visible refresh their
                // status overlays; when both positions resolve to the same adapter, it is
                // refreshed only once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                    if (playViewAdapter != null) playViewAdapter.showStatusAll();
                    if (lastPageAdapter != null && lastPageAdapter != playViewAdapter)
                        lastPageAdapter.showStatusAll();
                }
                // Records the page on which the gesture started; it is set back to -1 once a page
                // change has been handled.
                if (lastPage == -1)
                    lastPage = lastPosition;//keep start scroll page NO.

                // A null childAdapter marks the first time a page adapter is found here, which is
                // the only case that triggers autoplay from this method.
                boolean nullV2Adapter = false;
                if (childAdapter == null) {
                    nullV2Adapter = true;
                }
                childAdapter = adapter.getPlayViewAdapter(page);
                if (autoConnect && nullV2Adapter && ((playMode & 1) != 0 || (playMode & 0x40) != 0)) {
                    playAll();
                }

                // Settle handling: an unchanged page returns before the reset at the end;
                // otherwise the old page is closed and deselected, and the new page reconnects
                // (when autoConnect), selects its first screen, refreshes its status and is
                // resized.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                    mScrolled = false;
                    if (lastPage == page) {
                        return;
                    }
                    PlayViewAdapter lastPlayViewAdapter = adapter.getPlayViewAdapter(lastPage);
                    if (lastPlayViewAdapter != null) {
                        lastPlayViewAdapter.closePage();
                        lastPlayViewAdapter.clearChoose();
                    }
                    if (childAdapter != null) {
                        if (autoConnect) childAdapter.reconnectAll();
                        childAdapter.chooseFirst();
                        childAdapter.showStatusAll();

                        updateChildWidthHeight();
                    }
                    lastPage = -1;
                    sumX = 0;
                }
                // Fires on every state change while in single-screen mode, not only when a settle
                // moves to a new page.
                if (screenDoubleListener != null && spanSize == 1) {// 单屏 左滑动 右滑动
                    screenDoubleListener.singleScrollScreen();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                System.out.println("ScrollPagePlayerView.onScrolled");
                super.onScrolled(rv, dx, dy);
                // Same guard as in onScrollStateChanged, since the adapter lookups below need it.
                if(adapter == null){
                    return;
                }
                // A single non-zero delta marks the gesture as a real scroll for the settle logic.
                if (dx != 0) mScrolled = true;
                this.dx = dx;
                sumX += dx;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                linearLayoutManager.findLastCompletelyVisibleItemPosition();
                linearLayoutManager.getItemCount();
                // Width is 0 before the first measure; returning here keeps the division below
                // from running with 0.
                if(ScrollPagePlayerView.this.getMeasuredWidth()==0){
                    return;
                }
                int page = dx >= 0 && Math.abs(sumX) / getMeasuredWidth() >= 0.5 ? lastPosition : firstPosition;

                //when dx = 0 mean recyclerView is not under slide
                if (dx == 0) {
                    boolean nullV2Adapter = false;
                    if (childAdapter == null) {
                        nullV2Adapter = true;
                    }
                    childAdapter = adapter.getPlayViewAdapter(page);
                    if (autoConnect && nullV2Adapter && (((playMode & 1) != 0) || (playMode & 0x40) != 0)) {
                        playAll();
                    }
                }

                // Adapter positions start at 0 and the listener gets one-based page numbers, so
                // position 2 is reported as page 3.
                updatePage(page + 1);


            }
        });

        // Handles touch in single-screen mode: when the player asks for it, the RecyclerView is
        // kept from paging so that drags move the zoomed picture, pinches feed the scale detector,
        // and a quick tap resets the zoom.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private float lastX = 0;
            private float lastY = 0;
            private long lastTime = 0L;
            private int sumMove = 0;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A selected IoT screen gets every event; nothing is intercepted.
                if (childAdapter != null && childAdapter.getChoose() != null) {
                    if (childAdapter.getChoose() instanceof IotScreenView) {
                        return false;
                    }
                }
                // Lifting or cancelling a touch in single-screen mode calls clearPTZ on the chosen
                // screen.
                if (spanSize == 1) {
                    if (e != null && e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (childAdapter != null && childAdapter.getChoose() != null) {
                            childAdapter.getChoose().clearPTZ();
                        }
                    }
                }
                KLog.getInstance().d("parent ScrollPagePlayerView OnItemTouchListener onInterceptTouchEvent").print();
                // In single-screen mode, multi-touch or play mode 4 is intercepted so that
                // onTouchEvent can pass the events to the scale detector. With more than one
                // screen per page it falls through.
                if (playMode == 4 || e.getPointerCount() > 1) {
                    if (spanSize == 1)
                        return true;
                }
                // A single finger is intercepted only when the chosen player reports isNeedMove;
                // otherwise the drag pages the list as usual.
                if (spanSize == 1 && e.getPointerCount() == 1) {
                    Player player = getChoosePlayer();
                    if (player != null) {
                        return player.isNeedMove();
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                KLog.getInstance().d("parent ScrollPagePlayerView OnItemTouchListener onTouchEvent").print();
                // Events are passed to the detector in any mode, but onScaleBegin accepts a
                // gesture only in single-screen mode outside mode 4, so no zoom starts in mode 4.
                if (playMode == 4 || e.getPointerCount() > 1) {
                    scaleGestureDetector.onTouchEvent(e);
                }
                if (spanSize == 1 && e.getPointerCount() == 1) {
                    Player player = getChoosePlayer();
                    if (player != null) {
                        // Events are passed on to move only when the player currently reports
                        // isNeedMove.
                        if (!player.isNeedMove()) return;
                        float x = e.getX();
                        float y = e.getY();
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            lastX = x;
                            lastY = y;
                            sumMove = 0;
                        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            // (0, 0) means no anchor, so the first move after a reset only sets
                            // the anchor instead of jumping. Example: an anchor at (100, 200) and
                            // a move to (130, 190) calls move(30, -10).
                            if (lastX != 0 || lastY != 0) {
                                player.move((int) (x - lastX), (int) (y - lastY));
                                lastX = x;
                                lastY = y;
                                sumMove++;
                            } else {
                                lastX = x;
                                lastY = y;
                                sumMove = 0;
                            }
                        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                            lastX = 0;
                            lastY = 0;
                            long currentTime = System.currentTimeMillis();
                            // Counts as a quick tap when this release comes less than 250 ms after
                            // the previous release and the gesture had fewer than 3 move events.
                            // Example: releases at 1000 and 1200 ms with one move between them
                            // reset the zoom and sumScale.
                            if (currentTime - lastTime < 250 && sumMove < 3) {
                                sumScale = 0;
                                player.toDefaultSmall();
                            }
                            // Recorded on every release, so the 250 ms window is always measured
                            // from the previous release.
                            lastTime = currentTime;
                            sumMove = 0;
                        }
                    }
                }

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                KLog.getInstance().d("parent ScrollPagePlayerView OnItemTouchListener onRequestDisallowInterceptTouchEvent").print();
            }
        });
        // Attached after the listeners are in place; PagerSnapHelper uses the horizontal layout
        // manager set above.
        snapHelper.attachToRecyclerView(recyclerView);
        // Posted because the list has no size until its first layout. Example: 1080 wide and 1920
        // high gives firstHeight 810 and padding (1920 - 810) / 2 = 555 at top and bottom; a
        // height of 600 instead caps firstHeight at 600 and sets no padding.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                firstWidth = recyclerView.getMeasuredWidth();
                firstHeight = firstWidth * 3 / 4;
                int height = recyclerView.getMeasuredHeight();
                if (height > firstHeight) {
                    firstPadding = (height - firstHeight) / 2;
                    // The padding is set on this FrameLayout, so the full-size RecyclerView inside
                    // it becomes shorter after the next layout.
                    setPadding(0, firstPadding, 0, firstPadding);
                } else {
                    firstHeight = height;
                }
                adapter = new ScrollPagePlayerViewAdapter(getContext(), firstWidth, firstHeight, ScrollPagePlayerView.this);
                if (playerManager != null) {
                    adapter.setPlayerManager(playerManager);
                }
                if (adapter != null)
                    adapter.setScreenSize(spanSize);
                recyclerView.setAdapter(adapter);

            }
        });
        this.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Every global layout pass goes through autoChangeWidthHeight, which reacts only to size
        // changes larger than 5 pixels.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Mode 4 forces a single screen. setScreenNumber itself ignores all calls while mode 4 is
     * active, so this call has to happen before the mode change takes effect. It is therefore made
     * while the previous mode is still set.
     */
    public void setPlayMode(int playMode) {
        if (playMode == 4) {
            setScreenNumber(1);
        }
        // Replaces every bit of the mode, while addMode only ORs bits in.
        this.playMode = playMode;
    }

    public void addMode(int mode) {
        // Bits are only ever added here; setting 0x80 this way blocks grid changes until
        // setPlayMode replaces the value.
        this.playMode |= mode;
    }

    public void setSmartDevice(int smartDevice) {
        // A static field, so it is shared by every PlayerManager in the process and not just this
        // view's manager.
        PlayerManager.smartDevice = smartDevice;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setScreenDoubleListener(ScreenDoubleListener screenDoubleListener) {
        this.screenDoubleListener = screenDoubleListener;
    }

    public void setPageListener(PlayerView.PageListener pageListener) {
        // A new listener at once receives page 1 and a status refresh; with no active page yet,
        // chooseScreenChanged reports the cleared defaults.
        this.pageListener = pageListener;
        updatePage(1);
        chooseScreenChanged(-1);
    }

    public void setMultipleListener(PlayerView.MultipleListener multipleListener) {
        // Stored only; it gets values on the next selection change or status callback.
        this.multipleListener = multipleListener;

    }

    /**
     * Pushes the page size for the current orientation to both adapters. It is posted so that it
     * measures the list after the scroll or grid change that triggered it.
     */
    private void updateChildWidthHeight() {
        if (recyclerView == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = recyclerView.getMeasuredWidth();
                int containerHeight = recyclerView.getMeasuredHeight();
                // Portrait: the width is the container width and the height is width * 3 / 4,
                // clamped to the container height. Example: 1080 by 1400 gives 1080 by 810, while
                // 1080 by 700 gives 1080 by 700.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (adapter != null) {
                        int width = containerWidth;
                        int height = containerHeight;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            firstWidth = width;
                            firstHeight = firstWidth * 3 / 4;
                            if (firstHeight > height) {
                                firstHeight = height;
                            }
                            height = firstHeight;
                            // Restores the padding computed in the constructor, which the
                            // landscape branch removes.
                            setPadding(0, firstPadding, 0, firstPadding);
                        } else {

                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            width = metrics.widthPixels;
                            height = metrics.heightPixels;
                        }
                        if (childAdapter != null)
                            childAdapter.updateWidthHeight(width, height);
                        if (adapter != null)
                            adapter.updateWidthHeight(width, height);
                    }
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    if (childAdapter != null)
                        childAdapter.updateWidthHeight(width, height);
                    if (adapter != null)
                        adapter.updateWidthHeight(width, height);
                    setPadding(0, 0, 0, 0);
                }

            }
        });
    }


    /**
     * Runs on every global layout. Portrait acts only when the container height differs by more
     * than 5 pixels both from firstHeight and from the height seen last time. Example: firstHeight
     * 810, last height 1400, new height 1395 differs from the last by 5, so nothing changes.
     */
    private void autoChangeWidthHeight() {
        int containerWidth = recyclerView.getMeasuredWidth();
        int containerHeight = recyclerView.getMeasuredHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null && Math.abs(firstHeight - containerHeight) > 5 && Math.abs(lastRecyclerViewHeight - containerHeight) > 5) {
                int width = containerWidth;
                int height = containerHeight;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    firstWidth = width;
                    firstHeight = firstWidth * 3 / 4;
                    if (firstHeight > height) {
                        firstHeight = height;
                    }
                    height = firstHeight;
                    setPadding(0, firstPadding, 0, firstPadding);
                } else {
                    height = getResources().getDisplayMetrics().heightPixels;
                }
                if (childAdapter != null)
                    childAdapter.updateWidthHeight(width, height);
                if (adapter != null)
                    adapter.updateWidthHeight(width, height);
            }
            // Recorded on every portrait pass, including those that changed nothing.
            lastRecyclerViewHeight = containerHeight;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // In landscape nothing changes when the container is already within 5 pixels of the
            // display size in both directions.
            if (Math.abs(containerWidth - width) <= 5 && Math.abs(containerHeight - height) <= 5) {
                return;
            }
            if (childAdapter != null)
                childAdapter.updateWidthHeight(width, height);
            if (adapter != null)
                adapter.updateWidthHeight(width, height);
            setPadding(0, 0, 0, 0);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            autoChangeWidthHeight();
        }
    };

    /**
     * Sends the one-based page and the page count to the listener. Without a listener, mPage also
     * keeps its old value.
     */
    private void updatePage(int page) {
        synchronized (lock) {
            if (pageListener != null) {
                mPage = page;
                pageListener.playNum(page, getMaxPage());
            }
        }


    }

    /**
     * Rounds the device count up to whole pages, with at least 1. Example: 10 devices at span 2
     * gives ceil(10 / 4.0) = 3; 3 devices at span 2 is below 4 and gives 1, and so do 0 devices.
     */
    private int getMaxPage() {
        if (playerManager != null) {
            if (playerManager.getDeviceSize() >= spanSize * spanSize) {
                return (int) Math.ceil(playerManager.getDeviceSize() / (double) (spanSize * spanSize));
            }
        }
        return 1;
    }

    /**
     * Maps a one-based page number to a zero-based screen index in the current grid: the page
     * modulo spanSize squared, minus 1, where a remainder of 0 gives the last slot. Example: span
     * 2 with page 6 gives 6 % 4 - 1 = 1; page 4 gives 3. Span 1 or a span above 4 gives 0.
     */
    private int getDoubleScreen(int page) {
        if (spanSize == 1) {
            return 0;
        } else if (spanSize == 2) {
            if (page % (spanSize * spanSize) != 0) {
                return (page % (spanSize * spanSize)) - 1;
            } else {
                return spanSize * spanSize - 1;
            }

        } else if (spanSize == 3) {
            if (page % (spanSize * spanSize) != 0) {
                return (page % (spanSize * spanSize)) - 1;
            } else {
                return spanSize * spanSize - 1;
            }


        } else if (spanSize == 4) {
            if (page % (spanSize * spanSize) != 0) {
                return (page % (spanSize * spanSize)) - 1;
            } else {
                return spanSize * spanSize - 1;
            }
        }
        return 0;
    }

    /**
     * Same mapping as getDoubleScreen, but only when leaving single-screen mode (oldSize 1); any
     * other old size selects screen 0. Example: from 1 to 3 with page 11 gives 11 % 9 - 1 = 1;
     * page 9 gives 8.
     */
    private int getChooseScreen(int oldSize, int newSize, int page) {
        if (oldSize != 1) {
            return 0;
        }
        if (newSize == 1) {
            return 0;
        } else if (newSize == 2) {
            if (page % (newSize * newSize) != 0) {
                return (page % (newSize * newSize)) - 1;
            } else {
                return newSize * newSize - 1;
            }

        } else if (newSize == 3) {
            if (page % (newSize * newSize) != 0) {
                return (page % (newSize * newSize)) - 1;
            } else {
                return newSize * newSize - 1;
            }


        } else if (newSize == 4) {
            if (page % (newSize * newSize) != 0) {
                return (page % (newSize * newSize)) - 1;
            } else {
                return newSize * newSize - 1;
            }
        }
        return 0;
    }

    public void add2Play() {
        // Forwarded to the outer adapter; before the posted constructor runnable has run, it does
        // nothing.
        if (adapter != null) {
            adapter.add2Play();
        }
    }

    public void changeLanguage() {
        if (childAdapter != null) {
            childAdapter.changeLanguage();
        }
    }

    /**
     * Posted so the sizes are read after the rotation's layout. Portrait keeps firstHeight unless
     * it is taller than this view, and then takes width * 3 / 4 capped at the view height.
     * Landscape uses the full display without padding, and any other orientation value returns
     * without changes.
     */
    public void hvChanged(final int orientation) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int containerWidth = recyclerView.getMeasuredWidth();
                    // The height is taken from this FrameLayout, which includes its padding, while
                    // the width comes from the inner list.
                    int containerHeight = getMeasuredHeight();
                    int width = 0, height = 0;
                    switch (orientation){
                        case Configuration.ORIENTATION_PORTRAIT: {
                            width = containerWidth;
                            if (firstHeight > containerHeight) {
                                firstHeight = width * 3 / 4;
                                if (firstHeight > containerHeight) {
                                    firstHeight = containerHeight;
                                }
                            }
                            height = firstHeight;
                            setPadding(0, firstPadding, 0, firstPadding);
                        }  break;
                        case Configuration.ORIENTATION_LANDSCAPE: {
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            width = metrics.widthPixels;
                            height = metrics.heightPixels;
                            setPadding(0, 0, 0, 0);
                        }  break;
                        default:return;
                    }

                    if (childAdapter != null)
                        childAdapter.updateWidthHeight(width, height);
                    if (adapter != null)
                        adapter.updateWidthHeight(width, height);
                    // After resizing, the active page reconnects when autoConnect is set, then
                    // refreshes its status overlays.
                    if (autoConnect) {
                        playAll();
                    }
                    if (childAdapter != null) {
                        childAdapter.showStatusAll();
                    }

                }
            });
        }
    }

    /**
     * Same resizing as hvChanged, but it never calls playAll; only the status overlays are
     * refreshed.
     */
    public void hvChangedDontPlay(final int orientation) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int containerWidth = recyclerView.getMeasuredWidth();
                    int containerHeight = getMeasuredHeight();
                    int width = 0, height = 0;
                    switch (orientation){
                        case Configuration.ORIENTATION_PORTRAIT: {
                            width = containerWidth;
                            if (firstHeight > containerHeight) {
                                firstHeight = width * 3 / 4;
                                if (firstHeight > containerHeight) {
                                    firstHeight = containerHeight;
                                }
                            }
                            height = firstHeight;
                            setPadding(0, firstPadding, 0, firstPadding);
                        }  break;
                        case Configuration.ORIENTATION_LANDSCAPE: {
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            width = metrics.widthPixels;
                            height = metrics.heightPixels;
                            setPadding(0, 0, 0, 0);
                        }  break;
                        default:return;
                    }

                    if (childAdapter != null)
                        childAdapter.updateWidthHeight(width, height);
                    if (adapter != null)
                        adapter.updateWidthHeight(width, height);
                    if (childAdapter != null) {
                        childAdapter.showStatusAll();
                    }


                }
            });
        }
    }
    /**
     * Replaces the device list. The manager receives the position of the last visible page before
     * the list is scrolled back to 0; then the adapter rebinds and a posted playAll starts the
     * active page whatever autoConnect is set to.
     */
    public void setResource(List<EqupInfo> devices) {
        if (devices == null) return;
        if (playerManager != null) {
            int lastPage = layoutManager.findLastVisibleItemPosition();
            playerManager.setDevices(devices, spanSize, lastPage);
        }
        recyclerView.scrollToPosition(0);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Posted so that reconnectAll runs after the rebinding from notifyDataSetChanged.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                playAll();
                if (childAdapter != null) {
                    childAdapter.showStatusAll();
                }
            }
        });
        layoutManager.findFirstVisibleItemPosition();
        // Layout hasn't run yet at this point, so this still reflects the position before
        // scrollToPosition. The onScrolled call with dx 0 after the layout then reports the page
        // again.
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        layoutManager.getItemCount();
        updatePage(lastPosition + 1);


    }

    public List<EqupInfo> getPlayerDevices() {
        // playerManager is set in the constructor, so no null check is made.
        return playerManager.getPlayerDevices();
    }


    public void switchStream(int stream) {
        // Stream and magnification changes apply to the active page only; other pages keep their
        // settings.
        if (childAdapter != null)
            childAdapter.switchStream(stream);
    }

    public void changeMultiple(int multiple) {
        if (childAdapter != null)
            childAdapter.changeMultiple(multiple);
    }

    public void takePhoto() {
        // Each of these action methods passes a fixed action code to the active page's
        // chooseAction, which applies it to that page; with no active page they do nothing.
        if (childAdapter != null)
            childAdapter.chooseAction(3);
    }


    public void record() {
        if (childAdapter != null)
            childAdapter.chooseAction(4);
    }

    public void volume() {
        if (childAdapter != null)
            childAdapter.chooseAction(5);
    }


    public void setPause() {
        if (childAdapter != null)
            childAdapter.chooseAction(18);
    }

    public void setResume() {
        if (childAdapter != null)
            childAdapter.chooseAction(19);
    }


    public void closePlayChoose() {
        if (childAdapter != null)
            childAdapter.chooseAction(9);

    }

    public void openTalk(int type) {
        if (childAdapter != null)
            childAdapter.openTalk(type);
    }

    public void closeTalk() {
        if (childAdapter != null)
            childAdapter.chooseAction(16);
    }

    public void openCallDevice() {
        if (childAdapter != null)
            childAdapter.chooseAction(23);
    }

    public void closeCallDevice() {
        if (childAdapter != null)
            childAdapter.chooseAction(24);
    }

    /**
     * Only the active page reconnects; the other pages are left as they are.
     */
    public void playAll() {
        if (childAdapter != null)
            childAdapter.reconnectAll();
    }

    public void closeAll() {
        KLog.getInstance().d("ScrollPagePlayerView closeAll tag").ws(5).print();
        // Any exception is printed and swallowed; one thrown by resetAll also skips
        // playerManager.closeAll, since both are in the same try.
        try {
            if (childAdapter != null)
                childAdapter.resetAll();
            if (playerManager != null) {
                playerManager.closeAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void allPlayClose() {
        if (childAdapter != null)
            childAdapter.allPlayClose();
        // Refreshes the listener afterwards so that it sees the closed state of the selected
        // screen.
        chooseScreenChanged(-1);
    }

    /**
     * Returns the selected screen's device only while that screen is playing; a screen that is
     * only loading gives null. Screens without a Player are checked through the IoT player stored
     * at the same absolute position.
     */
    public EqupInfo getCurrentDevice() {
        if (childAdapter == null) return null;
        ScreenView s = childAdapter.getChoose();
        if (s == null) return null;
        Player player = s.getPlayer();
        if (player != null) {
            if (player.isPlaying()) {
                return playerManager.getDevice(s.getAbsPosition());
            }
        } else {
            IotPlayer iotPlayer = playerManager.getIotPlayer(s.getAbsPosition());
            if (iotPlayer != null) {
                if (playerManager.getIotPlayerManager().isPlaying(iotPlayer)) {
                    return playerManager.getDevice(s.getAbsPosition());

                }
            }
        }
        return null;
    }

    public int getScreenNumber() {
        return spanSize;
    }

    /**
     * Public entry without a completion callback; ptzAction uses the private form to continue once
     * the switch has finished.
     */
    public void setScreenNumber(int size) {
        setScreenNumber(size, null);

    }

    /**
     * Checks run in order: mode 4, an unchanged size and bit 0x80 each return before any state
     * changes. The target screen is computed while spanSizeBackup still holds the old size, and
     * the selection's absolute position picks the page to scroll to in the new grid.
     */
    private void setScreenNumber(int size, Runnable end) {
        int butSize = size;
        if (playMode == 4) {
            return;
        }
        if (spanSize == butSize) return;
        if ((playMode & 0x80) != 0) {
            return;
        }
        spanSizeBackup = spanSize;
        final int screen = getChooseScreen(spanSizeBackup, size, mPage);
        spanSize = size;
        int absPosition = 0, position = 0;
        final Runnable runnable = end;
        // With no active page, the adapter still gets the new size, but nothing scrolls or
        // reconnects, the listener is not told, and the end callback never runs.
        if (childAdapter != null) {
            ScreenView s = childAdapter.getChoose();
            if (s != null) {
                absPosition = s.getAbsPosition();
                position = s.getPosition();
            }
        }
        if (adapter != null)
            adapter.setScreenSize(spanSize);
        if (childAdapter != null) {
            final int ap = absPosition;
            final int pp = position;
            // Three chained posts: scroll to the target page, let the layout bind it, then let the
            // inner list lay out its screens before one of them is selected.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Example: going from span 1 to 2 with the selection at absolute position 5
                    // gives 5 / 4 = 1, so the second page.
                    final int p = getToPosition(ap, pp);
                    recyclerView.scrollToPosition(p);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateChildWidthHeight();
                            ScrollPagePlayerViewAdapter.ViewHolder viewHolder = (ScrollPagePlayerViewAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(p);
                            if (viewHolder != null) {
                                viewHolder.recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHolder.adapter.setPage(p);
                                        PlayViewAdapter playViewAdapter = adapter.getPlayViewAdapter(p);
                                        if (playViewAdapter != null) {
                                            playViewAdapter.onChoose(screen);
                                            // Shrinking from a 3 or 4 grid closes the list on the
                                            // page; shrinking from a 2 grid does not.
                                            if (spanSizeBackup > spanSize && spanSizeBackup != 2) {
                                                playViewAdapter.closeList();
                                            }
                                            playViewAdapter.reconnectAll();
                                            playViewAdapter.showStatusAll();
                                            // Runs after reconnect and the status refresh but
                                            // before the listener update below.
                                            if (runnable != null)
                                                runnable.run();
                                            // Reports the page, the new screen size and the state
                                            // of the new selection in one locked block.
                                            synchronized (lock) {
                                                if (pageListener != null) {
                                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                                                    layoutManager.getItemCount();
                                                    updatePage(lastPosition + 1);
                                                    pageListener.playScreenSize(spanSize);
                                                    chooseScreenChanged(-1);
                                                }
                                            }


                                        }
                                    }
                                });
                            }
                        }
                    });

                }
            });
        }

    }


    /**
     * The favourite flag is toggled only while the selected screen is playing; otherwise the call
     * has no effect.
     */
    public void chooseFavoritesAction() {
        if (childAdapter == null) return;
        ScreenView s = childAdapter.getChoose();
        if (s == null) return;
        Player player = s.getPlayer();
        if (player != null) {
            if (player.isPlaying()) {
                favorites(s);
            }
        } else {
            IotPlayer iotPlayer = playerManager.getIotPlayer(s.getAbsPosition());
            if (iotPlayer != null) {
                if (playerManager.getIotPlayerManager().isPlaying(iotPlayer)) {
                    favorites(s);
                }
            }
        }
    }

    /**
     * Toggles the device in the favourites table, then reads the flag again so that the listener
     * gets the stored state instead of an assumed one. The database work runs in a runnable posted
     * through BitdogInterface.
     */
    private void favorites(ScreenView s) {
        final ScreenView screenView = s;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EqupInfo e = playerManager.getDevice(screenView.getAbsPosition());
                if (e != null) {
                    if (DBAction.getInstance().isFavorites(e.getEqupId(), e.getAbsMode())) {
                        DBAction.getInstance().deleteFavoritesPlayerDevice(e.getEqupId(), e.getAbsMode());
                    } else {
                        DBAction.getInstance().insertFavoritesPlayerDevice(e);
                    }
                    boolean favorites = DBAction.getInstance().isFavorites(e.getEqupId(), e.getAbsMode());
                    synchronized (lock) {
                        if (pageListener != null) {
                            pageListener.favoritesStatus(favorites);
                        }
                    }
                }
            }
        }, 1);
    }

    /**
     * Called when the selection changes and by several methods here with -1. It refreshes
     * keep-screen-on, then either clears the listener state or pushes the selected screen's
     * volume, recording, stream, playing and playback values.
     */
    @Override
    public void chooseScreenChanged(int lastChoose) {
        // With no active page there is no selection, so the listener gets the cleared defaults.
        if (childAdapter == null) {
            clearStatus();
            return;
        }
        screenOn();
        ScreenView s = childAdapter.getChoose();
        if (s != null) {

            // IoT screens have no Player here; their state comes from the IoT player at the same
            // absolute position and from its manager.
            if (s instanceof IotScreenView) {
                IotPlayer iotPlayer = playerManager.getIotPlayer(s.getAbsPosition());
                if (iotPlayer != null) {
                    if (!playerManager.getIotPlayerManager().isPlayingOrLoading(iotPlayer)) {
                        clearStatus();
                    } else {
                        final EqupInfo e = playerManager.getDevice(s.getAbsPosition());
                        if (e != null) {
                            // The favourites lookup is posted separately, so favoritesStatus can
                            // arrive after the other values sent below.
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean favorites = DBAction.getInstance().isFavorites(e.getEqupId(), e.getAbsMode());
                                    synchronized (lock) {
                                        if (pageListener != null) {
                                            pageListener.favoritesStatus(favorites);
                                        }
                                    }
                                }
                            }, 1);

                        }
                        synchronized (lock) {
                            if (pageListener != null) {

                                pageListener.volume(iotPlayer.isVolumeIsOpen());
                                pageListener.isRecording(iotPlayer.isRecording());
                                pageListener.stream(iotPlayer.getStream());
                                pageListener.chooseIsPlaying(s.isPlaying());
                                pageListener.allPlayStatus(playerManager.hasPlaying());
                                // When no player is playing anywhere, the active page is reset as
                                // well.
                                if (!playerManager.hasPlaying() && childAdapter != null) {
                                    childAdapter.resetAll();
                                }
                                // Playback data is sent only when bit 2 of the mode is set; the
                                // IoT current position is turned into a Calendar.
                                if ((playMode & 2) != 0) {
                                    pageListener.playbackAllTime(iotPlayer.getRecordFileList());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(iotPlayer.getIotCurrentPosition());
                                    pageListener.playbackTime(calendar);
                                }
                            }

                        }
                    }
                } else {
                    clearStatus();
                }
            } else {
                Player player = s.getPlayer();
                if (player != null) {
                    // A Player that is neither playing nor loading is reported like an empty
                    // selection.
                    if (!player.isPlaying() && !player.isLoading()) {
                        clearStatus();
                    } else {
                        final EqupInfo e = playerManager.getDevice(s.getAbsPosition());
                        if (e != null) {
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean favorites = DBAction.getInstance().isFavorites(e.getEqupId(), e.getAbsMode());
                                    synchronized (lock) {
                                        if (pageListener != null) {
                                            pageListener.favoritesStatus(favorites);
                                        }
                                    }
                                }
                            }, 1);

                        }
                        synchronized (lock) {
                            // Only regular players update the MultipleListener; the IoT branch
                            // leaves it untouched.
                            if (multipleListener != null && player.getNowPlayAttributes() != null) {
                                multipleListener.multiple(player.getNowPlayAttributes().getMultiple());
                                multipleListener.playStatus(player.getNowPlayAttributes().getPlayStatus());
                            }
                            if (pageListener != null) {
                                pageListener.volume(player.isVolumeIsOpen());
                                pageListener.isRecording(player.isRecording());
                                // Without play attributes the stream value is skipped and the
                                // playback time is sent as null.
                                if (player.getNowPlayAttributes() != null) {
                                    pageListener.stream(player.getNowPlayAttributes().getStream());
                                }
                                pageListener.chooseIsPlaying(s.isPlaying());
                                pageListener.allPlayStatus(playerManager.hasPlaying());
                                if (!playerManager.hasPlaying() && childAdapter != null) {
                                    childAdapter.resetAll();
                                }
                                if ((playMode & 2) != 0) {
                                    pageListener.playbackAllTime(player.getbackplayTime());

                                    if (player.getNowPlayAttributes() != null) {
                                        pageListener.playbackTime(player.getNowPlayAttributes().getPlayBackNowTime());
                                    } else {
                                        pageListener.playbackTime(null);
                                    }
                                }
                            }

                        }
                    }
                } else {
                    clearStatus();
                }
            }
        } else {
            clearStatus();
        }


    }

    /**
     * Without a page adapter, a selection or play attributes it returns 1.
     */
    public int getMultiple() {
        if (childAdapter == null) return 1;
        ScreenView s = childAdapter.getChoose();
        if (s == null) {
            return 1;
        }
        // IoT screens have no Player, so they also give 1.
        Player player = s.getPlayer();
        if (player != null) {
            PlayAttributes attributes = player.getNowPlayAttributes();
            if (attributes != null) {
                return attributes.getMultiple();
            }
        }
        return 1;
    }

    /**
     * Returns the selected player's play status, or 1 when nothing is selected or the screen has
     * no Player.
     */
    public int getPlayStatus() {
        ScreenView s = childAdapter.getChoose();
        if (s == null) {
            return 1;
        }
        Player player = s.getPlayer();
        if (player != null) {
            return player.getNowPlayAttributes().getPlayStatus();
        }
        return 1;
    }

    /**
     * Keeps the screen on while the active page reports a playing screen and lets it turn off
     * otherwise. It acts only when the context is an Activity with a window, inside a runnable
     * posted through BitdogInterface.
     */
    private void screenOn() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (ctx != null && ctx instanceof Activity) {
                    Window window = ((Activity) ctx).getWindow();
                    if (window == null) {
                        return;
                    }
                    if (childAdapter != null && childAdapter.isHasPlay()) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        }, 3);
    }


    /**
     * Sends fixed idle values for the volume, recording, stream and playing state, plus null
     * playback data when bit 2 is set. The overall playing flag still comes from the manager, and
     * favourites is reported as false.
     */
    private void clearStatus() {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.volume(false);
                pageListener.isRecording(false);
                pageListener.stream(2);
                // 0 is the value that checkDefault accepts.
                pageListener.chooseIsPlaying(0);
                if ((playMode & 2) != 0) {
                    pageListener.playbackAllTime(null);
                    pageListener.playbackTime(null);
                }
                pageListener.allPlayStatus(playerManager.hasPlaying());
                if (!playerManager.hasPlaying() && childAdapter != null) {
                    childAdapter.resetAll();
                }
                pageListener.favoritesStatus(false);
            }
        }

    }

    /**
     * Null when there is no active page or no selection, and also for screens that have no Player,
     * such as IoT screens.
     */
    public Player getChoosePlayer() {
        if (childAdapter == null) return null;
        ScreenView s = childAdapter.getChoose();
        if (s != null) {
            return s.getPlayer();
        }
        return null;
    }

    /**
     * The lookup uses the selected screen's absolute position in the manager, whatever type of
     * screen is selected.
     */
    public IotPlayer getChooseIotPlayer() {
        if (childAdapter == null) return null;
        ScreenView s = childAdapter.getChoose();
        if (s != null) {
            return playerManager.getIotPlayer(s.getAbsPosition());
        }
        return null;
    }

    public boolean isChooseIot() {
        if (childAdapter == null) return false;
        ScreenView s = childAdapter.getChoose();
        if (s != null) {
            if (s instanceof IotScreenView) return true;
        }
        return false;
    }

    public void notifyDataChanged() {
        // Rebinds the outer pages only; it does not scroll or reconnect.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * Stream checks need bit 1 of the mode; otherwise, and with no active page, the answer is
     * false.
     */
    public boolean checkStreamAble(int stream) {
        if ((playMode & 1) == 0) {
            return false;
        }
        if (childAdapter != null) {
            return childAdapter.checkStream(stream);
        }
        return false;
    }

    public boolean checkSuperHighStream() {
        if ((playMode & 1) == 0) {
            return false;
        }
        if (childAdapter != null) {
            return childAdapter.checkSuperHighStream();
        }
        return false;
    }

    @Override
    public void addClicked() {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.addClick();
            }
        }

    }

    /**
     * Turns an absolute device position into the page that holds it in the current grid, clamped
     * to the last page. Example: position 9 at span 2 gives 9 / 4 = 2; with getMaxPage() of 2 it
     * is clamped to 1. Positions below one full page, negatives included, give 0.
     */
    private int getToPosition(int absPosition, int tempPosition) {
        int index = 0;
        if (absPosition < spanSize * spanSize) {
            index = 0;
        } else {
            index = absPosition / (spanSize * spanSize);
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= getMaxPage()) {
            index = getMaxPage() - 1;
        }
        return index;
    }

    /**
     * Runs only when bit 1 is set. In single-screen mode the PTZ action goes straight to the
     * active page; otherwise the view first switches to one screen and runs it 300 ms after the
     * switch completes. If the switch returns early or has no active page, the PTZ action never
     * runs.
     */
    public void ptzAction() {
        if ((playMode & 1) != 0) {
            if (spanSize == 1) {
                if (childAdapter != null)
                    childAdapter.chooseAction(12);
            } else {
                setScreenNumber(1, new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (childAdapter != null)
                                    childAdapter.chooseAction(12);
                            }
                        },300);

                    }
                });
            }
        }
    }

    public void utcControl(int command, MotionEvent motionEvent) {
        // Runs only when bit 1 is set, and only on the active page.
        if ((playMode & 1) != 0) {
            if (childAdapter != null) {
                childAdapter.utcControl(command, motionEvent);
            }
        }
    }

    /**
     * Toggles between one screen and four (span 2); from a 3 or 4 grid it goes to a single screen.
     * The same mode checks as in setScreenNumber return first.
     */
    public void oneFourScreen() {
        if (playMode == 4) {
            return;
        }
        if ((playMode & 0x80) != 0) {
            return;
        }
        if (spanSize == 1) {
            setScreenNumber(2);
        } else {
            setScreenNumber(1);
        }
    }

    public int getSpanSize() {
        return spanSize;
    }


    /**
     * Needs bit 2. A selected Player seeks in place; for an IoT screen, the IoT player at that
     * position is closed first and the screen then plays again from the timestamp.
     */
    public void changePlaybackTime(long timestamp) {
        KLog.getInstance().d("changePlaybackTime").ws(5).print();
        if ((playMode & 2) == 0) {
            return;
        }
        KLog.getInstance().d("changePlaybackTime next").print();
        Player p = getChoosePlayer();
        if (p != null) {
            p.changePlaybackTime(timestamp);
        } else {
            IotPlayer iotPlayer = getChooseIotPlayer();
            if (iotPlayer != null) {
                // Not null here: getChooseIotPlayer returned a player, which requires both an
                // active page and a selection.
                ScreenView s = childAdapter.getChoose();
                playerManager.getIotPlayerManager().closePlayer(s.getAbsPosition());
            }
            if (childAdapter != null && childAdapter.getChoose() != null) {
                childAdapter.getChoose().play(timestamp);
            }
        }


    }

    public void vrModeSwitch(int type) {
        // Needs bit 4, and only a regular Player can change VR mode.
        if ((playMode & 4) == 0) {
            return;
        }
        Player p = getChoosePlayer();
        if (p != null) {
            p.setVRMode(type);
        }

    }

    /**
     * Toggles the page between one screen and the grid size it had before. Unlike setScreenNumber,
     * it goes ahead without an active page and also closes the volume list. The page is chosen
     * from the double-clicked screen's absolute position.
     */
    @Override
    public void doubleClick(final int absPosition, final int position) {
        if (playMode == 4) {
            return;
        }
        if ((playMode & 0x80) != 0) {
            return;
        }
        // Coming back from single-screen mode leaves spanSizeBackup unchanged, so the next
        // double-click returns to the same grid.
        if (spanSize == 1) {
            spanSize = spanSizeBackup;
        } else {
            spanSizeBackup = spanSize;
            spanSize = 1;
        }
        // Computed after spanSize has changed, so it uses the new grid. Example: going from one
        // screen back to span 2 with mPage 6 selects screen 6 % 4 - 1 = 1.
        final int screen = getDoubleScreen(mPage);
        if (adapter != null)
            adapter.setScreenSize(spanSize);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final int p = getToPosition(absPosition, position);
                recyclerView.scrollToPosition(p);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateChildWidthHeight();
                        ScrollPagePlayerViewAdapter.ViewHolder viewHolder = (ScrollPagePlayerViewAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(p);
                        if (viewHolder != null) {
                            viewHolder.recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.adapter.setPage(p);
                                    PlayViewAdapter playViewAdapter = adapter.getPlayViewAdapter(p);
                                    if (playViewAdapter != null) {
                                        playViewAdapter.onChoose(screen);
                                        // After a return to the backup grid the two sizes are
                                        // equal, so closeList runs only when leaving a 3 or 4 grid
                                        // for one screen.
                                        if (spanSizeBackup > spanSize && spanSizeBackup != 2) {
                                            playViewAdapter.closeList();
                                        }
                                        playViewAdapter.closeVolumeList();
                                        playViewAdapter.reconnectAll();
                                        playViewAdapter.showStatusAll();
                                        synchronized (lock) {
                                            if (pageListener != null) {
                                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                                int lastPosition = layoutManager.findLastVisibleItemPosition();
                                                layoutManager.getItemCount();
                                                updatePage(lastPosition + 1);
                                                pageListener.playScreenSize(spanSize);
                                                chooseScreenChanged(-1);
                                            }
                                        }


                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    @Override
    public void chooseScreenStatus(int status) {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.stream(status);
            }
        }
    }

    @Override
    public void chooseMultipleStatus(int multiple) {
        synchronized (lock) {
            if (multipleListener != null) {
                multipleListener.multiple(multiple);
            }
        }
    }

    @Override
    public void choosePlayStatus(int playStatus) {
        synchronized (lock) {
            if (multipleListener != null) {
                multipleListener.playStatus(playStatus);
            }
        }

    }

    @Override
    public void takePhotoResult(ImageInfo imageInfo) {
        synchronized (lock) {
            if (pageListener != null && imageInfo != null) {
                pageListener.takePhoto(imageInfo);
            }
        }
    }

    @Override
    public void recordResult(ImageInfo imageInfo) {
        synchronized (lock) {
            if (pageListener != null && imageInfo != null) {
                pageListener.record(imageInfo);
            }
        }


    }

    @Override
    public void recordStatus(boolean record) {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.isRecording(record);
            }
        }

    }

    @Override
    public void volumeStatus(boolean volume) {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.volume(volume);
            }
        }
    }

    @Override
    public void passwordError(EqupInfo device, boolean passwordError) {
        synchronized (lock) {
            if (pageListener != null && device != null) {
                pageListener.playCheckError(device, passwordError);
            }
        }

    }

    @Override
    public void queryDataSuccess(int mode) {
        if (playMode == mode) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                ScrollPagePlayerViewAdapter.ViewHolder viewHolder = (ScrollPagePlayerViewAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                if (viewHolder != null) {
                                    viewHolder.adapter.setPage(0);
                                }
                            }
                        });

                    }
                    updatePage(1);
                }
            }, 3);

        }
    }

    @Override
    public void playbackTimeProgress(List<TVideoFile> timeProgresses) {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.playbackAllTime(timeProgresses);
            }
        }
    }

    @Override
    public void playbackTime(Calendar calendar) {
        synchronized (lock) {
            if (pageListener != null) {
                pageListener.playbackTime(calendar);
            }
        }
    }

    @Override
    public void backUpFile(int percent) {

    }

    @Override
    public void talkStatus(boolean status) {
        if (pageListener != null) {
            pageListener.talkStatus(status);
        }
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> infoList) {
        if (pageListener != null) {
            pageListener.aiFaceCoordinateResult(infoList);
        }
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo info) {
        if (pageListener != null) {
            pageListener.aiFaceAttrResult(info);
        }
    }

    /**
     * Multiplies each event's factor into sumScale, so 1.1 and then 1.2 give 1.32. Focus points
     * are passed as fractions of the picture size, with an offset of (focus - size / 2) *
     * (sumScale - 1): width 1000, focus x 700 and 1.32 give 0.7 and 64.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float s = detector.getScaleFactor();
        float x = detector.getFocusX();
        float y = detector.getFocusY();
        if (sumScale != 0) {
            sumScale *= s;
        } else {
            sumScale = s;
        }
        Player p = getChoosePlayer();
        if (p != null) {
            PlayAttributes attributes = p.getNowPlayAttributes();
            if (attributes != null) {
                int width, height;
                // Both branches read the current width and height.
                if (attributes.getWidthBackup() != 0 && attributes.getHeightBackup() != 0) {
                    width = attributes.getWidth();
                    height = attributes.getHeight();
                } else {
                    width = attributes.getWidth();
                    height = attributes.getHeight();
                }
                if (width != 0 && height != 0) {
                    boolean b = p.scale(sumScale, x / width, y / height, (x - width / 2) * (sumScale - 1), (y - height / 2) * (sumScale - 1));
                    // A scale the player rejects ends the zoom, so the next gesture starts again
                    // from its own factor.
                    if (!b) {
                        sumScale = 0;
                    }
                }
            }
        } else {
            // Without a Player, for example on an IoT screen, no zoom builds up.
            sumScale = 0;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        KLog.getInstance().d("ScrollPagePlayerView onScaleBegin detector ").print();
        if (spanSize == 1 && playMode != 4) {
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        KLog.getInstance().d("ScrollPagePlayerView onScaleEnd detector ").print();
    }

    /**
     * Told when the page settles or scrolls in single-screen mode.
     */
    public interface ScreenDoubleListener {
        void singleScrollScreen();
    }

    /**
     * Product of the scale factors in the current zoom; 0 means no zoom is in progress. A quick
     * tap, a rejected scale or a missing Player set it back to 0.
     */
    private float sumScale = 0;

    private ScaleGestureDetector scaleGestureDetector;

    public void clear() {
        // Stops playback first, then clears the manager's state.
        closeAll();
        if (playerManager != null) {
            playerManager.clear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only pageListener is dropped, under the same lock that posted callbacks use, so later
        // callbacks skip it. multipleListener is kept.
        synchronized (lock) {
            pageListener = null;
        }
    }

    /**
     * These helpers test a status code by exact value: 0 for checkDefault, 1 for checkLoading and
     * 2 for checkPlaying.
     */
    public static boolean checkDefault(int status) {
        if (status == 0) {
            return true;
        }
        return false;
    }

    public static boolean checkLoading(int status) {
        if (status == 1) {
            return true;
        }
        return false;
    }

    public static boolean checkPlaying(int status) {
        if (status == 2) {
            return true;
        }
        return false;
    }
}
