/*
 * Fills a RecyclerView grid with one ScreenView per cell of the current page. For each cell it
 * asks the PlayerManager whether the device at that cell's absolute index is an IoT device, and
 * builds an IotScreenView if so, otherwise a plain ScreenView. Bound views are cached in
 * screenViews by adapter position. Most public methods either send an action code to every cached
 * view, or find the selected view and forward one call to it. The selected view is oneScreenView
 * in single-cell mode, otherwise the first cached view whose isChoose() is true. Grid changes go
 * through screenNumChanged, which resets count and empties the cache so the following rebind fills
 * it again.
 */
package com.player.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.player.action.PlayerManager;
import com.player.action.Player;
import com.player.iot.IotScreenView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements ScreenChooseListener so every view made in onCreateViewHolder reports taps back
 * through onChoose.
 */
class PlayViewAdapter extends RecyclerView.Adapter<PlayViewAdapter.ViewHolder> implements ScreenView.ScreenChooseListener {

    private static final String TAG = "PlayViewAdapter";
    /**
     * View-type tags returned by getItemViewType and only compared with each other, so the two
     * values just need to differ.
     */
    private static final int BV_DEVICE = 888;
    private static final int IOT_DEVICE = 709;

    private Context ctx;
    private int width;
    private int height;
    /**
     * Cell count returned by getItemCount; the default 4 matches the default screenSize of 2, that
     * is a 2×2 grid.
     */
    private int count = 4;
    /**
     * Cache keyed by adapter position within the page, filled on bind and emptied by
     * screenNumChanged. Although the map is concurrent, every loop also locks on it, so a
     * broadcast cannot interleave with a put or clear made under the same lock.
     */
    private Map<Integer ,ScreenView> screenViews = new ConcurrentHashMap<>();

    /**
     * Adapter position of the highlighted cell in multi-cell mode; screenNumChanged leaves it
     * unchanged.
     */
    private int choosePosition = 0;

    private PlayerManager playerManager;
    private ScreenView.ScreenListener screenListener;

    /**
     * The view used in single-cell mode instead of scanning the map; it is reassigned on every
     * bind while screenSize is 1.
     */
    private ScreenView oneScreenView;
    /**
     * Cells per row and per column; each cell is width or height divided by it, e.g. 1080 / 2 =
     * 540.
     */
    private int screenSize = 2;
    /**
     * Page index used to turn an adapter position into an absolute device index, so it must be set
     * before binding.
     */
    private int page = 0;

    /**
     * Once add2Play sets this, every later bind calls add2Play on the bound view; nothing here
     * sets it back to false.
     */
    private boolean isSNLocaleSingPlay = false;

    private int playMode = 1;

    private RecyclerView recyclerView;

    public PlayViewAdapter(Context ctx, ScreenView.ScreenListener screenListener, int width, int height, PlayerManager playerAction, RecyclerView recyclerView,int playMode) {
        this.ctx = ctx;
        this.screenListener = screenListener;
        this.width = width;
        this.height = height;
        this.playerManager = playerAction;
        this.recyclerView = recyclerView;
        this.playMode = playMode;
    }

