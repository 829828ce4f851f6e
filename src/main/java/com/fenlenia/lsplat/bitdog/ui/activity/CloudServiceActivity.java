/*
 * Shows a pull-to-refresh list of cloud devices, each paired with its channels as a two-level
 * tree. On creation it builds the list and refresh header, then shows an agreement popup whose
 * accept action starts a load and whose reject action closes the screen. Each load sends command
 * 3003 through BitdogInterface. The answer arrives later as a CloudDeviceEvent, which stops the
 * refresh animation and progress dialog and, on success, rebuilds the shared tree list in a posted
 * task. onResume also loads on every return to the front, showing the progress dialog only the
 * first time.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.secondqrylist.RvDividerItemDecoration;
import com.common.appview.secondqrylist.SecondaryListAdapter;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.widget.secondAryList.RecyclerAdapter;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.event.CloudDeviceEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class CloudServiceActivity extends BaseActivity {

    public static final String TAG = "CloudServiceActivity";

    private TitleView mTitle;
    private RecyclerViewForEmpty mCloudServiceRecycle;
    private AppSettingPopup mAgreementPop;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerAdapter cloudDeviceAdapter;
    /**
     * Tree list backing the adapter, with one node per device holding that device's channel list;
     * the same instance is handed to the adapter in initView and refilled in refreshAdapter.
     */
    private List<SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> cloudDevcieIns = new ArrayList<>();
    /**
     * Device list from the last successful response; emptied on pull-to-refresh and replaced by
     * each successful event.
     */
    private List<CloudDeviceBean> datas;
    /**
     * Lets onResume show the progress dialog only on the first resume, so later returns refresh
     * without it.
     */
    private boolean isFirstEnter = true;
    private FrameLayout noContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service);

        initView();
        setPullRefresher();

        if (mAgreementPop != null && mAgreementPop.isShowing()) {
            mAgreementPop.dismiss();
        }
        // 告知
        mAgreementPop = AgreementPopUtils.createPop(this, 503,
                new Runnable() {
                    @Override
                    public void run() {
                        // Accepting the popup shows the dialog and sends a load, in addition to
                        // the one onResume already sent.
                        showProgressDialog();
                        refresh();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
        // createPop may return null, in which case no popup is shown and the screen stays usable.
        if (mAgreementPop != null) {
            // Posting to the title view defers showAtLocation until the view is attached, because
            // a popup anchored to a view without a window token cannot be shown.
            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    mAgreementPop.showAtLocation(mTitle, Gravity.CENTER,0,0);
                }
            });
        }

    }

    private void initView() {
        mTitle = findViewById(R.id.cloud_service_title);
        mCloudServiceRecycle = findViewById(R.id.cloud_service_recycle);
        refreshLayout = findViewById(R.id.refreshLayout);
        noContent = findViewById(R.id.no_msg_text);
        mTitle.setTitle(getString(R.string.cloud_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cloudDeviceAdapter = new RecyclerAdapter(this);
        mCloudServiceRecycle.setHasFixedSize(true);
        mCloudServiceRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager mlLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mlLayoutManager.setAutoMeasureEnabled(true);
        mCloudServiceRecycle.setLayoutManager(mlLayoutManager);
        mCloudServiceRecycle.addItemDecoration(new RvDividerItemDecoration(this, LinearLayout.VERTICAL));
        cloudDeviceAdapter.setData(cloudDevcieIns);
        mCloudServiceRecycle.setAdapter(cloudDeviceAdapter);
        // The empty view is the same view as noContent, which refreshAdapter also toggles
        // directly.
        mCloudServiceRecycle.setEmptyView(findViewById(R.id.no_msg_text));
    }

    private void setPullRefresher() {
        // The cast requires the layout's refresh header to be a ClassicsHeader, otherwise it
        // throws ClassCastException.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only the raw device list is cleared here; the tree list shown by the adapter
                // stays as it is until a successful response rebuilds it.
                if (datas != null && datas.size() > 0) {
                    datas.clear();
                }
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);

        if (isFirstEnter) {
            showProgressDialog();
        }
        // Runs on every resume, including the first, so the first open can send command 3003
        // twice, once here and once from the popup.
        refresh();
        isFirstEnter = false;
    }

    private void refresh() {
        BitdogInterface.getInstance().exec(3003, "", 1);
    }

    /**
     * Handles responses for command 3003 only; events carrying any other command are ignored.
     */
    @Subscribe
    public void requestCloudDeviceEvent(CloudDeviceEvent deviceEvent) {
        // A null event ends the refresh as failed after 1000 ms and hides the dialog.
        if (deviceEvent == null) {
            refreshLayout.finishRefresh(1000, false, false);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("CloudServiceActivity----deviceEvent----- %s", deviceEvent).print();
        if (deviceEvent.getCmd() == 3003) {
            if (deviceEvent.getResultCode() == 0) {
                // On success the refresh animation ends after 500 ms, marked successful with more
                // data still allowed.
                refreshLayout.finishRefresh(500, true, false);
                dismissProgressDialog();
                datas = deviceEvent.getCloudDeviceBeans();
                // The rebuild is deferred through BitdogInterface.post with argument 3. The
                // runnable reads the datas field when it runs, so a later event or pull-to-refresh
                // clear in between changes what it uses.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter(datas);
                    }
                }, 3);
            } else {
                refreshLayout.finishRefresh(1000, false, false);
                // On failure, the result code, command and whatever device list came back are
                // passed to handleError.
                handleError(deviceEvent.getResultCode(), deviceEvent.getCmd(),deviceEvent.getCloudDeviceBeans());
            }
        }
    }

    private void refreshAdapter(List<CloudDeviceBean> datas) {

        // A null or empty list only shows the placeholder and leaves the previous tree entries in
        // place.
        if (datas != null && datas.size() > 0) {
            cloudDevcieIns.clear();
            for (int i = 0; i < datas.size(); i++) {
                // IPC devices get an empty child list, so they carry no channels; other devices
                // use their own channel list.
                if (datas.get(i).isIPC()) {
                    List<CloudDeviceBean.CloudChannelBean> list = new ArrayList<>();
                    cloudDevcieIns.add(new SecondaryListAdapter.DataTree<>(datas.get(i), list));

                } else {
                    cloudDevcieIns.add(new SecondaryListAdapter.DataTree<>(datas.get(i), datas.get(i).getCloudChannelList()));
                }

            }
            if (cloudDevcieIns == null || cloudDevcieIns.toString().length() < 1) {
                return;
            }
            // Hands the refilled list to the adapter again and hides the placeholder.
            cloudDeviceAdapter.setData(cloudDevcieIns);
            noContent.setVisibility(View.GONE);
        } else {
            noContent.setVisibility(View.VISIBLE);
        }
    }
}
