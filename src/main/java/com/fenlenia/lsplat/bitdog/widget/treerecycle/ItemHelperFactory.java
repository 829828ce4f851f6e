/*
 * Holds the state shared by all rows of one tree list, and builds those rows by reflection, giving
 * each the factory, the adapter and its parent. Rows ask whether a group key is open or a device
 * is ticked, and tick or untick devices through chooseAction. The open keys and ticked devices are
 * stored here rather than in the rows, so they last when rows are rebuilt.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle;

import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shared state of one tree list and the builder of its rows: whether rows can be ticked
 * (choose mode), which devices are ticked (a device channel is told apart by its id and mode),
 * and which groups are open (by the key each group row names).
 */
public class ItemHelperFactory {

    /**
     * Told when the user ticks or unticks a device, with the ticked devices after the change.
     */
    public interface OnChooseChangedListener {
        void onChooseChanged(List<EqupInfo> chooseList);
    }

    private final TreeRecyclerAdapter itemManager;
    /**
     * A key stays open until setExpand(key, false), even when its rows are rebuilt.
     */
    private final Set<String> expandKeys = new HashSet<>();
    /**
     * Free of repeats by id and mode: setChooseList skips them, and chooseAction removes a match
     * instead of adding it.
     */
    private final List<EqupInfo> chooseList = new ArrayList<>();
    private boolean needChoose;
    /**
     * Between startExpandKeyCapture and takeExpandKey, isExpand records each key it is asked
     * about; the last one asked is kept.
     */
    private boolean capturingKey;
    private String capturedKey;
    private OnChooseChangedListener chooseChangedListener;

    public ItemHelperFactory(TreeRecyclerAdapter itemManager) {
        this.itemManager = itemManager;
    }

    public TreeRecyclerAdapter getItemManager() {
        return itemManager;
    }

    /**
     * Builds one row of itemClass (which needs a no-argument constructor) for each entry of list,
     * under parent (null for top rows). Null without a list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<TreeItem> createTreeItemList(List<?> list, Class<? extends TreeItem> itemClass, TreeItemGroup parent) {
        if (list == null) {
            // An empty list gives an empty list, not null.
            return null;
        }
        List<TreeItem> items = new ArrayList<>();
        for (Object data : list) {
            TreeItem item;
            try {
                item = itemClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without a reachable no-argument constructor, or one whose constructor
                // throws, stops the whole list here.
                throw new IllegalArgumentException("Cannot build a tree row of " + itemClass, e);
            }
            item.setItemHelperFactory(this);
            item.setItemManager(itemManager);
            item.setParentItem(parent);
            // Last, so that a group building its children already has the factory and parent.
            item.setData(data);
            items.add(item);
        }
        return items;
    }

    public boolean isNeedChoose() {
        return needChoose;
    }

    public void setNeedChoose(boolean needChoose) {
        this.needChoose = needChoose;
    }

    public boolean isExpand(String key) {
        if (capturingKey) {
            // Recorded before the null test, so a group that asks with null is captured as null.
            capturedKey = key;
        }
        // A null key is never open, even after setExpand(null, true).
        return key != null && expandKeys.contains(key);
    }

    public void setExpand(String key, boolean expand) {
        if (expand) {
            expandKeys.add(key);
        } else {
            expandKeys.remove(key);
        }
    }

    /**
     * TreeItemGroup.setExpand: the next isExpand(key) call names the key of the group asking.
     */
    public void startExpandKeyCapture() {
        capturingKey = true;
        capturedKey = null;
    }

    /**
     * The key named since startExpandKeyCapture, or null if the group asked for none.
     */
    public String takeExpandKey() {
        capturingKey = false;
        String key = capturedKey;
        capturedKey = null;
        return key;
    }

    /**
     * Where the device (same id and mode) stands in the ticked list, or -1.
     */
    public int isChoose(EqupInfo info) {
        if (info == null) {
            return -1;
        }
        for (int i = 0; i < chooseList.size(); i++) {
            EqupInfo chosen = chooseList.get(i);
            // A device without an id never matches anything in the list.
            if (chosen != null && chosen.getMode() == info.getMode()
                    && info.getEqupId() != null && info.getEqupId().equals(chosen.getEqupId())) {
                return i;
            }
        }
        return -1;
    }

    public boolean isChooseDevice(EqupInfo info) {
        return isChoose(info) >= 0;
    }

    /**
     * Ticks the device if it is not ticked, else unticks it. byUser is true for the user's own
     * tap (the listener is told) and false when a group passes its mark on.
     */
    public void chooseAction(EqupInfo info, boolean byUser) {
        if (info == null) {
            return;
        }
        int index = isChoose(info);
        // The index from isChoose picks the entry to drop, which may be a different object with
        // the same id and mode.
        if (index >= 0) {
            chooseList.remove(index);
        } else {
            chooseList.add(info);
        }
        if (byUser && chooseChangedListener != null) {
            // The listener gets a copy, so keeping or changing it leaves the ticked list alone.
            chooseChangedListener.onChooseChanged(getChooseList());
        }
    }

    /**
     * The ticked devices, in the order they were ticked.
     */
    public List<EqupInfo> getChooseList() {
        return new ArrayList<>(chooseList);
    }

    /**
     * Starts with these devices ticked (for example the ones a player shows now).
     */
    public void setChooseList(List<EqupInfo> list) {
        // The listener is not told here; only chooseAction with byUser set tells it.
        chooseList.clear();
        if (list != null) {
            for (EqupInfo info : list) {
                if (info != null && isChoose(info) < 0) {
                    chooseList.add(info);
                }
            }
        }
    }

    public void setOnChooseChangedListener(OnChooseChangedListener listener) {
        this.chooseChangedListener = listener;
    }
}
