/*
 * Last step of adding a device: the user names it and, in the normal flow, picks a group, then the
 * title's right button sends a command through BitdogInterface.exec. Outcomes arrive as Result
 * events in submit(Result), which chains calls: success on 2034 or 3015 sends a 2035
 * group-assignment request, and success on 2035 or 2037 closes the screen; failures go to
 * handleError. A tag of 1 selects the shared-device flow (group row hidden, addShareDevice); any
 * other value selects submit(). Each JSON payload is built with String.format, with every value
 * passed through jsonEscape.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.common.appview.pop.EditPopup;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceSettingActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private TextView mDeviceName;
    private RelativeLayout mSetDeviceNameLayout;
    private TextView mGroupChoose;
    private RelativeLayout mChooseGroupLayout;

    private EditPopup editPopup;

    /**
     * Matched in onActivityResult to recognise the group chooser's reply.
     */
    private static final int CHOOSE_DEVICE_GROUP_REQUEST = 0x11C;
    /**
     * Read from the "tag" extra with -1 as default; only the value 1 switches to the shared-device
     * flow.
     */
    private int tag;

    /**
     * Comes from the "deviceid" extra and drives the normal 2034 flow and the group chooser.
     */
    private String deviceId;
    /**
     * Filled by splitting deviceID in addShareDevice and read again when the 3015 result arrives,
     * so it must be set before that event.
     */
    private String device[];
    /**
     * Comes from the separate "deviceId" extra and is used only in the shared flow. It holds
     * either three ";"-separated parts or a JSON object with a token.
     */
    private String deviceID;
    private String deviceName;
    private String device_verify = "";
    private String device_password = "";
    private String verify = "";
    /**
     * Set only from the group chooser's result and sent as cate_id in the 2035 request after a
     * successful 2034.
     */
    private String cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_setting);
        getData();
        initView();
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceid");
            device_verify = intent.getStringExtra("device_username"); //username
            device_password = intent.getStringExtra("device_password");
            verify = intent.getStringExtra("verify");
            deviceID = intent.getStringExtra("deviceId");  //接口返回的设备信息
            tag = intent.getIntExtra("tag", -1);
        }
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.add_setting);
        mDeviceName = findViewById(R.id.device_name);
        mSetDeviceNameLayout = findViewById(R.id.set_device_name_layout);
        mGroupChoose = findViewById(R.id.group_choose);
        mChooseGroupLayout = findViewById(R.id.choose_group_layout);

        mTitle.setTitle(getString(R.string.add_setting));
        mTitle.setTitleRightText(getString(R.string.finish));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDeviceSettingActivity.this.finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tag == 1) {
                    addShareDevice();
                } else {
                    submit();
                }
            }
        });

        if (tag == 1) {
            mChooseGroupLayout.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            mChooseGroupLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        mSetDeviceNameLayout.setOnClickListener(this);
        mChooseGroupLayout.setOnClickListener(this);
    }

    // 转义后再拼进JSON字符串，null保持原样
    private static String jsonEscape(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        // Strips the outer quotes that JSONObject.quote adds, so the value fits inside the quotes
        // of the format string; e.g. a"b quotes to "a\"b" and comes back as a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }

    private void addShareDevice() {
        deviceName = mDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.ToastMessage(AddDeviceSettingActivity.this, this.getString(R.string.set_device_name_tips));
            return;
        }
        // A ";" takes precedence over the token check; when neither matches, the button does
        // nothing.
        if (deviceID.contains(";")) {
            device = deviceID.split(";");
            KLog.getInstance().d("device.length-------- %s", device.length).print();
            // Exactly three parts are needed, sent as device id, local user and local password;
            // any other count does nothing.
            if (device.length == 3) {
                showProgressDialog();
                if (BitdogInterface.getInstance().exec(3015, String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}", jsonEscape(device[0]), jsonEscape(device[1]), jsonEscape(device[2])), 1).getExecResult() == 0) {
                    showProgressDialog();
                }
            }
        } else if (deviceID.contains("token")) {
            KLog.getInstance().d("device.length-------- %s", deviceID).print();
            String token = "";
            // A parse failure leaves token empty, and the 2037 request is still sent with it.
            try {
                JSONObject obj = new JSONObject(deviceID);
                token = obj.optString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog();
            if (BitdogInterface.getInstance().exec(2037, String.format("{\"token\":\"%s\",\"device_name\":\"%s\"}", jsonEscape(token), jsonEscape(deviceName)), 1).getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }


    private void submit() {
        deviceName = mDeviceName.getText().toString().trim();
        String groupName = mGroupChoose.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.ToastMessage(AddDeviceSettingActivity.this, this.getString(R.string.set_device_name_tips));
            return;
        }
        // The group text is only set from the chooser's result, so a non-empty value shows a group
        // was picked in that flow.
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.ToastMessage(AddDeviceSettingActivity.this, this.getString(R.string.choose_group));
            return;
        }
        if (BitdogInterface.getInstance().exec(2034, String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\",\"verify\":\"%s\"}", jsonEscape(deviceId), jsonEscape(device_verify), jsonEscape(device_password), jsonEscape(verify)), 1).getExecResult() == 0) {
            showProgressDialog();
        }

    }


    @Subscribe
    public void submit(final Result result) {
        // A null event only closes the progress dialog.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("AddDeviceSettingActivity----submit---result =%s", result).print();
        if (result.getExecResult() == 0) {
            if (result.getCmd() == 2034) {
                // Uses the cateId from the chooser's reply together with the name captured when
                // the button was pressed.
                sendDevice2Group(deviceId, cateId, deviceName);  //发送添加到群组
            }
            if (result.getCmd() == 3015) {
                // Shared devices always go to cate_id "1", using the device id taken from the
                // split deviceID.
                sendDevice2Group(device[0], "1", deviceName);
            }
            if (result.getCmd() == 2037) {
                dismissProgressDialog();
                finish();
            }
            // 2035 is the group-assignment request from sendDevice2Group; its success ends both
            // the normal and the shared-by-id flows.
            if (result.getCmd() == 2035) {
                dismissProgressDialog();
                finish();
            }

        } else {
            // Any non-zero exec result goes to handleError with its command and payload, whichever
            // command it came from.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }


    private void sendDevice2Group(String deviceId, String catiId, String equipName) {
        BitdogInterface.getInstance().exec(2035, String.format("{\"device_id\":\"%s\",\"cate_id\":\"%s\",\"device_name\":\"%s\"}", jsonEscape(deviceId), jsonEscape(catiId), jsonEscape(equipName)), 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_device_name_layout:
                showEditPop();
                break;
            case R.id.choose_group_layout:
                chooseGroup();
                break;
            // The sure and cancel ids come from the popup's buttons, because showEditPop registers
            // this activity as their listener; editPopup is therefore set whenever these cases
            // run.
            case R.id.sure:
                // This local shadows the deviceName field; the field is only updated when the
                // title's right button is pressed.
                String deviceName = editPopup.getEditText();
                if (TextUtils.isEmpty(deviceName)) {
                    Toast.makeText(AddDeviceSettingActivity.this, R.string.set_device_name_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                mDeviceName.setText(deviceName);
                // The popup closes only on a non-empty name; an empty one shows a toast and keeps
                // it open.
                editPopup.dismiss();
                break;
            case R.id.cancel:
                editPopup.dismiss();
                break;
        }
    }


    private void chooseGroup() {
        Intent intent = new Intent(this, DeviceGroupEditActivity.class);
        // Requests the chooser in check_type 2, and its reply arrives under
        // CHOOSE_DEVICE_GROUP_REQUEST.
        intent.putExtra("check_type", 2);
        intent.putExtra("equip_id", deviceId);
        startActivityForResult(intent, CHOOSE_DEVICE_GROUP_REQUEST);
    }


    private void showEditPop() {
        // A new popup is built on every open, so no text typed earlier carries over.
        editPopup = (EditPopup) new EditPopup(AddDeviceSettingActivity.this).createPopup();
        editPopup.setTitleText(this.getString(R.string.device_name));
        editPopup.setEditHint(this.getString(R.string.set_device_name_tips));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        // A name captured by a previous button press overrides the displayed text as the prefill.
        if (!TextUtils.isEmpty(deviceName)) {
            editPopup.setNameEdit(deviceName);
        }
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.add_setting_layout), 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or dataless reply leaves both the group text and cateId unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case CHOOSE_DEVICE_GROUP_REQUEST:
                String group_name = data.getStringExtra("change_group_only");
                // Overwritten on every OK reply, even with null, while the group text changes only
                // when a name is returned.
                cateId = data.getStringExtra("cate_Id");
                if (group_name != null) {
                    mGroupChoose.setText(group_name);
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
