/*
 * Lists nearby Wi-Fi networks from the phone's scan and lets the user pick one, then looks for a
 * device on the local network once the connection reply comes back. A broadcast receiver
 * registered in onResume and removed in onPause turns scan results into the shared datas list,
 * filtered by SSID prefix, and refreshes the adapter. Tapping an open network sends command 2053
 * at once, while a secured one is handed to InputWifiPwdActivity. EventBus replies drive the rest:
 * a successful 2053 result sends command 2055, and the first device in a successful 2055 reply
 * opens the bind screen and closes this one.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.WifiChooseAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.fenlenia.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchLocalDeviceActivity extends BaseActivity {

    private WifiManager mWifiManager;
    /**
     * Replaced by a new instance on every onResume, so the reference unregistered in onPause is
     * always the one most recently registered.
     */
    private mBroadcastReceiver mReceiver;
    private TitleView mTitle;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView mDeviceRecycleView;
    private WifiChooseAdapter adapter;

    /**
     * Shared with WifiChooseAdapter and only ever cleared and refilled in place, so the adapter
     * keeps reading this same list object and just needs notifyDataSetChanged.
     */
    private List<ScanResult> datas = new ArrayList<>();
    private final int REQUEST_PERMISSION_LOCATION = 1;
    /**
     * Compared with APMODE in addListed: while they match, only SSIDs starting with HSIPC or HSNVR
     * are kept, otherwise only the other SSIDs.
     */
    private int startMode = APMODE;
    public static final int APMODE = 1;
    public static final int CONNECT_DEVICE_WIFI_MODE = 1;
    public static final int CONNECT_WIFI_PHONE_MODE = 2;

    /**
     * Becomes true only in doAction(3); before that, a Wi-Fi enabled broadcast still starts a scan
     * but shows no progress dialog.
     */
    private boolean canScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local_device);
        // Fetched through the application context so the system service does not keep a reference
        // to this activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.ap_title);
        mDeviceRecycleView = (RecyclerView) findViewById(R.id.device_recycle_view);
        mTitle.setTitle(getString(R.string.net_add));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeviceRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new WifiChooseAdapter(this, datas);
        mDeviceRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new WifiChooseAdapter.wifiChooseListener() {
            @Override
            public void wifiChooose(int position) {
                // The security type comes from the scan's capabilities string, so an entry such as
                // "[ESS]" counts as open and needs no password screen.
                if (isLock(datas.get(position).capabilities).equals("OPEN")) {
                    // For an open network named NET this sends {"account":"NET","password":""};
                    // the answer arrives later as a Result event handled by connectWifi.
                    Result result = BitdogInterface.getInstance().exec(2053, String.format("{\"account\":\"%s\",\"password\":\"%s\"}", datas.get(position).SSID, ""), 1);
                    // The dialog shown here stays up until connectWifi or searchLocalDevices
                    // dismisses it when the reply events arrive.
                    if (result.getExecResult() == 0) {
                        showProgressDialog();
                    }
                } else {
                    // Secured networks pass their SSID, the type from isLock and
                    // CONNECT_DEVICE_WIFI_MODE to the password screen, and this screen closes.
                    InputWifiPwdActivity.startInputWifiAvtivity(SearchLocalDeviceActivity.this, datas.get(position).SSID, isLock(datas.get(position).capabilities), CONNECT_DEVICE_WIFI_MODE);
                    finish();
                }
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A scan starts only when Wi-Fi is on; the new results reach the list through the
                // broadcast receiver, so the immediate notify just redraws the current entries.
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.startScan();
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * EventBus handler for command replies; a null event only closes the dialog, and results for
     * commands other than 2053 are ignored.
     */
    @Subscribe
    public void connectWifi(Result result) {
        KLog.getInstance().d("SearchLocalDeviceActivity----connectWifi---result =%s", result).print();
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2053) {
            if (result.getExecResult() == 0) {
                // On success the progress dialog is left open, because the 2055 search sent next
                // ends in searchLocalDevices, which dismisses it.
                ToastUtils.ToastMessage(SearchLocalDeviceActivity.this, getString(R.string.connect_ok));
                //再发起一次搜索本地设备
                searchLocalDevices();
            } else {
                dismissProgressDialog();
                // Dismissing before handleError makes sure a failed connection never leaves the
                // dialog spinning.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * The result of this exec is not checked; success or failure is handled only when the
     * SearchDeviceResultEvent for 2055 arrives.
     */
    private void searchLocalDevices() {
        BitdogInterface.getInstance().exec(2055, "", 1);
    }

    /**
     * Receives the reply to command 2055; events for other commands pass through without touching
     * the dialog.
     */
    @Subscribe
    public void searchLocalDevices(SearchDeviceResultEvent resultEvent) {
        KLog.getInstance().d("SearchLocalDeviceActivity----searchLocalDevices---resultEvent =%s", resultEvent).print();
        if (resultEvent == null) {
            dismissProgressDialog();
            return;
        }
        if (resultEvent.getCmd() == 2055) {
            if (resultEvent.getResultCode() == 0) {
                List<LocalDevice> devices = resultEvent.getLocalDevices();
                // Only the first device found is used; for an empty or null list the screen stays
                // open and only the dialog is closed.
                if (devices != null && !devices.isEmpty()) {
                    // The device id, IP and port of that first device go to the bind screen
                    // together with the fixed value 1.
                    Action.startSerialBindDeivceActivity(SearchLocalDeviceActivity.this, devices.get(0).getDeviceId(), 1, devices.get(0).getDeviceIp(), devices.get(0).getDevicePort());
                    finish();
                }
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                handleError(resultEvent.getResultCode(), resultEvent.getCmd(), resultEvent.getLocalDevices());
            }
        }
    }

    /**
     * Maps a scan capabilities string to a security label, for example "[WPA2-PSK-CCMP][ESS]"
     * gives "WPA2-PSK" and "[WEP][ESS]" gives "WEP".
     */
    private String isLock(String scanStr) {
        String type = null;
        // WPA2 and RSN are checked before WPA because "WPA2" also contains "WPA" and would
        // otherwise be labelled WPA-PSK.
        if (scanStr.contains("WPA2") || scanStr.contains("RSN")) {
            type = "WPA2-PSK";
        } else if (scanStr.contains("WPA")) {
            type = "WPA-PSK";
        } else if (scanStr.contains("WEP")) {
            type = "WEP";
        } else {
            type = "OPEN";
        }
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request id 3 passed here is the id that doAction checks before enabling scanning.
        registerWifiScan();
        checkThePermisson(SearchLocalDeviceActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.
                ACCESS_FINE_LOCATION}, 3, getString(R.string.local_permi));
    }

    /**
     * Listens both for finished scans and for the Wi-Fi radio being switched on or off.
     */
    private void registerWifiScan() {
        mReceiver = new mBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//WIFI开关
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void doAction(int id) {
        super.doAction(id);
        // Id 3 matches the location permission request made in onResume, so scanning starts only
        // after that path reaches here.
        if (id == 3) {
            canScan = true;
            startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerWifiScan in onResume, so no scan broadcasts are handled while the
        // screen is paused.
        unregisterReceiver(mReceiver);
    }

    /**
     * Appends matching results without clearing, so callers clear datas first; with startMode
     * equal to APMODE, "HSIPC01" is kept and "HomeNet" is skipped.
     */
    private void addListed(List<ScanResult> results) {
        for (ScanResult result : results) {
            boolean isDevice = result.SSID.startsWith("HSIPC") || result.SSID.startsWith("HSNVR");
            if (isDevice == (startMode == APMODE)) {
                datas.add(result);
            }
        }
    }

    /**
     * Runs the Wi-Fi checks through BitdogInterface.post and posts adapter updates with argument
     * 3.
     */
    private void startScan() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // With Wi-Fi off, the list is emptied and the user is told Wi-Fi is closed.
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    if (datas != null) {
                        datas.clear();
                    }
                    if (adapter != null) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                Toast.makeText(SearchLocalDeviceActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
                            }
                        }, 3);
                    }
                } else {
                    if (datas != null) {
                        // An empty list means nothing has been shown yet, so a fresh scan is
                        // started and the receiver fills the list when results arrive.
                        if (datas.size() == 0) {
                            showProgressDialog();
                            mWifiManager.startScan();//触发WifiManager.SCAN_RESULTS_AVAILABLE_ACTION广播
                        } else {
                            // A non-empty list is rebuilt straight from the last cached scan
                            // results, without waiting for a new scan.
                            datas.clear();
                            addListed(mWifiManager.getScanResults());
                            if (adapter != null) {
                                BitdogInterface.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                }, 3);
                            }
                        }

                    }
                }
            }
        }, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles scan and Wi-Fi state broadcasts inside a task posted to BitdogInterface, which also
     * reads and updates datas and the refresh layout.
     */
    public class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Any broadcast closes the dialog, including one opened by startScan or by the
                    // Wi-Fi enabled branch below.
                    dismissProgressDialog();
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                        //wifi扫描结果发生改变的广播
                        List<ScanResult> results = mWifiManager.getScanResults();
                        // A non-empty scan ends the pull-to-refresh as successful after 500 ms; an
                        // empty one ends it as failed after 1000 ms and keeps the old list.
                        if (results != null && results.size() > 0) {
                            refreshLayout.finishRefresh(500, true, false);
                        } else {
                            refreshLayout.finishRefresh(1000, false, false);//刷新完成
                            return;
                        }
                        // Cleared before refilling so repeated scans do not duplicate entries.
                        datas.clear();
                        addListed(results);
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        }, 3);
                    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//wifi开关改变
                        // When the extra is missing, the default 0 does not equal
                        // WIFI_STATE_ENABLED, so the event is handled as Wi-Fi being off.
                        if (WifiManager.WIFI_STATE_ENABLED == intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                            if (canScan) {
                                showProgressDialog();
                            }
                            mWifiManager.startScan();
                        } else {
                            // Any state other than enabled empties the list, so networks from
                            // before Wi-Fi went off are not offered.
                            datas.clear();
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            }, 3);
                        }
                    }

                }
            }, 1);

        }
    }


}
