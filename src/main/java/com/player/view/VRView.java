/*
 * Custom layout that hosts a single ScreenView bound to a PlayerManager and exposes playback
 * controls to its host. Public methods mostly check that screenView exists and forward to it. The
 * ScreenListener and PlayCacheDataListener callbacks are relayed to the optional pageListener or
 * backUpListener. Player state such as volume, recording and stream is pushed to pageListener
 * whenever the chosen screen changes or data loads. While the current player is playing, the host
 * Activity's keep-screen-on flag is set; otherwise it is cleared.
 */
package com.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;
import com.player.action.PlayerManager;

import java.util.Calendar;
import java.util.List;

public class VRView extends FrameLayout implements PlayerManager.PlayCacheDataListener, ScreenView.ScreenListener {

    private ScreenView screenView;
    private PlayerManager playerManager;
    private Context ctx;
    private PlayerView.PageListener pageListener;
    private PlayerView.BackUpListener backUpListener;

    /**
     * Records the first non-zero size measured after layout, after any height clamp; it is set
     * once and never overwritten.
     */
    private int firstWidth = 0, firstHeight = 0;

    public VRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ScrollPagePlayerView, 0, 0);
        // The play_mode attribute defaults to 4 when absent and is passed to PlayerManager as its
        // pager value.
        int pager = t.getInt(R.styleable.ScrollPagePlayerView_play_mode, 4);
        t.recycle();
        this.screenView = new ScreenView(ctx);
        this.playerManager = new PlayerManager(pager, this);
        this.screenView.setScreenListener(this);
        this.screenView.setPlayerManager(this.playerManager);
        this.screenView.setAbsPosition(0);
        this.screenView.setPosition(0);
        this.screenView.showChoose(true);
        // The child added is the container returned by screenView.getParent(), not screenView
        // itself.
        addView(screenView.getParent());
        setDefHeight();
    }

    public void setPageListener(PlayerView.PageListener listener) {
        this.pageListener = listener;
        // Calling with -1 pushes the current player status to the new listener right away, so it
        // does not wait for the next screen change.
        chooseScreenChanged(-1);
    }

    public void setBackUpListener(PlayerView.BackUpListener listener) {
        this.backUpListener = listener;
    }

    public VRView(Context context) {
        this(context, null);
    }

    /**
     * 当播放view的长大于宽时，默认把播放view的高设置成了宽
     */
    private void setDefHeight() {
        // Posted so it runs after the first layout pass, when measured sizes are known. The parent
        // must supply MarginLayoutParams or the cast fails.
        post(new Runnable() {
            @Override
            public void run() {
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                // A portrait size is made square: for example, 1080x1920 becomes 1080x1080.
                if (h > w) {
                    layoutParams.height = w;
                    h = w;
                }
                if (firstWidth == 0 || firstHeight == 0) {
                    firstWidth = w;
                    firstHeight = h;
                }
                setLayoutParams(layoutParams);
            }
        });
    }

    public void setSmartDevice(int smartType) {
        // The field is static, so this changes the setting for every PlayerManager, not only this
        // view's.
        PlayerManager.smartDevice = smartType;
    }


    /**
     * Resizes the current player's output to fill the whole view, starting at 0,0. Nothing happens
     * if there is no player.
     */
    public void hvChanged() {
        if (getPlayer() == null) {
            return;
        }
        int toWidth = getWidth();
        int toHeight = getHeight();
        if (getPlayer() != null) {
            getPlayer().changedScreenPlay(0, 0, toWidth, toHeight);
        }
    }

    public void changeLanguage() {
        if (screenView != null) {
            screenView.changeLanguage();
        }
    }

    public List<EqupInfo> getPlayerDevices() {
        return playerManager.getPlayerDevices();
    }

    /**
     * 根据设备列表显示播放
     */
    public void setResource(List<EqupInfo> list) {
        // A null list is ignored and current playback continues. Any other list, even an empty
        // one, stops everything before the devices are replaced and playback restarts.
        if (list == null) return;
        closeAll();
        if (this.playerManager != null) {
            this.playerManager.setDevices(list);
        }
        playAll();
    }


    /**
     * 切换VR视频模式
     */
    public void vrModeSwitch(int type) {
        Player player = screenView.getPlayer();
        if (player != null) {
            player.setVRMode(type);
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        if (this.screenView != null) {
            this.screenView.action(3);
        }
    }

    /**
     * 录像
     */
    public void record() {
        if (this.screenView != null) {
            this.screenView.action(4);
        }
    }

    /**
     * 声音控制
     */
    public void volume() {
        if (this.screenView != null) {
            this.screenView.action(5);
        }
    }

    /**
     * 打开对讲
     */
    public void openTalk(int index) {
        if (this.screenView != null) this.screenView.openTalk(index);
    }

    public void closeTalk() {
        if (this.screenView != null) this.screenView.action(16);
    }

    /**
     * 关闭播放
     */
    public void closePlayChoose() {
        if (this.screenView != null) this.screenView.action(9);
    }

    /**
     * 播放
     */
    public void playAll() {
        if (this.screenView != null) this.screenView.reconnect();
    }

    /**
     * 关闭播放
     */
    public void closeAll() {
        // The screen is reset before the players are closed.
        if (this.screenView != null) this.screenView.reset();
        if (this.playerManager != null) this.playerManager.closeAll();
    }

    /**
     * 关闭所有播放
     */
    public void allPlayClose() {
        if (this.screenView != null) this.screenView.action(9);
    }

    /**
     * 开始备份回播文件
     */
    public void startBackUp(TVideoFile file) {
        if (this.screenView != null)
            this.screenView.action(20, file);
    }

    /**
     * 用户取消备份
     */
    public void cancelBackUp() {
        if (this.screenView != null)
            this.screenView.action(21, null);
    }

    /**
     * 文件备份成功
     */
    public void successBackUp() {
        if (this.screenView != null)
            this.screenView.action(22, null);
    }

    private Player getPlayer() {
        if (this.screenView != null) return screenView.getPlayer();
        return null;
    }

    public boolean checkStreamAble(int type) {
        if (this.screenView != null) return this.screenView.checkStream(type, true);
        return false;
    }

    /**
     * 切换码流
     */
    public void switchStream(int type) {
        if (this.screenView != null) this.screenView.switchStream(type);
    }

    public void hideBottom() {
        if (screenView != null) this.screenView.hidePlayBottom();
    }

    /**
     * 隐藏图像调节
     */
    public void hideFilter() {
        if (this.screenView != null) this.screenView.hideFilter();
    }

    /**
     * Returns a device only while the selected player is actually playing, found by the screen's
     * absolute position. Otherwise it returns null.
     */
    public EqupInfo getCurrentDevice() {
        EqupInfo equp = null;
        if (playerManager == null) return equp;
        Player player = getPlayer();
        if (player != null && player.isPlaying()) {
            equp = playerManager.getDevice(this.screenView.getAbsPosition());
        }
        return equp;
    }

    @Override
    public void chooseScreenChanged(int position) {
        // Refreshes the keep-screen-on flag first, then reports volume, recording, stream and play
        // state for a playing or loading player, or resets them through clearStatus.
        this.screenOn();
        Player player = getPlayer();
        if (player != null && (player.isPlaying() || player.isLoading())) {
            if (this.pageListener != null) {
                this.pageListener.volume(player.isVolumeIsOpen());
                this.pageListener.isRecording(player.isRecording());
                if (player.getNowPlayAttributes() != null)
                    this.pageListener.stream(player.getNowPlayAttributes().getStream());
                this.pageListener.chooseIsPlaying(this.screenView.isPlaying());
            }
        } else {
            clearStatus();
        }
    }

    private void clearStatus() {
        if (this.pageListener != null) {
            this.pageListener.volume(false);
            this.pageListener.isRecording(false);
            // Stream value 2 is the value reported when no player is active.
            this.pageListener.stream(2);
            if (getPlayer() != null) {
                this.pageListener.allPlayStatus(getPlayer().isPlaying());
            } else {
                // With no player, all-play status is true only when the manager has no devices:
                // zero devices gives true, three gives false.
                this.pageListener.allPlayStatus(!(playerManager.getDeviceSize() > 0));
            }
        }
    }

    @Override
    public void addClicked() {
        if (this.pageListener != null) this.pageListener.addClick();
    }

    @Override
    public void takePhotoResult(ImageInfo info) {
        if (this.pageListener != null && info != null) this.pageListener.takePhoto(info);
    }

    @Override
    public void recordResult(ImageInfo info) {
        if (this.pageListener != null && info != null) this.pageListener.record(info);
    }

    @Override
    public void recordStatus(boolean is) {
        if (this.pageListener != null) {
            this.pageListener.isRecording(is);
        }
    }

    @Override
    public void volumeStatus(boolean is) {
        if (this.pageListener != null) this.pageListener.volume(is);
    }

    @Override
    public void passwordError(EqupInfo equp, boolean rStop) {
        if (this.pageListener != null && equp != null)
            this.pageListener.playCheckError(equp, rStop);
    }


    @Override
    public void playbackTimeProgress(List<TVideoFile> files) {
        if (this.pageListener != null) {
            this.pageListener.playbackAllTime(files);
        }
    }

    @Override
    public void doubleClick(int position, int status) {

    }

    @Override
    public void queryDataSuccess(int pager) {
        // When data arrives, the same status push runs as for a screen change, so the host's
        // controls match what was loaded.
        chooseScreenChanged(-1);
    }

    @Override
    public void chooseScreenStatus(int position) {

    }

    @Override
    public void choosePlayStatus(int position) {

    }

    @Override
    public void chooseMultipleStatus(int pager) {

    }

    @Override
    public void talkStatus(boolean isSuccess) {
        if (this.pageListener != null) {
            this.pageListener.talkStatus(isSuccess);
        }
    }

    @Override
    public void playbackTime(Calendar selectCalendar) {

    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> list) {
        if (this.pageListener != null)
            this.pageListener.aiFaceCoordinateResult(list);
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo info) {
        if (this.pageListener != null)
            this.pageListener.aiFaceAttrResult(info);
    }

    @Override
    public void backUpFile(int failIndex) {
        if (this.backUpListener != null)
            this.backUpListener.backUpFile(failIndex);
    }

    private void screenOn() {
        // Runs through BitdogInterface's post with argument 3. It touches the window only when the
        // view's context is an Activity that has a window.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (ctx != null && ctx instanceof Activity) {
                    Window window = ((Activity) ctx).getWindow();
                    if (window == null) {
                        return;
                    }
                    if (getPlayer() != null && getPlayer().isPlaying()) {
                        // The flag is cleared and then set again, which leaves it set while a
                        // player is playing.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        }, 3);
    }

    public void clear() {
        // The listener is dropped before closing, so status updates this view would send while
        // shutting down are not forwarded.
        this.pageListener = null;
        this.closeAll();
        if (playerManager != null) this.playerManager.clear();
    }

    /**
     * 修改回播位置
     */
    public void changePlaybackTime(long time) {
        KLog.getInstance().d("changePlaybackTime").ws(5).print();
        Player player = screenView.getPlayer();
        if (player != null) {
            player.changePlaybackTime(time);
        }
    }
}
