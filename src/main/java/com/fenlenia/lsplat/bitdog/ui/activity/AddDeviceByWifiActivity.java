/*
 * Lists nearby Wi-Fi networks so the user can pick one, then hands the chosen SSID and its
 * security type to InputWifiPwdActivity. onCreate reads the launch mode and preselects the network
 * the phone is connected to. onResume registers a receiver for scan-result and Wi-Fi-state
 * broadcasts and requests coarse location; once that is granted, doAction turns scanning on. The
 * receiver, pull-to-refresh and startScan all refill the shared datas list, so each change to it
 * is followed by notifyDataSetChanged. addListed filters by launch mode, keeping device-hotspot
 * SSIDs in one mode and all other SSIDs in the other.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.WifiChooseAdapter;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi添加界面
 */
public class AddDeviceByWifiActivity extends BaseActivity {
    private TitleView mTitle;

    private ImageView mWifistrong;
    private TextView currentSel;//用户最终选择的WiFi
    //得到已连上的wifi设备的安全类型
    private String currWifiType = "";

    private RecyclerView mDeviceRecycleView;
    private WifiChooseAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    /**
     * Never reassigned, only cleared and refilled, so the instance given to WifiChooseAdapter in
     * initView stays the one being updated.
     */
    private List<ScanResult> datas = new ArrayList<>();

    private WifiManager mWifiManager;
    /**
     * Created anew in every onResume and unregistered in onPause, so one registration exists per
     * visible period.
     */
    private mBroadcastReceiver mReceiver;

    //接收界面的启动模式，是要连接设备wifi还是连接手机的wifi
    private int startMode = -1;

    public static final int CONNECT_DEVICE_WIFI_MODE = 1;
    public static final int CONNECT_WIFI_PHONE_MODE = 2;


