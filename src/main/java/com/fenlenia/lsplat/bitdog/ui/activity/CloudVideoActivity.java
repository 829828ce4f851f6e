/*
 * Builds one of two lists, chosen by whether an iotId was passed, and sets up downloads only for
 * the non-LinkVisual list. A tap on a row's download control calls download for that clip.
 * DownloadInfo events on the bus are matched to a clip by URL and handed to the adapter to redraw
 * its progress. The list fields are final, so the lists given to the adapters in initView are the
 * same ones that download and onDownloadChanged use.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.fenlenia.lsplat.bitdog.downloaded.DownloadInfo;
import com.fenlenia.lsplat.bitdog.ui.adapter.CloudLVVideoAdapter;
import com.fenlenia.lsplat.bitdog.ui.adapter.CloudVideoAdapter;
import com.fenlenia.lsplat.bitdog.utils.DownloadUtil;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cloud videos of one device channel (Action.startCloudVideoActivity: extras "deviceId",
 * "channelID" and "iotId", the last null for devices that are not LinkVisual ones). A LinkVisual
 * device's clips are listed with CloudLVVideoAdapter, which plays them by file name; the others
 * with CloudVideoAdapter, which plays a clip from its address or from the copy downloaded into
 * the cloud video folder (FileManager group 4). Downloads run in DownloadUtil, whose DownloadInfo
 * posts move the rows' progress.
 * <p>
 * No bus command lists a device's cloud videos, so the lists start empty and the empty text shows.
 */
public class CloudVideoActivity extends BaseActivity {

    private String deviceId;
    private String channelId;
    private String iotId;

    private final List<CloudVideoBean> cloudVideos = new ArrayList<>();
    private final List<VideoInfo> lvVideos = new ArrayList<>();
    private CloudVideoAdapter cloudAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        // Any of these extras may be missing: deviceId and channelId then show as empty text in
        // the header, and a missing iotId selects the non-LinkVisual list.
        deviceId = getIntent().getStringExtra("deviceId");
        channelId = getIntent().getStringExtra("channelID");
        iotId = getIntent().getStringExtra("iotId");
        initView();
    }

    private void initView() {
        TitleView title = findViewById(R.id.cloud_video_list_title);
        title.setTitle(R.string.cloud_video);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView device = findViewById(R.id.cloud_video_list_device);
        device.setText(getString(R.string.cloud_video_list_device, deviceId == null ? "" : deviceId,
                channelId == null ? "" : channelId));

        RecyclerViewForEmpty recycle = findViewById(R.id.cloud_video_list_recycle);
        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setEmptyView(findViewById(R.id.cloud_video_list_empty));
        // A null or empty iotId both count as not LinkVisual.
        if (isLinkVisualDevice()) {
            CloudLVVideoAdapter lvAdapter = new CloudLVVideoAdapter(this);
            lvAdapter.setData(lvVideos);
            recycle.setAdapter(lvAdapter);
        } else {
            cloudAdapter = new CloudVideoAdapter(this);
            cloudAdapter.setData(cloudVideos);
            cloudAdapter.setDownloadClickListener(new CloudVideoAdapter.VideoDownloadClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // pos is an index into cloudVideos, the list this adapter was given.
                    download(cloudVideos.get(pos));
                }
            });
            recycle.setAdapter(cloudAdapter);
        }
    }

    private boolean isLinkVisualDevice() {
        return !TextUtils.isEmpty(iotId);
    }

    /**
     * Downloads the clip into the cloud video folder under the name CloudVideoAdapter looks for:
     * "deviceId&vlId&createTime.mp4".
     */
    private void download(CloudVideoBean bean) {
        // Example: device_id "A1", vl_id 7 and create_time 100 give "A1&7&100.mp4".
        String fileName = bean.getDevice_id() + "&" + bean.getVl_id() + "&" + bean.getCreate_time() + ".mp4";
        DownloadUtil.initDownloadUtil().downloadFile(bean.getVideo_url(), FileManager.getMediaVideoDir(4), fileName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChanged(DownloadInfo info) {
        // cloudAdapter stays null on LinkVisual screens, so download events are ignored there.
        if (cloudAdapter == null || info == null || info.getUrl() == null) {
            return;
        }
        // Only an event whose URL matches one of this screen's clips is forwarded, and only once,
        // even when several clips share that URL.
        for (CloudVideoBean bean : cloudVideos) {
            if (info.getUrl().equals(bean.getVideo_url())) {
                cloudAdapter.notifyItemData(info);
                return;
            }
        }
    }
}
