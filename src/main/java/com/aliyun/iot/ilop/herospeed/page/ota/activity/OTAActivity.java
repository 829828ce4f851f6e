/*
 * Shows one device's firmware state. onCreate reads the device passed in the intent, closes the
 * page at once if it is missing or of another type, and otherwise fills the title bar, the device
 * name and the two version lines, putting a placeholder text where a version is blank.
 */
package com.aliyun.iot.ilop.herospeed.page.ota.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.ota.bean.OTADeviceSimpleInfo;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

/**
 * Firmware upgrade page of one device: shows the device the settings page hands over in the
 * extra KEY_DEVICE_INFO, with the firmware it runs and the one it can be upgraded to. Without
 * that extra there is nothing to show and the page closes.
 */
public class OTAActivity extends BaseActivity {

    public static final String KEY_DEVICE_INFO = "OTA_KEY_DEVICESIMPLE_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        // instanceof is also false for null, so a missing extra or one of another class finishes
        // the page before any layout is set. The return keeps the rest of onCreate from looking up
        // views that were never inflated.
        if (!(extra instanceof OTADeviceSimpleInfo)) {
            finish();
            return;
        }
        OTADeviceSimpleInfo info = (OTADeviceSimpleInfo) extra;
        setContentView(R.layout.activity_ota);

        TitleView title = findViewById(R.id.ota_title);
        title.setTitle(R.string.ota_title);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.ota_device_name)).setText(info.displayName());
        ((TextView) findViewById(R.id.ota_current_version)).setText(
                getString(R.string.ota_current_version, orUnknown(info.currentVersion)));
        ((TextView) findViewById(R.id.ota_new_version)).setText(
                getString(R.string.ota_new_version, orUnknown(info.version)));
    }

    /**
     * Turns null or "" into the "unknown" string, so the version format strings always get a value
     * to fill in.
     */
    private String orUnknown(String version) {
        return TextUtils.isEmpty(version) ? getString(R.string.ota_version_unknown) : version;
    }
}
