/*
 * Shows a grid of demo devices loaded asynchronously. onResume and pull-to-refresh both send a
 * request through BitdogInterface. The reply arrives as a DemoDeviceList event in
 * requestDemoDeviceList. That method ends the refresh animation, closes the progress dialog and,
 * on success, hands the list to the grid adapter inside a posted runnable. The no_msg_text view
 * shows while the adapter is empty.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DemoGridAdapter;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.mode.DemoInfo;
import com.fenlenia.lsplat.work.mode.event.DemoDeviceList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class DemoActivity extends BaseActivity {
    private TitleView mTitle;
    private GridView mDemodevice;
    private DemoGridAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * The list from the last successful reply; the pull-to-refresh listener clears it before
     * requesting again.
     */
    private List<DemoInfo> demoInfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        initView();
        setPullRefresher();
    }

    /**
     * Must run after initView, which finds refreshLayout. The header's last-update time pattern
     * comes from a string resource, so it follows the app's locale.
     */
    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (demoInfos != null) {
                    demoInfos.clear();
                }
                refresh();
            }
        });
    }

    private void refresh() {
        loadData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(DemoActivity.this);
        showProgressDialog();
        refresh();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.demo_title);
        mDemodevice = findViewById(R.id.demo_device_grid);
        refreshLayout = findViewById(R.id.refreshLayout);
        mTitle.setTitle(getString(R.string.demo));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new DemoGridAdapter(this);
        mDemodevice.setAdapter(adapter);
        // The grid shows no_msg_text instead of cells while the adapter has no items.
        mDemodevice.setEmptyView(findViewById(R.id.no_msg_text));
    }

    private void loadData() {
        // 2040: request the demo device list
        BitdogInterface.getInstance().exec(2040, "", 1);
    }


    @Subscribe
    public void requestDemoDeviceList(DemoDeviceList demoList) {
        // A null event still ends the pull animation after 1000 ms, marked as failed, and closes
        // the dialog.
        if (demoList == null) {
            refreshLayout.finishRefresh(1000,false,false);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("DemoActivity----demoList----- %s", demoList).print();
        // Only replies with the same command code sent in loadData are handled; other codes are
        // ignored.
        if (demoList.getCmd() == 2040) {
            if (demoList.getResultCode() == 0) {
                refreshLayout.finishRefresh(500, true, false);
                dismissProgressDialog();
                demoInfos = demoList.getDemoInfos();
                // The adapter is updated only when the list is non-empty. An empty successful
                // reply keeps the previously shown devices.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (demoInfos != null && demoInfos.size() > 0) {
                            adapter.setData(demoInfos);
                            refreshLayout.finishRefresh(500, true, false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 3);

            } else {
                // On a non-zero result code the refresh ends as failed after 1000 ms, and
                // handleError receives the code, the command and the message.
                refreshLayout.finishRefresh(1000,false,false);
                handleError(demoList.getResultCode(), demoList.getCmd(), demoList.getErrMsg());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
