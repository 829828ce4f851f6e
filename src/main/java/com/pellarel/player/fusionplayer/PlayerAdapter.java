/*
 * Maps window positions to PlayerAction entries of a map it shares with its owner and does not
 * copy, and draws each cell from that entry alone, so a change to a window shows only after the
 * owner calls notifyDataSetChanged. getView works in a fixed order: it sizes the cell from
 * playerNums, colors it from currentSelect, sets the title from the device, then sets the progress
 * bar, play image and record light from the action's status. A position with no entry is drawn as
 * an empty window titled with the name_channel string.
 */
package com.pellarel.player.fusionplayer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.utils.fusionutils.ScreenUtils;

import java.util.Map;

/**
 * GridView adapter of the fusion preview: one cell (fusion_player_item_layout) per player window.
 * PlayerControl owns the windows' actions (playerToDevice, keyed by window index) and puts the
 * render views into each cell's playerParent; this adapter sizes the cells to the window count,
 * marks the selected window and shows each window's title and state.
 * In single-window mode the one cell shows the selected window.
 */
public class PlayerAdapter extends BaseAdapter {

    /**
     * Status values of PlayerAction.getPlayerStatus; any other value, including the 0 used when a
     * window has no action, draws the cell as empty or stopped.
     */
    private static final int STATUS_LOADING = 1001;
    private static final int STATUS_PLAYING = 1002;

    private final Activity ctx;
    /**
     * The owner's own map, keyed by window index, read on every getItem call.
     */
    private final Map<Integer, PlayerAction> playerToDevice;
    private int playerNums;
    /**
     * Index of the selected window in the map, starting at 0; it picks the highlighted cell and,
     * with a single window, the only cell's action.
     */
    private int currentSelect = 0;

    public PlayerAdapter(Activity ctx, int playerNums, Map<Integer, PlayerAction> playerToDevice) {
        this.ctx = ctx;
        this.playerNums = playerNums;
        this.playerToDevice = playerToDevice;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        this.currentSelect = currentSelect;
    }

    /** Number of windows on screen; call notifyDataSetChanged afterwards. */
    public void setPlayerNums(int playerNums) {
        this.playerNums = playerNums;
    }

    @Override
    public int getCount() {
        return playerNums;
    }

    @Override
    public PlayerAction getItem(int position) {
        // With one window the only position is 0, so the selected window's index is looked up
        // instead; e.g. playerNums 1 and currentSelect 5 give window 5's action, while playerNums
        // 4 and position 2 give window 2's.
        return playerToDevice.get(playerNums == 1 ? currentSelect : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(ctx, R.layout.fusion_player_item_layout, null);
        }
        // Cell height from the window count, e.g. a 1080-pixel-wide screen with 4 windows gives 2
        // columns of 540 and a height of 540*3/4 = 405.
        int height = ScreenUtils.getCurrentHeight(ctx, playerNums);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A freshly inflated cell has no parent and so no layout params, and needs AbsListView
        // params; a recycled cell keeps its params and is only re-laid out when the window count
        // changed its height.
        if (params == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }

        // A single window is never highlighted, since there is nothing to choose between.
        boolean selected = playerNums != 1 && position == currentSelect;
        view.setBackgroundColor(ctx.getResources().getColor(
                selected ? R.color.fusion_cell_selected : R.color.fusion_cell_normal));

        LinearLayout playerParent = view.findViewById(R.id.playerParent);
        ProgressBar progressBar = view.findViewById(R.id.videoprogress);
        ImageView closeplayImg = view.findViewById(R.id.add_video_img);
        TextView title = view.findViewById(R.id.video_item_title);
        TextView quality = view.findViewById(R.id.video_quality);
        ImageView light = view.findViewById(R.id.play_status_img);

        PlayerAction action = getItem(position);
        EqupInfo info = action == null ? null : action.getDeviceInfo();
        if (info == null) {
            title.setText(R.string.name_channel);
        } else if (info.isIPC()) {
            title.setText(info.getDeviceName());
        } else {
            // Channels are shown one-based, e.g. mode 0 gives "name/CH1".
            title.setText(info.getDeviceName() + "/CH" + (info.getMode() + 1));
        }

        // A window with no action gets status 0 and falls into the empty branch below.
        int status = action == null ? 0 : action.getPlayerStatus();
        if (status == STATUS_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            closeplayImg.setVisibility(View.GONE);
        } else if (status == STATUS_PLAYING) {
            progressBar.setVisibility(View.GONE);
            closeplayImg.setVisibility(View.GONE);
        } else {
            // Empty or stopped window: no render view, the play image and no connection type.
            progressBar.setVisibility(View.GONE);
            closeplayImg.setVisibility(View.VISIBLE);
            quality.setVisibility(View.GONE);
            // A cell reused for an empty or stopped window keeps no render view from the window it
            // showed before; the loading and playing branches leave playerParent and the quality
            // label as they are.
            playerParent.removeAllViews();
        }
        // Level 1 of the status image while the window records, level 0 otherwise or when there is
        // no action.
        light.setImageLevel(action != null && action.isRecording() ? 1 : 0);
        return view;
    }
}
