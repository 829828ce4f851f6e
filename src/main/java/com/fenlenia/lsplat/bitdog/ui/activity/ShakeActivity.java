/*
 * The accelerometer is listened to only between onResume and onPause, and onSensorChanged turns a
 * strong enough, not too frequent reading into the same search() the button calls. search sends
 * 2055 and, if the command is accepted, sets searching and shows the dialog. searchResult gets the
 * bus answer on the main thread, takes only a 2055 answer while searching, refills the two
 * parallel lists and refreshes the adapter. A tapped row's position is the index of its device.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.fenlenia.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Shake the phone (or tap the search button) to look for devices on the phone's network with
 * the LAN search, command 2055, as the local search screen does. The devices found are listed;
 * tapping one opens binding for it (SerialBindDeivceActivity with its id, address and port).
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {

    /** A shake: the acceleration this many times gravity. */
    private static final float SHAKE_G = 2.5f;
    /** Shakes closer together than this count once. */
    private static final long SHAKE_GAP_MS = 1500;
    /** 20003 from the search: no device answered. */
    private static final int NONE_FOUND = 20003;

    private TitleView mTitle;
    private TextView mTip;
    private TextView mSearch;
    private ListView mDeviceList;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * elapsedRealtime of the last counted shake; it starts at 0, so the first shake after start
     * counts.
     */
    private long lastShake;
    /**
     * True from an accepted 2055 until its answer arrives; it turns search() into a no-op and
     * makes searchResult drop answers it did not ask for.
     */
    private boolean searching = false;

    /**
     * Kept in step with rows, so index i in both lists is the same device.
     */
    private final List<LocalDevice> devices = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    /**
     * The adapter is backed by rows, so clearing and refilling rows and then calling
     * notifyDataSetChanged redraws the list.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without the sensor service or an accelerometer this stays null; the button still
        // searches and the listener is never registered.
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.shake_title);
        mTip = findViewById(R.id.shake_tip);
        mSearch = findViewById(R.id.shake_search);
        mDeviceList = findViewById(R.id.shake_device_list);

        mTitle.setTitle(getString(R.string.shake_title));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        mDeviceList.setAdapter(adapter);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes devices directly because both lists are filled together, one
                // entry per device.
                if (position < devices.size()) {
                    LocalDevice device = devices.get(position);
                    Action.startSerialBindDeivceActivity(ShakeActivity.this, device.getDeviceId(), 1,
                            device.getDeviceIp(), device.getDevicePort());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accelerometer != null) {
            // Registered in onResume and removed in onPause, so shakes are read only while the
            // screen is in front; SENSOR_DELAY_UI keeps the rate moderate.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (accelerometer != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by GRAVITY_EARTH gives each axis in g; a phone at rest reads about (0, 0,
        // 9.81), which gives a magnitude of about 1.0.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A reading of (20, 15, 9.81) m/s² gives (2.04, 1.53, 1.0) g and a magnitude of √7.5 ≈
        // 2.74, which is at least 2.5, so it counts as a shake.
        if (Math.sqrt(x * x + y * y + z * z) < SHAKE_G) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // For example, after a shake at 10000 ms, one at 11000 ms is dropped (1000 < 1500) and one
        // at 11600 ms counts; a dropped reading does not move lastShake.
        if (now - lastShake < SHAKE_GAP_MS) {
            return;
        }
        lastShake = now;
        search();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** One search at a time; the search itself may take up to about 50 seconds. */
    private void search() {
        if (searching) {
            return;
        }
        // exec's answer only tells whether the search started, and the devices arrive later in
        // searchResult. On failure nothing changes and the user can shake or tap again.
        Result result = BitdogInterface.getInstance().exec(2055, "", 1);
        if (result.getExecResult() == 0) {
            searching = true;
            mTip.setText(R.string.shake_searching);
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchResult(SearchDeviceResultEvent event) {
        // Answers that arrive when no search was started here are dropped.
        if (event == null || event.getCmd() != 2055 || !searching) {
            return;
        }
        KLog.getInstance().d("ShakeActivity search result %s", event).print();
        searching = false;
        dismissProgressDialog();
        // Both lists are cleared first, so a failed search shows an empty list rather than the
        // previous devices.
        devices.clear();
        rows.clear();
        if (event.getResultCode() == 0 && event.getLocalDevices() != null) {
            for (LocalDevice device : event.getLocalDevices()) {
                // Null entries are skipped so rows and devices stay in step.
                if (device == null) {
                    continue;
                }
                devices.add(device);
                // An unnamed device shows its id on both lines, with its address and port on the
                // second.
                String name = TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceId() : device.getDeviceName();
                rows.add(name + "\n" + device.getDeviceId() + "  " + device.getDeviceIp() + ":" + device.getDevicePort());
            }
        }
        adapter.notifyDataSetChanged();
        // The tip goes back to shake_tip whenever no device is listed, whatever the result code
        // was.
        mTip.setText(devices.isEmpty() ? R.string.shake_tip : R.string.shake_found);
        // 20003 only shows a toast, other non-zero codes go to handleError, and 0 adds nothing
        // more.
        if (event.getResultCode() == NONE_FOUND) {
            ToastUtils.ToastMessage(this, getString(R.string.shake_none_found));
        } else if (event.getResultCode() != 0) {
            handleError(event.getResultCode(), event.getCmd(), null);
        }
    }
}
