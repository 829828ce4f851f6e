/*
 * Lists recorded cloud videos and tracks their downloads to local .mp4 files. Each row shows the
 * device id and creation time plus one of three states: a download button, a progress ring with an
 * animation, or a finished mark when the file already exists locally. Progress arrives through
 * notifyItemData, which records it in progressList and mDownInfo. onBindViewHolder uses these,
 * together with downMap from video URL to row position, to pick each row's state, and it drops
 * finished or stopped downloads from both maps. Tapping a row plays the local file when one exists
 * and no progress entry is held for it; otherwise it opens the remote player.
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
import com.common.apptools.TimeUtil;
import com.common.appview.circleprogress.CircleProgressBar;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.downloaded.DownloadInfo;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoPlayActivity;
import com.fenlenia.lsplat.bitdog.utils.DownloadUtil;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudVideoAdapter extends RecyclerView.Adapter<CloudVideoAdapter.ViewHolder> {

    private List<CloudVideoBean> devices;
    private Context mContext;
    /**
     * Latest DownloadInfo per video URL; an entry stays until bind sees that download reach 100 or
     * status 2.
     */
    private Map<String, DownloadInfo> progressList = new HashMap<>();
    /**
     * Maps the video URL to the row position for each download being followed; its size caps
     * concurrent downloads at five.
     */
    private Map<String, Integer> downMap = new HashMap<>();
    /**
     * Most recent progress update; bind uses it to register the matching row in downMap and clears
     * it once the tracked row is handled.
     */
    private DownloadInfo mDownInfo = null;
    private VideoDownloadClickListener listener = null;

    public CloudVideoAdapter(Context context) {
        mContext = context;
    }

    public void setDownloadClickListener(VideoDownloadClickListener l) {
        listener = l;
    }

    /**
     * The given list is kept without notifying, so the caller must refresh the adapter.
     */
    public void setData(List<CloudVideoBean> deviceInfos) {
        devices = deviceInfos;
    }

    public void notifyItemData(DownloadInfo downloadInfo) {
        progressList.put(downloadInfo.getUrl(), downloadInfo);
        mDownInfo = downloadInfo;
        // A known row is redrawn on its own; otherwise every row is rebound, so the row whose URL
        // matches mDownInfo can register its position.
        if (downMap.get(downloadInfo.getUrl()) != null) {
            notifyItemChanged(downMap.get(downloadInfo.getUrl()));
        } else {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.search_device_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CloudVideoBean bean = devices.get(position);
        if (bean == null) {
            return;
        }
        holder.deviceId.setText(bean.getDevice_id());
        holder.time.setText(TimeUtil.timedate(bean.getCreate_time()));
        holder.relativeLayout.setTag(position);
        holder.download.setTag(position);
        Glide.with(mContext).load(R.drawable.cloud_video_3x)
                .bitmapTransform(new GlideRoundTransform(mContext, 5))
                .into(holder.icon);

        // The local file name is deviceId&vlId&createTime.mp4, e.g. device A1, vl_id 7, time 100
        // gives A1&7&100.mp4. The row click builds the same name, so both places must stay in
        // step.
        String ext = bean.getDevice_id() + "&"
                + bean.getVl_id() + "&"
                + bean.getCreate_time();
        String fileName = ext + ".mp4";

        if (mDownInfo != null && mDownInfo.getUrl().equals(bean.getVideo_url())) {
            downMap.put(bean.getVideo_url(), position);
        }

        // An existing local file counts as finished only when no download for this URL is being
        // followed, so a tracked download keeps showing its progress even if the file is present.
        if (FileManager.checkLinkedFiles(FileManager.getMediaVideoDir(4), fileName)
                && downMap.get(bean.getVideo_url()) == null) {

            holder.download.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadingGif.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.download_ok).into(holder.downloadingGif);

        } else if (downMap.get(bean.getVideo_url()) != null && downMap.get(bean.getVideo_url()) == position) {

            DownloadInfo info = progressList.get(bean.getVideo_url());
            // Statuses 0 and 1 show progress. At 100 the URL leaves both maps, so later binds of
            // this row take the local-file branch.
            if (info !=null && (info.getStatusDownload() == 1 || info.getStatusDownload() == 0)) {
                int progress = info.getProgress();
                holder.progressBar.setProgerss(progress);
                if (progress == 100) {

                    downMap.remove(bean.getVideo_url());
                    progressList.remove(bean.getVideo_url());
                    holder.progressBar.setVisibility(View.GONE);
                    holder.download.setVisibility(View.GONE);
                    holder.downloadingGif.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(R.drawable.download_ok).into(holder.downloadingGif);

                } else {
                    // Switches the row to the in-progress look, touching only the views not
                    // already in it.
                    if (holder.download.getVisibility() == View.VISIBLE) {
                        holder.download.setVisibility(View.GONE);
                    }
                    if (holder.progressBar.getVisibility() == View.GONE) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (holder.downloadingGif.getVisibility() == View.GONE) {
                        holder.downloadingGif.setVisibility(View.VISIBLE);
                    }
                }
            } else if (info !=null && info.getStatusDownload() == 2) {
                downMap.remove(bean.getVideo_url());
                progressList.remove(bean.getVideo_url());

                holder.download.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadingGif.setVisibility(View.GONE);
                DownloadUtil.initDownloadUtil().cancelDownloadFile(fileName);
            }
            // Cleared on every bind of the tracked row, including when no progress entry exists
            // and the views are left unchanged.
            mDownInfo = null;
        } else {
            holder.download.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadingGif.setVisibility(View.GONE);
        }

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses a sixth tracked download with a toast; slots free up only when bind sees
                // 100 or status 2.
                if (downMap.size() >= 5) {
                    ToastUtils.ToastMessage(mContext, mContext.getString(R.string.max_download));
                    return;
                }
                // Reads the position from the tag set at bind, so it reflects the latest binding
                // of this holder.
                int position = (int) v.getTag();
                // The listener must be set before any download tap. The URL is put into downMap
                // after the callback, so the next bind of this row shows progress.
                listener.onItemClick(position);
                downMap.put(devices.get(position).getVideo_url(), position);
                holder.download.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadingGif.setVisibility(View.VISIBLE);
            }
        });

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (devices.get(position) == null) {
                    return;
                }
                //检测是否正在下载
                if (progressList.get(devices.get(position).getVideo_url()) != null) {
                    EqupInfo device = new EqupInfo();
                    device.setEqupId(devices.get(position).getDevice_id());
                    device.setDeviceConnectServer(devices.get(position).getVideo_url());
                    device.setDirect(true);
                    device.setRemotePlay(true);
                    CloudVideoPlayActivity.startCouldVideoPlayActivity(mContext, devices.get(position), null);
                } else {
                    String extension = devices.get(position).getDevice_id() + "&"
                            + devices.get(position).getVl_id() + "&"
                            + devices.get(position).getCreate_time();
                    String fileName = extension + ".mp4";

                    // With no download followed, the local copy from the media video directory
                    // plays when present; otherwise the remote player opens.
                    if (FileManager.checkLinkedFiles(FileManager.getMediaVideoDir(4), fileName)) {
                        //播放本地视频
                        String filePath = FileManager.getMediaVideoDir(4) + fileName;
                        MediaUtils.playVideo(mContext, filePath);
                    } else {
                        EqupInfo device = new EqupInfo();
                        device.setEqupId(devices.get(position).getDevice_id());
                        device.setDeviceConnectServer(devices.get(position).getVideo_url());
                        device.setDirect(true);
                        device.setRemotePlay(true);
                        CloudVideoPlayActivity.startCouldVideoPlayActivity(mContext, devices.get(position), null);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView deviceId;
        TextView time;
        ImageView download;
        ImageView downloadingGif;
        RelativeLayout relativeLayout;
        CircleProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.device_img);
            download = (ImageView) itemView.findViewById(R.id.download_img);
            downloadingGif = (ImageView) itemView.findViewById(R.id.downloading_gif);
            deviceId = (TextView) itemView.findViewById(R.id.device_ID);
            time = (TextView) itemView.findViewById(R.id.localIp);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.device_layout);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.downloading_progress);
            // The download animation is loaded once per holder; bind only toggles its visibility
            // or replaces it with the finished image.
            Glide.with(mContext).load(R.mipmap.anim_down).into(downloadingGif);
        }
    }

    public interface VideoDownloadClickListener {
        void onItemClick(int pos);
    }
}
