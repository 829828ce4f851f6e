/*
 * Lists devices with a tick image and lets the user toggle any number of them. Selections are kept
 * as iotId strings rather than positions, so they survive changeData and reordering. Every toggle
 * redraws the whole list so each row's image matches the selection set.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelShareAdapter extends RecyclerView.Adapter<ChannelShareAdapter.ViewHolder>{

    private Context mContext;
    private List<HomeBean.DeviceBean> mDeviceBeans;
    private List<String> choosedIotIds;

    public void changeData(List<HomeBean.DeviceBean> deviceBeans){
        this.mDeviceBeans=deviceBeans;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live selection list, not a copy. Later taps change what the caller
     * holds, and ids of devices dropped by changeData stay in it.
     */
    public List<String> getChooseShareIotId(){
        return choosedIotIds;
    }

    public ChannelShareAdapter(Context mContext, List<HomeBean.DeviceBean> deviceBeans) {
        this.mContext = mContext;
        this.mDeviceBeans = deviceBeans;
        choosedIotIds=new ArrayList<>();
    }

    @Override
    public ChannelShareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelShareAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_room_choose_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(ChannelShareAdapter.ViewHolder holder, int position) {
        HomeBean.DeviceBean deviceBean=mDeviceBeans.get(position);
        holder.mRoomNameTx.setText(deviceBean.deviceName);
        holder.mRoomParentLl.setTag(position);
        // Shows the ticked drawable when this device's iotId is in the selection, and the plain
        // drawable otherwise.
        holder.mRoomChooseImg.setImageResource(choosedIotIds.contains(deviceBean.iotId)?R.drawable.click_23x:R.drawable.click_13x);

        holder.mRoomParentLl.setOnClickListener(v -> {
            int pos= (int) v.getTag();
            // The contains check keeps each iotId in the list at most once. The argument to remove
            // is a String, so the call resolves to remove(Object) and deletes the matching id
            // rather than an index.
            if(choosedIotIds.contains(mDeviceBeans.get(pos).iotId)){
                choosedIotIds.remove(mDeviceBeans.get(pos).iotId);
            }else{
                choosedIotIds.add(mDeviceBeans.get(pos).iotId);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceBeans == null? 0 : mDeviceBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mRoomNameTx;
        ImageView mRoomChooseImg;
        LinearLayout mRoomParentLl;

        public ViewHolder(View itemView) {
            super(itemView);
            mRoomNameTx=itemView.findViewById(R.id.room_name_tx);
            mRoomChooseImg=itemView.findViewById(R.id.room_choose_img);
            mRoomParentLl=itemView.findViewById(R.id.room_parent_ll);
        }

    }
}
