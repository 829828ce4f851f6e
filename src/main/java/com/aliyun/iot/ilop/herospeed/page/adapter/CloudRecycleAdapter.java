/*
 * Lists cloud-storage devices, each with its name, an expiry or type line and a service button.
 * The button is hidden when the device cannot use cloud storage; otherwise its label and
 * background depend on whether storage is already in use. Tapping a row passes that device's bean
 * to the listener. changeData swaps the list and redraws every row.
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

import com.common.apptools.TimeUtil;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudDeviceBean;
import com.minovel.bitpark.R;

import java.util.List;

public class CloudRecycleAdapter extends RecyclerView.Adapter<CloudRecycleAdapter.ViewHolder> {

    private List<CloudDeviceBean> mCloudDeviceBeanList;
    private Context mContext;
    private OnItemClickListener listener;

    public void changeData(List<CloudDeviceBean> mCloudDeviceBeanList) {
        this.mCloudDeviceBeanList = mCloudDeviceBeanList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CloudRecycleAdapter(Context context, List<CloudDeviceBean> cloudDeviceBeanList) {
        mContext = context;
        mCloudDeviceBeanList = cloudDeviceBeanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CloudDeviceBean tempBean = mCloudDeviceBeanList.get(position);
        holder.deviceName.setText(tempBean.device_name);
        // An end_time of 0 shows the device_type text in place of a date.
        if (tempBean.end_time == 0) {
            holder.deviceTime.setVisibility(View.VISIBLE);
            holder.deviceTime.setText(tempBean.device_type);
        } else {
            holder.deviceTime.setVisibility(View.VISIBLE);
            // end_time is in seconds. The long literal makes the multiplication run in long
            // arithmetic before the value is passed as a millisecond string; for example 1234
            // becomes "1234000".
            holder.deviceTime.setText(TimeUtil.timeMillisecond(String.valueOf(tempBean.end_time * 1000l)));
        }
        // can_cloudstorage only controls visibility; the label and style below are set either way.
        holder.toService.setVisibility(tempBean.can_cloudstorage ? View.VISIBLE : View.GONE);

        // Devices already using storage get the renewal label on the circle background; others get
        // the open-service label on the oval background. The text colour is black in both cases.
        if (tempBean.use_cloudstorage) {
            holder.toService.setText(R.string.renewal);
            holder.toService.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.toService.setBackgroundResource(R.drawable.gradient_circle_bg);
        } else {
            holder.toService.setText(R.string.open_service);
            holder.toService.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.toService.setBackgroundResource(R.drawable.gradient_oval_bg);
        }
        // The position tag lets the click handler fetch the bean for the row this view currently
        // shows.
        holder.deviceItem.setTag(position);
        holder.deviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                listener.itemClick(mCloudDeviceBeanList.get(index));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mCloudDeviceBeanList == null ? 0 : mCloudDeviceBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout deviceItem;
        ImageView deviceImg;
        TextView deviceName;
        TextView deviceTime;
        TextView toService;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceItem = itemView.findViewById(R.id.device_item);
            deviceImg = itemView.findViewById(R.id.device_img);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceTime = itemView.findViewById(R.id.device_time);
            toService = itemView.findViewById(R.id.to_service);
        }
    }

    public interface OnItemClickListener {
        void itemClick(CloudDeviceBean cloudDeviceBean);
    }
}
