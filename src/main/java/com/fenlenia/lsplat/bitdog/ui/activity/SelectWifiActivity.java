/*
 * Lets the user pick a Wi-Fi network and sends its name and password to a device, either the
 * device's own hotspot or a home network, depending on startMode. Scan results reach the shared
 * datas list through a broadcast receiver or startScan, both filtered by addListed, and the
 * adapter shows that list. Tapping a row fills the name field and shows or hides the password row
 * by encryption type. submit sends command 2057; its result arrives in apwifiset, which on success
 * sends 2053, and on that success opens AddDeviceSettingActivity.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.WifiChooseAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 连接设备wifi
 */
public class SelectWifiActivity extends BaseActivity {
    //热点连接
    public static final int CONNECT_DEVICE_WIFI_MODE = 1;
    //局域网连接
    public static final int CONNECT_WIFI_PHONE_MODE = 2;

    private WifiManager mWifiManager;
    private TitleView mTitle;
    private SmartRefreshLayout refreshLayout;
    private TextView mWifiName;
    private EditText mWifiPwd;
    private RecyclerView mWifiRecycleView;
    /**
     * Shared by the adapter, the receiver and startScan: it is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing the same list.
     */
    private List<ScanResult> datas = new ArrayList<>();
    private WifiChooseAdapter adapter;
    /**
     * Compared with CONNECT_DEVICE_WIFI_MODE in addListed to decide whether device hotspots or
     * other networks are listed.
     */
    private int startMode = -1;
    private AppSettingPopup setPopup;
    private RelativeLayout mWifiPwdRelay;
    private View line;
    private mBroadcastReceiver mReceiver;
    private final int REQUEST_PERMISSION_LOCATION = 11;
    private String selectSSID = "";
    /**
     * Stays empty until a row is tapped, and an empty value counts as encrypted in submit, so a
     * password is needed until an open network is chosen.
     */
    private String selectWifiType = ""; //选择的wifi 的加密方式
    private String device_local_ip = ""; //设备ip地址
    private String deviceId = ""; //设备id
    private int device_local_port = 0; //设备本地端口
    private String accountStr = ""; //设备账号
    private String passwordStr = ""; //设备密码

    private String wifiname = "";
    private String wifiPwd = "";
    private String verify = "";

