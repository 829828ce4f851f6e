/*
 * Represents one device group in the selectable tree, whose child items are the group's devices,
 * built by the item helper factory. The group's own check flag summarises its children: a new
 * state is pushed down to every child, and the flag is then recomputed as true when at least one
 * child is selected. Whether the group is expanded is answered by the factory by group id. A bound
 * row shows either a plain divider for line groups or the group name, an online/total device
 * count, an arrow and a checkbox.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.modle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.ViewHolder;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;

import java.util.List;

public class DeviceGroupParent extends TreeItemGroup<Group> {

    private ImageView leftIcon;
    private TextView groupNum;
    private ImageView chooseImg;
    private LinearLayout lineCenter;
    /**
     * A group is never expanded without a factory or without children, so an empty group always
     * shows the right-pointing arrow.
     */
    @Override
    public boolean isExpand() {
        if (getItemHelperFactory() != null) {
            Group group = getData();
            if (group != null) {
                List<TreeItem> treeItems = getChilds();
                if (treeItems != null && treeItems.size() != 0) {
                    return getItemHelperFactory().isExpand(group.getGroupId());
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * True as soon as any child reports selected; a group with no children is unselected.
     */
    private boolean checkChoose() {
        if (getChildCount() > 0) {
            List<TreeItem> treeItems = getChilds();
            if (treeItems != null) {
                for (TreeItem treeItem : treeItems) {
                    if (treeItem != null) {
                        if (treeItem.isChoose()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void chooseItem() {
        if (getChildCount() > 0) {
            // Flips the group, pushes the new state to each child, then replaces its own flag with
            // what the children report, so the flag ends up true only if at least one child is
            // selected afterwards.
            setChoose(!isChoose());
            chooseStatusToDown(isChoose());
            setChoose(checkChoose());
            if (isChoose()) {
                onExpandChoose();
            }
            if (getItemManager() != null) {
                getItemManager().notifyDataChanged();
            }
        }
    }

    @Override
    public void chooseStatusToUp(boolean isChoose) {
        // A request to clear the group is ignored while any child is still selected, and a request
        // to set it always succeeds; the change is not passed further up.
        if (isChoose() == isChoose) {
            return;
        } else {
            if (!isChoose) {
                List<TreeItem> treeItems = getChilds();
                for (TreeItem treeItem : treeItems) {
                    if (treeItem != null) {
                        if (treeItem.isChoose()) {
                            return;
                        }
                    }
                }
            }
        }
        setChoose(isChoose);
    }

    @Override
    public void chooseStatusToDown(boolean isChoose) {
        // Each child gets the new state first, and only then is the group flag recomputed from the
        // children.
        if (getChildCount() > 0) {
            List<TreeItem> treeItems = getChilds();
            if (treeItems != null) {
                for (TreeItem treeItem : treeItems) {
                    if (treeItem != null) {
                        treeItem.chooseStatusToDown(isChoose);
                    }
                }
                setChoose(checkChoose());
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.item_one;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        holder.setText(R.id.one_content,data.getGroupName());
         leftIcon =holder.getImageView(R.id.icon_left);
        groupNum =(TextView)holder.getView(R.id.group_num);
        lineCenter= (LinearLayout)holder.getView(R.id.line_center);
        chooseImg = holder.getImageView(R.id.nvr_choose_img);
        // Line groups render only as a divider and return early, leaving the checkbox without a
        // click listener or icon update.
        if(data.isLine()){
            holder.getView(R.id.group_view).setVisibility(View.GONE);
            lineCenter.setVisibility(View.VISIBLE);
            return;
        }else{
            holder.getView(R.id.group_view).setVisibility(View.VISIBLE);
            lineCenter.setVisibility(View.GONE);
            List<EqupInfo> equpInfos =data.getDevices();
            int onlineNum =0;
            if (null != equpInfos && equpInfos.size() > 0) {
                for (EqupInfo equpInfo : equpInfos) {
                    if (equpInfo != null && equpInfo.isOnLine()) {
                        onlineNum++;
                    }
                }
                // Counts non-null online devices against the full list size, e.g. three devices
                // with two online show 2/3; a null or empty list shows 0/0.
                groupNum.setText(onlineNum +"/"+equpInfos.size());
            } else {
                groupNum.setText("0/0");
            }
            if(isExpand()){
                leftIcon.setBackgroundResource(R.drawable.icon_group_down3x);
            }else{
                leftIcon.setBackgroundResource(R.drawable.icon_group_right3x);
            }
        }
        chooseImg.setOnClickListener(new View.OnClickListener() { // 父组的点击事件
            @Override
            public void onClick(View v) {
                chooseItem();
            }
        });
        if (getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            // The group with id -1 hides its checkbox but keeps its space, while outside selection
            // mode the checkbox is removed from the layout.
            if ("-1".equals(data.getGroupId())) {
                chooseImg.setVisibility(View.INVISIBLE);
            } else {
                chooseImg.setVisibility(View.VISIBLE);
            }
        } else {
            chooseImg.setVisibility(View.GONE);
        }
        if (isChoose()) {
            chooseImg.setImageResource(R.drawable.icon_checked_3x);
        } else {
            chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
        }

    }

    @Override
    protected List<TreeItem> initChildList(Group group) {
        // Children are created by the factory as EquipGroupParent items with this group as their
        // parent; with no devices or no factory the child list is null.
        List<EqupInfo> equpInfos =group.getDevices();
        if (equpInfos != null) {
            if (getItemHelperFactory() != null) {
                return getItemHelperFactory().createTreeItemList(equpInfos, EquipGroupParent.class, this);
            }
        }
        return null;
    }
}
