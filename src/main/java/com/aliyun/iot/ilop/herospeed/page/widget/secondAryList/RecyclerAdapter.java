/*
 * Shows a two-level list of device beans with tick boxes and records which beans the user has
 * ticked. setData hands the tree to the base adapter, which asks this class for group and sub-row
 * holders and then binds them. Each bind draws a tick from the shared mChooseDevice list. Each
 * tick click edits that list and then redraws every row, so group and channel ticks stay in step.
 * getChooseDevices exposes the live selection to the caller.
 */
package com.aliyun.iot.ilop.herospeed.page.widget.secondAryList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.secondqrylist.SecondaryListAdapter;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {
    /**
     * One entry per group row; each entry's group item and sub-items are read by index at bind
     * time and again at click time.
     */
    private List<DataTree<HomeBean.DeviceBean, HomeBean.DeviceBean>> dts = new ArrayList<DataTree<HomeBean.DeviceBean, HomeBean.DeviceBean>>();
    private Context context;
    /**
     * Shared selection for both row kinds. Membership is tested with contains and remove, so it
     * rests on the bean's equals.
     */
    private List<HomeBean.DeviceBean> mChooseDevice = new ArrayList<>();
    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the tree reference instead of copying it, then passes it to the base adapter's
     * notifyNewData so the rows are rebuilt.
     */
    public void setData(List<DataTree<HomeBean.DeviceBean, HomeBean.DeviceBean>> d) {
        this.dts = d;
        notifyNewData(dts);
    }

    /**
     * Returns the live list itself, so a caller's edits change what the rows show on the next
     * bind.
     */
    public List<HomeBean.DeviceBean> getChooseDevices() {
        return mChooseDevice;
    }
    /**
     * Called by the base adapter for group rows; passing false to inflate leaves attaching the
     * view to the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nvr_device, parent, false);

        return new GroupItemViewHolder(view);
    }

    /**
     * Called by the base adapter for channel rows, with the same inflate pattern as group rows.
     */
    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_device, parent, false);
        return new SubItemViewHolder(view);
    }

    /**
     * nodeType must be non-null, because every branch calls contains on it. Groups whose type
     * lacks "DEVICE" must also have a non-null channelList.
     */
    @Override
    public void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, final int groupItemIndex) {
        if (dts.get(groupItemIndex).getGroupItem().nodeType.contains("DEVICE")) {
            ((GroupItemViewHolder) holder).mDeviceImg.setImageResource(R.drawable.equipment_xvr3x);
        }else {
            ((GroupItemViewHolder) holder).mDeviceImg.setImageResource(R.drawable.equipment_nvr3x);
        }
        ((GroupItemViewHolder) holder).mDeviceName.setText(dts.get(groupItemIndex).getGroupItem().deviceName);
        ((GroupItemViewHolder) holder).mDeviceType.setText(dts.get(groupItemIndex).getGroupItem().nodeType);
        // A group whose type contains "DEVICE" is ticked as one bean. Any other group shows ticked
        // as soon as one of its channels is in the selection.
        if (dts.get(groupItemIndex).getGroupItem().nodeType.contains("DEVICE")) {
            if (mChooseDevice.contains(dts.get(groupItemIndex).getGroupItem())) {
                ((GroupItemViewHolder) holder).mDeviceSelectImg.setImageDrawable(context.getResources().getDrawable(R.drawable.click_23x));
            } else {
                ((GroupItemViewHolder) holder).mDeviceSelectImg.setImageDrawable(context.getResources().getDrawable(R.drawable.click_13x));
            }
        } else {// NVR

            // For example, with channels A, B and C and only B chosen, the loop stops at B and the
            // group shows the ticked drawable.
            boolean isAllSame = false;
            for (HomeBean.DeviceBean deviceBean : dts.get(groupItemIndex).getGroupItem().channelList) {
                if (mChooseDevice.contains(deviceBean)) {
                    isAllSame = true;
                    break;
                }
            }

            if (isAllSame) {
                ((GroupItemViewHolder) holder).mDeviceSelectImg.setImageDrawable(context.getResources().getDrawable(R.drawable.click_23x));
            } else {
                ((GroupItemViewHolder) holder).mDeviceSelectImg.setImageDrawable(context.getResources().getDrawable(R.drawable.click_13x));
            }
        }

        ((GroupItemViewHolder) holder).mDeviceSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads dts at click time using the captured index, so it acts on
                // whatever entry sits at that index then.
                if (dts.get(groupItemIndex).getGroupItem().nodeType.contains("DEVICE")) {
                    if (mChooseDevice.contains(dts.get(groupItemIndex).getGroupItem())) {
                        mChooseDevice.remove(dts.get(groupItemIndex).getGroupItem());
                    }else {
                        mChooseDevice.add(dts.get(groupItemIndex).getGroupItem()) ;
                    }
                }else {
                    // Any selected channel deselects the whole group, otherwise all channels get selected
                    boolean isAllSame = false;
                    // This loop has no break, unlike the bind loop, but it yields the same flag.
                    for (HomeBean.DeviceBean deviceBean : dts.get(groupItemIndex).getGroupItem().channelList) {
                        if (mChooseDevice.contains(deviceBean)) {
                            isAllSame = true;
                        }
                    }

                    // With channels A, B and C and B chosen, removeAll clears B and leaves none. A
                    // second click adds all three. addAll does not run while any channel is
                    // chosen, so it adds no duplicates.
                    if (isAllSame) {
                        mChooseDevice.removeAll(dts.get(groupItemIndex).getGroupItem().channelList);
                    }else {
                        mChooseDevice.addAll(dts.get(groupItemIndex).getGroupItem().channelList);
                    }
                }

                // Redraws every row, not just this one, because a group click can change the ticks
                // on many channel rows.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A channel row's tick depends only on that one sub-item being in the selection.
     */
    @Override
    public void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, final int groupItemIndex, final int subItemIndex) {

        ((SubItemViewHolder) holder).mDeviceName.setText(dts.get(groupItemIndex).getSubItems().get(subItemIndex).deviceName);
        if (mChooseDevice.contains(dts.get(groupItemIndex).getSubItems().get(subItemIndex))) {
            ((SubItemViewHolder) holder).mChannelSelectImg.setImageDrawable(context.getResources().getDrawable(R.drawable.click_23x));
        }else {
            ((SubItemViewHolder) holder).mChannelSelectImg.setImageDrawable(context.getResources().getDrawable(R.drawable.click_13x));
        }
        ((SubItemViewHolder) holder).mChannelSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles just this channel. The parent group row then shows ticked if at least
                // one channel remains chosen.
                if (mChooseDevice.contains(dts.get(groupItemIndex).getSubItems().get(subItemIndex))) {
                    mChooseDevice.remove(dts.get(groupItemIndex).getSubItems().get(subItemIndex));
                }else {
                    mChooseDevice.add(dts.get(groupItemIndex).getSubItems().get(subItemIndex));
                }
                // The full refresh also redraws the parent group's tick, which depends on this
                // channel.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Left empty. Tick changes come only from the tick image listeners, not from row clicks.
     */
    @Override
    public void onGroupItemClick(Boolean isOpen, RecyclerAdapter.GroupItemViewHolder holder, int groupItemIndex) {
    }

    @Override
    public void onSubItemClick(RecyclerAdapter.SubItemViewHolder holder, int groupItemIndex, int subItemIndex) {
    }


    /**
     * Holds the views of a group row, looked up once when the holder is created.
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * 选中
         */
        ImageView mDeviceSelectImg;
        /**
         * 图标
         */
        ImageView mDeviceImg;
        TextView mDeviceName;
        TextView mDeviceType;
        LinearLayout mDeviceItem;
        public GroupItemViewHolder(View itemView) {
            super(itemView);
            mDeviceSelectImg = (ImageView) itemView.findViewById(R.id.device_select_img);
            mDeviceImg = (ImageView) itemView.findViewById(R.id.device_img);
            mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
            mDeviceType = (TextView) itemView.findViewById(R.id.device_type);

            // Looked up but not read anywhere in this adapter.
            mDeviceItem = (LinearLayout) itemView.findViewById(R.id.device_item);
        }
    }

    /**
     * Holds the views of a channel row. mDeviceName reuses the device_name id within the channel
     * layout.
     */
    public static class SubItemViewHolder extends RecyclerView.ViewHolder {

        ImageView mChannelSelectImg;
        TextView mDeviceName;
        LinearLayout mDeviceItem;
        public SubItemViewHolder(View itemView) {
            super(itemView);
            mChannelSelectImg = (ImageView) itemView.findViewById(R.id.channel_select_img);
            mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
            mDeviceItem = (LinearLayout) itemView.findViewById(R.id.device_item);

        }
    }
}
