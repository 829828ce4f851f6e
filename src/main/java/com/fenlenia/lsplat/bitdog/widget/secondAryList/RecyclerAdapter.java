/*
 * Feeds a two-level list of cloud-storage devices and their channels to the SecondaryListAdapter
 * base, which asks for group and sub-item holders and binds them by index into dts. Group rows
 * show a device and sub rows show one of its channels. Each row's service label opens the cloud
 * device screen with an EqupInfo built from the parent device, and tapping a row opens cloud video
 * playback. Every bind and click looks its data up in dts by index at the moment it runs, so
 * setData must supply the list before rows are shown.
 */
package com.fenlenia.lsplat.bitdog.widget.secondAryList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.TimeUtil;
import com.common.appview.secondqrylist.SecondaryListAdapter;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {

    /**
     * Starts as an empty list, so binding before setData finds no entries; setData replaces this
     * reference rather than adding to it.
     */
    private List<DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> dts = new ArrayList<>();

    /**
     * Used only to launch activities from click handlers; inflation uses the parent's context
     * instead.
     */
    private Context context;


    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list and hands the same list to notifyNewData so the base adapter rebuilds its
     * rows from it.
     */
    public void setData(List<DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> dts) {
        this.dts = dts;
        notifyNewData(this.dts);
    }

    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_device, parent, false);
        GroupItemViewHolder holder = new GroupItemViewHolder(itemView);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_device, parent, false);
        SubItemViewHolder holder = new SubItemViewHolder(itemView);
        return holder;
    }

    @Override
    public void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, final int groupItemIndex) {
        // Holders are recycled between rows, so both branches set the visibility, icon and time
        // text to undo whatever the previous row left behind.
        if(!dts.get(groupItemIndex).getGroupItem().isIPC()){
            GroupItemViewHolder itemHolder = ((GroupItemViewHolder) holder);
            // INVISIBLE rather than GONE keeps the label's space, so non-IPC rows keep the same
            // layout as IPC rows.
            itemHolder.toService.setVisibility(View.INVISIBLE);
            // A single space clears a time left over from a recycled IPC row.
            itemHolder.deviceTime.setText(" ");
            itemHolder.deviceImg.setImageResource(R.drawable.icon_device_nvr_3x);
        }else {
            GroupItemViewHolder itemHolder = ((GroupItemViewHolder) holder);
            itemHolder.toService.setVisibility(View.VISIBLE);
            itemHolder.deviceImg.setImageResource(R.drawable.icon_device_ipc_3x);
            itemHolder.deviceTime.setText(TimeUtil.timedate(dts.get(groupItemIndex).getGroupItem().getEnd_time()));
        }
        ((GroupItemViewHolder) holder).deviceName.setText(dts.get(groupItemIndex).getGroupItem().getDevice_name());
        ((GroupItemViewHolder) holder).toService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupItemIndex is captured at bind time, and dts is read again when the click
                // happens.
                CloudDeviceBean rootNodeBean = dts.get(groupItemIndex).getGroupItem();
                EqupInfo equpInfo;
                // IoT devices get an IotDevice carrying the device's iot id and its model as node
                // type; other devices get a plain EqupInfo.
                if(rootNodeBean.isIotDevice()){
                    IotDevice iotDevice = new IotDevice();
                    iotDevice.setIotId(dts.get(groupItemIndex).getGroupItem().getIot_id());
                    iotDevice.setNodeType(rootNodeBean.getDevice_model());
                    equpInfo  = iotDevice;
                }else {
                    equpInfo  = new EqupInfo();
                }

                equpInfo.setDeviceDetatilType(dts.get(groupItemIndex).getGroupItem().getDevice_model());
                equpInfo.setEqupId(dts.get(groupItemIndex).getGroupItem().getDevice_id());
                equpInfo.setDeviceName(dts.get(groupItemIndex).getGroupItem().getDevice_name());
                equpInfo.setUseCloudStorage("1");
                // The device row always opens channel 1.
                Action.startCloudDeviceActivity(context, equpInfo, 1);
            }
        });
    }

    @Override
    public void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, final int groupItemIndex, final int subItemIndex) {
        ((SubItemViewHolder) holder).channelName.setText(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannelName());
        ((SubItemViewHolder) holder).channelImg.setImageResource(R.drawable.icon_channel3x);
        ((SubItemViewHolder) holder).channelTime.setText(TimeUtil.timedate(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getEndTime()));
        ((SubItemViewHolder) holder).channelService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Device id, name and model come from the parent group, not from the channel.
                CloudDeviceBean rootNodeBean = dts.get(groupItemIndex).getGroupItem();
                EqupInfo equpInfo;
                if(rootNodeBean.isIotDevice()){
                    IotDevice iotDevice = new IotDevice();
                    // Unlike the group handler, the iot id here is the channel's own, not the
                    // device's.
                    iotDevice.setIotId(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getIotId());
                    iotDevice.setNodeType(rootNodeBean.getDevice_model());
                    equpInfo  = iotDevice;
                }else {
                    equpInfo  = new EqupInfo();
                }
                equpInfo.setDeviceDetatilType(dts.get(groupItemIndex).getGroupItem().getDevice_model());
                equpInfo.setEqupId(dts.get(groupItemIndex).getGroupItem().getDevice_id());
                equpInfo.setUseCloudStorage("1");
                equpInfo.setDeviceName(rootNodeBean.getDevice_name());
                // The channel string is parsed to int here, so a non-numeric channel throws
                // NumberFormatException when the label is tapped.
                Action.startCloudDeviceActivity(context, equpInfo,  Integer.parseInt(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannel()));
            }
        });
    }

    @Override
    public void onGroupItemClick(Boolean b, GroupItemViewHolder groupItemViewHolder, int groupItemIndex) {
        // Only IPC groups start playback on a group tap; other groups launch nothing here.
        if(dts.get(groupItemIndex).getGroupItem().isIPC()) {
            // The channel argument is the string "1", matching the channel 1 used by the group's
            // service label.
            Action.startCloudVideoActivity(context, dts.get(groupItemIndex).getGroupItem().getDevice_id(), "1",dts.get(groupItemIndex).getGroupItem().getIot_id());
        }
    }

    @Override
    public void onSubItemClick(SubItemViewHolder subItemViewHolder, int groupItemIndex, int subItemIndex) {
        // The channel is passed as its raw string, without the parsing done for the service label.
        Action.startCloudVideoActivity(context, dts.get(groupItemIndex).getGroupItem().getDevice_id(),
                dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannel() ,dts.get(groupItemIndex).getSubItems().get(subItemIndex).getIotId());

    }

    /**
     * Fields are package-private and read directly by the bind methods instead of through getters.
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout deviceItem;
        ImageView deviceImg;
        TextView deviceName;
        TextView deviceTime;
        TextView toService;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            deviceItem = itemView.findViewById(R.id.device_item);
            deviceImg = itemView.findViewById(R.id.device_img);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceTime = itemView.findViewById(R.id.device_time);
            toService = itemView.findViewById(R.id.to_service );
        }
    }

    public static class SubItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout channelItem;
        ImageView channelImg;
        TextView channelName;
        TextView channelTime;
        TextView channelService;
        public SubItemViewHolder(View itemView) {
            super(itemView);
            // The channel layout is looked up with the same ids as the device layout, so
            // item_channel_device must define device_item, device_img, device_name, device_time
            // and to_service.
            channelItem = itemView.findViewById(R.id.device_item);
            channelImg = itemView.findViewById(R.id.device_img);
            channelName = itemView.findViewById(R.id.device_name);
            channelTime = itemView.findViewById(R.id.device_time);
            channelService = itemView.findViewById(R.id.to_service );
        }
    }
}
