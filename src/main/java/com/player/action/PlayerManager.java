/*
 * Keeps the grid of preview windows for one play mode: a list of devices indexed by window
 * position, a shared pool of sixteen Player objects, and a map from window position to the Player
 * drawing it. IoT devices are sent to an IotPlayerManager, and every other device is played
 * through a pool Player. Most work is posted through BitdogInterface, so the caller returns before
 * playback starts or stops. The device list is filled from the play cache at construction and
 * after a successful login, and EventBus device updates change it in place. Listeners hear about
 * each reload through queryDataSuccess.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.fenlenia.lsplat.work.mode.event.UpdateRAMDataEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.LoginResult;
import com.player.iot.IotPlayer;
import com.player.iot.IotPlayerManager;
import com.player.view.ScreenUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class PlayerManager {
    /**
     * Read only in the batched play path: any nonzero value makes each new sound entry -1, even
     * when the width matches the screen width.
     */
    public static int smartDevice = 0;  // 是否智能设备 0 普通 1 智能
    /**
     * Checked only by setDevices(List); the reading side in queryCacheData does not look at it.
     */
    public static int backup = 0;       // 为 1 时不写入播放缓存
    private static final String TAG = "PlayerManager";
    /**
     * Size of the Player pool. The constructor gives the players ids 1 to 16 at array indexes 0 to
     * 15.
     */
    private static final int MAX_ID = 16;
    /**
     * Bit flags passed in by the caller. Bits 1, 2 and 4 choose the per-device play mode, 0x100 is
     * carried over into it, and 0x40 or 0x100 turns off both reading and writing the play cache.
     */
    private int playMode;
    private IotPlayerManager iotPlayerManager;

    public int getPlayMode() {
        return playMode;
    }

    /**
     * 最大为16
     */
    private static final Player[] players = new Player[MAX_ID];
    /**
     * 当前播放中的设备。
     * key = 窗口位置
     * value = player
     */
    private final Map<Integer, Player> playerMap = new ConcurrentHashMap<>();

    /**
     * 当前正在预览的设备。
     */
    private final List<EqupInfo> devices = new CopyOnWriteArrayList<>();

    /**
     * Field initializers, including listeners, run before this body even though they are declared
     * further down, so listeners.add works here. Registering with EventBus ties this object to
     * login and device events until clear() unregisters it. Example: playMode 0x41 has bit 0x40
     * set, so the cache is not queried and devices stays empty until setDevices is called.
     */
    public PlayerManager(int playMode, PlayCacheDataListener listener) {
        this.playMode = playMode;
        for (int i = 0; i < MAX_ID; i++) {
            Player player = new Player(i + 1);
            players[i] = player;
        }
        listeners.add(listener);
        EventBus.getDefault().register(this);
        iotPlayerManager = new IotPlayerManager(playMode);
        if ((playMode & 0x40) == 0 && (playMode & 0x100) == 0) {
            queryCacheData();
        }
    }

    public IotPlayerManager getIotPlayerManager() {
        return iotPlayerManager;
    }

    /**
     * Must be called when the manager is discarded; otherwise EventBus keeps a reference and
     * events keep reaching it.
     */
    public void clear() {
        EventBus.getDefault().unregister(this);
        if (listeners != null) {
            for (PlayCacheDataListener l : listeners) {

            }
            listeners.clear();
        }
    }

    /**
     * 登录结果
     * 成功时从缓存中恢复数据，否则清空设备
     */
    @Subscribe
    public void loginEvent(LoginResult result) {
        // closeAll runs on both branches, so every window is stopped whether the login succeeded
        // or failed.
        if (null != result) {
            closeAll();
            // A login code of 0 counts as success and reloads the last cached devices. Any other
            // code empties the device list and window map, and the listeners are told so that
            // views can redraw an empty grid.
            if (result.getLoginOk() == 0) {
                queryCacheData();
            } else {
                devices.clear();
                KLog.getInstance().d("PlayerManager devices.clear").print();
                playerMap.clear();
                notifyListener();
            }
        }
    }

    /**
     * 设备信息变化事件
     *
     * @param event 变化事件
     */
    @Subscribe
    public void deviceParamsChanged(UpdateRAMDataEvent event) {
        // Events pass through even when devices is empty, since UpdateRAMDataEvent.changeEqupInfo
        // does the matching and editing in place.
        if (null == event) {
            return;
        }
        KLog.getInstance().d("PlayerManager devices.clear , size %d , mode = %d", devices.size(), playMode).print();
        UpdateRAMDataEvent.changeEqupInfo(devices, event);
        KLog.getInstance().d("PlayerManager devices.clear , size size %d , mode = %d ", devices.size(), playMode).print();
        // Listeners are called only when the event asks for it, so changes that do not affect the
        // grid can skip a redraw.
        if (event.needNotify()) {
            notifyListener();
        }
    }

    /**
     * Called after each reload of the device list (cache query, failed login or a notifying device
     * update). It receives the play mode so that one listener can serve several managers.
     */
    public interface PlayCacheDataListener {
        void queryDataSuccess(int playMode);
    }

    /**
     * Copy-on-write, so listeners can add or remove themselves while notifyListener is looping
     * without a concurrent modification error.
     */
    private final List<PlayCacheDataListener> listeners = new CopyOnWriteArrayList<>();

    public void addPlayCacheDataListener(PlayCacheDataListener listener) {
        listeners.add(listener);
    }

    public void removePlayCacheDataListener(PlayCacheDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * 是否有播放的设备
     *
     * @return 是否有播放的设备
     */
    public boolean hasPlaying() {
        // A player that is either loading or playing counts as busy; the IoT manager is asked only
        // when no pool player is busy.
        for (Player player : players) {
            if (player != null)
                if (null == player || !(player.isPlaying() || player.isLoading())) {
                    continue;
                } else {
                    return true;
                }
        }
        if (iotPlayerManager.hasPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * 从缓存数据中，查询上一次预览的设备
     */
    private void queryCacheData() {
        //本地cache数据库操作，子线程
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The device list is replaced only when the cache returned at least one device. An
                // empty or null result keeps the current list, but listeners are still notified so
                // they can finish waiting for the query.
                List<EqupInfo> list = DBAction.getInstance().queryPlayCache(playMode);
                if (null != list && list.size() > 0) {
                    devices.clear();
                    devices.addAll(list);
                    KLog.getInstance().d("PlayerManager devices.clear").print();
                }
                notifyListener();
            }
        }, 1);
    }

    /**
     * 回调数据变化
     */
    private void notifyListener() {
        // Each listener gets the same playMode value, and null entries are skipped.
        if (null != listeners) {
            for (PlayCacheDataListener c : listeners) {
                if (null != c) {
                    c.queryDataSuccess(playMode);
                }
            }
        }
    }

    /**
     * Drops only the window-to-player mapping; the Player itself keeps running until something
     * closes or reuses it.
     */
    public void clearPlayer(int position) {
        if (playerMap != null) {
            playerMap.remove(position);
        }
        iotPlayerManager.clearPlayer(position);
    }

    /**
     * 进入预览界面，设置预览的设备数据
     * 第一次进入，以及退出，重新进入预览界面，调用一次
     *
     * @param devices 设置的设备列表，当前缓存
     */
    public void setDevices(final List<EqupInfo> devices) {
        // A null or empty list is ignored, so this method never clears the grid; loginEvent does
        // that.
        if (null == devices || devices.size() == 0) {
            return;
        }
        // The in-memory list is swapped at once on the caller's thread, while the cache write is
        // posted. Readers see the new order right away, before it is stored.
        this.devices.clear();
        this.devices.addAll(devices);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The same flags that stop cache reading in the constructor stop the write here,
                // and backup == 1 stops it too. The posted task writes the argument list, not
                // this.devices, so a later change to the field does not change what gets stored.
                if ((playMode & 0x40) != 0
                        || (playMode & 0x100) != 0
                        || backup == 1) {
                    return;
                }
                DBAction.getInstance().insertPlayCache(devices, playMode);
            }
        }, 1);


    }

    /**
     * 在树列表勾选时，重置要新建窗口的设备
     * 当前页正在播放的窗口保留原设备，其余位置依次填入新设备
     */
    public void setDevices(List<EqupInfo> devices, int spanAndColumnCount, int curPageIndex) {
        // Rebuilds the device list so that the current page's windows come first, at indexes
        // starting from 0. Example with spanAndColumnCount 2, curPageIndex 0, window 1 playing
        // device A and input [X, Y, Z]: window 0 takes X, window 1 keeps A at key 1, windows 2 and
        // 3 take Y and Z, and the result is [X, A, Y, Z].
        if (null == devices) {
            return;
        }
        List<EqupInfo> newDevices = new ArrayList<>();
        int index = 0;
        // Windows per page is the square of the column count, so a 3-column grid gives pages of 9
        // and page 2 covers positions 18 to 26.
        int devi = spanAndColumnCount * spanAndColumnCount;
        int startIndex = curPageIndex * devi;
        int endIndex = startIndex + devi;
        // The old map is copied and then emptied. Any mapping outside the current page, or to a
        // stopped player, is dropped, and those players are no longer tracked by window.
        Map<Integer, Player> newPlayer = new HashMap<Integer, Player>(playerMap);
        playerMap.clear();
        Player player;
        for (int i = startIndex; i < endIndex; i++) {
            player = newPlayer.get(i);
            if (player != null && (player.isPlaying() || player.isLoading())) {
                // The running player is filed under its new index, which is the size of newDevices
                // before its device is appended, so key and list index stay equal.
                playerMap.put(newDevices.size(), player);
                newDevices.add(player.getNowPlayDevice());
            } else {
                // A playing or loading IoT player moves with its device to the device's index in
                // the new list.
                IotPlayer pl = iotPlayerManager.getPlayer(i);
                if (pl != null && iotPlayerManager.isPlayingOrLoading(pl)) {
                    //物联网设备正在播放中或正在加载
                    iotPlayerManager.movePlayer(i, newDevices.size());
                    newDevices.add(pl.getIotDevice());
                } else {
                    // Input devices fill free windows in order. When the input runs out, the free
                    // window gets nothing and later windows move up by one index.
                    if (devices.size() > index) {
                        newDevices.add(devices.get(index));
                        index++;
                    }
                }
            }
        }
        // Input devices that did not fit on the page follow after the page's windows, in their
        // given order.
        if (devices.size() > index) {
            for (int j = index; j < devices.size(); j++) {
                newDevices.add(devices.get(j));
            }
        }
        // If no window was kept and the input was empty, newDevices is empty and setDevices
        // returns early. In that case the old device list stays, although playerMap has already
        // been emptied.
        setDevices(newDevices);
        newPlayer.clear();
    }

    public int getDeviceSize() {
        int size = 0;
        if (devices != null) {
            size = devices.size();
        }
        return size;
    }

    /**
     * Devices are listed in pool order (player ids 1 to 16), not in window order, with IoT devices
     * after them.
     */
    public List<EqupInfo> getPlayerDevices() {
        List<EqupInfo> devices = new ArrayList<>();
        for (Player player : players) {
            if (player != null) {
                if (null == player || !(player.isPlaying() || player.isLoading())) {
                    continue;
                } else {
                    devices.add(player.getNowPlayDevice());
                }
            }
        }
        devices.addAll(iotPlayerManager.getPlayDevice());
        return devices;
    }

    /**
     * True when the position falls inside the current device list, e.g. position 3 with 4 devices
     * gives true and position 4 gives false.
     */
    public boolean checkPosition(int position) {
        boolean isLast = false;
        if (devices.size() > position) {
            isLast = true;
        }
        return isLast;
    }

    /**
     * 删除相同的player
     */
    private void delCachePlayer(Player player) {
        // Compares by identity and removes every entry that points to this Player, so one pool
        // Player is never filed under two windows after it is reassigned.
        if (player != null) {
            Iterator<Map.Entry<Integer, Player>> it = playerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Player> entry1 = it.next();
                if (null == entry1) continue;
                if (player == entry1.getValue()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 物联网设备播放
     */
    private void playIot(int position, int width, int height, long time, final Player.PlayStatusListener listener) {
        // Returns without effect when the position is out of range, when the device is not an IoT
        // device, or when the IoT player at that position is already playing or loading.
        if (devices.size() <= position) return;
        final EqupInfo device = devices.get(position);
        if (device == null) {
            return;
        }
        if (device.isIotDevice()) {
            IotPlayer player = iotPlayerManager.getPlayer(position);
            if (iotPlayerManager.isPlayingOrLoading(player)) {
                return;
            }
            // The first of bits 1, 2 and 4 set in playMode replaces the mode; with none set the
            // whole playMode is kept. Example: playMode 0x106 has bit 2 set, so mode becomes 2,
            // and then the 0x100 step in the else branch makes it 0x102.
            int mode = playMode;
            if ((mode & 1) != 0) {
                mode = 1;
            } else if ((mode & 2) != 0) {
                mode = 2;
            } else if ((mode & 4) != 0) {
                mode = 4;
            }

            // With CONTEXT_APP 2, a 0x100 flag or a direct device clears bit 8 and sets 0x100; for
            // example, mode 8 becomes 0x100. In every other context a direct device forces mode to
            // exactly 8, dropping any 0x100 set just above.
            if (WorkContext.CONTEXT_APP == 2) {
                if ((playMode & 0x100) != 0 || device.isDirect()) {
                    mode = mode & ~8;
                    mode |= 0x100;
                }
            } else {
                if ((playMode & 0x100) != 0) {
                    mode |= 0x100;
                }
                if (device.isDirect()) {
                    mode = 8;
                }
            }

            device.setPlayMode(mode);
            // A new IoT player is created for the position each time, after the playing check
            // above, and the listener is attached before play so that early status callbacks reach
            // it.
            player = iotPlayerManager.create(position);
            player.setPlayStatusListener(listener);
            player.setWidth(width);
            player.setHeight(height);
            player.play((IotDevice) device, time);
            if (listener != null) {
                listener.showLoading(true, player.getPlayTitle());
            }
        }
    }

    /**
     * 顺序播放
     *
     * @param positions 位置列表
     */
    public void play(final List<Integer> positions, final int width, final int height, final List<Player.PlayStatusListener> listeners) {
        // Nothing happens unless both lists are non-null. listeners is read by the same index as
        // positions, so it must be at least as long and in the same order.
        if (null != positions && null != listeners) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int listenerIndex = -1;
                        KLog.getInstance().d("PlayerManager devices.clear play").print();
                        final Map<String, List<Player>> stringPlayerMap = new HashMap<>();
                        for (int i : positions) {
                            // The index moves forward for every position, including skipped ones,
                            // so the listener paired with a position is never shifted by an
                            // earlier skip.
                            listenerIndex++;
                            if (devices.size() <= i) continue;
                            final EqupInfo device = devices.get(i);
                            if (device == null) {
                                continue;
                            }
                            if (device.isIotDevice()) {
                                //物联网设备
                                playIot(i, width, height, 0L, listeners.get(listenerIndex));
                                continue;
                            }
                            // getPlayer returns only a player that is playing or loading and not
                            // closing. A running window just takes the new listener and is not
                            // restarted.
                            Player player = getPlayer(i);
                            if (player != null) {   //当前位置有正在播放的 player
                                if (player.isPlaying() || player.isLoading()) {
                                    //如果此player正在播放
                                    player.setPlayStatusListener(listeners.get(listenerIndex));
                                    continue;
                                } else {
                                    //比如 1、4、6；第一个播放停止，需要重新播放
                                    playerMap.remove(i);
                                }
                            }
                            if (devices.get(i) != null) {
                                // queryPlayer can return a player that is still busy on another
                                // window when the whole pool is in use. Clearing the listener
                                // before closeNoThread keeps the close callbacks from reaching the
                                // window that is being handed over.
                                player = queryPlayer();
                                player.setPlayStatusListener(null);
                                player.closeNoThread();
                                player.setPlayStatusListener(listeners.get(listenerIndex));
                                synchronized (playerMap) {
                                    // The removal and the new mapping are made together under the
                                    // map lock, so the player's old window key is gone before the
                                    // new key is added.
                                    delCachePlayer(player);
                                    playerMap.put(i, player);
                                }

                                int mode = playMode;

                                // Same mode rules as in playIot, here applied to a pool player.
                                if ((playMode & 1) != 0) {
                                    mode = 1;
                                } else if ((playMode & 2) != 0) {
                                    mode = 2;
                                } else if ((playMode & 4) != 0) {
                                    mode = 4;
                                }
                                if (WorkContext.CONTEXT_APP == 2) {
                                    if ((playMode & 0x100) != 0 || devices.get(i).isDirect()) {
                                        mode = mode & ~8;
                                        mode |= 0x100;
                                    }
                                } else {
                                    if ((playMode & 0x100) != 0) {
                                        mode |= 0x100;
                                    }
                                    if (devices.get(i).isDirect()) {
                                        mode = 8;
                                    }
                                }

                                devices.get(i).setPlayMode(mode);

                                // A device without channel permission is not played, but the
                                // player stays mapped to this window. The listener gets code 429
                                // here, and code 738 below when permission passes.
                                if (!devices.get(i).checkPlayChannelSupportPermission()) {
                                    if (null != player.getPlayStatusListener()) {
                                        player.getPlayStatusListener().onPermissionResult(429);
                                    }
                                    continue;
                                }
                                if (null != player.getPlayStatusListener()) {
                                    player.getPlayStatusListener().onPermissionResult(738);
                                }

                                // Modes without bit 1, other than exactly 4, are requested one
                                // window at a time, and mode 8 always is. Example: mode 0x101 has
                                // bit 1 and goes to the group; mode 0x104 has no bit 1 and is not
                                // 4, so it is requested alone; mode 4 goes to the group.
                                if (((mode & 1) == 0 && mode != 4) || mode == 8) {
                                    player.requestPlayer(devices.get(i), width, height);
                                } else {
                                    player.setNowPlayDevice(devices.get(i));
                                    player.initLoading();
                                    // Grouped players are collected under their equipment id, so
                                    // windows showing the same device end up in one batched call.
                                    if (stringPlayerMap.containsKey(devices.get(i).getEqupId())) {
                                        List<Player> playerList = stringPlayerMap.get(devices.get(i).getEqupId());
                                        if (playerList == null) {
                                            playerList = new ArrayList<>();
                                            playerList.add(player);
                                            stringPlayerMap.put(devices.get(i).getEqupId(), playerList);
                                        } else {
                                            playerList.add(player);
                                        }

                                    } else {
                                        List<Player> playerList = new ArrayList<>();
                                        playerList.add(player);
                                        stringPlayerMap.put(devices.get(i).getEqupId(), playerList);
                                    }

                                }
                            }

                        }
                        // The grouped batches are posted only after the whole position loop has
                        // finished, so each group is complete; each entry becomes one call to the
                        // batched play method.
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                for (Map.Entry<String, List<Player>> stringListEntry : stringPlayerMap.entrySet()) {
                                    play(stringListEntry.getValue(), width, height);
                                }
                            }
                        }, 3);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2);


        }
    }

    /**
     * Builds one batched preview for players that share an equipment id. It joins their ids with
     * ";" (for example "3;7"), collects their views and listeners, creates a native player once
     * for each distinct stream mode, and then posts a PreViewMorePlayAction. This runs on the task
     * posted by the list play method.
     */
    private void play(List<Player> players, final int width, final int height) {
        if (players == null) {
            return;
        }
        int isVertical = 0; //0-宽度与屏幕宽度相同 -1-其他
        EqupInfo mDevice = null;
        // Sound is set to 0 only when the requested width equals the screen width, as reported by
        // ScreenUtil, and smartDevice is 0.
        if (new ScreenUtil(BitdogInterface.getInstance().getApplicationContext()).getScreenSize("width") == width) {
            isVertical = 0;
        } else {
            isVertical = -1;
        }
        String playId = "";
        JSONArray mode = new JSONArray();
        JSONArray sound = new JSONArray();
        List<GLSurfaceView> glViews = new ArrayList<>();
        List<PlayAction.PlayActionListener> listeners = new ArrayList<>();
        for (Player player : players) {
            if (player == null) continue;
            player.initMorePlay(width, height);
            if (TextUtils.isEmpty(playId)) {
                playId = playId + player.getPlayerId();
            } else {
                playId = playId + ";" + player.getPlayerId();
            }
            GLSurfaceView view = player.getView();
            glViews.add(view);
            listeners.add(player);
            // mDevice is overwritten on each pass, so the action below gets the last non-null
            // player's device.
            mDevice = player.getNowPlayDevice();
            if (mDevice != null) {
                try {
                    int len = mode.length();
                    boolean hasDevice = false;
                    for (int j = 0; j < len; j++) {
                        // When a later player's stream mode is already in the mode array, it is
                        // skipped for native creation and for the mode and sound arrays. Its view
                        // and listener were already added, so those lists can be longer than mode
                        // and sound.
                        if (mode.optInt(j) == mDevice.getMode()) {
                            hasDevice = true;
                            break;
                        }
                    }
                    if (hasDevice) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mode.put(mDevice.getMode());

                if (isVertical == 0 && smartDevice == 0) {
                    sound.put(0);
                } else {
                    sound.put(-1);
                }

                // Devices without bit 4 in their play mode get a native player with their own
                // stream mode, stream and private server. With bit 4, the stream mode and stream
                // are 0 and the last argument is 1 instead of 0.
                if ((mDevice.getPlayMode() & 4) == 0) {
                    NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view,
                            2,
                            "rtspurl",
                            mDevice.getEqupId(),
                            mDevice.getMode(),
                            0,
                            player.getPlayerId(),
                            //窗口 id，作为回调的唯一标识
                            mDevice.getStream(),
                            mDevice.getLocalUser(),
                            "privateName",//内网用户名
                            "privatePwd",//内网密码
                            mDevice.getPrivateServer(),
                            0,
                            0);
                } else {
                    NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view,
                            2,
                            "rtspurl",
                            mDevice.getEqupId(),
                            0,
                            0,
                            player.getPlayerId(),
                            0, //强制主码流
                            mDevice.getLocalUser(),
                            "",//内网用户名
                            "",//内网密码
                            "",
                            0,
                            1);
                }
            }
        }
        // The action and the wait wrapper get all the collected views and listeners at once, and
        // the wrapper is posted as a separate task.
        PreViewMorePlayAction action = new PreViewMorePlayAction(playId, mDevice, mode, sound, listeners, glViews);
        WaitRunnable runnable = new WaitRunnable(action);
        BitdogInterface.getInstance().post(runnable, 1);
    }

    /**
     * 使用同一个player来播放一个新的设备
     * 不能同时播放更新一个player，这里做加锁处理。
     *
     * @param position 播放的位置
     */
    public void play(int position, final int width, final int height, final Player.PlayStatusListener listener) {
        // Plays a single window. The range check runs on the caller's thread, and the device is
        // read again inside the posted task.
        KLog.getInstance().d("PlayerManager deviceParamsChanged ,devices = %s", devices).print();
        if (devices.size() <= position) return;
        final int finalPosition = position;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // IoT devices go to playIot with time 0 and skip the pool path.
                final EqupInfo device = devices.get(finalPosition);
                if (device == null) {
                    return;
                }
                if (device.isIotDevice()) {
                    playIot(position, width, height, 0L, listener);
                    return;
                }
                // The 50 ms sleep runs on the posted task before the window's player is looked up.
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Player player = getPlayer(finalPosition);
                    // An empty window (null player) goes straight on to take a pool player; a
                    // running window is left alone, and a stopped one loses its mapping first.
                    if (player == null) {

                    } else {
                        if (player.isPlaying() || player.isLoading()) {
                            return;
                        } else {
                            playerMap.remove(finalPosition);
                        }
                    }
                    // null is possible only if every pool slot is null, which the constructor
                    // never leaves. Otherwise queryPlayer falls back to the first pool player even
                    // when it is busy.
                    player = queryPlayer();
                    if (null == player) {
                        return;
                    }
                    player.setPlayStatusListener(null);
                    player.closeNoThread();
                    synchronized (playerMap) {
                        delCachePlayer(player);
                        playerMap.put(finalPosition, player);
                    }
                    // The listener is attached after the map update, so permission callbacks and
                    // the player's own status callbacks go to this window's listener.
                    player.setPlayStatusListener(listener);
                    if (devices.get(finalPosition) != null) {
                        int mode = playMode;
                        if ((playMode & 1) != 0) {
                            mode = 1;
                        } else if ((playMode & 2) != 0) {
                            mode = 2;
                        } else if ((playMode & 4) != 0) {
                            mode = 4;
                        }
                        if (WorkContext.CONTEXT_APP == 2) {
                            if ((playMode & 0x100) != 0 || devices.get(finalPosition).isDirect()) {
                                mode = mode & ~8;
                                mode |= 0x100;
                            }
                        } else {
                            if ((playMode & 0x100) != 0) {
                                mode |= 0x100;
                            }
                            if (devices.get(finalPosition).isDirect()) {
                                mode = 8;
                            }
                        }
                        devices.get(finalPosition).setPlayMode(mode);
                        // Without permission, the toast and code 429 are sent only when a listener
                        // is set. Either way the method returns before requestPlayer, and the
                        // player stays mapped to the position.
                        if (!devices.get(finalPosition).checkPlayChannelSupportPermission()) {
                            if (null != player.getPlayStatusListener()) {
                                BitdogInterface.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        KLog.getInstance().d("no_permission_device test").print();
                                        Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                    }
                                }, 3);
                                player.getPlayStatusListener().onPermissionResult(429);
                            }
                            return;
                        }
                        if (null != player.getPlayStatusListener()) {
                            player.getPlayStatusListener().onPermissionResult(738);
                        }
                    }
                    // If the device at the position is null, the mode and permission steps are
                    // skipped and the null is passed to requestPlayer as is.
                    player.requestPlayer(devices.get(finalPosition), width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 2);
    }

    /**
     * 使用同一个player来播放一个新的设备
     * 不能同时播放更新一个player，这里做加锁处理。
     *
     * @param position 播放的位置
     */
    public void play(int position, final int width, final int height, final int stream, final Player.PlayStatusListener listener) {
        // Switches a window to another stream: same flow as the single-window play, but the stream
        // is written to the device and requestPlayerReconnectStream is called. No permission check
        // is made on this path.
        if (devices.size() <= position) return;
        final int finalPosition = position;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final EqupInfo device = devices.get(finalPosition);
                if (device == null) {
                    return;
                }
                if (device.isIotDevice()) {
                    playIot(position, width, height, 0L, listener);
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Player player = getPlayer(finalPosition);
                    if (player == null) {

                    } else {
                        if (player.isPlaying() || player.isLoading()) {
                            return;
                        } else {
                            playerMap.remove(finalPosition);
                        }
                    }
                    player = queryPlayer();
                    if (null == player) {
                        return;
                    }
                    player.setPlayStatusListener(null);
                    player.closeNoThread();
                    synchronized (playerMap) {
                        delCachePlayer(player);
                        playerMap.put(finalPosition, player);
                    }
                    player.setPlayStatusListener(listener);
                    if (devices.get(finalPosition) != null) {
                        int mode = playMode;
                        if ((playMode & 1) != 0) {
                            mode = 1;
                        } else if ((playMode & 2) != 0) {
                            mode = 2;
                        } else if ((playMode & 4) != 0) {
                            mode = 4;
                        }
                        if (WorkContext.CONTEXT_APP == 2) {
                            if ((playMode & 0x100) != 0 || devices.get(finalPosition).isDirect()) {
                                mode = mode & ~8;
                                mode |= 0x100;
                            }
                        } else {
                            if ((playMode & 0x100) != 0) {
                                mode |= 0x100;
                            }
                            if (devices.get(finalPosition).isDirect()) {
                                mode = 8;
                            }
                        }
                        devices.get(finalPosition).setPlayMode(mode);
                        // The stream is stored on the shared EqupInfo, so later reads of this
                        // device, such as the batched native player creation, use it.
                        devices.get(finalPosition).setStream(stream);
                    }
                    player.requestPlayerReconnectStream(devices.get(finalPosition), width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 2);
    }

    /**
     * 使用同一个player来播放一个新的设备
     * 不能同时播放更新一个player，这里做加锁处理。
     *
     * @param position 播放的位置
     */
    public void play(int position, final int width, final int height, final long time, final Player.PlayStatusListener listener) {
        // Plays a window from a given time: no 50 ms wait and no permission check. time is passed
        // to requestPlayer, or to playIot for IoT devices.
        if (devices.size() <= position) return;
        final int finalPosition = position;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final EqupInfo device = devices.get(finalPosition);
                if (device == null) {
                    return;
                }
                if (device.isIotDevice()) {
                    playIot(position, width, height, time, listener);
                    return;
                }
                try {
                    Player player = getPlayer(finalPosition);
                    if (player == null) {

                    } else {
                        if (player.isPlaying() || player.isLoading()) {
                            return;
                        } else {
                            playerMap.remove(finalPosition);
                        }
                    }
                    player = queryPlayer();
                    if (null == player) {
                        return;
                    }
                    player.setPlayStatusListener(null);
                    player.closeNoThread();
                    synchronized (playerMap) {
                        delCachePlayer(player);
                        playerMap.put(finalPosition, player);
                    }
                    player.setPlayStatusListener(listener);
                    if (devices.get(finalPosition) != null) {
                        int mode = playMode;
                        if ((playMode & 1) != 0) {
                            mode = 1;
                        } else if ((playMode & 2) != 0) {
                            mode = 2;
                        } else if ((playMode & 4) != 0) {
                            mode = 4;
                        }
                        if (WorkContext.CONTEXT_APP == 2) {
                            if ((playMode & 0x100) != 0 || devices.get(finalPosition).isDirect()) {
                                mode = mode & ~8;
                                mode |= 0x100;
                            }
                        } else {
                            if ((playMode & 0x100) != 0) {
                                mode |= 0x100;
                            }
                            if (devices.get(finalPosition).isDirect()) {
                                mode = 8;
                            }
                        }
                        devices.get(finalPosition).setPlayMode(mode);
                    }
                    player.requestPlayer(devices.get(finalPosition), width, height, time);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 2);
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public EqupInfo getDevice(int position) {
        if (devices != null) {
            if (devices.size() > position) {
                return devices.get(position);
            }
        }
        return null;
    }

    /**
     * Delegates to the IoT manager; may return null when no IoT player exists at that position.
     */
    public synchronized IotPlayer getIotPlayer(int position) {
        return iotPlayerManager.getPlayer(position);
    }

    /**
     * 根据指定的窗口位置，查询对应播放窗口（已经在播放的，非新建的）
     *
     * @param position 窗口位置
     */
    public synchronized Player getPlayer(int position) {
        // Only a running, non-closing player counts. A mapped but idle or closing player gives
        // null, and callers then treat the window as free.
        Player player = null;
        if (playerMap.containsKey(position)) {
            player = playerMap.get(position);
            if (null != player) {
                if (player.isClosing()) {
                    return null;
                }
                if (player.isPlaying() || player.isLoading()) {
                    return player;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 关闭播放窗口
     *
     * @param position 关闭的播放窗口位置
     */
    public void closePlayer(final int position) {
        // The map entry is removed before close() is called, so a lookup made during the close
        // does not find the closing player. The IoT side is closed at the same position whether or
        // not a pool player was mapped there.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (playerMap.containsKey(position)) {
                    Player player = playerMap.get(position);
                    if (null != player) {
                        playerMap.remove(position);
                        player.close();
                    }
                }
                iotPlayerManager.closePlayer(position);
            }
        }, 1);
    }

    /**
     * 关闭列表中所有的播放窗口
     */
    public void closeAll() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Message code 40424 goes to NativeHandler before any player is closed. Each
                // player then gets playClosed, and its listener is cleared so the player does not
                // report back to old windows.
                Message clearMsg = Message.obtain();
                clearMsg.what = 40424;
                NativeHandler.getInstance().notifyMessage(clearMsg);
                for (Player player : players) {
                    if (null == player) {
                    } else {
                        if (player != null) {
                            player.closeNoThread();
                            if (player.getPlayStatusListener() != null) {
                                player.getPlayStatusListener().playClosed();
                            }
                            player.setPlayStatusListener(null);
                        }

                    }
                }
                playerMap.clear();
            }
        }, 2);
        // The IoT players are closed on the calling thread, apart from the posted task that closes
        // the pool players.
        iotPlayerManager.closeAll();
    }

    /**
     * 关闭当前页面
     */
    public void closePage(final List<Integer> positions) {
        // Only the mappings are removed; the pool players are not closed here. The equipment id
        // plus mode of each listed window, e.g. "[A1][B2]", is sent to NativeHandler with code
        // 40425.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != positions) {
                    String playStr = "";
                    for (Integer i : positions) {
                        playerMap.remove(i);
                        if (devices.size() > i) {
                            EqupInfo info = devices.get(i);
                            if (null != info) {
                                playStr = playStr + "[" + info.getEqupId() + info.getMode() + "]";
                            }
                        }
                    }

                    Message msg = Message.obtain();
                    msg.what = 40425;
                    msg.obj = playStr;
                    NativeHandler.getInstance().notifyMessage(msg);
                }
            }
        }, 1);
        iotPlayerManager.closePage(positions);
    }

    /**
     * 关闭当前页设备列表内的播放,更新player map
     *
     * @param positions 播放窗口位置
     */
    public void closeList(final List<Integer> positions) {
        // Opposite filter to closePage: only the listed positions keep their mappings, and every
        // other entry is dropped. The id list goes to NativeHandler with code 40423. The IoT
        // manager is not called here.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != positions) {
                    String playStr = "";
                    Map<Integer, Player> tmp = new HashMap<>();
                    for (Integer i : positions) {
                        if (playerMap.get(i) != null) {
                            tmp.put(i, playerMap.get(i));
                        }

                        if (devices.size() > i) {
                            EqupInfo info = devices.get(i);
                            if (null != info) {
                                playStr = playStr + "[" + info.getEqupId() + info.getMode() + "]";
                            }
                        }
                    }
                    // The map is cleared and refilled under its lock, so a play task that also
                    // locks playerMap does not add an entry that would be lost between clear and
                    // putAll.
                    synchronized (playerMap) {
                        playerMap.clear();
                        playerMap.putAll(tmp);
                    }

                    Message msg = Message.obtain();
                    msg.what = 40423;
                    msg.obj = playStr;
                    NativeHandler.getInstance().notifyMessage(msg);
                }
            }
        }, 1);
    }

    /**
     * 关闭音量播放，不关闭当前，其他的都关闭。
     *
     * @param positions 开启音量播放的位置
     */
    public void closeVolumeList(final List<Integer> positions) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != positions) {
                    // Every mapped player whose window is not in the list gets closeVolumePlay, so
                    // an empty list turns volume off for all of them, while a null list does
                    // nothing.
                    for (Map.Entry<Integer, Player> p : playerMap.entrySet()) {
                        if (null == p) continue;

                        boolean needClose = true;
                        for (Integer j : positions) {
                            if (j == p.getKey()) {
                                needClose = false;
                                break;
                            }
                        }
                        if (needClose) {
                            if (null != p.getValue()) {
                                p.getValue().closeVolumePlay();
                            }
                        }
                    }
                }
            }
        }, 1);
        iotPlayerManager.closeVolumeList(positions);
    }

    /**
     * 打开语音
     *
     * @param position   播放窗口位置
     * @param sampleRate 语音数据采样率
     */
    public void openTalk(final int position, final int sampleRate) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Talk is opened only on a window whose player is playing or loading. Code 40426
                // goes to NativeHandler first, then code 40428 goes to the player with the sample
                // rate in arg1.
                Player player = getPlayer(position);
                if (null != player) {
                    Message msg = Message.obtain();
                    msg.what = 40426;
                    NativeHandler.getInstance().notifyMessage(msg);
                    Message voiceMsg = Message.obtain();
                    voiceMsg.what = 40428;
                    voiceMsg.arg1 = sampleRate;
                    player.onHandleMsg(voiceMsg);
                }
            }
        }, 1);
    }

    /**
     * 关闭语音
     *
     * @param position 播放窗口位置
     */
    public void closeTalk(final int position) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Sends the same code 40426 that openTalk sends first, and then restores volume
                // through openVolume, for a running player only.
                Player player = getPlayer(position);
                if (null != player) {
                    Message msg = Message.obtain();
                    msg.what = 40426;
                    NativeHandler.getInstance().notifyMessage(msg);
                    player.openVolume();
                }
            }
        }, 2);
    }

    /**
     * 查询一个player，没在播放中的。
     *
     * @return Player 未在播放中的player，没有则返回第一个player。
     */
    synchronized private Player queryPlayer() {
        Player player = null;
        Player tem = null;
        // Picks the first player, in pool order, that is closing or not running. When all sixteen
        // are busy, the first non-null player is returned anyway, and the caller closes it and
        // takes it away from its old window.
        for (Player p : players) {
            if (null == p) continue;
            if (null == tem) {
                tem = p;
            }
            if (p.isClosing() || !(p.isPlaying() || p.isLoading())) {
                player = p;
                break;
            }
        }
        if (null == player) {
            player = tem;
        }
        return player;
    }
}
