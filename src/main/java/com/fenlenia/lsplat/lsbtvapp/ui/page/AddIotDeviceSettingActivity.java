/*
 * Collects a display name and a group for a device whose id and credentials arrive in the
 * launching Intent, then binds it through BitdogInterface command 2076 and, on success, sets the
 * device's nickname over IOTHttpUtil before closing. Results of the exec calls come back
 * asynchronously through the EventBus subscriber getResult, which picks the next step by command
 * number and exec result. When binding fails with one of the two OVER_COUNTRY codes and the
 * response carries a url, its pk and dn query parameters drive a second path. That path sends
 * command 2094 at once, or 2095 after the user confirms a tip popup when the model is IPC,
 * followed by 2096 and the nickname request. Fields such as deviceName, cateId, productKey and
 * iotDeviceName are shared state written by the UI and result handlers and read by later steps.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.common.appview.pop.TipPop;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceGroupEditActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.common.appview.pop.EditPopup;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIotDeviceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in chooseGroup and matched in
     * onActivityResult; results for any other request code are ignored.
     */
    private static final int CHOOSE_DEVICE_GROUP_REQUEST = 0x11C;

    /**
     * Failure exec results of command 2076 that, when the response also carries a url, switch to
     * the pk/dn binding path instead of going straight to handleError.
     */
    private static final int OVER_COUNTRY_BIND = 0x80d;
    private static final int OVER_COUNTRY_FAIL = 0x80e;


    private RelativeLayout mSetDeviceNameLayout;
    private TextView mDeviceName;
    private RelativeLayout mChooseGroupLayout;
    private TextView mGroupChoose;

    private TitleView mTitle;

    private EditPopup editPopup;

    /**
     * Set only from the group picker's result; sent as cate_id in commands 2076 and 2096, and as
     * an empty string in 2076 when no group id was returned.
     */
    private String cateId;  //分组的id
    private String deviceId;  //设备id

    /**
     * Filled from the trimmed name view in submit and later used as the nickname; once set,
     * showEditPop prefills it instead of the view text.
     */
    private String deviceName;

    /**
     * These default to "" but are overwritten by getStringExtra in onCreate, so they become null
     * when the extras are absent. submit then sends them as empty strings.
     */
    private String device_verify = "";
    private String device_password = "";
    /**
     * Optional; submit replaces null or empty with "" before sending.
     */
    private String verifyCode;

    /**
     * Parsed from the pk and dn query parameters of the url in a failed 2076 response; both must
     * be non-empty for the tip popup's confirm to send command 2095.
     */
    private String productKey = "";
    private String iotDeviceName = "";

    /**
     * Created lazily on the first showTips and reused, so its confirm listener reads whichever
     * productKey and iotDeviceName are current at click time.
     */
    private TipPop mTipPop;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_setting);
        // Extras are read once here; initView must run after setContentView because it looks up
        // views in that layout.
        Intent i = getIntent();
        if (i != null){
            deviceId = i.getStringExtra("deviceid");
            device_verify = i.getStringExtra("device_username");
            device_password = i.getStringExtra("device_password");
            verifyCode = i.getStringExtra("verifyCode");
        }
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.add_setting);
        mDeviceName = findViewById(R.id.device_name);
        mSetDeviceNameLayout = findViewById(R.id.set_device_name_layout);
        mGroupChoose = findViewById(R.id.group_choose);
        mChooseGroupLayout = findViewById(R.id.choose_group_layout);

        mTitle.setTitle(getString(R.string.add_setting));
        mTitle.setTitleRightText(getString(R.string.finish));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // The group row and its divider are made visible so the group, which submit requires, can
        // be chosen.
        mChooseGroupLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.line).setVisibility(View.VISIBLE);

        mSetDeviceNameLayout.setOnClickListener(this);
        mChooseGroupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup's sure and cancel buttons share this listener with the two rows; editPopup is
        // non-null only after showEditPop, the only place those buttons are wired to this
        // listener.
        int id = v.getId();
        if (id == R.id.set_device_name_layout) {
            showEditPop();//设置名称
        } else if (id == R.id.choose_group_layout) {
            chooseGroup();//选择分组
        } else if (id == R.id.sure) {
            // An empty name keeps the popup open with a hint; otherwise the text goes into the
            // name view, from which submit later reads it.
            String nameEdit = editPopup.getEditText();
            if (TextUtils.isEmpty(nameEdit)) {
                Toast.makeText(this, R.string.set_device_name_tips, Toast.LENGTH_SHORT).show();
            } else {
                mDeviceName.setText(nameEdit);
                editPopup.dismiss();
            }
        } else if (id == R.id.cancel) {
            editPopup.dismiss();
        }
    }

    /**
     * 选择分组
     */
    private void chooseGroup() {
        Intent i = new Intent(this, DeviceGroupEditActivity.class);
        // The group picker receives check_type 2 and the device id; its answer is handled in
        // onActivityResult.
        i.putExtra("check_type", 2);
        i.putExtra("equip_id", deviceId);
        startActivityForResult(i, CHOOSE_DEVICE_GROUP_REQUEST);
    }

    /**
     * 弹出修改名称
     */
    private void showEditPop() {
        // A new popup is built on every open, replacing the previous editPopup reference.
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.device_name));
        editPopup.setEditHint(getString(R.string.set_device_name_tips));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        // After a submit, deviceName holds the trimmed name, so the prefill prefers it over the
        // raw view text.
        if (!TextUtils.isEmpty(deviceName)) {
            editPopup.setNameEdit(deviceName);
        }
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.add_setting_layout), 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without data leave the shown group and cateId unchanged.
        if (RESULT_OK != resultCode || null == data) {
            return;
        }
        switch (requestCode) {
            case CHOOSE_DEVICE_GROUP_REQUEST:// 选择分组
                String name = data.getStringExtra("change_group_only");
                // cateId is overwritten even when the extra is absent, while the displayed group
                // name changes only when a name is returned.
                cateId = data.getStringExtra("cate_Id");
                if (name != null) {
                    mGroupChoose.setText(name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设备名字、设备分组就绪后 调用此函数
     */
    private void submit() {
        deviceName = mDeviceName.getText().toString().trim();
        String groupName = mGroupChoose.getText().toString().trim();
        // Both checks run before the progress dialog shows, so a missing name or group only toasts
        // and sends nothing.
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.ToastMessage(this, getString(R.string.set_device_name_tips));
            return;
        }
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.ToastMessage(this, getString(R.string.choose_group));
            return;
        }

        //-------------处理校验码
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCode = "";
        }

        showProgressDialog();
        // The values are escaped by JSONObject, and absent ones are sent as empty strings. The
        // result comes back in getResult with cmd 2076.
        JSONObject params = new JSONObject();
        // Example: deviceId "d1" with no credentials, group or code gives
        // {"device_id":"d1","device_user":"","device_pwd":"","cate_id":"","verify":""}.
        try {
            params.put("device_id", deviceId == null ? "" : deviceId);
            params.put("device_user", device_verify == null ? "" : device_verify);
            params.put("device_pwd", device_password == null ? "" : device_password);
            params.put("cate_id", cateId == null ? "" : cateId);
            params.put("verify", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(
                2076,
                params.toString(),
                1);
    }

    private void showTips() {
        // The runnable first dismisses the progress dialog left over from submit, then shows the
        // tip; the isShowing check keeps a second call from showing it twice.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (mTipPop == null) {
                    mTipPop = (TipPop) new TipPop(AddIotDeviceSettingActivity.this).createPopup();
                    mTipPop.setContentText(getString(com.fenlenia.lsplat.bitvision.R.string.iot_local_tips))
                            .setSureText(getString(com.fenlenia.lsplat.bitvision.R.string.next))
                            .sureTextOnClickListener(v -> {
                                mTipPop.dismiss();
                                // Confirm sends command 2095 with the parsed key and name only
                                // when both are non-empty; otherwise the popup just closes and the
                                // activity stays open.
                                if (!TextUtils.isEmpty(productKey) && !TextUtils.isEmpty(iotDeviceName)) {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("productKey", productKey);
                                        obj.put("deviceName", iotDeviceName);
                                        showProgressDialog();
                                        BitdogInterface.getInstance().exec(2095,
                                                obj.toString(), 1);
                                    } catch (JSONException e) {

                                    }
                                }
                            })
                            .cancelTextOnClickListener(v -> mTipPop.dismiss());
                }
                if (mTipPop.isShowing()) {
                    return;
                }
                mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }, 3);
    }

    @Subscribe
    public void getResult(Result result) {
        if (result == null) {
            return;
        }

        if (result.getExecResult() == 0) {
            if (result.getCmd() == 2076) {
                Object obj = result.getObj();
                KLog.getInstance().d("debug iot device bind ret = %s", obj).print();
                // A success without a JSONObject payload closes the screen without setting a
                // nickname.
                if (obj == null || !(obj instanceof JSONObject)) {
                    dismissProgressDialog();
                    finish();
                    return;
                }
                JSONObject jsonObject = ((JSONObject) obj).optJSONObject("data");
                KLog.getInstance().d("debug iot device bind data = %s", jsonObject).print();
                // If data or iot_id is absent, the nickname request goes out with an empty iotId.
                String iot_id = "";
                if (jsonObject != null) {
                    iot_id = jsonObject.optString("iot_id");
                }

                requestSetDeviceNickName(deviceName, iot_id);
            }else if (result.getCmd() == 2094
                    || result.getCmd() == 2095) {
                // Success of 2094 or 2095 sends 2096 with the device and group ids and, when the
                // payload is a JSON string, also requests the nickname with its iotId; both 2096's
                // success and the nickname callback close the screen.
                showProgressDialog();
                BitdogInterface.getInstance().exec(2096,
                        String.format("{\"device_id\":\"%s\",\"cate_id\":\"%s\"}", deviceId, cateId), 1);
                Object obj = result.getObj();
                if (obj != null && obj instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        String iot_id = jsonObject.optString("iotId");
                        requestSetDeviceNickName(deviceName, iot_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        finish();
                    }

                } else {
                    dismissProgressDialog();
                    finish();
                }
            }else if(result.getCmd() == 2096) {
                dismissProgressDialog();
                finish();
            }
        }else {
            if (result.getCmd() == 2076) {
                boolean isSuc = false;
                // Only these two codes are examined further; any other 2076 failure, or one
                // without a usable url, falls through to handleError.
                if (result.getExecResult() == OVER_COUNTRY_BIND || result.getExecResult() == OVER_COUNTRY_FAIL) {
                    JSONObject resObj = null;
                    if (result.getObj() != null) {
                        // The payload may arrive as a JSONObject or as JSON text; unparsable text
                        // leaves resObj null and so reaches handleError.
                        if (result.getObj() instanceof JSONObject) {
                            resObj = (JSONObject) result.getObj();
                        } else if (result.getObj() instanceof String) {
                            try {
                                resObj = new JSONObject((String) result.getObj());
                            } catch (JSONException e) {
                            }
                        }
                        if (resObj != null) {
                            JSONObject dataObj = resObj.optJSONObject("data");
                            // A response with no "data" object is treated as one without a url.
                            if (dataObj == null) {
                                dataObj = new JSONObject();
                            }
                            String type =dataObj.optString("device_model");
                            String url = dataObj.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                // Example: a url ending in ?pk=A&dn=B gives productKey "A" and
                                // iotDeviceName "B"; a missing parameter gives null.
                                Uri uri = Uri.parse(url);
                                productKey = uri.getQueryParameter("pk");
                                iotDeviceName = uri.getQueryParameter("dn");
                                // An IPC model waits for the user in the tip popup before sending
                                // 2095; other models send 2094 at once, and the progress dialog
                                // stays up until its result.
                                if ("IPC".equals(type)) {
                                    showTips();
                                    isSuc = true;
                                } else {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("productKey", productKey);
                                        obj.put("deviceName", iotDeviceName);
                                        BitdogInterface.getInstance().exec(2094,
                                                obj.toString(), 1);
                                        isSuc = true;
                                    } catch (JSONException e) {
                                        isSuc = false;
                                    }
                                }
                            }
                        }
                    }
                }

                // isSuc is true only when a follow-up step was started, so the dialog stays up
                // exactly in those cases.
                if (!isSuc) {
                    dismissProgressDialog();
                    handleError(result.getExecResult(),result.getCmd(),result.getObj());
                }
            }else if(result.getCmd() == 2094
                    || result.getCmd() == 2095) {
                dismissProgressDialog();
                // Two exec results get their own toasts; on every 2094 or 2095 failure the screen
                // stays open.
                if (result.getExecResult() == 20007)
                {
                    ToastUtils.ToastMessage(this, getString(com.fenlenia.lsplat.bitvision.R.string.iot_local_tips));
                } else if (result.getExecResult() == 6618){
                    ToastUtils.ToastMessage(this, getString(com.fenlenia.lsplat.bitvision.R.string.iot_local_tips2));
                }else{
                    handleError(result.getExecResult(),result.getCmd(),result.getObj());
                }

            }
        }
    }

    /**
     * Success and failure both dismiss the dialog and close the screen, so a failed nickname call
     * still ends the flow without a retry.
     */
    private void requestSetDeviceNickName(final String deviceName, final String iotId) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("nickName", deviceName);
        requestMap.put("iotId", iotId);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/setDeviceNickName", "1.0.6", requestMap, new NetCall() {
            @Override
            public String success(String successMsg) {
                JSONObject obj = new JSONObject();
                try {
                    // On success the same iot id and nickname are passed to command 2093 before
                    // closing.
                    obj.put("iot_id", iotId);
                    obj.put("nickname", deviceName);
                    BitdogInterface.getInstance().exec(2093,
                            obj.toString(), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AddIotDeviceSettingActivity.this.dismissProgressDialog();
                AddIotDeviceSettingActivity.this.finish();
                return successMsg;
            }

            @Override
            public void failed(String errorMsg) {
                AddIotDeviceSettingActivity.this.dismissProgressDialog();
                AddIotDeviceSettingActivity.this.finish();
            }
        });
    }

}
