/*
 * Splits the devices known to the PlayerManager into pages of spanSize × spanSize screens. Each
 * page item holds its own grid RecyclerView driven by a child PlayViewAdapter. Size, span count
 * and single-play mode are stored here and pushed to a page's child adapter each time that page is
 * bound. Bound child adapters are kept by page index for getPlayViewAdapter. Each page grid also
 * listens for its screens being attached and detached, so that only screens attached to the window
 * get player status updates.
 */
package com.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.player.R;
import com.player.action.Player;
import com.player.action.PlayerManager;
import com.player.iot.IotPlayer;

import java.util.HashMap;
import java.util.Map;

 class ScrollPagePlayerViewAdapter extends RecyclerView.Adapter<ScrollPagePlayerViewAdapter.ViewHolder> {

    private int width = 0;
    private int height = 0;
    private int spanSize = 2;
    private Context ctx;
    private PlayerManager playerManager;
    private ScreenView.ScreenListener listener;

    /**
     * Maps a page index to the child adapter last bound to it, and entries are never removed.
     * Because holders are reused, an entry can point at an adapter that has since been bound to
     * another page.
     */
    private Map<Integer, PlayViewAdapter> childAdapters = new HashMap<>();
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Set by add2Play and never cleared in this class. Once it is true, every later bind calls
     * add2Play on that page's child adapter.
     */
    private boolean isSNLocaleSingPlay = false;

    public ScrollPagePlayerViewAdapter(@NonNull Context ctx,
                                       int width, int height,
                                       @NonNull ScreenView.ScreenListener listener) {
        this.ctx = ctx;
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Only stores the size and requests no rebind, so pages pick up the new values when they are
     * next bound.
     */
    public void updateWidthHeight(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * Only the first manager is kept; later calls are ignored once one is set. It must be set
     * before the adapter is asked for its item count or creates a holder, because both read it
     * without a null check.
     */
    public void setPlayerManager(PlayerManager playerManager){
        if (this.playerManager == null){
            this.playerManager = playerManager;
            notifyDataSetChanged();
        }
    }

    public PlayViewAdapter getPlayViewAdapter(int index){
        if (childAdapters.containsKey(index)) {
            return childAdapters.get(index);
        }
        return null;
    }

    /**
     * Rebinds every page, which also recomputes the page count from the new span.
     */
    public void setScreenSize(int spanSize){
        this.spanSize = spanSize;
        notifyDataSetChanged();
    }

    public void add2Play() {
        isSNLocaleSingPlay = true;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScrollPagePlayerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout attributes on the root of play_layout are not
        // applied to the item.
        View view = LayoutInflater.from(ctx).inflate(R.layout.play_layout, null, false);
        return new ScrollPagePlayerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScrollPagePlayerViewAdapter.ViewHolder holder, int position) {

        holder.adapter.setPage(position);

        if (isSNLocaleSingPlay){
            holder.adapter.add2Play();
        }

        // The span goes to both the child adapter and the page's own layout manager. The holder's
        // manager was created with whatever span was current then.
        holder.adapter.screenNumChanged(spanSize);
        holder.gridLayoutManager.setSpanCount(spanSize);
        // Minimum size and the child adapter's size come from the latest updateWidthHeight values.
        holder.recyclerView.setMinimumWidth(width);
        holder.recyclerView.setMinimumHeight(height);
        holder.adapter.updateWidthHeight(width, height);

        childAdapters.put(position, holder.adapter);
    }

    @Override
    public int getItemCount() {
        // Page count is ceil(devices / spanSize²), with at least one page. Example: 10 devices at
        // spanSize 2 give 4 per page and ceil(2.5) = 3 pages. Between 0 and 3 devices give 1 page.
        if (playerManager.getDeviceSize() < spanSize * spanSize) {
            return 1;
        }
        double size = playerManager.getDeviceSize();
        double div = spanSize * spanSize;
        return (int) Math.ceil(size / div);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        PlayViewAdapter adapter;
        RecyclerView recyclerView;
        GridLayoutManager gridLayoutManager;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.play_list);
            // The grid, its span and the child adapter take width, height, spanSize and the play
            // mode as they are when this holder is created; onBindViewHolder refreshes all but the
            // play mode.
            gridLayoutManager = new GridLayoutManager(ctx, spanSize);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new PlayViewAdapter(ctx, listener, width, height, playerManager, recyclerView, playerManager.getPlayMode());
            recyclerView.setAdapter(adapter);
            // 子画面显示时绑定播放状态监听，移出时解绑
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // A screen with a Player gets that player's status listener. Otherwise the
                    // manager's IotPlayer at the screen's absolute position gets it, if one
                    // exists.
                    if (recyclerView.findContainingViewHolder(view) != null) {
                        PlayViewAdapter.ViewHolder playHolder = (PlayViewAdapter.ViewHolder) recyclerView.findContainingViewHolder(view);
                        if (playHolder.getScreenView() != null) {
                            playHolder.getScreenView().showStatus();
                            Player player = playHolder.getScreenView().getPlayer();
                            if (player != null){
                                player.setPlayStatusListener(playHolder.getScreenView());
                            } else {
                                IotPlayer iotPlayer = playerManager.getIotPlayer(playHolder.getScreenView().getAbsPosition());
                                if (iotPlayer != null) {
                                    iotPlayer.setPlayStatusListener(playHolder.getScreenView());
                                }
                            }

                        }
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    if (recyclerView.findContainingViewHolder(view) != null) {
                        PlayViewAdapter.ViewHolder playHolder = (PlayViewAdapter.ViewHolder) recyclerView.findContainingViewHolder(view);
                        if (playHolder.getScreenView() != null) {
                            Player player = playHolder.getScreenView().getPlayer();
                            if (player != null){
                                // The same Player-or-IotPlayer choice is made as on attach, so the
                                // listener is cleared on whichever player it was set on.
                                player.setPlayStatusListener(null);
                            } else {
                                IotPlayer iotPlayer = playerManager.getIotPlayer(playHolder.getScreenView().getAbsPosition());
                                if (iotPlayer != null) {
                                    iotPlayer.setPlayStatusListener(null);
                                }
                            }
                        }
                    }
                }
            });
        }
    }


}
