/*
 * Lists cloud video recordings using the search-device row layout: a rounded snapshot thumbnail,
 * the device name, the begin time and the total duration. The constructor of each holder hides the
 * download icon and shows the duration field. Tapping a row opens CloudVideoPlayActivity with that
 * recording. setData only stores the list, so the caller must refresh the adapter.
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
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoPlayActivity;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;

import java.util.List;

public class CloudLVVideoAdapter extends RecyclerView.Adapter<CloudLVVideoAdapter.ViewHolder> {

    private Context mContext;
    private List<VideoInfo> devices;

    public CloudLVVideoAdapter(Context context) {
        mContext = context;
    }

    /**
     * Does not notify; while null, getItemCount reports zero rows.
     */
    public void setData(List<VideoInfo> lists) {
        devices = lists;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.search_device_item, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        final VideoInfo device = devices.get(position);

        // A null entry keeps the recycled row's old content and click handler.
        if (device == null) {
            return;
        }

        holder.deviceId.setText(device.deviceName);
        // Concatenating with "" turns beginTime into its string form whatever its type.
        holder.time.setText(device.beginTime + "");
        // The tag stores the bind-time position, which the click handler reads back.
        holder.relativeLayout.setTag(position);
        holder.totalTime.setText(device.totalTime);

        // Glide loads the snapshot from its URL with corners rounded by radius 5.
        Glide.with(mContext).load(device.snapshotUrl)
                .bitmapTransform(new GlideRoundTransform(mContext, 5))
                .into(holder.icon);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tagged position is used only for the null check. The activity receives the
                // VideoInfo captured when the row was bound.
                int position = (int) v.getTag();
                VideoInfo fileInfo = devices.get(position);
                if (fileInfo == null) {
                    return;
                }
                CloudVideoPlayActivity.startCouldVideoPlayActivity(mContext, null, device);
            }
        });

    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, download_img;
        TextView deviceId, time, totalTime;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_img);
            deviceId = itemView.findViewById(R.id.device_ID);
            time = itemView.findViewById(R.id.localIp);
            relativeLayout = itemView.findViewById(R.id.device_layout);

            download_img = itemView.findViewById(R.id.download_img);
            // Hides the download icon and shows the duration field in every row this adapter
            // creates.
            download_img.setVisibility(View.GONE);
            totalTime = itemView.findViewById(R.id.totalTime);
            totalTime.setVisibility(View.VISIBLE);
        }
    }
}