    /**
     * Becomes true only after the location permission callback (request code 3); it only decides
     * whether a progress dialog appears when Wi-Fi switches on.
     */
    private boolean canScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wifi);
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        getData();
        initView();
    }

    private void getData() {
        Intent intent = getIntent();
        // A missing extra falls back to phone mode, so device-hotspot SSIDs are hidden unless the
        // caller asks for device mode.
        startMode = intent.getIntExtra("startMode", CONNECT_WIFI_PHONE_MODE);

    }


    private void initView() {
        mTitle = (TitleView) findViewById(R.id.add_by_wifi_title);

        mWifistrong = findViewById(R.id.wifistrong);
        currentSel = findViewById(R.id.wifi_name);
        mDeviceRecycleView = findViewById(R.id.device_recycle_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh only starts a scan; the list is refilled and the refresh is finished by
        // the receiver when results arrive. With Wi-Fi off, nothing finishes the refresh from
        // here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.startScan();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mTitle.setTitle(getString(R.string.wifi_add));
        mTitle.setTitleRightText(getString(R.string.next));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDeviceByWifiActivity.this.finish();

            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode passed on is always CONNECT_WIFI_PHONE_MODE whatever startMode is;
                // currWifiType may still be "" if neither a list click nor a configured-network
                // match set it.
                InputWifiPwdActivity.startInputWifiAvtivity(AddDeviceByWifiActivity.this, currentSel.getText().toString().trim(), currWifiType, CONNECT_WIFI_PHONE_MODE);
                AddDeviceByWifiActivity.this.finish();
            }

        });
        mDeviceRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new WifiChooseAdapter(this, datas);
        mDeviceRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new WifiChooseAdapter.wifiChooseListener() {
            @Override
            public void wifiChooose(int position) {

                // The adapter can report -1 for no selection; the guard skips reading datas in
                // that case.
                if (position > -1 && datas != null) {
                    ScanResult scanResult = datas.get(position);
                    setStrongImg(mWifistrong, scanResult.level);
                    currentSel.setText(scanResult.SSID);
                    currWifiType = isLock(scanResult.capabilities);
                }
            }
        });


        //默认选择当前连接wifi
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        try {
            // The connected SSID is normally wrapped in double quotes, e.g. "\"Home\"" becomes
            // Home. A null SSID makes substring throw, which is caught and shown as empty; an SSID
            // too short to trim falls back to the raw value.
            currentSel.setText(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            if (wifiInfo.getSSID() != null) {
                currentSel.setText(wifiInfo.getSSID());
            } else {
                currentSel.setText("");
            }
        }
        // Runs before the configured-network lookup, so the signal icon is set even when that
        // lookup returns early.
        setStrongImg(mWifistrong, wifiInfo.getRssi());

        // The security type of the current network comes from its saved configuration, matched on
        // both the unquoted SSID and the network id; a null list leaves currWifiType as "".
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            String wifiName = existingConfig.SSID.replace("\"", "");
            if (wifiInfo.getSSID().replace("\"", "").equals(wifiName) && wifiInfo.getNetworkId() == existingConfig.networkId) {
                currWifiType = getSecurity(existingConfig);
                Log.e("WifiScan", "当前网络安全性：" + currWifiType);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mReceiver = new mBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, mFilter);
        // Request code 3 must match the case in doAction, which starts the first scan once the
        // permission is granted.
        checkThePermisson(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3, getString(R.string.local_permi));

    }

    @Override
    public void doAction(int requestCode) {
        super.doAction(requestCode);
        switch (requestCode) {
            case 3:
                canScan = true;
                startScan();
                break;
        }
    }

    /**
     * Runs as a posted task. With Wi-Fi not enabled it empties the list and shows a toast. An
     * empty list triggers a fresh scan behind a progress dialog, and the receiver fills the list.
     * Otherwise it refills at once from the last cached scan results.
     */
    private void startScan() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    if (datas != null) {
                        datas.clear();
                    }
                    if (adapter != null) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                Toast.makeText(AddDeviceByWifiActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
                            }
                        }, 3);
                    }
                    return;
                }
                if (datas != null) {
                    if (datas.size() == 0) {
                        showProgressDialog();
                        mWifiManager.startScan();
                    } else {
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
        }, 1);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void addListed(List<ScanResult> results) {
        for (ScanResult result : results) {
            // Only the SSID prefix decides whether a result counts as a device hotspot.
            boolean isDevice = result.SSID.startsWith("HSIPC") || result.SSID.startsWith("HSNVR");
            // Keeps a result only when its device status matches the mode. For example, an SSID
            // starting with HSIPC is kept when startMode is 1 (true == true) and dropped in phone
            // mode (true == false).
            if (isDevice == (startMode == CONNECT_DEVICE_WIFI_MODE)) {
                datas.add(result);
            }
        }
    }

    /******************************* wifi广播获取的方法开始 ***********************************/
    public class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed on every broadcast, including Wi-Fi state changes, before the action is
            // checked.
            dismissProgressDialog();
            if (intent != null) {
                //wifi扫描结果
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    List<ScanResult> scanResults;
                    try {
                        // getScanResults can throw a SecurityException without location
                        // permission; in that case the permission is requested again, and the list
                        // and refresh state are left untouched.
                        scanResults = mWifiManager.getScanResults();
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkThePermisson(AddDeviceByWifiActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3, getString(R.string.local_permi));
                        return;
                    }
                    if (scanResults != null && scanResults.size() > 0) {
                        // Arguments are delay, success and no-more-data: a non-empty result ends
                        // the refresh as successful after 500 ms, and an empty one ends it as
                        // failed after 1000 ms without touching the list.
                        refreshLayout.finishRefresh(500, true, false);
                        datas.clear();
                        addListed(scanResults);
                        adapter.notifyDataSetChanged();
                    } else {
                        refreshLayout.finishRefresh(1000, false, false);
                    }
                    //wifi开启状态
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // A missing extra reads as 0, which never equals WIFI_STATE_ENABLED, so it
                    // clears the list.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        if (canScan) {
                            showProgressDialog();
                        }
                        mWifiManager.startScan();
                    } else {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: WPA_PSK key management first, then EAP or 802.1X, then a WEP key in
     * slot 0, and OPEN if none match. The result feeds currWifiType for the connected network
     * only.
     */
    private String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA-PSK";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "WPA2-PSK";
        }
        if (config.wepKeys[0] != null) {
            return "WEP";
        }
        return "OPEN";
    }


    /**
     * Thresholds in dBm, e.g. -50 gives the strongest icon, -70 the medium one, and -85 the weak
     * one, because -85 > -85 is false.
     */
    private void setStrongImg(ImageView view, int strong) {
        int level = strong;
        if (level > -55) {// 最强
            view.setImageResource(R.drawable.icon_wifi_power);
        } else if (level > -85) {// 较强
            view.setImageResource(R.drawable.icon_wifi_medium);
        } else {// 较弱
            view.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    // 得到网络列表中的每一个网络的安全性
    // 即通过检查result.capabilities字符串中是否包含WPA，WPA2 or WEP
    private String isLock(String capabilities) {
        // WPA2/RSN is tested before WPA because "WPA2" also contains "WPA"; e.g.
        // "[WPA-PSK-CCMP][RSN-PSK-CCMP][ESS]" yields WPA2-PSK, not WPA-PSK.
        String currType = "OPEN";
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            currType = "WPA2-PSK";
        } else if (capabilities.contains("WPA")) {
            currType = "WPA-PSK";
        } else if (capabilities.contains("WEP")) {
            currType = "WEP";
        } else {
            currType = "OPEN";
        }
        return currType;

    }
}
