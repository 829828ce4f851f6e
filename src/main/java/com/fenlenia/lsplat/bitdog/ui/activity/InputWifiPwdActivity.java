/*
 * Reads the SSID, security type and mode from the intent and shows them. On "next" it checks the
 * password and sends one JSON body as command 2053 or 2056, depending on the mode. The answers
 * arrive over EventBus at three main-thread subscribers, and each one ignores events whose cmd is
 * not its own, so one screen serves both modes. In the device Wi-Fi mode the 2053 answer starts a
 * 2055 search, and that search's answer opens binding. In the phone mode the 2056 answer becomes a
 * device list, and whichever answer ends the chain or reports an error dismisses the progress
 * dialog.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.fenlenia.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.fenlenia.lsplat.work.mode.event.WifiSettingResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The password of a Wi-Fi network that the user picked, for one of two jobs (extra "startMode"):
 * - CONNECT_DEVICE_WIFI_MODE (1, from SearchLocalDeviceActivity, which closes itself): the phone
 *   joins the device's own Wi-Fi (command 2053), then searches the LAN for the device (2055) and
 *   opens SerialBindDeivceActivity for the first one found, as the search screen does for an
 *   open network;
 * - CONNECT_WIFI_PHONE_MODE (2, from AddDeviceByWifiActivity): the phone sends the network's name
 *   and password to devices waiting for Wi-Fi (the Wi-Fi link, command 2056) and lists the
 *   devices that joined (WifiDeviceListActivity, extra "searchs").
 * Extras: "ssid" and "wifi_type" (the security type, e.g. "WPA2-PSK"; shown only).
 */
public class InputWifiPwdActivity extends BaseActivity {

    /**
     * Values of the "startMode" extra; the title and next() compare only against
     * CONNECT_DEVICE_WIFI_MODE, so any other value behaves as the phone mode.
     */
    public static final int CONNECT_DEVICE_WIFI_MODE = 1;
    public static final int CONNECT_WIFI_PHONE_MODE = 2;

    private TitleView mTitle;
    private TextView mSsidText;
    private TextView mTypeText;
    private EditText mPassword;

    private String ssid;
    private String wifiType;
    private int startMode = CONNECT_WIFI_PHONE_MODE;

    /**
     * Starts the screen with the three extras that onCreate reads; startMode should be one of the
     * two constants above.
     */
    public static void startInputWifiAvtivity(Context context, String ssid, String wifiType, int startMode) {
        Intent intent = new Intent(context, InputWifiPwdActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("wifi_type", wifiType);
        intent.putExtra("startMode", startMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_wifi_pwd);
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        wifiType = intent.getStringExtra("wifi_type");
        // A missing extra falls back to the phone mode, the same default as the field.
        startMode = intent.getIntExtra("startMode", CONNECT_WIFI_PHONE_MODE);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.input_wifi_pwd_title);
        mSsidText = findViewById(R.id.input_wifi_pwd_ssid);
        mTypeText = findViewById(R.id.input_wifi_pwd_type);
        mPassword = findViewById(R.id.input_wifi_pwd_password);
        // The title is net_add for the device Wi-Fi mode and wifi_add for every other value.
        mTitle.setTitle(getString(startMode == CONNECT_DEVICE_WIFI_MODE ? R.string.net_add : R.string.wifi_add));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null extras show as empty text; a null or empty ssid is caught again in next() before
        // anything is sent.
        mSsidText.setText(ssid == null ? "" : ssid);
        mTypeText.setText(wifiType == null ? "" : wifiType);
        findViewById(R.id.input_wifi_pwd_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.ToastMessage(this, getString(R.string.input_wifi_pwd_no_ssid));
            return;
        }
        String password = mPassword.getText().toString();
        // Only an open network goes without a password.
        if (TextUtils.isEmpty(password) && !"OPEN".equals(wifiType)) {
            ToastUtils.ToastMessage(this, getString(R.string.input_wifi_pwd));
            mPassword.requestFocus();
            return;
        }
        // Both commands take the same body, e.g. {"account":"home","password":"abc12345"}, and
        // only the command number differs; an open network sends an empty password.
        JSONObject json = new JSONObject();
        try {
            json.put("account", ssid);
            json.put("password", password);
        } catch (JSONException e) {
            return;
        }
        int cmd = startMode == CONNECT_DEVICE_WIFI_MODE ? 2053 : 2056;
        // With a null result or a non-zero exec result no dialog is shown and the user stays on
        // the form and can press next again.
        Result result = BitdogInterface.getInstance().exec(cmd, json.toString(), 1);
        if (result != null && result.getExecResult() == 0) {
            // The Wi-Fi link waits up to 50 s for devices; the dialog stays up until its answer.
            showProgressDialog();
        }
    }

    /** 2053: the phone joined the device's Wi-Fi; the device is then searched for (2055). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectWifi(Result result) {
        // Every Result posted on the bus reaches this subscriber, so answers to other commands are
        // dropped here.
        if (result == null || result.getCmd() != 2053) {
            return;
        }
        KLog.getInstance().d("InputWifiPwdActivity connectWifi %s", result).print();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.connect_ok));
            // The dialog stays up across this second command; searchLocalDevices dismisses it when
            // the 2055 answer arrives.
            BitdogInterface.getInstance().exec(2055, "", 1);
        } else {
            dismissProgressDialog();
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    /** 2055: the devices on the device's Wi-Fi; the first one is bound. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchLocalDevices(SearchDeviceResultEvent event) {
        if (event == null || event.getCmd() != 2055) {
            return;
        }
        // The dialog is dismissed before the outcome is checked, so a successful search with an
        // empty list leaves the form open with no dialog and no message.
        dismissProgressDialog();
        if (event.getResultCode() == 0) {
            List<LocalDevice> devices = event.getLocalDevices();
            if (devices != null && !devices.isEmpty()) {
                // Only the first device is bound even when several answer; the 1 passed along
                // matches what ShakeActivity passes for a LAN device.
                LocalDevice device = devices.get(0);
                Action.startSerialBindDeivceActivity(this, device.getDeviceId(), 1, device.getDeviceIp(), device.getDevicePort());
                // finish() removes this form, so backing out of binding does not return to it.
                finish();
            }
        } else {
            handleError(event.getResultCode(), event.getCmd(), event.getLocalDevices());
        }
    }

    /** 2056: the ids of the devices that joined the network, listed for binding. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wifiLinkResult(WifiSettingResultEvent event) {
        // Only the 2056 answer is handled; other WifiSettingResultEvents are ignored.
        if (event == null || event.getCmd() != 2056) {
            return;
        }
        KLog.getInstance().d("InputWifiPwdActivity wifiLinkResult %s", event).print();
        dismissProgressDialog();
        if (event.getResultCode() != 0) {
            handleError(event.getResultCode(), event.getCmd(), null);
            return;
        }
        // Each id is wrapped as {"device_id": id}, so LocalDevice.parse builds a device that holds
        // only its id; e.g. ids "A1" and "B2" give two devices.
        ArrayList<LocalDevice> devices = new ArrayList<>();
        for (String id : event.getDeviceIds()) {
            try {
                LocalDevice device = LocalDevice.parse(new JSONObject().put("device_id", id));
                if (device != null) {
                    devices.add(device);
                }
            } catch (JSONException e) {
                // An id that fails is logged and skipped, and the remaining ids are still listed.
                e.printStackTrace();
            }
        }
        // If no device was parsed, the form stays open with the dialog already gone and no message
        // shown.
        if (devices.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, WifiDeviceListActivity.class);
        intent.putExtra("searchs", devices);
        startActivity(intent);
        finish();
    }
}
