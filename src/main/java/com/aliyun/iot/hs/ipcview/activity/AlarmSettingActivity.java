/*
 * Screen for alarm settings that shows a title bar whose back button closes the screen and binds
 * two text views. A settings listener logs each changed key and passes it to refreshUI on the UI
 * thread; refreshUI and both value callbacks currently do nothing.
 */
package com.aliyun.iot.hs.ipcview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.hs.ipcview.R;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.common.appview.titleview.TitleView;

public class AlarmSettingActivity extends Activity {

    private static final String TAG = "AlarmSettingActivity";
    private TitleView alarmTitle;

    private TextView alarmSensi;
    private TextView alarmfraqu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        initView();

    }

    private void initView() {
        alarmTitle = (TitleView) findViewById(R.id.alarmTitle);
        // The title bar's right image is hidden, so only the back button and the title are shown.
        alarmTitle.setRightImgVisibility(View.GONE);
        alarmTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        alarmTitle.setTitle(getResources().getString(R.string.alarm_title));
        alarmSensi = (TextView)findViewById(R.id.alarmSensi);
        alarmfraqu = (TextView)findViewById(R.id.alarmfraqu);
    }

    private void refreshUI(String key) {
    }

    private SharePreferenceManager.OnCallSetListener mOnCallListener = new SharePreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(final String key) {
            Log.d(TAG, "key is " + key);
            // The callback can arrive on any thread, so the refresh is posted to the UI thread
            // before any views are touched. The key is final so that the Runnable can capture it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI(key);
                }
            });
        }

        @Override
        public void onCallSetValue(String name, String key, String value) {

        }

        @Override
        public void onCallSetArrayValue(String name, String key, Object[] arrayValue) {

        }
    };


}
