/*
 * Drives a grid of video windows, each slot holding one device's playback, and pages through an
 * ordered queue of devices that is larger than the grid. playerToDevice maps a window index to its
 * PlayerAction, and surplusDevices holds the full queue that pages are cut from. The queue is
 * loaded from and saved to DBAction's play cache. Work that needs the grid laid out is deferred: a
 * runnable handed to BitdogInterface.post sleeps briefly, then posts a Result command that
 * receiveEvent handles on the main thread. Playback outcomes arrive through PlayOperateListener
 * callbacks and NativeHandler messages, are funnelled into playResult, and are reported to the
 * PlayerStatuesListener for the selected window. initPlayers must run before other calls, and
 * unRegister must be called when the controller is discarded.
 */
package com.pellarel.player.fusionplayer;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.SuportOperation;
import com.pellarel.player.fusionbean.MutilChannelBean;
import com.pellarel.player.fusionbean.PlayerdoubleClick;
import com.pellarel.player.fusionimp.PlayOperateListener;
import com.pellarel.player.fusionimp.PlayerStatuesListener;
import com.pellarel.player.utils.fusionutils.ScreenUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * One object serves as the grid's item click listener, the playback callback sink for every
 * PlayerAction it starts, and a NativeHandler message listener, so all window state changes pass
 * through this class.
 */