    /**
     * Recomputes the cell size from the new totals, e.g. 1080×1344 at screenSize 2 gives 540×672,
     * and applies it to each cached view's container. A view inside the 10 px tolerance on both
     * axes also skips the minimum-height update and the action 10 refresh, because the continue
     * jumps past them.
     */
    public void updateWidthHeight(int width,int height){
        this.width = width;
        this.height = height;
        int w = width / screenSize;
        int h = height / screenSize;
        // The lock keeps onBindViewHolder from adding a view while this loop runs.
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                if (entry.getValue().getParent() != null){
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) entry.getValue().getParent().getLayoutParams();
                    // size already close enough, leave this view untouched
                    if (Math.abs(w - params.width) <= 10 && Math.abs(h - params.height) <= 10) {
                        continue;
                    }
                    params.width = w;
                    params.height = h;
                    entry.getValue().getParent().setLayoutParams(params);
                }
                entry.getValue().getParent().setMinimumHeight(h);
                entry.getValue().action(10);
            }
        }
    }

    public void changeLanguage(){
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().changeLanguage();
            }
        }
    }

    public void setPage(int page){
        this.page = page;
    }

    /**
     * Returns oneScreenView in single-cell mode, which is null until the first bind. Otherwise
     * returns the first cached view reporting isChoose(), or null if there is none. The methods
     * below repeat this same lookup before forwarding.
     */
    public ScreenView getChoose(){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        return chooseScreenView;
    }

    /**
     * Returns false when no view is selected.
     */
    public boolean checkStream(int stream){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            // The second argument tells the view whether the grid is in single-cell mode.
            return chooseScreenView.checkStream(stream, screenSize == 1 ? true : false);
        }
        return false;
    }

    public boolean checkSuperHighStream(){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            return chooseScreenView.checkSuperHighStream();
        }
        return false;
    }

    public void chooseAction(int action){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            chooseScreenView.action(action);
        }
    }

    public void utcControl(int action, MotionEvent event){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            chooseScreenView.utcTouch(action, event);
        }
    }

    public void switchStream(int stream){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            chooseScreenView.switchStream(stream);
        }
    }

    /**
     * Forwards the multiple to the selected view's quickBack.
     */
    public void changeMultiple(int multiple){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            chooseScreenView.quickBack(multiple);
        }
    }

    public void openTalk(int position){
        ScreenView chooseScreenView = null;
        if (screenSize == 1) {
            chooseScreenView = oneScreenView;
        }else {
            synchronized (screenViews){
                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isChoose()) {
                        chooseScreenView = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (chooseScreenView != null) {
            chooseScreenView.openTalk(position);
        }
    }

    /**
     * Takes one of two paths depending on WorkContext.CONTEXT_APP. When it is 2, it waits 200 ms
     * on the RecyclerView's queue, refreshes every view with action 10, and collects each view's
     * absolute position and the view itself as a play-status listener. It then asks PlayerManager
     * to play them all. Otherwise it posts a task to BitdogInterface that sleeps 200 ms and then
     * sends action 1 to every cached view.
     */
    public void reconnectAll(){
        if (WorkContext.CONTEXT_APP == 2) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<Integer> positions = new ArrayList<>();
                        List<Player.PlayStatusListener> listeners = new ArrayList<>();
                        View child = null;
                        // Positions and listeners are filled in the same loop, so the two lists
                        // line up index by index for playerManager.play.
                        synchronized (screenViews) {
                            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                                entry.getValue().action(10);
                                if (entry.getValue() != null) {
                                    positions.add(entry.getValue().getAbsPosition());
                                    listeners.add(entry.getValue());
                                    if (child == null) {
                                        child = entry.getValue().getParent();
                                    }
                                }
                            }
                        }
                        // With no view bound yet, nothing is played.
                        if (child != null) {
                            final View finalChild = child;
                            // Reads the measured size in a later message on the first view's
                            // queue, and that single cell size is used for every position.
                            child.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = finalChild.getMeasuredWidth();
                                    int height = finalChild.getMeasuredHeight();
                                    playerManager.play(positions, width, height, listeners);
                                }
                            });
                        }
                    }
                },200);
            }
        }else {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The 200 ms sleep blocks whatever thread BitdogInterface runs this task
                        // on, and it delays the action 1 broadcast.
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (screenViews) {
                        for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                            entry.getValue().action(1);
                        }
                    }
                }
            }, 1);
        }
    }

    public void changeWidthHeightAll(){
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(13);
            }
        }
    }

    /**
     * Resets each cached view and hands their absolute positions to PlayerManager.closeList.
     * closePage below does the same but calls closePage, while closeVolumeList collects positions
     * without resetting the views.
     */
    public void closeList(){
        List<Integer> positions = new ArrayList<>();
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().reset();
                positions.add(entry.getValue().getAbsPosition());
            }
        }
        playerManager.closeList(positions);
    }

    public void closeVolumeList(){
        List<Integer> positions = new ArrayList<>();
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                positions.add(entry.getValue().getAbsPosition());
            }
        }
        playerManager.closeVolumeList(positions);
    }

    /**
     * The manager closes everything first; then each view gets action 11, the same code resetAll
     * sends without involving the manager.
     */
    public void closeAll(){
        playerManager.closeAll();
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(11);
            }
        }
    }

    public void closePage(){
        List<Integer> positions = new ArrayList<>();
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().reset();
                positions.add(entry.getValue().getAbsPosition());
            }
        }
        playerManager.closePage(positions);
    }

    public void showStatusAll(){
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(10);
            }
        }
    }

    public void resetAll(){
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(11);
            }
        }
    }

    public boolean isHasPlay(){
        if (playerManager != null) {
            return playerManager.hasPlaying();
        }
        return false;
    }

    /**
     * Acts as a toggle: closes all when the manager reports playback, otherwise reconnects all,
     * including when playerManager is null.
     */
    public void allPlayClose(){
        if (isHasPlay()) {
            closeAll();
        }else {
            reconnectAll();
        }
    }

    /**
     * The key is the adapter position within the page, not the absolute index; returns false when
     * no view is cached there.
     */
    public boolean isPlaying(int position){
        if (!screenViews.containsKey(position) || screenViews.get(position) == null) {
            return false;
        }
        return screenViews.get(position).isPlayLoading();
    }

    public void action(int position, int action){
        if (!screenViews.containsKey(position) || screenViews.get(position) == null) {
            return;
        }
        screenViews.get(position).action(action);
    }

    /**
     * Maps the grid side to a cell count: 2→4, 3→9, 4→16, 1→1. Any other value gives 4, although
     * screenSize keeps the given value. The cache is cleared so views from the old layout are not
     * addressed by position, and notifyDataSetChanged rebinds and refills it.
     */
    public void screenNumChanged(int size){
        screenSize = size;
        if (screenSize == 2) {
            count = 4;
        }else if (screenSize == 3){
            count = 9;
        }else if(screenSize == 4){
            count = 16;
        }else {
            count = 4;
        }
        if (size == 1) {
            count = 1;
        }
        synchronized (screenViews) {
            screenViews.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * A null list closes everything. Otherwise it only signals the cached views, with action 10
     * when the list has entries and action 2 when it is empty; the list itself is not stored.
     */
    public void setDevices(List<EqupInfo> appEqupInfos){
        if (appEqupInfos == null) {
            closeAll();
            return;
        }
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                if (appEqupInfos.size() > 0) {
                    entry.getValue().action(10);
                }else {
                    entry.getValue().action(2);
                }
            }
        }
    }

    public void add2Play(){
        isSNLocaleSingPlay = true;
        notifyDataSetChanged();
    }

    /**
     * Selects cell 0 through the same path a tap takes.
     */
    public void chooseFirst(){
        onChoose(0);
    }

    /**
     * 根据列表位置判断是RecyclerView的哪种Item类型
     */
    @Override
    public int getItemViewType(int position) {
        // Example: page 1, screenSize 3, position 2 gives 1×9+2 = 11, the device index asked of
        // the manager; onBindViewHolder uses the same formula for setAbsPosition. With no manager
        // or no device at that index, the plain type is used.
        int index = page * screenSize * screenSize + position;
        if (playerManager != null) {
            EqupInfo playerInfo = playerManager.getDevice(index);
            if (playerInfo != null && playerInfo.isIotDevice()) {
                return IOT_DEVICE;
            }
        }
        return BV_DEVICE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KLog.getInstance().d("onCreateViewHolder position = %d",viewType).tag(TAG).print();
        ScreenView screenView;
        // Any type other than BV_DEVICE builds an IotScreenView.
        if (viewType == BV_DEVICE) {
            screenView = new ScreenView(ctx);
        } else {
             screenView = new IotScreenView(ctx);
        }
        ViewHolder viewHolder = new ViewHolder(screenView);
        screenView.setScreenChooseListener(this);
        return viewHolder;
    }

    /**
     * Holders are recycled, so each bind rewires the listener and manager, and sizes the container
     * and the add-video image for the grid. It then records the position, absolute position and
     * selection state, and caches the view under its position, replacing whatever view held that
     * key.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.screenView.setScreenListener(screenListener);
        holder.screenView.setPlayerManager(playerManager);
        // Minimum height of one row, e.g. 1344 / 2 = 672.
        holder.screenView.getParent().setMinimumHeight(height / screenSize);
        try {
            // The add-video image shrinks with the cells: 36×15.9 dp at 4×4, 60×26.5 dp at 3×3,
            // and 120×53 dp for every other size, including 1 and 2. Any exception in this block
            // is swallowed, so binding continues.
            if(screenSize == 4){
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.screenView.getAdd_video_img()
                        .getLayoutParams();
                params.width = SizeUtil.dp2px(36f, ctx);
                params.height = SizeUtil.dp2px(15.900001f, ctx);
                holder.screenView.getAdd_video_img().setLayoutParams(params);
            }else if (screenSize == 3){
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.screenView.getAdd_video_img()
                        .getLayoutParams();
                params.width = SizeUtil.dp2px(60f, ctx);
                params.height = SizeUtil.dp2px(26.5f, ctx);
                holder.screenView.getAdd_video_img().setLayoutParams(params);
            }else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.screenView.getAdd_video_img()
                        .getLayoutParams();
                params.width = SizeUtil.dp2px(120f, ctx);
                params.height = SizeUtil.dp2px(53f, ctx);
                holder.screenView.getAdd_video_img().setLayoutParams(params);
            }
        }catch (Exception e){}
        // After layout, the container is forced to exactly width/screenSize by height/screenSize
        // only if its measured size is more than 10 px off on either axis. The runnable reads
        // width, height and screenSize when it runs, not when the bind happened.
        holder.screenView.getParent().post(new Runnable() {
            @Override
            public void run() {
                int w = holder.screenView.getParent().getMeasuredWidth();
                int h = holder.screenView.getParent().getMeasuredHeight();
                if (Math.abs(w - width / screenSize) > 10 || Math.abs(h - height / screenSize) > 10) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.screenView.getParent().getLayoutParams();
                    params.width = width / screenSize;
                    params.height = height / screenSize;
                    holder.screenView.getParent().setLayoutParams(params);
                }
            }
        });
        holder.screenView.setPosition(position);
        holder.screenView.setAbsPosition(page * screenSize * screenSize + position);
        // Selection is restored from choosePosition because a recycled view may still carry
        // another cell's highlight.
        holder.screenView.showChoose(choosePosition == position);
        if (isSNLocaleSingPlay) {
            holder.screenView.add2Play();
        }
        if (holder.screenView.getPlayer() != null){
            holder.screenView.getPlayer().clearScrollBigSmall();
            // The stream is set back to default only when CONTEXT_APP is not 2 and the grid has
            // more than one cell.
            if (WorkContext.CONTEXT_APP != 2 && count != 1){
                holder.screenView.getPlayer().toDefaultStream();
            }
        }
        // In single-cell mode the most recently bound view becomes the one that getChoose and the
        // forwarding methods use.
        if (screenSize == 1) {
            oneScreenView = holder.screenView;
            //防止滑动时 focus变化没有选中 所以加上这行代码
            oneScreenView.showChoose(true);
        }
        synchronized (screenViews) {
            screenViews.put(position, holder.screenView);
        }

    }

    /**
     * Clears the highlight on every cached view; choosePosition keeps its value.
     */
    public void clearChoose(){
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().clearChoose();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * In single-cell mode the position is ignored: every highlight is cleared and oneScreenView is
     * highlighted. Otherwise the highlight moves from the old choosePosition to the new one. A
     * repeat tap on the same position just highlights it again, and views that are not cached are
     * skipped.
     */
    @Override
    public void onChoose(int position) {
        if (screenSize == 1) {
            if (oneScreenView != null) {
                clearChoose();
                oneScreenView.showChoose(true);
            }
        }else {
            if (choosePosition != position) {
                int clickPosition = choosePosition;
                choosePosition = position;
                if (screenViews.size() > clickPosition && screenViews.get(clickPosition) != null) {
                    screenViews.get(clickPosition).showChoose(false);
                }
                if (screenViews.size() > choosePosition && screenViews.get(choosePosition) != null) {
                    screenViews.get(choosePosition).showChoose(true);
                }
            } else {
                //防止滑动时 focus变化没有选中 所以加上这行代码
                if (screenViews.size() > choosePosition && screenViews.get(choosePosition) != null) {
                    screenViews.get(choosePosition).showChoose(true);
                }
            }
        }

    }

    /**
     * The holder's itemView is the ScreenView's parent container, so RecyclerView lays out the
     * container while callers reach the ScreenView through this holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ScreenView screenView;

        public ScreenView getScreenView() {
            return screenView;
        }

        public ViewHolder(ScreenView v) {
            super(v.getParent());
            screenView = v;
        }

    }
}
