/*
 * Hosts a RecyclerView grid of play screens, passes commands from the page down to a
 * PlayViewAdapter and relays screen events back up to three optional listeners. The column count
 * is held in spanSize. Both setScreenNumber and doubleClick change it, and each change goes to the
 * layout manager and, once it exists, to the adapter. The listener setters can be called at any
 * time, because every forwarding method checks its listener for null on each event.
 */
package com.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.PlayerManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Grid of play screens that forwards ScreenView.ScreenListener events to the page, multiple and
 * backup listeners. The grid adapter exists only after the first layout pass, so adapter calls
 * made before then do nothing, except that a device list from setResource is kept and applied.
 */
public class PlayerView extends FrameLayout implements ScreenView.ScreenListener {

    private static final String TAG = "PlayerView";

    private PlayerManager playerManager;
    /**
     * Last list given to setResource. The posted adapter-creation task in init reads it, so a list
     * set before the grid is laid out still reaches the adapter.
     */
    private List<EqupInfo> devices;
    private Context ctx;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Null until the posted task in init runs, so every method that uses it checks for null first.
     */
    private PlayViewAdapter adapter;


    /**
     * Each ScreenSize value is used directly as the grid's column count. For example, FOUR_SIZE =
     * 2 gives 2 columns and SIXTEEN_SIZE = 4 gives 4 columns.
     */
    public final static int ONE_SIZE = 1;
    public final static int FOUR_SIZE = 2;
    public final static int NINE_SIZE = 3;
    public final static int SIXTEEN_SIZE = 4;

    /**
     * Limit checked by setResource. A longer list is only logged; it is not trimmed or refused.
     */
    private final static int MAX_RESOURCE = 16;

