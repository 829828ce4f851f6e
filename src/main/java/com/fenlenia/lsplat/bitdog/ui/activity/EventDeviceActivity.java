/*
 * Shows a pull-to-refresh list of device message groups fetched through BitdogInterface. onCreate
 * and each pull-down call refresh, which sends command 3001. The reply comes back as an
 * AlarmDeviceList event to getEventDevice, which stops the refresh spinner. On success it also
 * closes the progress dialog, keeps the list in datas and hands it to EventRecycleAdapter through
 * a posted Runnable; an error result code goes to handleError instead.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.apptools.log.KLog;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.EventRecycleAdapter;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.fenlenia.lsplat.work.mode.event.AlarmDeviceList;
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

public class EventDeviceActivity extends BaseActivity {

    private ClassicsHeader mClassicsHeader;
    private TitleView mTitle;
    private RecyclerViewForEmpty mEventDeviceRecycle;
    private SmartRefreshLayout refreshLayout;
    private List<AlarmDeviceInfo> datas;
    private EventRecycleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.activity_event_devcie);
        initView();
        setPullRefresher();
        // The dialog is closed in getEventDevice when a successful or a null reply arrives.
        showProgressDialog();

        refresh();//获取设备消息组
    }

    private void initView() {
        mTitle = findViewById(R.id.event_device_title);
        mEventDeviceRecycle = findViewById(R.id.event_device_recycle);
        refreshLayout = findViewById(R.id.refreshLayout);

        mTitle.setTitle(getString(R.string.event_msg));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        adapter = new EventRecycleAdapter(this);
        mEventDeviceRecycle.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mEventDeviceRecycle.setAdapter(adapter);
        // Registers no_msg_text as the view to use while the list has no rows.
        mEventDeviceRecycle.setEmptyView(findViewById(R.id.no_msg_text));

    }

    private void setPullRefresher() {
        // The cast assumes the layout's refresh header is a ClassicsHeader; its last-update label
        // uses the date pattern stored in the last_update string.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
    }

    /**
     * 获取设备消息组
     */
    private void refresh(){
        // Command 3001 is sent with an empty payload; the answer is not returned here but arrives
        // later as an AlarmDeviceList event handled by getEventDevice.
        BitdogInterface.getInstance().exec(3001,"",1);
    }

    /**
     * With no thread mode given, EventBus delivers this on the thread that posted the event. A
     * null event only ends the spinner after 1000 ms and closes the dialog. Events for any command
     * other than 3001 are ignored.
     */
    @Subscribe
    public void getEventDevice(AlarmDeviceList deviceList){
        if (deviceList==null){
            refreshLayout.finishRefresh(1000);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("EventDeviceActivity----deviceList----- %s", deviceList).print();

        if (deviceList.getCmd()==3001){ //设备消息组
            if (deviceList.getResultCode()==0){
                refreshLayout.finishRefresh(500);
                dismissProgressDialog();
                // datas is replaced, not appended to, so each refresh shows only the latest list.
                datas = deviceList.getAlarmDeviceLists();

                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null result clears the adapter's previous data, so the
                        // no-message view appears; the notification is always issued.
                        if (datas!=null && datas.size()>0){
                            adapter.setData(datas);
                        } else {
                            adapter.setData(new ArrayList<AlarmDeviceInfo>());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, 3);

            }else {
                refreshLayout.finishRefresh(1000);
                // A non-zero result code ends the spinner after 1000 ms and passes code, command
                // and payload to handleError from BaseActivity; the adapter keeps its previous
                // rows.
                handleError(deviceList.getResultCode(),deviceList.getCmd(),deviceList.getAlarmDeviceLists());
            }
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
    }
}
