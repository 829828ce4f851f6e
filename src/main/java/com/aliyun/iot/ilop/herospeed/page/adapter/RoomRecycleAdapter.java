/*
 * Draws the home screen's room list. Each row shows a room name, a two-column grid of that room's
 * devices in a nested RecyclerView, and a no-device view that the grid shows when it is empty.
 * Room-level taps (add device, room manager) and the device-level taps forwarded from each nested
 * DeviceRecycleAdapter all reach one OnItemClickListener. changeData swaps the room list and the
 * mHasDevice flag together, and that flag decides whether empty rooms are collapsed.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.minovel.bitpark.R;

import java.util.List;

public class RoomRecycleAdapter extends RecyclerView.Adapter<RoomRecycleAdapter.ViewHolder> {

    private List<HomeBean.RoomBean> mRoomBeans;
    private Context mContext;
    /**
     * Holds only the device adapter built in the most recent onBindViewHolder call; each bind
     * creates a new one for its own row.
     */
    private DeviceRecycleAdapter mDeviceRecycleAdapter;
    /**
     * When true, rooms with an empty device list are drawn at zero height, so only rooms that have
     * devices stay visible.
     */
    private boolean mHasDevice = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout noDevice;
        TextView roomNameTx;
        TextView addDevice;
        ImageView deviceAddIv;
        ImageView roomMamagerIv;
        RecyclerViewForEmpty roomItemRv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            noDevice = itemView.findViewById(R.id.no_device);
            roomNameTx = itemView.findViewById(R.id.room_name_tx);
            addDevice = itemView.findViewById(R.id.add_device);
            deviceAddIv = itemView.findViewById(R.id.device_add_iv);
            roomMamagerIv = itemView.findViewById(R.id.room_mamager_iv);
            roomItemRv = itemView.findViewById(R.id.room_item_rv);
        }
    }

    /**
     * Sets both values before a single full redraw, so no row is bound with the new list and the
     * old flag.
     */
    public void changeData(List<HomeBean.RoomBean> roomBeans, boolean hasDevice){
        mRoomBeans = roomBeans;
        mHasDevice = hasDevice;
        notifyDataSetChanged();
    }

    /**
     * Receives room taps and device taps; device taps come from the nested grids through the
     * bridge set up in onBindViewHolder.
     */
    public interface OnItemClickListener {
        void itemRoomManagerClick(HomeBean.RoomBean roomBean);
        void itemAddDeviceClick(HomeBean.RoomBean roomBean);
        void deviceMoreClickListener(HomeBean.DeviceBean deviceBean);
        void deviceIPCClickListener(List<HomeBean.DeviceBean> deviceBeans);
        void deviceNvrClickListener(List<HomeBean.DeviceBean> deviceBeans);
    }
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.listener = mListener;
    }
    public RoomRecycleAdapter(Context context, List<HomeBean.RoomBean> roomBeans) {
        this.mContext = context;
        this.mRoomBeans = roomBeans;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_room_layout, parent, false);
        return new ViewHolder(v);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both icons are hidden on every bind; their click handlers below are still attached.
        holder.deviceAddIv.setVisibility(View.GONE);
        holder.roomMamagerIv.setVisibility(View.GONE);
        HomeBean.RoomBean roomBean = mRoomBeans.get(position);
        // Positions are stored as tags so each click handler reads the index back and looks up the
        // room in the list that is current at tap time.
        holder.deviceAddIv.setTag(position);
        holder.roomMamagerIv.setTag(position);
        holder.deviceAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                HomeBean.RoomBean bean;
                bean = mRoomBeans.get(index);
                listener.itemAddDeviceClick(bean);
            }
        });
        holder.roomMamagerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                HomeBean.RoomBean bean;
                bean = mRoomBeans.get(index);
                listener.itemRoomManagerClick(bean);
            }
        });
        /*是否有房间，有房间按当前布局，没房间的时候只显示一个房间，然后没有设备隐藏*/
        if (roomBean.deviceBeanList.size() == 0 && mHasDevice) {
            // An empty room while other rooms hold devices gets height 0, which hides the row but
            // keeps its position, so indices still match mRoomBeans. For example, rooms [A with 2
            // devices, B with 0] and mHasDevice true show only A. Otherwise full width is set
            // again, because the reused view may have been collapsed earlier; deviceBeanList must
            // be non-null.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(layoutParams);
        }
        // A new nested adapter is built on each bind from this room's device list; the grid uses
        // two columns and shows noDevice when that list is empty.
        mDeviceRecycleAdapter = new DeviceRecycleAdapter(mContext,roomBean.deviceBeanList);
        holder.roomItemRv.setHasFixedSize(true);
        holder.roomItemRv.setLayoutManager(new GridLayoutManager(mContext,2));
        holder.roomItemRv.setAdapter(mDeviceRecycleAdapter);
        holder.roomItemRv.setEmptyView(holder.noDevice);
        holder.roomNameTx.setText(roomBean.name);
        holder.addDevice.setTag(position);
        // Passes the nested grid's more, NVR and IPC callbacks unchanged to this adapter's
        // listener, which must be set before any tap.
        mDeviceRecycleAdapter.setOnItemClickListener(new DeviceRecycleAdapter.OnItemMoreClickListener() {
            @Override
            public void itemMoreClick(HomeBean.DeviceBean deviceBean) {
                listener.deviceMoreClickListener(deviceBean);
            }

            @Override
            public void itemNvrClick(List<HomeBean.DeviceBean> deviceBeans) {
                listener.deviceNvrClickListener(deviceBeans);
            }

            @Override
            public void itemIPCClick(List<HomeBean.DeviceBean> deviceBeans) {
                listener.deviceIPCClickListener(deviceBeans);
            }


        });
        // The add-device text reports this row's room to itemAddDeviceClick, the same call the
        // hidden add icon makes.
        holder.addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                HomeBean.RoomBean bean;
                bean = mRoomBeans.get(index);
                listener.itemAddDeviceClick(bean);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mRoomBeans == null ? 0 : mRoomBeans.size();
    }

}