    /**
     * With SOURCE retention this only lets lint check that setScreenNumber gets one of the four
     * constants. Nothing checks the value at runtime.
     */
    @IntDef({ONE_SIZE, FOUR_SIZE, NINE_SIZE, SIXTEEN_SIZE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenSize {

    }

    /**
     * 屏幕布局显示类型
     */
    private int spanSize = 2;


    /**
     * Column count restored when a double click leaves single-screen mode. It starts at 1, so if
     * no split has been saved by a double click yet, leaving one screen keeps one column.
     */
    private int spanSizeBackup = 1;


    /**
     * 播放模式。
     */
    private int playMode = 1;


    /**
     * All three constructors end in init, so the grid and the deferred adapter setup exist
     * whichever constructor code or the layout inflater uses.
     */
    public PlayerView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 翻页监听器
     */
    private PageListener pageListener;

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }


    /**
     * 多画面播放时监听器
     */
    private MultipleListener multipleListener;

    public void setMultipleListener(MultipleListener multipleListener) {
        this.multipleListener = multipleListener;
    }

    /**
     * 备份监听器。
     */
    private BackUpListener backUpListener;

    public void setBackUpListener(final BackUpListener backUpListener) {
        this.backUpListener = backUpListener;
    }

    /**
     * Builds the grid with the current spanSize (2 unless changed first) and defers adapter
     * creation to a posted task. The adapter needs the grid's measured width and height, which are
     * 0 before the first measure.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        ctx = context;
        recyclerView = new RecyclerView(context);
        // The grid is added with a fixed width and height in pixels instead of layout constants
        // such as MATCH_PARENT.
        addView(recyclerView, 1080, 1344);
        gridLayoutManager = new GridLayoutManager(context, spanSize);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 等待测量完成后再按实际尺寸创建适配器
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // playerManager and playMode are read once, when this task runs. This class passes
                // no later value of either to the adapter.
                adapter = new PlayViewAdapter(ctx, PlayerView.this, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight(),
                        playerManager, recyclerView, playMode);
                recyclerView.setAdapter(adapter);
                // Applies a list stored by an earlier setResource call. A list passed after this
                // point goes straight to the adapter instead.
                if (devices != null) {
                    adapter.setDevices(devices);
                }
            }
        });
    }

    private void test() {
        EqupInfo info = new EqupInfo();
        info.setEqupId("9860216303258");
        info.setDeviceName("3536");
        info.setLocalUser("admin");
        info.setLocalPwd("12345");
        info.setDeviceDetatilType("NVR_36");
        info.setPlayMode(1);
        info.setMode(1);

        List<EqupInfo> list = new ArrayList<>();

        list.add(info);

        setResource(list);

    }

    /**
     * 接收设备数据源，需要在ui创建的时候调用。
     * 设备播放模式 {@link com.fenlenia.lsplat.work.mode.EqupInfo#getPlayMode()}
     * 显示模式 {@link com.fenlenia.lsplat.work.mode.EqupInfo#getMode()}
     */
    public void setResource(List<EqupInfo> deviceList) {
        // A null list is ignored. A list given before the adapter exists is kept and applied later.
        if (deviceList == null) {
            return;
        }
        // A list longer than 16 is logged as an error but still stored and handed on whole.
        if (deviceList.size() > MAX_RESOURCE) {
            KLog.getInstance().e("PlayerView setResource params too large.(> 16)").print();
        }
        devices = deviceList;
        if (adapter != null) {
            adapter.setDevices(deviceList);
        }
    }

    /**
     * 设置参数
     * 需要在ui创建以后调用
     * {@link com.player.action.Action}
     * {@link com.player.action.IotAction}
     */
    public void action(int action) {
        // The action code is passed through unchanged. Before the adapter exists the call is
        // dropped, not queued.
        if (adapter != null) {
            adapter.chooseAction(action);
        }
    }

    /**
     * 切换单个画面码流。
     * 需要在ui创建以后调用
     */
    public void switchStream(int action) {
        if (adapter != null) {
            adapter.switchStream(action);
        }
    }

    /**
     * 播放全部画面
     */
    public void playAll() {
        if (adapter != null) {
            adapter.reconnectAll();
        }
    }

    /**
     * 关闭全部画面
     */
    public void closeAll() {
        if (adapter != null) {
            adapter.closeAll();
        }
    }

    /**
     * 设置播放画面分割数
     */
    public void setScreenNumber(@ScreenSize int screnSize) {
        // Returns early when the count is unchanged, so repeating a value causes no re-layout.
        // This method does not touch spanSizeBackup. After setScreenNumber(ONE_SIZE), a double
        // click restores the split saved by the last double click, or 1 if there was none.
        if (spanSize == screnSize) {
            return;
        }
        this.spanSize = screnSize;
        // The layout manager is updated even while the adapter is null; the adapter itself is told
        // only once it exists.
        gridLayoutManager.setSpanCount(spanSize);
        if (adapter != null) {
            adapter.screenNumChanged(spanSize);
        }
    }

    @Override
    public void addClicked() {
        if (pageListener != null) {
            pageListener.addClick();
        }
    }

    @Override
    public void chooseScreenChanged(int absPosition) {
    }

    @Override
    public void doubleClick(int absPosition, int screenSize) {
        // Toggles between one screen and the saved split, and both arguments are ignored. Example:
        // at 3 columns a double click saves 3 and shows 1 column; the next double click restores 3
        // columns.
        if (spanSize == 1) {
            //双击后，如果是一屏，打开备份的画面分割
            spanSize = spanSizeBackup;
        } else {
            //双击后，如果不是一屏，则创建备份，显示一个画面
            spanSizeBackup = spanSize;
            spanSize = 1;
        }
        // Same update pair as setScreenNumber, but without its equality check.
        gridLayoutManager.setSpanCount(spanSize);
        if (adapter != null) {
            adapter.screenNumChanged(spanSize);
        }
    }

    @Override
    public void chooseScreenStatus(int type) {
        if (pageListener != null) {
            pageListener.stream(type);
        }
    }

    /**
     * Multi-screen style and stop-button events go only to the MultipleListener. A page that sets
     * only a PageListener never receives them.
     */
    @Override
    public void chooseMultipleStatus(int status) {
        if (multipleListener != null) {
            multipleListener.multiple(status);
        }
    }

    @Override
    public void choosePlayStatus(int status) {
        if (multipleListener != null) {
            multipleListener.playStatus(status);
        }
    }

    @Override
    public void recordStatus(boolean recording) {
        if (pageListener != null) {
            pageListener.isRecording(recording);
        }
    }

    @Override
    public void volumeStatus(boolean isOpen) {
        if (pageListener != null) {
            pageListener.volume(isOpen);
        }
    }

    /**
     * A null ImageInfo is dropped here, so PageListener.takePhoto and record only receive non-null
     * info.
     */
    @Override
    public void takePhotoResult(ImageInfo info) {
        if (pageListener != null && info != null) {
            pageListener.takePhoto(info);
        }
    }

    @Override
    public void recordResult(ImageInfo info) {
        if (pageListener != null && info != null) {
            pageListener.record(info);
        }
    }

    /**
     * The same null filter applies to the device info of a password error. isShow is passed
     * through unchanged.
     */
    @Override
    public void passwordError(EqupInfo info, boolean isShow) {
        if (pageListener != null && info != null) {
            pageListener.playCheckError(info, isShow);
        }
    }

    /**
     * Unlike the photo and record callbacks, playback times, talk state and AI results are
     * forwarded without a null check on the payload.
     */
    @Override
    public void playbackTimeProgress(List<TVideoFile> list) {
        if (pageListener != null) {
            pageListener.playbackAllTime(list);
        }
    }

    @Override
    public void playbackTime(Calendar calendar) {
        if (pageListener != null) {
            pageListener.playbackTime(calendar);
        }
    }

    @Override
    public void talkStatus(boolean isOpen) {
        if (pageListener != null) {
            pageListener.talkStatus(isOpen);
        }
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> info) {
        if (pageListener != null) {
            pageListener.aiFaceCoordinateResult(info);
        }
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttr) {
        if (pageListener != null) {
            pageListener.aiFaceAttrResult(faceAttr);
        }
    }

    /**
     * Backup requests go only to the BackUpListener, keyed by the screen's absolute channel
     * position.
     */
    @Override
    public void backUpFile(int absPosition) {
        if (backUpListener != null) {
            backUpListener.backUpFile(absPosition);
        }
    }

    /**
     * 翻页时 调用
     */
    public interface PageListener{

        /**
         * 滑动时调用
         * @param page 当前页面的信息
         */
        void playNum(int num, int page);

        /**
         * 当前页面正在播放的 设备数量
         */
        void chooseIsPlaying(int num);

        /**
         * 点击 + 后响应的事件
         */
        void addClick();

        /**
         * 当前显示的播放画面大小
         * {@link PlayerView#setScreenNumber(int)}
         * OR
         * 双击事件
         * {@link PlayerView#doubleClick(int, int)}
         */
        void playScreenSize(@PlayerView.ScreenSize int screenNumber);

        /**
         * 收藏标志
         */
        void favoritesStatus(boolean isFavorites);

        /**
         * 所有画面播放标志
         */
        void allPlayStatus(boolean haveOnePlaying);

        /**
         * 画面码流切换时触发
         * 切换码流时调用
         * @param stream EquInfo.Stream
         */
        void stream(int stream);

        /**
         * 当前选中window的录像状态
         */
        void isRecording(boolean isRecording);

        /**
         * 音量按钮的监听器
         */
        void volume(boolean isOpen);

        /**
         * 抓拍监听器
         */
        void takePhoto(ImageInfo info);

        /**
         * 录像监听器
         */
        void record(ImageInfo info);

        /**
         * 目前需要输入密码的设备
         */
        void playCheckError(EqupInfo info, boolean showOrHide);

        /**
         * 回放的时候 当前播放位置时间
         * @param calendar 播放时间
         */
        void playbackTime(Calendar calendar);

        /**
         * 回放的时候 当前播放日期的所有时间（开始, 停止）
         * @param list 播放时间列表
         */
        void playbackAllTime(List<TVideoFile> list);


        /**
         * 对讲的状态监听器
         */
        void talkStatus(boolean isOpen);

        /**
         * Receives the face list relayed by aiFaceCoordinateResult. The list is not checked on the
         * way, so whatever the screen reports reaches the page as is.
         */
        void aiFaceCoordinateResult(List<FaceParseInfo> info);

        /**
         * Receives the attribute object relayed by aiFaceAttrResult, also without a null check.
         */
        void aiFaceAttrResult(FaceAttrInfo faceAttr);
    }



    /**
     * 多画面播放时的监听器
     */
    public interface MultipleListener{
        /**
         * 画面样式切换时
         *
         * @param type 画面样式种类
         */
        void multiple(int type);

        /**
         * 停止按钮当前状态监听器
         *
         * @param isStop 停止按钮的状态
         */
        void playStatus(int isStop);
    }


    /**
     * 备份监听器
     */
    public interface BackUpListener {
        /**
         * 备份按钮
         *
         * @param absPosition 对应的 通道下标。
         */
        void backUpFile(int absPosition);

    }


}
