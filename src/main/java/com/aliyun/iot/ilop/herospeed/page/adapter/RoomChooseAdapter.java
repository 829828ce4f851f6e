/*
 * Lists rooms with a check mark on the chosen one and reports the user's pick in one of two modes.
 * With mTypeMode 1, the choice is written into the given DeviceBean's roomId and the bean is
 * passed to itemClick(DeviceBean). With any other mode, the adapter keeps the chosen id in mRoomId
 * and passes it to itemClick(String). After each tap the whole list is redrawn so the check mark
 * follows the new id.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.minovel.bitpark.R;

import java.util.List;

public class RoomChooseAdapter extends RecyclerView.Adapter<RoomChooseAdapter.ViewHolder>{
    private Context mContext;
    private List<HomeBean.RoomBean> mRoomBeans;
    private HomeBean.DeviceBean mDeviceBean;
    private int mTypeMode;
    /**
     * Room id chosen in modes other than 1; only a tap on a row changes it.
     */
    private String mRoomId = "";
    public void changeData(List<HomeBean.RoomBean> roomBeans ) {
        mRoomBeans = roomBeans;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mRoomNameTx;
        ImageView mRoomChooseImg;
        LinearLayout mRoomParentLl;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRoomNameTx = itemView.findViewById(R.id.room_name_tx);
            mRoomChooseImg = itemView.findViewById(R.id.room_choose_img);
            mRoomParentLl = itemView.findViewById(R.id.room_parent_ll);
        }
    }
    /**
     * Two overloads, one per mode; only the one that matches mTypeMode is called.
     */
    public interface OnItemClickListener {
        void itemClick(HomeBean.DeviceBean deviceBean);
        void itemClick(String roomId);
    }
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.listener = mListener;
    }

    public RoomChooseAdapter(Context context, List<HomeBean.RoomBean> roomBeans, HomeBean.DeviceBean deviceBean, int typeMode) {
        this.mContext = context;
        this.mRoomBeans = roomBeans;
        this.mDeviceBean = deviceBean;
        this.mTypeMode = typeMode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_room_choose_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeBean.RoomBean roomBean = mRoomBeans.get(position);
        holder.mRoomNameTx.setText(roomBean.name);
        holder.mRoomParentLl.setTag(position);
        if (mTypeMode == 1) {
            // Mode 1 compares against the device's room, so the device's current room is checked
            // from the first draw; mDeviceBean must be non-null in this mode.
            holder.mRoomChooseImg.setImageResource(roomBean.roomId.equals(mDeviceBean.roomId) ? R.drawable.click_23x : R.drawable.click_13x);
        } else {
            holder.mRoomChooseImg.setImageResource(roomBean.roomId.equals(mRoomId) ? R.drawable.click_23x : R.drawable.click_13x);
        }
        holder.mRoomParentLl.setOnClickListener(v -> {
            int index = (int) v.getTag();
            if (mTypeMode == 1) {
                // Changes the caller's DeviceBean in place, so whoever holds that bean sees the
                // new room id even before the listener runs.
                mDeviceBean.roomId = mRoomBeans.get(index).roomId;
                listener.itemClick(mDeviceBean);
            } else {
                mRoomId = mRoomBeans.get(index).roomId;
                listener.itemClick(mRoomId);
            }
            // Redraws all rows so the old check mark clears and the new one appears.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mRoomBeans == null ? 0 : mRoomBeans.size();
    }
}
