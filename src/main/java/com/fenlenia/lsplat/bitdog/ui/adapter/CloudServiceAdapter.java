/*
 * Shows a list of devices and their cloud-storage state, one row per device: a round device icon,
 * the device name, and either a formatted end time with the VIP-on badge or a status string with
 * the VIP-off badge. The caller supplies the list through setData and then the rows are bound.
 * onBindViewHolder wires two taps per row, both reading the same list entry. One builds an
 * EqupInfo or IotDevice and opens the cloud device screen. The other opens the cloud video screen
 * for that device id.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.common.apptools.TimeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.CropCircleTransformation;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;

import java.util.List;

public class CloudServiceAdapter extends RecyclerView.Adapter<CloudServiceAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, and setData does not notify, so the caller must refresh
     * the adapter after replacing it.
     */
    private List<CloudDeviceBean> datas;
    private Context mContext;

    public CloudServiceAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<CloudDeviceBean> datas) {
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A null entry skips every step below, so a recycled row keeps the text, badges and click
        // listeners from its previous binding.
        CloudDeviceBean device = datas.get(position);
        holder.renew.setTag(position);
        if (device != null) {
            if (device.isIPC())
                setImage(R.drawable.icon_device_ipc_3x, holder.icon);
            else
                setImage(R.drawable.icon_device_nvr_3x, holder.icon);
            holder.name.setText(device.getDevice_name());

            // A non-null end time counts as an active service; the value is formatted through
            // TimeUtil.timedate for display.
            if (device.getEnd_time() != null) {
                holder.endTime.setText(TimeUtil.timedate(device.getEnd_time()));
                holder.vip.setImageResource(R.drawable.service_vip_on3x);
            } else {
                holder.endTime.setText(mContext.getString(R.string.service_state));
                holder.vip.setImageResource(R.drawable.service_vip_off3x);
            }

            // Both listeners capture the bound position and read datas again at tap time, so the
            // list must still hold an entry at that index when the user taps.
            holder.renew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EqupInfo mEquipinfo = null;
                    // IoT entries carry their iot id in an IotDevice; the fields set below go on
                    // whichever object was chosen, since IotDevice is used here as an EqupInfo.
                    if (datas.get(position).isIotDevice()) {
                        //IotDevice
                        IotDevice iotDevice = new IotDevice();
                        iotDevice.setIotId(datas.get(position).getIot_id());
                        mEquipinfo = iotDevice;
                    } else {
                        //EquipInfo
                        mEquipinfo = new EqupInfo();
                    }
                    mEquipinfo.setEquoModle(datas.get(position).getDevice_model());
                    // The cloud-storage flag is set to "1" on every object before the purchase
                    // screen opens, whatever the entry's own state is.
                    mEquipinfo.setUseCloudStorage("1");
                    mEquipinfo.setEqupId(datas.get(position).getDevice_id());
                    mEquipinfo.setDeviceName(datas.get(position).getDevice_name());
                    //跳转到购买获取更多的页面
                    Action.startCloudDeviceActivity(mContext, mEquipinfo, 0);

                }
            });
            // 查看云视频
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startCloudVideoActivity(mContext, datas.get(position).getDevice_id(), String.valueOf(1), null);
                }
            });
        }
    }

    /**
     * 设置设备头像
     *
     * @param resid
     */
    private void setImage(int resid, ImageView imageView) {
        // Loads the drawable through Glide cropped to a circle, with a half-size thumbnail first
        // and the generic device icon while loading, at low request priority.
        Glide.with(mContext).load(resid)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .thumbnail(0.5f)
                .placeholder(R.drawable.service_device_icon_3x)
                .priority(Priority.LOW).into(imageView);

    }

    @Override
    public int getItemCount() {
        // Returns 0 until setData has supplied a list.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView vip;
        TextView name;
        TextView endTime;
        TextView renew;

        RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.cloud_device_icon);
            vip = (ImageView) itemView.findViewById(R.id.device_vip_img);
            name = (TextView) itemView.findViewById(R.id.device_name);
            endTime = (TextView) itemView.findViewById(R.id.device_time);
            renew = (TextView) itemView.findViewById(R.id.renew);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.cloud_service_relative);
        }
    }
}
