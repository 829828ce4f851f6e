/*
 * RecyclerView adapter that lists recorded video files, one row each, showing the device name
 * taken from the shared equipment info, the calendar day of the file's start time and a
 * start-to-end clock range. Each row has a download icon that reports the tapped row's position to
 * a listener set by the caller. The caller replaces the list through setData, which redraws every
 * row.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.TimeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.bean.TVideoFile;

import java.util.List;

public class VideoBackupAdapter extends RecyclerView.Adapter<VideoBackupAdapter.ViewHolder> {
    private Context mContext;
    private List<TVideoFile> videoFiles;
    private EqupInfo mEqupInfo;
    /**
     * Set through setDownloadClickListener; the download icon's click handler calls it with the
     * position of the row that was tapped.
     */
    private VideoBackupAdapter.VideoDownloadClickListener listener = null;

    public VideoBackupAdapter(Context context, List<TVideoFile> videoFiles,EqupInfo equpInfo) {
        this.mContext = context;
        this.videoFiles = videoFiles;
        this.mEqupInfo = equpInfo;
    }


    /**
     * Swaps the list reference and rebinds every visible row; passing null shows zero rows because
     * getItemCount treats null as empty.
     */
    public void setData(List<TVideoFile> videoFiles) {
        this.videoFiles = videoFiles;
        notifyDataSetChanged();
    }

    public interface VideoDownloadClickListener {
        void onItemClick(int position);
    }

    public void setDownloadClickListener(VideoBackupAdapter.VideoDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoBackupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_backup_item, null);
        VideoBackupAdapter.ViewHolder holder = new VideoBackupAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoBackupAdapter.ViewHolder holder, int position) {
        TVideoFile file = videoFiles.get(position);
        // A null entry returns before any view is touched, so a recycled row keeps whatever text
        // it was last bound with.
        if (file == null) {
            return;
        }
        holder.deviceName.setText(mEqupInfo.getDeviceName());
        // The year, month and day of the start time are joined by dots, and the next line builds a
        // range such as "08:15:00 - 08:20:30" from the start and end times.
        holder.timeYear.setText(TimeUtil.getDateToString(file.getStartTime(),"yyyy.MM.dd"));
        holder.timeHour.setText(TimeUtil.getDateToString(file.getStartTime(),"HH:mm:ss")+" - "+TimeUtil.getDateToString(file.getEndTime(),"HH:mm:ss"));
        // The position is stored on the view itself so that the click handler reads the position
        // this holder was last bound to, since holders are reused for other rows.
        holder.downloadImg.setTag(position);
        holder.downloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return videoFiles == null ? 0 : videoFiles.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets their text and click
     * handling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView deviceName;
        TextView timeYear;
        TextView timeHour;
        ImageView downloadImg;

        public ViewHolder(View itemView) {
            super(itemView);
            downloadImg = itemView.findViewById(R.id.download_img);
            deviceName = itemView.findViewById(R.id.device_name);
            timeYear = itemView.findViewById(R.id.time_year);
            timeHour = itemView.findViewById(R.id.time_hour);
        }
    }


}
