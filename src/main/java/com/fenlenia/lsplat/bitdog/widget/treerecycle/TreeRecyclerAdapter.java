/*
 * Flattens a tree of TreeItem rows into the flat list a RecyclerView shows, and lets each row bind
 * its own views. setItems stores the top rows, and notifyDataChanged walks them depth first into
 * shownItems, going down only into expanded groups. Every position-based call (getItem,
 * getItemViewType, onBindViewHolder, getItemCount) reads that flat list, so it must be rebuilt
 * after any change to the tree. A tap on a row goes to the row's onClick; for a group, that
 * toggles the group and calls notifyDataChanged back.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree of TreeItem rows as a flat list: each top row, and under every open group its
 * children, in order. A row's layout is its view type. It is the rows' item manager:
 * notifyDataChanged lays the list out again after groups opened, closed or changed their marks.
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * The top rows in the order given; rows below them are reached only through their groups.
     */
    private final List<TreeItem> rootItems = new ArrayList<>();
    /**
     * Flat list of the visible rows, where RecyclerView position i is index i. Example: top rows
     * [A, G] with G expanded over [b, c] give [A, G, b, c]; with G closed they give [A, G].
     */
    private final List<TreeItem> shownItems = new ArrayList<>();

    /**
     * Replaces the top rows (null clears) and shows them.
     */
    public void setItems(List<TreeItem> items) {
        rootItems.clear();
        if (items != null) {
            rootItems.addAll(items);
        }
        notifyDataChanged();
    }

    public List<TreeItem> getItems() {
        // A copy, so a caller that edits the returned list does not change the shown tree.
        return new ArrayList<>(rootItems);
    }

    /**
     * Lays out the rows shown again from the tree and redraws the list.
     */
    public void notifyDataChanged() {
        // Cleared first, so the rows of a group closed since the last rebuild do not stay visible.
        shownItems.clear();
        addShown(rootItems);
        notifyDataSetChanged();
    }

    @SuppressWarnings("rawtypes")
    private void addShown(List<TreeItem> items) {
        // Needed because a group without children returns null from getChilds.
        if (items == null) {
            return;
        }
        for (TreeItem item : items) {
            // Null entries are skipped and take no position in the list.
            if (item == null) {
                continue;
            }
            shownItems.add(item);
            // The recursion happens only under open groups, so a closed group hides its whole
            // subtree, even inner groups that are still marked open.
            if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) {
                addShown(((TreeItemGroup) item).getChilds());
            }
        }
    }

    public TreeItem getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's layout resource id doubles as the view type, so onCreateViewHolder can inflate
        // the view type directly.
        return shownItems.get(position).getLayoutId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TreeItem item = shownItems.get(position);
        // A new listener is set on every bind because holders are recycled across positions; it
        // captures the item bound at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClick();
            }
        });
        // After the row click, so a row may set its own handlers on any of its views.
        item.onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }
}