public class PlayerControl implements AdapterView.OnItemClickListener, PlayOperateListener,
        NativeHandler.NativeMsgListener {

    public static final String TAG = "PlayerControl";

    /**
     * 播放设备队列
     */
    private List<EqupInfo> surplusDevices = new ArrayList<>();

    /**
     * 维护的播放窗口对应的设备
     */
    private Map<Integer, PlayerAction> playerToDevice = new HashMap<>();

    /**
     * 当前屏幕上有几个播放窗口
     */
    private int currentPlayers = 4;

    /**
     * 缓存上次的窗口数量
     */
    private int originPlayers = 4;

    /**
     * 上次的窗口选中的index
     */
    private int orignSelectPlayer = 0;

    /**
     * gridview
     */
    private GridView playerGrid;

    /**
     * gridview 适配器
     */
    private PlayerAdapter playerAdapter;

    /**
     * context
     */
    private Activity ctx;

    /**
     * 自定义双击事件,用于播放窗口双击
     */
    private PlayerdoubleClick playerdoubleClick;

    /**
     * Set only in initPlayers; most methods call it without a null check, so they need initPlayers
     * to have run first.
     */
    private PlayerStatuesListener playerStatuesListener;

    /**
     * player页数
     */
    private int playerCurrentPages = 1;

    /**
     * Worked out in showPlayerPage by rounding the queue size divided by the window count up, e.g.
     * 10 devices in 4 windows give 3 pages; changePageAction uses it to refuse paging past the
     * last page.
     */
    private int playerTotalPages = 1;

    /**
     * Pixel size of one window for the current window count; it is passed to every new
     * PlayerAction and to the GL renderer, and is refreshed by renderWidthAndHeight before each
     * re-render.
     */
    private int width;
    private int height;


    /**
     * Sizes are first worked out for the default of four windows. Registering with NativeHandler
     * and EventBus here means the instance keeps receiving messages and Result events until
     * unRegister is called.
     */
    public PlayerControl(Activity ctx, GridView playerGrid) {
        this.ctx = ctx;
        this.playerGrid = playerGrid;
        playerGrid.setOnItemClickListener(this);
        width = ScreenUtils.getCurrentWidth(ctx, currentPlayers);
        height = ScreenUtils.getCurrentHeight(ctx, currentPlayers);

        NativeHandler.getInstance().addHandleMsgListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes both registrations made in the constructor; without it EventBus keeps its reference
     * to this subscriber and keeps delivering events to it.
     */
    public void unRegister() {
        NativeHandler.getInstance().removeHandleMsgListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化播放器
     */
    public void initPlayers(PlayerStatuesListener statuesListener) {
        // Two columns match the default currentPlayers of 4, so the grid starts as a 2x2 layout.
        playerGrid.setNumColumns(2);
        // The adapter is given the same window map that this class fills, so it binds against the
        // windows built here.
        playerAdapter = new PlayerAdapter(ctx, currentPlayers, playerToDevice);
        playerGrid.setAdapter(playerAdapter);
        // The double-click tracker starts from the current selection and time; onItemClick asks it
        // on every tap whether this tap completes a double tap.
        playerdoubleClick = new PlayerdoubleClick(playerAdapter.getCurrentSelect(), System.currentTimeMillis());
        this.playerStatuesListener = statuesListener;

        /**
         * 查询缓存是否有播放列表
         */
        getCacheDevice();
        // By this point getCacheDevice has rebuilt the queue from the database and placed the
        // first entries into free window slots.
        Log.d(TAG, "playerToDevice size is " + playerToDevice.size());
        if (playerToDevice == null || playerToDevice.size() <= 0) {
            // With nothing cached the listener is told that no playback is active, and no replay
            // is scheduled.
            statuesListener.allPlayStatus(false);
        } else {
            /**
             * 重播数据
             */
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The one-second pause comes before posting command 1010 on EventBus;
                        // receiveEvent in this class has no case for 1010, so the event goes to
                        // other subscribers.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new Result().setCmd(1010));
                }
            }, 2);

        }
    }

    /**
     * 语言发生改变
     */
    public void changelanguage() {
        // Only rebinds the adapter's items so the grid redraws them; playback itself is not
        // touched.
        playerAdapter.notifyDataSetChanged();
    }

    /**
     * 重新登录启动校验是否新播放
     */
    public void loginAccountReconnect() {
        // Same cache reload and delayed 1010 event as initPlayers, but when the cache is empty
        // nothing is reported to the listener.
        getCacheDevice();
        Log.d(TAG, "playerToDevice size is " + playerToDevice.size());
        if (playerToDevice != null && playerToDevice.size() > 0) {
            /**
             * 重播数据
             */
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new Result().setCmd(1010));
                }
            }, 2);
        }
    }

    /**
     * 切换播放窗口数量
     *
     * @param players 播放窗口数量
     */
    public void setPlayerViews(final int players) {
        // Asking for the current count does nothing, so the layout and playback are not torn down
        // needlessly.
        if (currentPlayers == players)
            return;
        // Video views are detached from the existing cells before the column count changes; they
        // are re-attached later by the 1007 re-render.
        removeAllPlayerView();
        // Column counts give square grids: 1 to 1, 4 to 2, 9 to 3, 16 to 4. Any other count falls
        // back to two columns while currentPlayers still takes the requested value.
        if (players == 1) {
            playerGrid.setNumColumns(1);
        } else if (players == 4) {
            playerGrid.setNumColumns(2);
        } else if (players == 9) {
            playerGrid.setNumColumns(3);
        } else if (players == 16) {
            playerGrid.setNumColumns(4);
        } else
            playerGrid.setNumColumns(2);

        // The old count and selection are kept so a double tap in single view can return to
        // originPlayers, and so changeListSort can tell whether the grid grew or shrank.
        originPlayers = currentPlayers;
        orignSelectPlayer = playerAdapter.getCurrentSelect();
        currentPlayers = players;

        Log.d(TAG, "double step two..." +
                "originPlayers." + originPlayers + " orignSelectPlayer is " + orignSelectPlayer
                + " currentPlayers is " + currentPlayers);

        // A selection that no longer fits is reset to the first window, e.g. window 6 when going
        // from 9 to 4 windows; in single view the selection is kept because it still names the map
        // entry to show.
        if (playerAdapter.getCurrentSelect() > players - 1 && players != 1) {
            playerAdapter.setCurrentSelect(0);
        }

        // When leaving single view, the selection saved above is put back, which overrides the
        // reset just made.
        if (originPlayers == 1) {
            playerAdapter.setCurrentSelect(orignSelectPlayer);
        }

        /**
         * 改变显示窗口数量，控件宽高
         */
        playerAdapter.setPlayerNums(players);
        playerAdapter.notifyDataSetChanged();
        // Schedules command 1007, which re-attaches and re-renders every active window at the new
        // size after about 100 ms.
        reviewPlayer();

        // Command 1021 carries the new window count; after a 200 ms pause receiveEvent passes it
        // to changeListSort on the main thread, which rebuilds the queue order and windows.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Result result = new Result();
                result.setCmd(1021);
                result.setExecResult(players);
                EventBus.getDefault().post(result);
            }
        }, 2);
    }

    /**
     * 排严播放列表列表
     */
    private void changeListSort(int players) {
        // Shrinking case. Collapsing to one window keeps only the selected window's action, moves
        // it to key 0, and brings its device to the head of the queue.
        if (originPlayers > players) {
            if (players == 1) {
                for (int i = 0; i < originPlayers; i++) {
                    if (i >= surplusDevices.size())
                        break;
                    Log.d(TAG, "changeListSort playerAdapter.getCurrentSelect() is " + playerAdapter.getCurrentSelect());
                    if (i != playerAdapter.getCurrentSelect()) {
                        // Stops playback directly, without the UI and listener updates that
                        // singleStopPlay performs.
                        changeToOneStopOnePlay(i);
                        playerToDevice.remove(i);
                    } else {
                        // The selected action is copied to key 0 before its old key is removed;
                        // when the selection is already 0 the remove is skipped so the entry is
                        // not lost.
                        playerToDevice.put(0, playerToDevice.get(playerAdapter.getCurrentSelect()));
                        if (playerAdapter.getCurrentSelect() != 0)
                            playerToDevice.remove(playerAdapter.getCurrentSelect());
                    }
                }
                // The selected device sits at global queue index (page - 1) * originPlayers +
                // selection; e.g. page 2, four windows, selection 2 moves index 6 to the front.
                // The selection then becomes window 0.
                surplusDevices.add(0, surplusDevices.remove((playerCurrentPages - 1) * originPlayers + playerAdapter.getCurrentSelect()));
                playerAdapter.setCurrentSelect(0);
            } else {
                // Shrinking to several windows, e.g. 16 to 4: windows at and beyond the new count
                // are stopped, and their map entries remain.
                for (int i = players; i < originPlayers; i++) {
                    singleStopPlay(i);
                }

                // Moves the current page's devices to the front in order. For page 2 of four
                // windows, index 4 goes to 0, then index 5 goes to 1, and so on; each removal is
                // taken from behind the insert point, so the page keeps its order.
                for (int i = 0; i < originPlayers; i++) {
                    if ((playerCurrentPages - 1) * originPlayers + i >= surplusDevices.size())
                        break;
                    surplusDevices.add(i, surplusDevices.remove((playerCurrentPages - 1) * originPlayers + i));
                }
            }
        } else {
            // Growing from single view: on page p the shown device is at index p - 1 and is moved
            // to the front; on page 1 it is already there.
            if (originPlayers == 1) {
                if (playerCurrentPages != 1)
                    surplusDevices.add(0, surplusDevices.remove((playerCurrentPages - 1) * originPlayers));
            } else {
                for (int i = 0; i < originPlayers; i++) {
                    if ((playerCurrentPages - 1) * originPlayers + i >= surplusDevices.size())
                        break;
                    surplusDevices.add(i, surplusDevices.remove((playerCurrentPages - 1) * originPlayers + i));
                }
            }
            // New windows from originPlayers up to the new count get fresh actions for the queue
            // entries at those indices, if they exist; e.g. going from 4 to 9 windows with 6
            // queued devices creates windows 4 and 5.
            for (int o = originPlayers; o < players; o++) {
                if (o < surplusDevices.size()) {
                    PlayerAction action = new PlayerAction(ctx);
                    action.setPlayerAction(width, height);
                    surplusDevices.get(o).setPlayer_id(o);
                    action.setDeviceInfo(surplusDevices.get(o));
                    playerToDevice.put(o, action);
                }
            }
            reConnectAllPlayer();
        }
        // Paging restarts at page 1 and the total is recomputed for the new window count.
        showPlayerPage(1);
    }

    /**
     * 关闭单个播放窗口
     */
    public void closeOnePlayer() {
        // Acts on the selected window through singleStopPlay, which stops it when active or
        // reconnects it when at status 1003.
        singleStopPlay(playerAdapter.getCurrentSelect());
    }

    /**
     * 关闭全部播放窗口
     */
    public void closeAllPlayer() {
        // Toggle: when every window is at 1003 or empty, they are all restarted; otherwise
        // everything active is stopped.
        if (isCurrentAllClose()) {
            reConnectAllPlayer();
        } else
            stopAllPlay();
    }

    /**
     * 重新连接全部已经关闭的窗口
     */
    public void reConnectAllPlayer() {
        // The listener is told there is no all-stopped state before any window restarts.
        playerStatuesListener.allPlayStatus(false);
        // Single view restarts only the selected action, rendering it into grid slot 0 because the
        // one visible cell is the first child.
        if (currentPlayers == 1) {
            PlayerAction action = playerToDevice.get(playerAdapter.getCurrentSelect());
            if (action == null)
                return;
            // Only windows at status 1003 are restarted; windows already connecting or playing are
            // left alone.
            if (action.getPlayerStatus() == 1003) {
                showItemView(playerAdapter.getCurrentSelect(), 1005);
                playerStatuesListener.chooseIsPlaying(1);
                action.setplayOperateListener(this);
                action.initVideoPlay(0, getVideoViewToLin(0));
                changePlayerDevName(0, action);
                // isAlsoPlay is called with a count of 0, so its loop does not run and it returns
                // false, and the play control is always sent here.
                if (!isAlsoPlay(0, action.getDeviceInfo().getEqupId())) {
                    action.sentPlayControl(getCurrentPlaySameDevice(action.getDeviceInfo().getEqupId()));
                }
            }
        } else {
            // Multi-window case: each slot below currentPlayers that is at 1003 is restarted, and
            // the play control lists every window showing the same device.
            for (int i = 0; i < currentPlayers; i++) {
                PlayerAction action = playerToDevice.get(i);
                if (action == null)
                    continue;
                if (action.getPlayerStatus() == 1003) {
                    showItemView(i, 1005);
                    if (i == playerAdapter.getCurrentSelect())
                        playerStatuesListener.chooseIsPlaying(1);
                    action.setplayOperateListener(this);
                    action.initVideoPlay(i, getVideoViewToLin(i));
                    changePlayerDevName(i, action);
                    action.sentPlayControl(getCurrentPlaySameDevice(action.getDeviceInfo().getEqupId()));
                }
            }
        }
    }

    /**
     * playerId selects both the action and the window view it is bound to.
     */
    public void reConnectOnePlayer(int playerId) {
        PlayerAction action = playerToDevice.get(playerId);
        if (action == null)
            return;
        if (action.getPlayerStatus() == 1003) {
            showItemView(playerId, 1005);
            action.setplayOperateListener(this);
            action.initVideoPlay(playerId, getVideoViewToLin(playerId));
            changePlayerDevName(playerId, action);
            playerStatuesListener.chooseIsPlaying(1);
            // isAlsoPlay checks the windows below playerId; the play control is sent only when
            // that check returns false.
            if (!isAlsoPlay(playerId, action.getDeviceInfo().getEqupId())) {
                action.sentPlayControl(getCurrentPlaySameDevice(action.getDeviceInfo().getEqupId()));
            }
        }
    }

    /**
     * 控制云台
     *
     * @param action 云台抽象动作
     * @param speed  云台转速
     */
    public void controlPTZ(int action, int speed) {
        // The selected index is used as the map key directly, which in single view is 0 once
        // changeListSort has moved the shown action there.
        int palyerId = playerAdapter.getCurrentSelect();
        PlayerAction playerAction = playerToDevice.get(palyerId);
        if (playerAction == null)
            return;
        playerAction.devicePTZControl(action, speed);
    }

    /**
     * 云对讲
     *
     * @param model
     */
    public void controlAudio(int model) {
        // In single view the shown action always lives at key 0, so key 0 is used instead of the
        // selection.
        int playerId;
        if (currentPlayers != 1)
            playerId = playerAdapter.getCurrentSelect();
        else
            playerId = 0;
        PlayerAction playerAction = playerToDevice.get(playerId);
        if (playerAction == null)
            return;
        // A positive model is passed on as the talk mode; zero or a negative value closes talking.
        if (model > 0) {
            playerAction.audioControl(model);
        } else {
            playerAction.closeTalking();
        }
    }


    /**
     * 云拍照
     */
    public void takePhoto() {
        // Same window choice as controlAudio: the selection in grid view, key 0 in single view.
        int playerId;
        if (currentPlayers != 1)
            playerId = playerAdapter.getCurrentSelect();
        else
            playerId = 0;
        PlayerAction playerAction = playerToDevice.get(playerId);
        if (playerAction == null)
            return;
        playerAction.takePhotoControl();
    }

    /**
     * 开启音量
     */
    public void controlVolume() {
        // Same window choice as controlAudio; whether volume turns on or off is decided by the
        // PlayerAction.
        int playerId;
        if (currentPlayers != 1)
            playerId = playerAdapter.getCurrentSelect();
        else
            playerId = 0;
        PlayerAction playerAction = playerToDevice.get(playerId);
        if (playerAction == null)
            return;
        playerAction.controlVolume();
    }

    /**
     * 云收藏
     */
    public void favoritesControls() {
        // Public entry point that delegates to favoritesControl.
        favoritesControl();
    }

    /**
     * 开启录像
     */
    public void controlRecord() {
        // Recording is only toggled when the selected window is at status 1002, the status
        // playResult sets after a successful start.
        int playerId = playerAdapter.getCurrentSelect();
        PlayerAction action = playerToDevice.get(playerId);
        if (action == null)
            return;

        if (action.getPlayerStatus() == 1002) {
            action.recordControl();
        }
    }

    /**
     * 获取正在播放或者即将播放的设备列表
     */
    public List<EqupInfo> isPlayersDevice() {
        // Keys 0 to 15 are scanned, and the scan stops at the first missing key: with windows 0, 1
        // and 3 filled, only 0 and 1 are considered. Windows at 1003 are excluded.
        List<EqupInfo> equpInfos = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            PlayerAction playerAction = playerToDevice.get(i);
            if (playerAction == null)
                break;
            if (playerAction.getPlayerStatus() != 1003) {
                equpInfos.add(playerAction.getDeviceInfo());
            }
        }
        return equpInfos;
    }

    /**
     * 保存lv设备的码流
     */
    public void saveLvDeviceStream(SuportOperation suportOperation) {
        // The window is located by its IoT id; -1 means no window on screen shows that device, and
        // the call is ignored.
        int player = selectPlayerIdForIotId(suportOperation.getIotId());
        if (player < 0)
            return;
        PlayerAction action = playerToDevice.get(player);
        if (action == null)
            return;
        Log.d(TAG, "lv device thirdStream is " + suportOperation.getStreamVideoSupport() + " currentStream is " + suportOperation.getCurrentStream());
        action.setCurrentStreams(suportOperation.getCurrentStream());
        action.setFluent(suportOperation.getStreamVideoSupport());
        if (player == playerAdapter.getCurrentSelect()) {
            // The listener is updated only for the selected window, and the high-definition flag
            // is reported as 0.
            playerStatuesListener.stream(suportOperation.getCurrentStream(), 0);
        }
    }

    /**
     * true 表示正在播放
     *
     * @return
     */
    public boolean isCurrentPlayer() {
        // True only for status 1002; windows that are connecting or at 1003 count as not playing.
        PlayerAction playerAction = playerToDevice.get(playerAdapter.getCurrentSelect());
        if (playerAction == null)
            return false;
        if (playerAction.getPlayerStatus() == 1002) {
            return true;
        } else
            return false;
    }


    public boolean isCurrentIPC() {
        PlayerAction playerAction = playerToDevice.get(playerAdapter.getCurrentSelect());
        if (playerAction == null)
            return false;
        if (playerAction.getDeviceInfo().isIPC())
            return true;
        else
            return false;
    }

    /**
     * 是否是高拍仪
     *
     * @return
     */
    public boolean isHightHD() {
        // getHighPpdCh is filled from the native live_playing_percent response through
        // saveStreams, so this is false until that response arrives.
        PlayerAction playerAction = playerToDevice.get(
                playerAdapter.getCurrentSelect());
        if (playerAction == null)
            return false;
        if (playerAction.getHighPpdCh() == 1)
            return true;
        return false;
    }

    /**
     * 获取当前
     */
    public EqupInfo getCurrentDevice() {
        PlayerAction playerAction = playerToDevice.get(playerAdapter.getCurrentSelect());
        if (playerAction == null)
            return null;
        return playerAction.getDeviceInfo();
    }

    /**
     * 检测当前码流是否可用
     *
     * @return
     */
    public boolean checkStreamEnable(int stream) {
        // Stream ids map to capability flags: 0 to getHd, 1 to getBd, 2 to getFluent, 3 to
        // getHighPpdCh. The window must be at 1002, and any other id returns false.
        PlayerAction playerAction = playerToDevice.get(playerAdapter.getCurrentSelect());
        if (playerAction == null)
            return false;
        if (playerAction.getPlayerStatus() != 1002)
            return false;

        if (stream == 0) {
            if (playerAction.getHd() == 1)
                return true;
            else
                return false;
        } else if (stream == 1) {
            if (playerAction.getBd() == 1)
                return true;
            else
                return false;
        } else if (stream == 2) {
            if (playerAction.getFluent() == 1)
                return true;
            else
                return false;
        } else if (stream == 3) {
            if (playerAction.getHighPpdCh() == 1) {
                return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * 更换码流
     */
    public boolean changeStream(int stream) {
        PlayerAction playerAction =
                playerToDevice.get(playerAdapter.getCurrentSelect());
        // An empty selected window has no stream to change.
        if (playerAction == null)
            return false;
        // A window that is not at 1002, or a request for the stream already in use, makes no
        // change and returns false.
        if (playerAction.getPlayerStatus() != 1002) {
            return false;
        }
        if (playerAction.getCurrentStreams() == stream) {
            return false;
        }
        // The action switches the stream first; the stored value and the listener are updated only
        // after it returns.
        playerAction.changeStream(stream);
        playerAction.setCurrentStreams(stream);
        playerStatuesListener.stream(stream, playerAction.getHighPpdCh());
        return true;
    }

    /**
     * 划屏，切换
     *
     * @param direction 方向 x < 0 左划 否则右划
     */
    public void changePageAction(float direction) {
        // Only swipes longer than 400 in either direction count. A negative value moves forward,
        // e.g. -500 on page 1 of 3 stops all windows, reports page 2 of 3, then posts command 1020
        // with 1.
        if (direction < 0 && Math.abs(direction) > 400) {
            if (playerCurrentPages == playerTotalPages)
                return;
            // Every window is stopped before the page changes because insetToMap clears the window
            // map and builds new actions.
            stopAllPlay();
            playerStatuesListener.playNum(playerCurrentPages + 1, playerTotalPages);
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Result result = new Result();
                    result.setCmd(1020);
                    result.setExecResult(1);
                    EventBus.getDefault().post(result);
                }
            }, 2);
        } else if (direction > 0 && Math.abs(direction) > 400) {
            // On the first page a backward swipe is ignored; otherwise command 1020 is posted with
            // 0 to load the previous page.
            if (playerCurrentPages == 1)
                return;
            stopAllPlay();
            playerStatuesListener.playNum(playerCurrentPages - 1, playerTotalPages);

            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Result result = new Result();
                    result.setCmd(1020);
                    result.setExecResult(0);
                    EventBus.getDefault().post(result);
                }
            }, 2);
        }
    }

    /**
     * 批量请求实时流
     */
    private void insetToMap(int pageAction) {
        // All window entries are dropped, and each window gets a new action for the device at its
        // position on the target page.
        clearPlayerCatch();
        if (pageAction == 1) {
            // Forward: the next page starts at currentPage * currentPlayers, e.g. page 1 of four
            // windows loads queue indices 4 to 7 into windows 0 to 3; then the page number is
            // increased.
            int startSearch = playerCurrentPages * currentPlayers;
            Log.d(TAG, "startSearch is " + startSearch
                    + "surplusDevices size is " + surplusDevices.size()
                    + " currentPlayers is " + currentPlayers);

            for (int i = startSearch; i < surplusDevices.size(); i++) {
                // Stops after one page's worth of devices; the last page may be partial, e.g. 10
                // devices on page 3 of four windows fills only windows 0 and 1.
                if (i >= currentPlayers + startSearch)
                    break;
                PlayerAction action = new PlayerAction(ctx);
                action.setPlayerAction(width, height);
                EqupInfo equpInfo = surplusDevices.get(i);
                int playerId = i - startSearch;
                // The window index is written into the queued EqupInfo itself, so the queue entry
                // records which window it was last placed in.
                equpInfo.setPlayer_id(playerId);
                action.setDeviceInfo(surplusDevices.get(i));
                playerToDevice.put(playerId, action);
            }
            playerCurrentPages++;
        } else {
            // Backward: the previous page starts at (currentPage - 2) * currentPlayers, e.g. on
            // page 3 of four windows indices 4 to 7 are loaded; then the page number is decreased.
            int startSearch = (playerCurrentPages - 2) * currentPlayers;
            for (int i = startSearch; i < surplusDevices.size(); i++) {
                if (i >= currentPlayers + startSearch)
                    break;
                PlayerAction action = new PlayerAction(ctx);
                action.setPlayerAction(width, height);
                EqupInfo equpInfo = surplusDevices.get(i);
                int playerId = i - startSearch;
                equpInfo.setPlayer_id(playerId);
                action.setDeviceInfo(surplusDevices.get(i));
                playerToDevice.put(playerId, action);
            }
            playerCurrentPages--;
        }
    }

    /**
     * 当前是否是lv设备
     *
     * @return
     */
    public boolean currentIsIotDevice() {
        // True when the selected window's device reports isIotDevice; empty windows give false.
        PlayerAction playerAction =
                playerToDevice.get(playerAdapter.getCurrentSelect());
        if (playerAction == null)
            return false;
        if (playerAction.getDeviceInfo().isIotDevice())
            return true;
        else
            return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A double tap toggles between single view and the saved window count, first selecting the
        // tapped window when in grid view. In single view taps never change the selection.
        if (playerdoubleClick.isPlayerDouble(position, System.currentTimeMillis())) {
            if (playerAdapter.getCurrentSelect() != position && currentPlayers != 1)
                changeSelect(position);
            if (currentPlayers == 1) {
                // Leaving single view restores the count saved when single view was entered.
                setPlayerViews(originPlayers);
                playerStatuesListener.changePlayerNums(originPlayers);
            } else {
                setPlayerViews(1);
                playerStatuesListener.changePlayerNums(1);
            }
        } else {
            // A single tap in grid view moves the selection and refreshes the listener's controls.
            if (playerAdapter.getCurrentSelect() != position && currentPlayers != 1)
                changeSelect(position);
        }
    }


    /**
     * Only windows whose device reports isIotDevice are cast to IotDevice and compared by IoT id;
     * the first match wins.
     */
    private int selectPlayerIdForIotId(String iotId) {

        for (int i = 0; i < currentPlayers; i++) {
            PlayerAction action = playerToDevice.get(i);
            if (action == null)
                continue;
            if (action.getDeviceInfo().isIotDevice()) {
                IotDevice iotDevice = (IotDevice) action.getDeviceInfo();
                String iot = iotDevice.getIotId();
                if (iot.equals(iotId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Pushes the state of the newly selected window to the listener before the adapter moves its
     * highlight.
     */
    private void changeSelect(int position) {
        PlayerAction action = playerToDevice.get(position);
        if (action == null) {
            // An empty window reports stream 2, no recording, volume off, no talk, playing state
            // -1 and no favorite.
            playerStatuesListener.stream(2, 0);
            playerStatuesListener.isRecording(false);
            playerStatuesListener.volume(false);
            playerStatuesListener.talkStatus(false);
            playerStatuesListener.chooseIsPlaying(-1);
            playerStatuesListener.favoritesStatus(false);
        } else {

            // For a filled window the controls mirror the action; the playing state is 0 for
            // status 1003 and 1 otherwise.
            playerStatuesListener.stream(action.getCurrentStreams(), action.getHighPpdCh());
            playerStatuesListener.isRecording(action.isRecording());
            playerStatuesListener.volume(action.isVolumeIsOpen());
            playerStatuesListener.talkStatus(action.isTalking());
            playerStatuesListener.chooseIsPlaying(
                    action.getPlayerStatus() == 1003 ? 0 : 1);
            if (action.getPlayerStatus() != 1003) {

                boolean isFavoriates;
                // Favorites are keyed by device name for IoT devices and by equpId for the rest,
                // the same keys favoritesControl uses when adding and removing.
                if (action.getDeviceInfo().isIotDevice()) {
                    Log.d(TAG, "LV:: initLVPlayer.........");
                    IotDevice iotDevice = (IotDevice) action.getDeviceInfo();
                    isFavoriates = DBAction.getInstance().isFavorites(iotDevice.getDeviceName(), action.getDeviceInfo().getAbsMode());
                } else {
                    isFavoriates = DBAction.getInstance().isFavorites(action.getDeviceInfo().getEqupId(), action.getDeviceInfo().getAbsMode());
                }
                playerStatuesListener.favoritesStatus(isFavoriates);
                playerStatuesListener.stream(action.getCurrentStreams(), action.getHighPpdCh());
            } else {
                playerStatuesListener.favoritesStatus(false);
                // A window at 1003 reports stream 2 with no high-definition flag.
                if (action.getPlayerStatus() == 1003) {
                    playerStatuesListener.stream(2, 0);
                }
            }
        }
        // The selection changes only after the listener has been updated, and the rebind redraws
        // the highlight.
        playerAdapter.setCurrentSelect(position);
        playerAdapter.notifyDataSetChanged();
    }

    /**
     * 读取播放缓存并开始播放
     */
    public void startCarchPlay() {
        // The size logged here is from before the cache is loaded; getCacheDevice then rebuilds
        // the queue and fills free windows.
        Log.d(TAG, "carch size is " + playerToDevice.size());
        getCacheDevice();
        // When no window could be filled from the cache, nothing is started and the page counters
        // are left unchanged.
        if (playerToDevice.size() < 1)
            return;
        reConnectAllPlayer();
        Log.d(TAG, "carch size is surplusDevices is" + surplusDevices.size());

        showPlayerPage(1);
    }


    private void showPlayerPage(int page) {
        this.playerCurrentPages = page;
        // Pages are rounded up: 10 devices in 4 windows give 2 + 1 = 3 pages, 8 devices give
        // exactly 2, and an empty queue gives 0.
        playerTotalPages = surplusDevices.size() / currentPlayers +
                (surplusDevices.size() % currentPlayers > 0 ? 1 : 0);
        playerStatuesListener.playNum(playerCurrentPages, playerTotalPages);
    }


    /**
     * Removes every window mapping; actions are dropped without being stopped, so callers stop
     * playback first.
     */
    private void clearPlayerCatch() {
        if (playerToDevice != null)
            playerToDevice.clear();
    }

    /**
     * 压入新的设备，进入播放窗口
     *
     * @param equpInfo 设备
     * @return
     */
    private boolean insetNewDeviceToPlayer(final EqupInfo equpInfo) {

        // The first window that is empty or at 1003 gets a new action for the device, and the
        // device is appended to the queue. Every busy window passed on the way appends its own
        // device to the queue.
        for (int i = 0; i < currentPlayers; i++) {
            final PlayerAction action = playerToDevice.get(i);
            if (action == null || action.getPlayerStatus() == 1003) {
                PlayerAction action1 = new PlayerAction(ctx);
                action1.setPlayerAction(width, height);
                equpInfo.setPlayer_id(i);
                action1.setDeviceInfo(equpInfo);
                // Example: four windows, 0 and 1 playing and 2 empty; the queue gains the devices
                // of windows 0 and 1, then the new device, and true is returned.
                surplusDevices.add(equpInfo);
                playerToDevice.put(i, action1);

                return true;
            } else {
                surplusDevices.add(action.getDeviceInfo());
            }
        }


        // All windows are busy; the caller appends the device to the queue instead.
        return false;
    }


    /**
     * 批量播放
     *
     * @param equpInfos 播放列表
     */
    public void savePlayDeviceToDB(List<EqupInfo> equpInfos) {
        Log.d(TAG, "set playerId 1is devices is " + equpInfos.size());
        // The queue is emptied first, so an empty input list leaves the queue empty and returns
        // before the database is touched.
        surplusDevices.clear();
        if (equpInfos.size() < 1)
            return;
        // When nothing is playing, all windows are freed so the new list fills them from window 0.
        if (isCurrentAllClose()) {
            /**
             * 全部关闭状态
             */
            playerToDevice.clear();
        }
        for (int i = 0; i < equpInfos.size(); i++) {
            // Devices that found no free window go to the back of the queue.
            if (!insetNewDeviceToPlayer(equpInfos.get(i)))
                surplusDevices.add(equpInfos.get(i));
        }
        // The stored cache is replaced by the rebuilt queue under key 1, the same key
        // getCacheDevice reads.
        DBAction.getInstance().clearPlayCache();
        DBAction.getInstance().insertPlayCache(surplusDevices, 1);
    }

    /**
     * 关闭所有窗口的播放
     */
    public void stopAllPlay() {
        // The one-element array records whether any window was stopped in this pass.
        final boolean[] status = {false};
        for (int i = 0; i < currentPlayers; i++) {
            final PlayerAction playerAction = playerToDevice.get(i);
            if (playerAction == null)
                continue;
            if (playerAction.getPlayerStatus() != 1003) {
                // The cell switches to its stopped look at once, while stopVideoPlay itself is
                // handed to BitdogInterface.post.
                showItemView(i, 1004);
                Log.d(TAG, "stopAllPlay is " + i +
                        " deviceName is " + playerAction.getDeviceInfo().getDeviceName());
                if (i == playerAdapter.getCurrentSelect()) {
                    playerStatuesListener.chooseIsPlaying(0);
                }
                status[0] = true;
                Log.d(TAG, "stopAllPlay set true");

                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        playerAction.stopVideoPlay();
                    }
                }, 2);
            }
        }
        // allPlayStatus(true) is sent only when at least one window was actually stopped.
        if (status[0])
            playerStatuesListener.allPlayStatus(true);
    }

    /**
     * Silent stop used when collapsing to single view: no overlay change and no listener call.
     */
    private void changeToOneStopOnePlay(int i) {

        Log.d(TAG, "single stop playerId is " + i);
        PlayerAction action = playerToDevice.get(i);

        if (action == null) {
            return;
        }
        if (action.getPlayerStatus() != 1003) {
            action.stopVideoPlay();
        }
    }


    /**
     * 关闭一个窗口
     */
    public void singleStopPlay(int i) {
        // Toggles one window: an active window is stopped with its overlay and listener update,
        // while a window at 1003 triggers reConnectOnePlayer for the currently selected window.
        Log.d(TAG, "single stop playerId is " + i);
        PlayerAction action = playerToDevice.get(i);

        if (action != null) {
            if (action.getPlayerStatus() != 1003) {
                showItemView(i, 1004);
                action.stopVideoPlay();
                if (i == playerAdapter.getCurrentSelect()) {
                    playerStatuesListener.chooseIsPlaying(0);
                }
            } else {
                reConnectOnePlayer(playerAdapter.getCurrentSelect());
            }
        }
        Log.d(TAG, "single stop player status true ");
        // After either branch the listener gets hasDeviceCachOrIsPlayer, which is true only when
        // windows exist and none is active.
        playerStatuesListener.allPlayStatus(hasDeviceCachOrIsPlayer());
    }

    /**
     * 对编缓存队列
     */
    private void syncDeviceQuee(List<EqupInfo> equpInfos) {
        // The queue is replaced by the given list, and its first currentPlayers entries go into
        // windows that are empty or at 1003.
        surplusDevices.clear();
        surplusDevices.addAll(equpInfos);
        for (int i = 0; i < currentPlayers; i++) {
            if (i < equpInfos.size()) {
                PlayerAction action = playerToDevice.get(i);
                // Windows still connecting or playing keep their action. E.g. six cached devices,
                // four windows, window 1 playing: windows 0, 2 and 3 get devices 0, 2 and 3, and
                // window 1 is unchanged.
                if (action == null || action.getPlayerStatus() == 1003) {
                    /**
                     * 进行缓存队列更新处理
                     */
                    playerToDevice.remove(i);
                    PlayerAction action1 = new PlayerAction(ctx);
                    action1.setPlayerAction(width, height);
                    equpInfos.get(i).setPlayer_id(i);
                    action1.setDeviceInfo(equpInfos.get(i));
                    playerToDevice.put(i, action1);
                }
            } else {
                break;
            }
        }
    }

    /**
     * 从数据库中获取播放设备,并用作播放
     */
    private void getCacheDevice() {
        // Reads the play cache under key 1, the key savePlayDeviceToDB writes with.
        List<EqupInfo> equpInfoList = DBAction.getInstance().queryPlayCache(1);
        Log.d(TAG, "select device from db size is " + equpInfoList.size());
        syncDeviceQuee(equpInfoList);
    }

    /**
     * 更新控件宽高
     */
    private void renderWidthAndHeight() {
        // Recomputes the window size for the current count; renrenderVideo calls this first so
        // rendering uses the new layout.
        width = ScreenUtils.getCurrentWidth(ctx, currentPlayers);
        height = ScreenUtils.getCurrentHeight(ctx, currentPlayers);
    }

    /**
     * 某个设备通道是否已经在播放
     */
    private boolean isAlsoPlay(int playerCount, String equpId) {
        // Looks at windows below playerCount and compares the first non-empty one's equpId with
        // the given id.
        for (int i = 0; i < playerCount; i++) {
            PlayerAction action = playerToDevice.get(i);
            if (action == null)
                continue;
            if (action.getDeviceInfo().getEqupId().equals(equpId))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * 获取当前播放相同的设备通道，并同步控制相同的通道
     */
    private MutilChannelBean getCurrentPlaySameDevice(String equpId) {

        // Builds the channel, stream and window lists for every window showing equpId. E.g.
        // windows 0 and 2 showing channels 0 and 3 at streams 1 and 2 give channels [0,3], streams
        // [1,2] and players "1;3".
        MutilChannelBean channelBean = new MutilChannelBean();
        JSONArray channels = new JSONArray();
        JSONArray streams = new JSONArray();
        StringBuilder players = new StringBuilder();

        for (int i = 0; i < currentPlayers; i++) {
            PlayerAction action = playerToDevice.get(i);
            if (action == null)
                continue;
            if (equpId.equals(action.getDeviceInfo().getEqupId())) {
                channels.put(action.getDeviceInfo().getMode());
                streams.put(action.getCurrentStreams());
                // Window numbers are written 1-based, with a semicolon only between entries.
                if (players.toString().length() < 1) {
                    players.append(i + 1);
                } else {
                    players.append(";");
                    players.append(i + 1);
                }
            }
        }

        channelBean.setChannels(channels);
        channelBean.setStreams(streams);
        channelBean.setPlayers(players.toString());
        return channelBean;
    }


    /**
     * View changes are posted to the UI thread because callers include native message handlers and
     * delayed runnables.
     */
    private void showItemView(final int playerId, final int showOrDismiss) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View view;
                // In single view the only cell is child 0 whatever the window index.
                if (currentPlayers == 1)
                    view = playerGrid.getChildAt(0);
                else
                    view = playerGrid.getChildAt(playerId);

                // The cell can be missing while the grid is still laying out, in which case the
                // update is skipped.
                if (view == null)
                    return;

                ProgressBar progressBar = view.findViewById(R.id.videoprogress);
                ImageView closeplayImg = view.findViewById(R.id.add_video_img);
                TextView text_quality = view.findViewById(R.id.video_quality);
                LinearLayout playerParent = view.findViewById(R.id.playerParent);
                // 1005 shows the spinner and hides the add icon. 1004 shows the add icon, hides
                // spinner and quality text, and removes the video view. 1006 hides both overlays.
                // 1007 chooses from the action's status.
                if (showOrDismiss == 1005) {
                    progressBar.setVisibility(View.VISIBLE);
                    closeplayImg.setVisibility(View.GONE);
                } else if (showOrDismiss == 1004) {
                    progressBar.setVisibility(View.GONE);
                    closeplayImg.setVisibility(View.VISIBLE);
                    text_quality.setVisibility(View.GONE);
                    playerParent.removeAllViews();
                } else if (showOrDismiss == 1006) {
                    progressBar.setVisibility(View.GONE);
                    closeplayImg.setVisibility(View.GONE);
                } else if (showOrDismiss == 1007) {
                    PlayerAction action = playerToDevice.get(playerId);
                    if (action == null) {
                        return;
                    }
                    // Under 1007, status 1001 shows the spinner, 1002 hides both overlays, and any
                    // other status leaves the cell as it is.
                    if (action.getPlayerStatus() == 1001) {
                        progressBar.setVisibility(View.VISIBLE);
                        closeplayImg.setVisibility(View.GONE);
                    } else if (action.getPlayerStatus() == 1002) {
                        progressBar.setVisibility(View.GONE);
                        closeplayImg.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void playSuccess(int playerId) {
        // Goes through the same success path as native message 7650.
        Log.d(TAG, "LV:: playSuccess...playerId is " + playerId);
        playResult(playerId, 7650);
    }

    @Override
    public void playFailure(int playerId, String deviceId, boolean retry) {
        // A retryable failure goes to the reconnect path 40421, which makes at most three retries;
        // otherwise the window is stopped through 7651.
        if (retry)
            playResult(playerId, 40421);
        else
            playResult(playerId, 7651);
    }

    @Override
    public void volumeStatus(boolean volumeIsOpen, int playerId) {
        // In single view every report is forwarded; in grid view only the selected window's.
        if (currentPlayers == 1) {
            playerStatuesListener.volume(volumeIsOpen);
        } else if (playerId == playerAdapter.getCurrentSelect()) {
            playerStatuesListener.volume(volumeIsOpen);
        }
    }

    @Override
    public void takePhotoResult(ImageInfo imageInfo) {
    }

    @Override
    public void recordingStatus(boolean recording, int playerId) {
        // In single view the record light is drawn on child 0; in grid view it is drawn on the
        // reporting window, and the listener hears only about the selected one.
        if (currentPlayers == 1) {
            this.playerStatuesListener.isRecording(recording);
            changeRecordTips(0, recording);
        } else {
            if (playerId == playerAdapter.getCurrentSelect()) {
                playerStatuesListener.isRecording(recording);
            }
            changeRecordTips(playerId, recording);
        }
    }

    /**
     * The record indicator uses image level 1 while recording and 0 otherwise.
     */
    private void changeRecordTips(final int selectWins, final boolean recording) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = playerGrid.getChildAt(selectWins);
                if (view == null)
                    return;
                ImageView light = view.findViewById(R.id.play_status_img);
                if (recording)
                    light.setImageLevel(1);
                else
                    light.setImageLevel(0);
            }
        });

    }

    @Override
    public void talkingStatus(boolean isTalking, int playerId) {
        // Same filtering as volumeStatus: all reports in single view, only the selected window's
        // in grid view.
        if (currentPlayers == 1) {
            playerStatuesListener.talkStatus(isTalking);
        } else if (playerId == playerAdapter.getCurrentSelect()) {
            playerStatuesListener.talkStatus(isTalking);
        }
    }

    @Override
    public void showBufferring(int per) {
    }

    @Override
    public void lvPlayerViewClick(int operatorCode, int filePosition) {
        // 1009 acts like a double tap, toggling single view, and 1008 like a single tap; unlike
        // onItemClick, the listener's changePlayerNums is not called.
        if (operatorCode == 1009) {
            if (playerAdapter.getCurrentSelect() != filePosition && currentPlayers != 1)
                changeSelect(filePosition);
            if (currentPlayers == 1) {
                setPlayerViews(originPlayers);
            } else {
                setPlayerViews(1);
            }
        } else if (operatorCode == 1008) {
            if (playerAdapter.getCurrentSelect() != filePosition && currentPlayers != 1)
                changeSelect(filePosition);
        }
    }

    @Override
    public void closeFavoraties(int paly, boolean status) {
        // In grid view every report reaches the listener; in single view only a report for the
        // selected index does.
        if (currentPlayers != 1) {
            playerStatuesListener.favoritesStatus(status);
        } else if (paly == playerAdapter.getCurrentSelect()) {
            playerStatuesListener.favoritesStatus(status);
        }
    }

    @Override
    public void onHandleMsg(Message msg) {

        // Native window numbers in msg.obj are 1-based, matching the i + 1 ids given to the
        // renderer, so 1 is subtracted; e.g. obj 3 updates window 2.
        if (msg.what == 7650) {
            Log.d(TAG, "decode success " + msg.obj);
            playResult((Integer) msg.obj - 1, 7650);
        } else if (msg.what == 40423) {
            Log.d(TAG, "connect failure " + msg.obj);
            playResult((Integer) msg.obj - 1, 7651);
        } else if (msg.what == 7827) {
            // For 7827 the window is looked up by device and channel; when none matches,
            // getPlayIdForDevice returns 0 and the device check below keeps window 0 from being
            // changed by another device's message.
            JniResponseBean jniResponseBean = (JniResponseBean) msg.obj;
            if (jniResponseBean == null)
                return;
            int playerId = getPlayIdForDevice(jniResponseBean.getDeviceId(), jniResponseBean.getChannelId());
            Log.d(TAG, "connect JNIRESPONSECODE " + msg.obj + " playerId is " + playerId);
            String deviceId = jniResponseBean.getDeviceId();
            PlayerAction action = playerToDevice.get(playerId);
            if (action == null)
                return;
            int channelid = jniResponseBean.getChannelId();
            // Responses are handled only for a window that is not at 1003 and still shows the
            // reporting device.
            if (!TextUtils.isEmpty(deviceId) && action.getPlayerStatus() != 1003
                    && deviceId.equals(action.getDeviceInfo().getEqupId())) {
                if ("get_param".equals(jniResponseBean.getType())) {
                    /**
                     * 获取设备配置响应
                     */

                } else if ("set_param".equals(jniResponseBean.getType())) {
                    /**
                     * 设置设备参数响应
                     */

                } else if ("p2p_status".equals(jniResponseBean.getType())
                        && action.getPlayerStatus() != 1003) {
                    // On code 0 the action stores the reported connection type.
                    if (jniResponseBean.getResponseCode() == 0) {
                        if (action != null)
                            action.setConnectType(jniResponseBean.getConnType());
                    }
                } else if ("session_status".equals(jniResponseBean.getType())) {
                    // Code 0 means the session is ready, so the play control is sent for all
                    // windows sharing the device; any other code stops every window of that
                    // device.
                    if (jniResponseBean.getResponseCode() == 0) {

                        /**
                         * 设备响应成功，建立连接成功
                         */
                        Log.d(TAG, "session create deviceId is " + deviceId
                                + " channel is " + channelid
                                + " type is " + jniResponseBean.getType()
                                + " playerId is " + playerId);
                        action.sentPlayControl(getCurrentPlaySameDevice(deviceId));
                    } else if (jniResponseBean.getResponseCode() == 402) {
                        closeAllThisDevice(deviceId);
                    } else {
                        closeAllThisDevice(deviceId);
                    }
                } else if (deviceId.equals(action.getDeviceInfo().getEqupId())
                        && channelid == action.getDeviceInfo().getMode()) {
                    // The remaining response types must also match the window's channel, since one
                    // device can fill several windows with different channels.
                    if ("live_audio_status".equals(jniResponseBean.getType())) {

                        // Codes 701 to 703 only show a no-permission toast, handed to
                        // BitdogInterface.post with 3.
                        if (jniResponseBean.getResponseCode() == 701
                                || jniResponseBean.getResponseCode() == 702
                                || jniResponseBean.getResponseCode() == 703) {
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                            R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                }
                            }, 3);
                        }
                    } else if ("ptz_status".equals(jniResponseBean.getType())) {

                        if (jniResponseBean.getResponseCode() == 701
                                || jniResponseBean.getResponseCode() == 702
                                || jniResponseBean.getResponseCode() == 703) {
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                            R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                }
                            }, 3);
                        }
                    } else if ("voice_talk_status".equals(jniResponseBean.getType())) {

                        // Talk flags are set before the code is checked; a non-zero code then
                        // closes the talk session.
                        action.setVoiceMsg(true);
                        action.setTalking(true);
                        if (jniResponseBean.getResponseCode() == 0) {
                            playerStatuesListener.talkStatus(action.isTalking());
                        } else {
                            action.closeBvTalking();
                        }
                    } else {

                        // The first code group takes the reconnect path and returns. 421 shows a
                        // device-limit toast and stops the window, then still reaches the percent
                        // handling below. The second group stops the window and returns. Other
                        // codes fall through.
                        switch (jniResponseBean.getResponseCode()) {
                            case 405:
                            case 500:
                            case 505:
                            case 515:
                            case 516:
                            case 517:
                            case 518:
                            case 519:
                            case 520:
                            case 521:
                            case 600:
                            case 601:
                            case 602:
                            case 603:
                            case 604:
                                KLog.getInstance().d("reconnect........").print();
                                playResult(playerId, 40421);
                                return;
                            case 421:
                                BitdogInterface.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                                R.string.max_device_limit, Toast.LENGTH_SHORT).show();
                                    }
                                }, 3);
                                playResult(playerId, 7651);
                                break;
                            case 400:
                            case 401:
                            case 410:
                            case 411:
                            case 415:
                            case 416:
                            case 425:
                            case 426:
                            case 430:
                            case 431:
                                playResult(playerId, 7651);
                                return;
                            default:
                                break;
                        }

                        // Once some progress is reported, the connection label is set: types 0 and
                        // 1 local, 4 p2p, 3 upnp, 6 relay, and any other type local.
                        if ("live_playing_percent".equals(jniResponseBean.getType())) {
                            if (jniResponseBean.getPercent() != 0) {
                                int connect;
                                if (jniResponseBean.getConnType() == 0
                                        || jniResponseBean.getConnType() == 1) {
                                    connect = R.string.local_conn;
                                } else if (jniResponseBean.getConnType() == 4) {
                                    connect = R.string.p2p_conn;
                                } else if (jniResponseBean.getConnType() == 3) {
                                    connect = R.string.upnp_conn;
                                } else if (jniResponseBean.getConnType() == 6) {
                                    connect = R.string.relay_conn;
                                } else {
                                    connect = R.string.local_conn;
                                }
                                changeConnectType(playerId, connect);
                                action.setConnectTypeString(ctx.getString(connect));
                            }
                        }

                        // Stream capabilities are saved only when both the response code and
                        // dev_liveplay_code are 0.
                        if ("live_playing_percent".equals(jniResponseBean.getType())
                                && jniResponseBean.getResponseCode() == 0
                                && jniResponseBean.getDev_liveplay_code() == 0) {
                            Log.d(TAG, "streams bd is " + jniResponseBean.getBD() + " hd is " +
                                    jniResponseBean.getHD() + " fluent is " + jniResponseBean.getFluent());
                            saveStreams(jniResponseBean.getHD(), jniResponseBean.getBD(), jniResponseBean.getFluent(), playerId
                                    , jniResponseBean.getHighPpdCh());
                        }
                    }
                } else {
                    Log.d(TAG, "not find device or channel deviceId is " + deviceId
                            + " channel is " + channelid);
                }
            }
        }
    }

    /**
     * Stores the stream capability flags, and picks a starting stream only while the current
     * stream is still -1, so later reports never override a stream the user chose.
     */
    private void saveStreams(int hd, int bd, int fluent, int playerId, int highPpdCh) {

        PlayerAction action = playerToDevice.get(playerId);
        if (action == null)
            return;
        action.setHighPpdCh(highPpdCh);
        action.setBd(bd);
        action.setHd(hd);
        action.setFluent(fluent);
        if (action.getCurrentStreams() == -1) {
            int currentStream = getStreamNum(hd, bd, fluent);
            action.setCurrentStreams(currentStream);
            // In single view the listener is always told; in grid view only when this is the
            // selected window.
            if (currentPlayers == 1) {
                playerStatuesListener.stream(action.getCurrentStreams(), highPpdCh);
            } else {
                if (playerId == playerAdapter.getCurrentSelect()) {
                    playerStatuesListener.stream(action.getCurrentStreams(), highPpdCh);
                }
            }
        }
    }

    private void closeAllThisDevice(String deviceId) {

        // Every window not at 1003 that shows deviceId is stopped through the 7651 path.
        for (int i = 0; i < currentPlayers; i++) {

            PlayerAction action = playerToDevice.get(i);
            if (action == null)
                continue;
            if (action.getPlayerStatus() != 1003) {
                if (action.getDeviceInfo().getEqupId().equals(deviceId)) {
                    playResult(i, 7651);
                }
            }
        }
    }

    private int getPlayIdForDevice(String deviceId, int channelid) {

        // An IPC device is matched by id alone; other devices also need the channel to equal the
        // window's mode. With no match, 0 is returned.
        for (int i = 0; i < currentPlayers; i++) {
            PlayerAction action = playerToDevice.get(i);
            if (action == null)
                continue;
            if (action.getDeviceInfo().isIPC()) {
                if (action.getDeviceInfo().getEqupId().equals(deviceId)) {
                    return i;
                }
            } else {
                if (action.getDeviceInfo().getEqupId().equals(deviceId)
                        && channelid == action.getDeviceInfo().getMode())
                    return i;
            }
        }
        return 0;
    }

    /**
     * 如果全部关闭返回true
     *
     * @return
     */
    public boolean isCurrentAllClose() {
        // Single view checks only key 0, and a missing entry counts as closed. In grid view empty
        // windows are ignored, so a grid with no windows counts as all closed.
        if (currentPlayers == 1) {
            PlayerAction action = playerToDevice.get(0);
            if (action != null)
                return action.getPlayerStatus() == 1003;
        } else {
            for (int i = 0; i < currentPlayers; i++) {
                PlayerAction action = playerToDevice.get(i);
                if (action == null)
                    continue;
                if (action.getPlayerStatus() != 1003)
                    return false;
            }
            return true;
        }
        return true;
    }


    /**
     * 有设备缓存且没有正在播放的视频时返回true
     *
     * @return
     */
    private boolean hasDeviceCachOrIsPlayer() {
        // Single view: true only when the selected window exists and is at 1003. Grid view: true
        // only when at least one window exists and none is active; e.g. window 0 at 1003 with the
        // rest empty gives true, and no windows at all gives false.
        boolean has = false;
        if (currentPlayers == 1) {
            PlayerAction action = playerToDevice.get(playerAdapter.getCurrentSelect());
            if (action != null)
                if (action.getPlayerStatus() == 1003) {
                    return true;
                }
        } else {
            boolean isDeviceCach = false;
            for (int i = 0; i < currentPlayers; i++) {
                PlayerAction action = playerToDevice.get(i);
                if (action == null)
                    continue;
                if (action.getPlayerStatus() != 1003) {
                    Log.d(TAG, "check status connecting is true player id is " + i);
                    isDeviceCach = true;
                    has = true;
                } else {
                    has = true;
                }
            }
            if (has && !isDeviceCach)
                return true;
        }
        return false;
    }

    /**
     * 播放结果处理：成功、失败或重连
     */
    private void playResult(final int playerId, int code) {
        // Every outcome, from callbacks or native messages, ends here; a window that no longer has
        // an action is ignored.
        PlayerAction action = playerToDevice.get(playerId);
        if (action == null)
            return;
        switch (code) {
            case 7650:
                // Success hides both overlays, marks the window 1002 and clears its retry counter
                // so later failures get a full set of retries.
                showItemView(playerId, 1006);
                action.setPlayerStatus(1002);
                action.setReconnectTimes(0);
                break;

            case 7651:
                /**
                 * 播放失败
                 */
                singleStopPlay(playerId);
                break;

            case 40421:
                /**
                 * 重连操作
                 */
                singleStopPlay(playerId);
                // The window is stopped before each retry. The counter runs 0 to 3, and a fourth
                // consecutive failure resets it and gives up, so at most three retries are
                // scheduled.
                if (action.getReconnectTimes() == 3) {
                    action.setReconnectTimes(0);
                    return;
                }
                action.setReconnectTimes(action.getReconnectTimes() + 1);

                // After 200 ms, command 1022 passes the window to reConnectOnePlayer on the main
                // thread.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Result result = new Result();
                        result.setCmd(1022);
                        result.setExecResult(playerId);
                        EventBus.getDefault().post(result);
                    }
                }, 2);
                break;
        }
    }

    /**
     * 移除所有播放控件
     */
    private void removeAllPlayerView() {
        // Clears the video container of each visible cell up to the current count; actions and
        // playback are not touched.
        for (int i = 0; i < currentPlayers; i++) {
            View childview = playerGrid.getChildAt(i);
            if (childview != null) {
                LinearLayout linearLayout = childview.findViewById(R.id.playerParent);
                if (linearLayout != null) {
                    linearLayout.removeAllViews();
                }
            }
        }
    }

    /**
     * id 转换成布局
     *
     * @param id
     * @return
     */
    private LinearLayout getVideoViewToLin(int id) {
        // Grid children are numbered from the first visible position, so adapter position id maps
        // to child id - first; e.g. first visible 4 and id 6 give child 2. A window outside the
        // visible range gives null.
        int startFrom = playerGrid.getFirstVisiblePosition();
        int endFrom = playerGrid.getLastVisiblePosition();
        View parent = null;
        for (int i = startFrom; i <= endFrom; i++) {
            if (id == i) {
                parent = playerGrid.getChildAt(id - startFrom);
                if (parent != null) {
                    return parent.findViewById(R.id.playerParent);
                }
            }
        }
        Log.d(TAG, "parent is null playerId is " + id + " start = " + startFrom
                + " last = " + endFrom
                + " childcount is =" + playerGrid.getChildCount());
        return null;
    }

    /**
     * 渲染视频播信息
     */
    public void reviewPlayer() {
        // Command 1007 is posted after 100 ms so the adapter's rebind can run before
        // renrenderVideo looks up the cells.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Result result = new Result();
                result.setCmd(1007);
                EventBus.getDefault().post(result);
            }
        }, 2);
    }

    /**
     * IPC devices show their name; other devices add a 1-based channel, e.g. mode 0 is shown as
     * "/CH1".
     */
    private void changePlayerDevName(int playerId, PlayerAction action) {
        View view;
        if (currentPlayers == 1)
            view = playerGrid.getChildAt(0);
        else
            view = playerGrid.getChildAt(playerId);

        if (view == null && action != null)
            return;
        TextView video_item_title = view.findViewById(R.id.video_item_title);
        if (action.getDeviceInfo().isIPC()) {
            video_item_title.setText(action.getDeviceInfo().getDeviceName());
        } else {
            video_item_title.setText(action.getDeviceInfo().getDeviceName()
                    + "/CH" + (action.getDeviceInfo().getMode() + 1));
        }
    }

    //设置连接方式
    private void changeConnectType(final int playerId, final int connectType) {
        // The label is set on the UI thread from a string resource id chosen in onHandleMsg.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view;
                if (currentPlayers == 1)
                    view = playerGrid.getChildAt(0);
                else
                    view = playerGrid.getChildAt(playerId);
                if (view == null)
                    return;
                TextView video_quality = view.findViewById(R.id.video_quality);
                video_quality.setVisibility(View.VISIBLE);
                video_quality.setText(connectType);
            }
        });
    }

    /**
     * Delivered on the main thread, so the grid can be changed here. 1020 loads a page and
     * restarts it, 1021 reorders after a count change, 1022 retries one window, 1007 re-renders;
     * other commands are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(Result result) {
        switch (result.getCmd()) {

            case 1020:
                insetToMap(result.getExecResult());
                reConnectAllPlayer();
                break;
            case 1021:
                changeListSort(result.getExecResult());
                break;
            case 1022:
                reConnectOnePlayer(result.getExecResult());
                break;
            case 1007:
                renrenderVideo();
                break;

        }
    }

    /**
     * Sizes are refreshed first so the renderer and new views use the current layout.
     */
    private void renrenderVideo() {
        renderWidthAndHeight();

        // Single view draws the selected action into cell 0, with renderer id selection + 1 to
        // keep the 1-based native numbering.
        if (currentPlayers == 1) {
            PlayerAction action = playerToDevice.get(playerAdapter.getCurrentSelect());
            if (action == null)
                return;
            if (action.getPlayerStatus() != 1003) {
                LinearLayout view = getVideoViewToLin(0);
                view.removeAllViews();
                // IoT devices attach their zoomable texture view, while the others attach the GL
                // play view, set its viewport and ask NativeMediaPlayer to draw a frame.
                if (action.getDeviceInfo().isIotDevice()) {
                    view.addView(action.getZoomableTextureView());
                } else {
                    view.addView(action.getPlayView());
                    action.getPlayView().getPlayGLRenderer().renderVideo(
                            playerAdapter.getCurrentSelect() + 1, 0, 0, width, height);
                    NativeMediaPlayer.drawFrame(action.getPlayView());
                }
                showItemView(playerAdapter.getCurrentSelect(), 1007);
            }
        } else {
            // In grid view each active window is re-attached to its own cell with renderer id i +
            // 1, and showItemView 1007 then matches the overlays to its status.
            for (int i = 0; i < currentPlayers; i++) {
                PlayerAction action = playerToDevice.get(i);
                if (action == null)
                    continue;
                if (action.getPlayerStatus() != 1003) {
                    LinearLayout view = getVideoViewToLin(i);
                    view.removeAllViews();
                    if (action.getDeviceInfo().isIotDevice()) {
                        view.addView(action.getZoomableTextureView());

                    } else {
                        view.addView(action.getPlayView());
                        action.getPlayView().getPlayGLRenderer().renderVideo(
                                i + 1, 0, 0, width, height);
                        NativeMediaPlayer.drawFrame(action.getPlayView());
                    }
                    showItemView(i, 1007);
                }
            }
        }
    }


    private void favoritesControl() {
        int playerId = playerAdapter.getCurrentSelect();
        // An empty selected window has no device to add to favourites.
        PlayerAction action = playerToDevice.get(playerId);
        if (action == null)
            return;
        EqupInfo equpInfo = action.getDeviceInfo();
        if (equpInfo == null)
            return;
        // Favorites are toggled: present entries are deleted, absent ones inserted, with the same
        // key choice as in changeSelect.
        if (equpInfo.isIotDevice()) {
            if (DBAction.getInstance().isFavorites(((IotDevice) equpInfo).getDeviceName(),
                    equpInfo.getAbsMode())) {
                DBAction.getInstance().deleteFavoritesPlayerDevice(
                        ((IotDevice) equpInfo).getDeviceName(), equpInfo.getAbsMode());
            } else {
                // For IoT devices equpId is set to the device name before inserting, so the stored
                // record matches the name-based lookup.
                equpInfo.setEqupId(((IotDevice) equpInfo).getDeviceName());
                DBAction.getInstance().insertFavoritesPlayerDevice(equpInfo);
            }
            // The database is queried again so the listener reports the state that was actually
            // stored.
            boolean isFv = DBAction.getInstance().isFavorites(
                    ((IotDevice) equpInfo).getDeviceName(), equpInfo.getAbsMode());
            playerStatuesListener.favoritesStatus(isFv);
        } else {
            if (DBAction.getInstance().isFavorites(equpInfo.getEqupId(),
                    equpInfo.getAbsMode())) {
                DBAction.getInstance().deleteFavoritesPlayerDevice(equpInfo.getEqupId(),
                        equpInfo.getAbsMode());
            } else {
                DBAction.getInstance().insertFavoritesPlayerDevice(equpInfo);
            }
            boolean isFv = DBAction.getInstance().isFavorites(equpInfo.getEqupId(),
                    equpInfo.getAbsMode());
            playerStatuesListener.favoritesStatus(isFv);
        }
    }

    /**
     * Flag patterns map to a starting stream: hd only gives 0, hd and bd give 1, all three give 2.
     * Any other pattern gives -1, which leaves saveStreams free to choose on the next report.
     */
    private int getStreamNum(int hd, int bd, int fluent) {
        if (hd == 1 && bd == 0 && fluent == 0)
            return 0;
        else if (hd == 1 && bd == 1 && fluent == 0) {
            return 1;
        } else if (hd == 1 && bd == 1 && fluent == 1) {
            return 2;
        } else
            return -1;
    }
}
