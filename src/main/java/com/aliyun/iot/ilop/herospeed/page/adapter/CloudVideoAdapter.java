/*
 * Lists cloud video clips, each showing a snapshot image and the clock time the clip begins.
 * Snapshots load from each clip's snapshotUrl with caching turned off, so every bind fetches
 * again. Tapping a row passes that clip's VideoInfo to the listener; setData swaps the list and
 * redraws.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.aliyun.iot.hs.ipcview.utils.LogUtils;
import com.common.apptools.TimeUtil;
import com.aliyun.iot.ilop.herospeed.page.widget.verificationCode.DensityUtils;
import com.aliyun.iot.ilop.herospeed.utils.CornerUtil;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovel.bitpark.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudVideoAdapter extends RecyclerView.Adapter<CloudVideoAdapter.ViewHolder> {

    private List<VideoInfo> mVideoInfos;
    private Context mContext;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    public CloudVideoAdapter(Context context, List<VideoInfo> simpleFileInfos) {
        mContext = context;
        mVideoInfos = simpleFileInfos;
    }

    /**
     * Replaces the list reference without copying and refreshes every row.
     */
    public void setData(List<VideoInfo> simpleFileInfos) {
        mVideoInfos = simpleFileInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // Corners are clipped on each bind, before the snapshot is loaded into the view.
        CornerUtil.clipViewCornerByDp(holder.mFileImg, DensityUtils.dp2px(mContext, 8));
        VideoInfo tempBean = mVideoInfos.get(position);
        LogUtils.i("videoInfo== ", tempBean.toString());

        // beginTime holds whole seconds as text. Long.parseLong throws NumberFormatException on
        // anything else, and the value is multiplied by 1000 to get milliseconds. The text after
        // the first space in the formatted result is kept, so the formatted string must contain a
        // space.
        holder.mTotalTime.setText(TimeUtils.getDateToString(Long.parseLong(tempBean.beginTime) * 1000l,null).split(" ")[1]);
        // With both caches skipped, the snapshot is requested again on every bind; no_device_bg
        // covers loading and failure.
        Glide.with(mContext)
                .load(tempBean.snapshotUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                . placeholder(R.drawable.no_device_bg)
                .error(R.drawable.no_device_bg)
                .into(holder.mFileImg);

        holder.mParentRl.setTag(position);
        // Reads the position from the tag at click time, so a recycled view reports the clip it is
        // currently bound to.
        holder.mParentRl.setOnClickListener((View.OnClickListener) v -> {
            int index = (int) v.getTag();
            mListener.itemClick(mVideoInfos.get(index));
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mVideoInfos == null ? 0 : mVideoInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mFileImg;
        TextView mTotalTime;
        RelativeLayout mFileImgRel;
        RelativeLayout mParentRl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mFileImg = itemView.findViewById(R.id.file_img);
            mTotalTime = itemView.findViewById(R.id.total_time);
            mFileImgRel = itemView.findViewById(R.id.file_img_rel);
            mParentRl = itemView.findViewById(R.id.parent_rl);
        }
    }


    private String getTotalTimeForFiles(String endTime, String beginTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(beginTime);
            d2 = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = d2.getTime() - d1.getTime();
        int totalSecond = (int) diff / 1000;
        return TimeUtil.getTime(totalSecond);
    }


    public interface OnItemClickListener {
        void itemClick(VideoInfo videoInfo);
    }
}
