/*
 * Group row whose children are built from its data in setData. A tap toggles the group open or
 * closed and redraws the list through the adapter. setExpand finds out whether the open state
 * lives in this row or in the factory by calling isExpand while the factory records any key it is
 * asked for.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.item;

import com.fenlenia.lsplat.bitdog.widget.treerecycle.ItemHelperFactory;

import java.util.List;

/**
 * A tree row that has child rows, built from its data by initChildList when the data is set.
 * Expanded, its children show under it; a tap on the row opens or closes it.
 * <p>
 * Where the open state lives is up to the subclass's isExpand: in this row, or in the factory
 * under a key the subclass names (so it outlives a rebuilt tree). setExpand stores the state
 * where isExpand reads it.
 */
public abstract class TreeItemGroup<D> extends TreeItem<D> {
    /**
     * Replaced on every setData; null when the data is null or when initChildList returns null.
     */
    private List<TreeItem> childs;
    private boolean expand;

    @Override
    public void setData(D data) {
        super.setData(data);
        // Children are built when the data is set, so the factory, and anything else initChildList
        // uses, must be set on the row before setData.
        childs = data == null ? null : initChildList(data);
    }

    /**
     * The child rows for this data, or null for none. The factory is set before this is called.
     */
    protected abstract List<TreeItem> initChildList(D data);

    /**
     * The child rows, or null when there are none.
     */
    public List<TreeItem> getChilds() {
        return childs;
    }

    public int getChildCount() {
        // A null list counts as zero, so onClick treats a group without a child list as childless.
        return childs == null ? 0 : childs.size();
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * Opens or closes this group, writing the state where isExpand reads it: a subclass whose
     * isExpand asks the factory by key gets the state stored under that key.
     */
    public void setExpand(boolean expand) {
        ItemHelperFactory factory = getItemHelperFactory();
        String key = null;
        if (factory != null) {
            // isExpand is called here only for its side effect: if the subclass reads the state
            // from the factory, the factory records that key between these two calls.
            factory.startExpandKeyCapture();
            isExpand();
            key = factory.takeExpandKey();
        }
        // With no factory, or with no key recorded, the state goes to the local field, which the
        // base isExpand reads.
        if (key != null) {
            factory.setExpand(key, expand);
        } else {
            this.expand = expand;
        }
    }

    /**
     * Called when the group got ticked: it opens so the ticked children can be seen.
     */
    public void onExpandChoose() {
        // This only opens the group, never closes it, and does not redraw; the caller must call
        // notifyDataChanged.
        if (!isExpand()) {
            setExpand(true);
        }
    }

    /**
     * A tap on the group row opens or closes it (a group without children stays as it is).
     */
    @Override
    public void onClick() {
        // A childless group ignores the tap and does not trigger a redraw.
        if (getChildCount() == 0) {
            return;
        }
        // Example: a closed group with 3 children sets expand to true, and the rebuild inserts
        // those 3 rows right under it.
        setExpand(!isExpand());
        if (getItemManager() != null) {
            getItemManager().notifyDataChanged();
        }
    }
}
