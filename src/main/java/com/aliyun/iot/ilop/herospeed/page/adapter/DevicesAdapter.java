/*
 * Shows DeviceInfoBean entries as cards: each bind decodes a snapshot JPEG named after the iotId
 * from external storage. It shows the nickname or device name and the node type, marks the status
 * icon selected when status is 1, and shows the offline panel otherwise. The deviceStatus field is
 * shared scratch state: onBindViewHolder writes it for the current item before setVisibility reads
 * it, so that order must hold. Item taps report the view and bound position to an optional
 * listener.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.hs.ipcview.beans.DeviceInfoBean;
import com.minovel.bitpark.R;

import java.io.File;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; changes the caller makes to this list appear after the usual
     * notify calls.
     */
    private List<DeviceInfoBean> deviceInfoBeanList;
    /**
     * Holds the online flag of the item most recently bound, not per-item state.
     */
    private boolean deviceStatus = false;
    private OnItemClickListener onItemClickListener = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView devicesImg;
        private TextView devicesTitle;
        private TextView devicesSubtitle;
        private ImageView devicesStatus;
        private TextView offline_time;
        private LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            devicesImg = (ImageView) itemView.findViewById(R.id.card_img);
            devicesTitle = (TextView) itemView.findViewById(R.id.card_title);
            devicesSubtitle = (TextView) itemView.findViewById(R.id.card_subtitle);
            devicesStatus = (ImageView) itemView.findViewById(R.id.card_status);
            offline_time = (TextView) itemView.findViewById(R.id.offline_time);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.offline);
        }
    }

    public DevicesAdapter(List<DeviceInfoBean> deviceInfoBeans) {
        deviceInfoBeanList = deviceInfoBeans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_main_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // This assignment must come before setVisibility below, which reads the same field.
        DeviceInfoBean deviceInfoBean = deviceInfoBeanList.get(position);

        if (1 == deviceInfoBean.getStatus()) {
            deviceStatus = true;
        } else {
            deviceStatus = false;
        }
        String filename = Environment.getExternalStorageDirectory() + "/hsiot/deviceImg/" + deviceInfoBean.getIotId() + ".jpg";
        File mfile = new File(filename);
        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded,
        // which leaves the image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(mfile));
        holder.devicesImg.setImageBitmap(bitmap);
        // Only null falls back to deviceName; an empty nickname is shown as an empty title.
        if (null != deviceInfoBean.getNickName()) {
            holder.devicesTitle.setText(deviceInfoBean.getNickName());
        } else {
            holder.devicesTitle.setText(deviceInfoBean.getDeviceName());
        }
        holder.devicesSubtitle.setText(deviceInfoBean.getNodeType());
        holder.devicesStatus.setSelected(deviceStatus);
        holder.linearLayout.setVisibility(setVisibility());
        holder.offline_time.setText("离线时间: 2020.05.16");
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Maps the current deviceStatus to visibility: online hides the offline panel (GONE), offline
     * shows it (VISIBLE).
     */
    private int setVisibility() {
        if (deviceStatus == true) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    private int setImage() {
        if (deviceStatus == true) {
            return R.drawable.rectangle_3x;
        } else {
            return R.drawable.home_offline_bg_2x;
        }
    }

    @Override
    public int getItemCount() {
        // No null check: the list passed to the constructor must be non-null.
        return deviceInfoBeanList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
