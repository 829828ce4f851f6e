/*
 * Shows devices as cards in a popup list and turns a tap into a channel selection. Each bind sets
 * the card's margins by whether its position is even or odd, shows or hides the offline overlay,
 * picks a display name and loads a background image. Tapping the card of an online device builds a
 * list with the tapped device first, followed by the other online devices, and passes it to the
 * listener's itemChannelClick, then dismisses the popup. Tapping the more icon passes only that
 * device to itemMoreClick. Every handler reads the shared mDeviceBeans list, which changeData
 * swaps out.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.widget.verificationCode.DensityUtils;
import com.aliyun.iot.ilop.herospeed.pop.ChannelPopup;
import com.aliyun.iot.ilop.herospeed.utils.CornerUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovel.bitpark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelpopAdapter extends RecyclerView.Adapter<ChannelpopAdapter.ViewHolder> {

    /**
     * Optional owner popup; when it is null the card click still reports the selection but
     * dismisses nothing.
     */
    private ChannelPopup mChannelPopup;
    private OnItemClickListener listener;

    /**
     * Stores the caller's list reference as it is and redraws every row, so click handlers read
     * the new list from then on.
     */
    public void changeData(List<HomeBean.DeviceBean> mDeviceBeans) {
        this.mDeviceBeans = mDeviceBeans;
        notifyDataSetChanged();
    }

    private List<HomeBean.DeviceBean> mDeviceBeans;
    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ChannelpopAdapter(Context context, List<HomeBean.DeviceBean> data, ChannelPopup channelPopup) {
        mContext = context;
        mDeviceBeans = data;
        mChannelPopup = channelPopup;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_channel_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //取出数据
        HomeBean.DeviceBean tempBean = mDeviceBeans.get(position);
        // Fresh params on each bind, so a recycled holder never keeps the margins of its previous
        // position.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Odd positions get a 3dp left and 10dp right margin, even positions the reverse; for
        // example position 3 gets left 3, right 10, bottom 5 (dp converted to px).
        if ((position & 1) == 1) {
            layoutParams.setMargins(DensityUtils.dp2px(mContext, 3), 0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5));
        } else {
            layoutParams.setMargins(DensityUtils.dp2px(mContext, 10), 0, DensityUtils.dp2px(mContext, 3), DensityUtils.dp2px(mContext, 5));
        }
        holder.mParentRl.setLayoutParams(layoutParams);
        // Only status 1 counts as online and hides the overlay; any other value shows it.
        holder.mOffLienLl.setVisibility(tempBean.status == 1 ? View.GONE : View.VISIBLE);
        // Falls back to deviceName when nickName is null or empty.
        holder.mDeviceNameTx.setText(TextUtils.isEmpty(tempBean.nickName) ? tempBean.deviceName:tempBean.nickName);

        // The position is stored as the tag and read back on click, so a recycled view always
        // resolves to the row it was last bound to.
        holder.mDeviceStatus.setTag(position);
        holder.mDeviceStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                HomeBean.DeviceBean curBean = mDeviceBeans.get(tag);
                listener.itemMoreClick(curBean);
            }
        });
        holder.mDeviceCv.setTag(position);
        holder.mDeviceCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                HomeBean.DeviceBean curBean = mDeviceBeans.get(tag);
                // Offline devices only get a toast; nothing is sent to the listener.
                if (curBean.status == 1) {
                    List<HomeBean.DeviceBean> selectDevice = new ArrayList<HomeBean.DeviceBean>();
                    selectDevice.add(mDeviceBeans.get(tag));
                    // Other entries are compared by iotId, so any entry sharing the tapped iotId
                    // is skipped. For example, with A online, B offline, C online and D online,
                    // tapping C gives [C, A, D].
                    for (int i = 0; i < mDeviceBeans.size(); i++) {
                        HomeBean.DeviceBean tempBean = mDeviceBeans.get(i);
                        if (tempBean.status == 1){
                            if (curBean.iotId.equals(tempBean.iotId)){
                            }else{
                                selectDevice.add(tempBean);
                            }
                        }
                    }
                    Log.d("ChannelpopAdapter", "selectDevice == " + selectDevice.toString());

                    listener.itemChannelClick(selectDevice);
                    if (mChannelPopup != null){
                        mChannelPopup.dismiss();
                    }

                } else {
                    ToastUtils.toast(mContext, mContext.getString(R.string.hs_home_device_offline));
                }
            }
        });
        if (tempBean.status == 1){
            // Online devices load a per-device image file named after iotId. With both caches off,
            // the file is read again on each bind and a replaced file shows up; bg_device is shown
            // while loading or if the file can't be read.
            File file = new File(Environment.getExternalStorageDirectory() + "/hsiot/deviceImg/" + tempBean.iotId + ".jpg");
            Glide.with(mContext)
                    .load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.bg_device)
                    .error(R.drawable.bg_device).into(holder.mDeviceBgIv);
        }else{
            // Offline devices always show the default background.
            Glide.with(mContext)
                    .load(R.drawable.bg_device)
                    .into(holder.mDeviceBgIv);
        }
        // Clips the card's corners after its layout params are replaced above.
        CornerUtil.clipViewCornerByDp(holder.mParentRl, DensityUtils.dp2px(mContext, 10));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mDeviceBeans == null ? 0 : mDeviceBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mDeviceBgIv;
        LinearLayout mOffLienLl;
        TextView mDeviceNameTx;
        ImageView mDeviceStatus;
        RelativeLayout mDeviceCv;
        RelativeLayout mParentRl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mDeviceBgIv = itemView.findViewById(R.id.device_bg_iv);
            mOffLienLl = itemView.findViewById(R.id.off_lien_ll);
            mDeviceNameTx = itemView.findViewById(R.id.device_name_tx);
            mDeviceStatus = itemView.findViewById(R.id.device_status);
            mDeviceCv = itemView.findViewById(R.id.device_cv);
            mParentRl = itemView.findViewById(R.id.parent_rl);
        }
    }

    /**
     * itemMoreClick receives the single tapped device; itemChannelClick receives the ordered
     * online selection built in the card handler.
     */
    public interface OnItemClickListener {
        void itemMoreClick(HomeBean.DeviceBean bean);

        void itemChannelClick(List<HomeBean.DeviceBean> selectDevice);
    }
}