    /**
     * Set only once the location permission callback arrives, and after that a Wi-Fi enable
     * broadcast also shows the progress dialog.
     */
    private boolean canScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_select_wifi);
        // Uses the application context, so the manager does not keep a reference to this activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.add_by_wifi_title);
        mWifiName = findViewById(R.id.wifi_name);
        mWifiPwd = findViewById(R.id.wifi_pwd);
        mWifiPwdRelay = findViewById(R.id.wifi_pwd_relay);
        line = findViewById(R.id.line);
        mWifiRecycleView = findViewById(R.id.wifi_recycle_view);
        mWifiPwd.setTypeface(Typeface.DEFAULT);
        mWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mTitle.setTitle(getString(R.string.wifi_choose));
        mTitle.setTitleRightText(getString(R.string.next));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mWifiRecycleView.setLayoutManager(new LinearLayoutManager(SelectWifiActivity.this,LinearLayoutManager.VERTICAL,false));
        adapter = new WifiChooseAdapter(SelectWifiActivity.this,datas);
        mWifiRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new WifiChooseAdapter.wifiChooseListener() {
            @Override
            public void wifiChooose(int pos) {
                // pos indexes datas directly, so the list must not change between binding and the
                // tap; a network with an empty SSID leaves the name field and password row as they
                // were.
                selectSSID = datas.get(pos).SSID;
                selectWifiType = isLock(datas.get(pos).capabilities);
                if (!TextUtils.isEmpty(selectSSID)) {
                    mWifiName.setText(selectSSID);
                    // An open network hides the password row and its divider; every other type
                    // shows them again, so changing the choice undoes an earlier hide.
                    if (selectWifiType.equals("OPEN")) {
                        mWifiPwdRelay.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    } else {
                        mWifiPwdRelay.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The scan only starts here, and new results arrive later through
                // mBroadcastReceiver, which also ends the refresh; with Wi-Fi off the refresh is
                // never finished here.
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.startScan();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing string extra gives null, which escapeJson passes through, and a missing port
        // gives 0.
        device_local_ip = intent.getStringExtra("localIp");
        deviceId = intent.getStringExtra("deviceId");
        device_local_port = intent.getIntExtra("localPort", 0);
        accountStr = intent.getStringExtra("device_username");
        passwordStr = intent.getStringExtra("device_password");
        verify = intent.getStringExtra("verify");
    }

    /**
     * Maps a ScanResult capabilities string to a type name by substring tests, for example
     * "[WPA2-PSK-CCMP][ESS]" gives WPA2-PSK and "[ESS]" gives OPEN. WPA2 and RSN are tested before
     * WPA because "WPA2" also contains "WPA".
     */
    private String isLock(String encode) {
        String type = "";
        if (encode.contains("WPA2") || encode.contains("RSN")) {
            type = "WPA2-PSK";
        } else if (encode.contains("WPA")) {
            type = "WPA-PSK";
        } else if (encode.contains("WEP")) {
            type = "WEP";
        } else {
            type = "OPEN";
        }
        return type;
    }

    /**
     * 转义json字符串中的反斜杠和引号
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b becomes a\"b. A null value stays null, and String.format then
        // writes the text null inside the quotes.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 提交配置
     */
    private void submit() {
        // The name comes from the label set by a row tap, so the check below really tests whether
        // a network was chosen. Both values are trimmed, so a password with only spaces counts as
        // empty.
        wifiname = mWifiName.getText().toString().trim();
        wifiPwd = mWifiPwd.getText().toString().trim();
        if (TextUtils.isEmpty(wifiname)) {
            ToastUtils.ToastMessage(this, getString(R.string.please_select));
            return;
        }

        if (!selectWifiType.equals("OPEN")) {
            if (TextUtils.isEmpty(wifiPwd)) {
                ToastUtils.ToastMessage(this, getString(R.string.input_wifi_pwd));
                return;
            }
        }
        // Sends command 2057 with the network and device details as JSON, with the port unquoted
        // as a number. Its outcome arrives in apwifiset, and the progress dialog is shown only
        // when the call itself returns 0.
        int ret = BitdogInterface.getInstance().exec(2057,
                String.format("{\"account\":\"%s\",\"password\":\"%s\",\"device_id\":\"%s\",\"ip\":\"%s\",\"port\":%d,\"dev_user\":\"%s\",\"dev_pwd\":\"%s\"}",
                        escapeJson(wifiname), escapeJson(wifiPwd),
                        escapeJson(deviceId), escapeJson(device_local_ip), device_local_port,
                        escapeJson(accountStr), escapeJson(passwordStr)), 1).getExecResult();
        if (ret == 0) {
            showProgressDialog();
        }

    }

    @Subscribe
    public void apwifiset(Result ob) {
        KLog.getInstance().d("SelectWifiActivity----apwifiset---result =%s", ob).print();
        if (ob == null) {
            dismissProgressDialog();
            return;
        }
        if (ob.getCmd() == 2057) {
            if (ob.getExecResult() == 0) {
                showProgressDialog();
                //设备wifi设置完成后，需要连接设备wifi
                BitdogInterface.getInstance().exec(2053,
                        String.format("{\"account\":\"%s\",\"password\":\"%s\"}", escapeJson(wifiname), escapeJson(wifiPwd)), 1);
            }else {
                handleError(ob.getExecResult(),ob.getCmd(),ob.getObj());
            }
        }
        if (ob.getCmd() == 2053) {
            if (ob.getExecResult() == 0) {
                dismissProgressDialog();
                //连接wifi 成功
                Intent intent = new Intent(this, AddDeviceSettingActivity.class);
                // The device id is sent under the key deviceid, while it was read here from
                // deviceId.
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("device_username", accountStr);
                intent.putExtra("device_password", passwordStr);
                intent.putExtra("verify", verify);
                startActivity(intent);
                finish();
            } else {
               handleError(ob.getExecResult(),ob.getCmd(),ob.getObj());
            }
        }
    }

    public class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the progress dialog on every broadcast, including the scan that startScan
            // started with the dialog showing.
            dismissProgressDialog();
            if (intent != null) {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

                    List<ScanResult> tmpList = mWifiManager.getScanResults();
                    if (tmpList != null && tmpList.size() > 0) {
                        // finishRefresh(delay, success, noMoreData): a non-empty scan marks the
                        // refresh successful after 500 ms, and an empty or null one marks it
                        // failed after 1000 ms and keeps the old list.
                        refreshLayout.finishRefresh(500, true, false);
                        datas.clear();
                        addListed(tmpList);
                        adapter.notifyDataSetChanged();
                    } else {
                        refreshLayout.finishRefresh(1000, false, false);
                    }
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    //获取当前wifi状态
                    if (WifiManager.WIFI_STATE_ENABLED == intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                        if (canScan) {
                            showProgressDialog();
                        }
                        // A Wi-Fi turned on while this screen is showing starts a new scan, and
                        // any other state, including enabling, clears the list.
                        mWifiManager.startScan();
                    } else {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and unregistered in onPause, so the two
        // stay paired and no broadcast is handled while paused.
        mReceiver = new mBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        // Request code 3 is the value doAction checks before it enables scanning.
        checkThePermisson(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},3,getString(R.string.local_permi));
    }

    @Override
    public void doAction(int requestCount) {
        super.doAction(requestCount);
        if (requestCount==3){
            canScan = true;
            startScan();
        }
    }

    /**
     * 开始wifi 扫描
     */
    private void startScan() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs through BitdogInterface.post, and the list redraw and toast are posted
                // again separately. With Wi-Fi off the list is cleared and a notice shown. With
                // Wi-Fi on and an empty list, a fresh scan is started and its results come through
                // the receiver. With entries already listed, the list is rebuilt from the last
                // cached scan without scanning.
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    if (datas != null) {
                        datas.clear();
                    }
                    if (adapter != null) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                Toast.makeText(SelectWifiActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
                            }
                        }, 3);
                    }
                } else {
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
            // A network counts as a device when its SSID starts with HSIPC or HSNVR. Device
            // networks are kept only when startMode equals CONNECT_DEVICE_WIFI_MODE, and other
            // networks only otherwise, so with startMode at -1 only non-device networks are
            // listed. Duplicate SSIDs are not merged.
            boolean isDevice = result.SSID.startsWith("HSIPC") || result.SSID.startsWith("HSNVR");
            if (isDevice == (startMode == CONNECT_DEVICE_WIFI_MODE)) {
                datas.add(result);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
