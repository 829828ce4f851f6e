/*
 * Base for rows of the tree: each row holds its data, a link to its parent group, a check mark,
 * and references to the shared factory and the adapter. The code that builds the tree must set
 * these links, because chooseItem and group taps redraw only when the item manager is set. Ticking
 * a row runs chooseItem, which calls setChoose and then chooseStatusToUp, walking the parentItem
 * chain upward; chooseStatusToDown is the entry point for marks coming from above.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.item;

import com.fenlenia.lsplat.bitdog.widget.treerecycle.ItemHelperFactory;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.TreeRecyclerAdapter;

/**
 * One row of the tree list, holding its data. A row knows the group row it sits under, the
 * factory that keeps the tree's shared state (choose mode, chosen devices, expanded groups) and
 * the adapter that shows the tree (its item manager). Subclasses give the row's layout and bind
 * it; the choose calls carry a check mark down to children and up to parents.
 */
public abstract class TreeItem<D> {
    protected D data;
    /**
     * Null for a top row; the upward walk in chooseStatusToUp stops there.
     */
    private TreeItemGroup parentItem;
    /**
     * The mark alone; in this class, nothing but isChoose and chooseItem read it.
     */
    private boolean choose;
    private ItemHelperFactory itemHelperFactory;
    /**
     * Null until set; without it, chooseItem still changes marks but the list is not redrawn.
     */
    private TreeRecyclerAdapter itemManager;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public TreeItemGroup getParentItem() {
        return parentItem;
    }

    public void setParentItem(TreeItemGroup parentItem) {
        this.parentItem = parentItem;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public ItemHelperFactory getItemHelperFactory() {
        return itemHelperFactory;
    }

    public void setItemHelperFactory(ItemHelperFactory itemHelperFactory) {
        this.itemHelperFactory = itemHelperFactory;
    }

    /**
     * The adapter showing the tree; notifyDataChanged on it redraws the tree after a change.
     */
    public TreeRecyclerAdapter getItemManager() {
        return itemManager;
    }

    public void setItemManager(TreeRecyclerAdapter itemManager) {
        this.itemManager = itemManager;
    }

    /**
     * The row's layout; rows with the same layout share view holders.
     */
    public int getLayoutId() {
        // Read on every getItemViewType call, so initLayoutId should give the same value each time
        // for a row, and it must be a layout resource because the adapter inflates it.
        return initLayoutId();
    }

    protected abstract int initLayoutId();

    /**
     * Runs on every bind, after the adapter has set the row's click listener.
     */
    public abstract void onBindViewHolder(ViewHolder holder);

    /**
     * A tap on the row itself; a plain row does nothing (groups open and close).
     */
    public void onClick() {
    }

    /**
     * The user ticks or unticks this row: flips its mark, tells the parents and redraws.
     */
    public void chooseItem() {
        // The mark is flipped first, so the value sent upward is the new one: an unticked row
        // sends true.
        setChoose(!isChoose());
        chooseStatusToUp(isChoose());
        // The redraw comes after propagation, so the rebuilt list shows every mark that changed.
        if (getItemManager() != null) {
            getItemManager().notifyDataChanged();
        }
    }

    /**
     * A child's mark changed to isChoose; the row passes it on to its own parent.
     */
    public void chooseStatusToUp(boolean isChoose) {
        if (parentItem != null) {
            // In this class each level only forwards the mark, so the call reaches the top row and
            // ends; an override in a group subclass can act along the way.
            parentItem.chooseStatusToUp(isChoose);
        }
    }

    /**
     * A parent's mark changed to isChoose and is handed down to this row.
     */
    public void chooseStatusToDown(boolean isChoose) {
        // A plain row has no children, so the mark stops here.
        setChoose(isChoose);
    }
}
