/*
 * Lets the user edit a device's name and saves it to two clouds. onCreate needs the device extra
 * and otherwise closes at once. initView fills the field with currentName, and the save button
 * runs save. save checks the text, posts it to the IoT cloud and, on success, mirrors it, updates
 * the DeviceBean and DeviceSource, then closes. A failure keeps the screen open with the typed
 * text so the user can try again.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.device.DeviceSource;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames an IoT device (started by SettingsActivity with the "device" extra, a
 * HomeBean.DeviceBean). The new nickname is set on the IoT cloud (/uc/setDeviceNickName), then
 * mirrored to the app's cloud with command 2093 and announced through
 * DeviceSource.updateNickName, which SettingsActivity listens to for its nickname label.
 */
public class ChangeEqNameActivity extends BaseActivity {

    /**
     * Set once in onCreate and never null after it, since onCreate closes the screen when the
     * extra is missing.
     */
    private HomeBean.DeviceBean device;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_eq_name);
        device = (HomeBean.DeviceBean) getIntent().getSerializableExtra("device");
        if (device == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        TitleView title = findViewById(R.id.change_eq_name_title);
        title.setTitle(R.string.device_name);
        title.setRightImgVisibility(View.GONE);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameEdit = findViewById(R.id.change_eq_name_edit);
        String current = currentName();
        nameEdit.setText(current);
        // Puts the cursor after the last character so typing appends; a 7-character name leaves
        // the cursor at 7.
        nameEdit.setSelection(current.length());

        Button save = findViewById(R.id.change_eq_name_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The nickname, or the device name while the device has none (as SettingsActivity shows it). */
    private String currentName() {
        if (!TextUtils.isEmpty(device.nickName)) {
            return device.nickName;
        }
        return device.deviceName == null ? "" : device.deviceName;
    }

    private void save() {
        // The text is trimmed, so a name of only spaces counts as empty and "  Cam " is saved as
        // "Cam".
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(this, R.string.set_device_name_tips);
            return;
        }
        // Nothing changed, so the screen closes without a network call. The comparison runs after
        // trimming, so adding only spaces around the current name also counts as unchanged.
        if (name.equals(currentName())) {
            finish();
            return;
        }
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", name);
        params.put("iotId", device.iotId);
        // Both callbacks switch to the UI thread with runOnUiThread before they touch the dialog
        // or the views.
        IOTHttpUtil.getInstance().postMapAsyn("/uc/setDeviceNickName", "1.0.6", params, new NetCall() {
            @Override
            public String success(String data) {
                // Runs in the callback itself, before the UI work; its outcome is not reported,
                // since the IoT rename already succeeded at this point.
                mirrorNickName(name);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The local bean and DeviceSource are updated together on the UI thread,
                        // before finish, so listeners such as SettingsActivity see the new name.
                        device.nickName = name;
                        DeviceSource.getInstance().updateNickName(device.iotId, name);
                        showToast(ChangeEqNameActivity.this, R.string.action_success);
                        finish();
                    }
                });
                return data;
            }

            @Override
            public void failed(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The screen stays open with the typed name so the user can try again.
                        showToast(ChangeEqNameActivity.this, R.string.set_failed);
                    }
                });
            }
        });
    }

    /** Command 2093 keeps the app's cloud record of the device in step with the IoT cloud. */
    private void mirrorNickName(String name) {
        try {
            JSONObject json = new JSONObject();
            json.put("iot_id", device.iotId);
            json.put("nickname", name);
            BitdogInterface.getInstance().exec(2093, json.toString(), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
