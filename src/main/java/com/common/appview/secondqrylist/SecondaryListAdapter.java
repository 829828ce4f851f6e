/*
 * Flattens a list of groups into RecyclerView positions: each group is one row, followed, when
 * open, by one row per sub item. mOpen holds an open flag per group index, parallel to mTrees.
 * getItemCount, getItemViewType and onBindViewHolder each map a position to a group and sub index,
 * by counting rows or by calling locate. A tap flips a group's flag, rebuilds the whole list with
 * notifyDataSetChanged, then tells the subclass.
 */
package com.common.appview.secondqrylist;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A two-level list: groups (e.g. devices) that open on a tap to show their sub items (e.g.
 * channels). Subclasses make and bind the two kinds of rows and hear the taps; groups start
 * closed, and a group keeps its open state when new data keeps it at the same index.
 */
public abstract class SecondaryListAdapter<GVH extends RecyclerView.ViewHolder, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;

    private List<? extends DataTree<?, ?>> mTrees = Collections.emptyList();
    /**
     * Indexed like mTrees; notifyNewData trims it or pads it with false, so a flag follows its
     * group's index, not the group's data.
     */
    private final List<Boolean> mOpen = new ArrayList<>();

    /**
     * A group item and its sub items.
     */
    public static class DataTree<K, V> {
        private final K groupItem;
        private final List<V> subItems;

        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    /**
     * A tap on a group; isOpen is its state after the tap.
     */
    public abstract void onGroupItemClick(Boolean isOpen, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    /**
     * Shows this data (kept by reference) and redraws the list.
     */
    public void notifyNewData(List<? extends DataTree<?, ?>> trees) {
        // A null list shows an empty list.
        mTrees = trees == null ? Collections.<DataTree<?, ?>>emptyList() : trees;
        while (mOpen.size() > mTrees.size()) {
            mOpen.remove(mOpen.size() - 1);
        }
        while (mOpen.size() < mTrees.size()) {
            mOpen.add(Boolean.FALSE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < mTrees.size(); g++) {
            // Each call walks every group, adding one row per group plus its visible sub rows.
            count += 1 + openSubCount(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_SUB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holders made here must be GVH and SVH respectively, because the click handler casts
        // them unchecked to those types.
        return viewType == TYPE_GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            onGroupItemBindViewHolder(holder, place[0]);
        } else {
            onSubItemBindViewHolder(holder, place[0], place[1]);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than kept from bind time, because
                // opening or closing a group shifts every row after it.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] now = locate(adapterPosition);
                if (now[1] < 0) {
                    while (mOpen.size() <= now[0]) {
                        mOpen.add(Boolean.FALSE);
                    }
                    boolean open = !mOpen.get(now[0]);
                    mOpen.set(now[0], open);
                    // Notified before the callback, so the subclass already sees the new item
                    // count.
                    notifyDataSetChanged();
                    onGroupItemClick(open, (GVH) holder, now[0]);
                } else {
                    onSubItemClick((SVH) holder, now[0], now[1]);
                }
            }
        });
    }

    private int openSubCount(int group) {
        List<?> subs = mTrees.get(group).getSubItems();
        boolean open = group < mOpen.size() && mOpen.get(group);
        // A null sub list counts as no rows, even when the group is open.
        return open && subs != null ? subs.size() : 0;
    }

    /**
     * {group index, sub index}; the sub index is -1 for the group row itself.
     */
    private int[] locate(int position) {
        // E.g. group 0 open with 2 subs and group 1 closed: position 0 gives {0,-1}, 1 gives
        // {0,0}, 2 gives {0,1}, 3 gives {1,-1}, and 4 throws, since the count is 4.
        int rest = position;
        for (int g = 0; g < mTrees.size(); g++) {
            if (rest == 0) {
                return new int[]{g, -1};
            }
            rest--;
            int subs = openSubCount(g);
            if (rest < subs) {
                return new int[]{g, rest};
            }
            rest -= subs;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getItemCount());
    }
}
