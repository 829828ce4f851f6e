/*
 * Shows the settings page for the single device passed in the start intent and opens sub-pages for
 * its nickname, storage, alarms, image and voice, cloud service, sharing, group and firmware
 * upgrade. The device's category, node type and NVR flags decide which entries are hidden before
 * their click handlers are set. On create it starts an OTA list request, whose result comes back
 * as a message to OTAListActivityHandler on the main looper, sets the upgrade icon and fills
 * updateDevice for the upgrade entry. It also requests device properties, and mOnCallListener then
 * fills the version text and the recording types passed to the storage page. Reboot and unbind
 * first ask for confirmation in a popup, and both listeners registered in onCreate are removed in
 * onDestroy.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting;

import com.aliyun.iot.hs.ipcview.activity.AlarmSettingActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.hs.ipcview.BaseActivity;
import com.aliyun.iot.hs.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.device.DeviceSource;
import com.aliyun.iot.ilop.herospeed.page.ota.activity.OTAActivity;
import com.aliyun.iot.ilop.herospeed.page.ota.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.herospeed.page.ota.business.listener.OTAListActivityBusinessListener;
import com.common.appview.pop.TipPop;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceGroupEditActivity;
import com.fenlenia.lsplat.lsbtvapp.ui.page.share.ShareDeviceUserActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 设备详情设置界面
 */
public class SettingsActivity extends BaseActivity implements DeviceSource.DeviceNickNameChangedListener {
    private final static String TAG = "SettingsActivity";
    /**
     * Request code for the group editor started with startActivityForResult; onActivityResult
     * matches it before it reads the new group name.
     */
    private final static int  CHANGE_DEVICE_GROUP_REQUEST = 96438;
    /**
     * Action codes passed to showTipPop; the popup's confirm button compares against them to
     * choose between the reboot and the unbind branch.
     */
    private static final int POPACTION_REBOOT = 0;
    private static final int POPACTION_UNBIND = 1;
    /**
     * Created in initData; requestOTAList returns without sending while this is still null, so
     * initData sets it before calling requestOTAList.
     */
    private IoTAPIClient mIoTAPIClient;
    /**
     * Built around handler in initData, so handler must already exist; it is the callback for the
     * OTA list request and hands results to handler as messages.
     */
    private OTAListActivityBusinessListener mListener;
    private OTAListActivityHandler handler;
    /**
     * 可升级的设备
     */
    private OTADeviceSimpleInfo updateDevice = null;
    /**
     * 当前设备sn
     */
    private TextView deviceSn;
    /**
     * 设备节点类型
     */
    private TextView deviceNetType;
    /**
     * 当前设备昵称
     */
    private TextView deviceNickname;
    /**
     * 所属组名称
     */
    private TextView groupNameTextView;
    /**
     * 顶部标题
     */
    private TitleView mSettingTitle;

    /**
     * 解绑设备的按钮
     */
    private Button device_unbind_btn;
    private RelativeLayout nickNameRel,rebootRel,storageManageRel,hdupdateRel,alarmRel,imgAndVoice;
    private TextView versionDetail,imgAndVolume;
    private AppCompatImageView upgradeImg;
    /**
     * Device read from the "settingdevice" extra in onCreate. initView, showIpcSetting and the
     * click handlers dereference it without a null check, so the extra must be present.
     * deviceNickNameChanged replaces its nickName in place.
     */
    HomeBean.DeviceBean intentDevice;
    private TipPop mTipPop;

    /**
     * 设备支持的录像类型
     */
    private List<String> deviceRecordTypes=new ArrayList<>();
    /**
     * Replaced in initData with a fixed-size list over the StorageRecordType array. Until then it
     * is an empty list, and get(0) would throw. recordType reads indexes 0 to 4, so that array
     * needs at least five entries.
     */
    private List<String> allRecordTypes=new ArrayList<>();

    /**
     * Puts the device under the same "settingdevice" key that onCreate reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, HomeBean.DeviceBean deviceBean) {
        Intent starter = new Intent(context, SettingsActivity.class);
        starter.putExtra("settingdevice", deviceBean);
        context.startActivity(starter);
    }
    //共享用户
    private LinearLayout mSharedUserLl;

    /**
     * The call order matters here. initView must run before showIpcSetting and refreshUi, which
     * use its views. handler must exist before initData builds mListener around it. initData fills
     * allRecordTypes before settingDeviceRecordTypes(null) reads indexes 0 and 1. The progress
     * dialog shown before getProperties is dismissed by mOnCallListener, registered just before,
     * in onCallSet or onCallSetValue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_m);
        intentDevice = (HomeBean.DeviceBean) getIntent().getSerializableExtra("settingdevice");
        handler = new OTAListActivityHandler(this);
        initView();
        initData();
        DeviceSource.getInstance().addDeviceNickNameChangedListener(this);
        showIpcSetting();
        refreshUi();
        SharePreferenceManager.getInstance().registerOnCallSetListener(mOnCallListener);
        showProgressDialog();
        SettingsCtrl.getInstance().getProperties(intentDevice.iotId);
        settingDeviceRecordTypes(null);
    }

    /**
     * Rebuilds deviceRecordTypes in place instead of assigning a new list, so the list stays the
     * same ArrayList that the storage click handler casts. Called with null from onCreate for
     * defaults, then again with the values the device reports.
     */
    private void settingDeviceRecordTypes(Object[] val) {
        deviceRecordTypes.clear();
        // The first entry is always the first StorageRecordMode string, whatever the device
        // reports.
        deviceRecordTypes.add(getResources().getStringArray(R.array.StorageRecordMode)[0]);
        // With no report, the list holds that mode entry plus the first two StorageRecordType
        // strings, three entries in all.
        if (val == null || val.length==0) {
            // 未上报时使用默认的两种类型
            deviceRecordTypes.add(allRecordTypes.get(0));
            deviceRecordTypes.add(allRecordTypes.get(1));
        }else{
            for (int i=0;i<val.length;i++){
                // Each element is cast to int by unboxing, so an element that is not an Integer
                // throws ClassCastException. A value recordType does not know adds an empty string
                // rather than being skipped. For example, a report of {2, 4} gives the mode entry,
                // then allRecordTypes[0], then allRecordTypes[2].
                deviceRecordTypes.add(recordType((int)val[i]));
            }
        }
    }

    // 将设备上报的录像类型位值映射为显示文本
    private String recordType(int typeValue){
        // Only the single-bit values 0x01, 0x02, 0x04, 0x08 and 0x10 are matched, each to one
        // index of allRecordTypes. 0x01 maps to index 1 and 0x02 to index 0. A combined value such
        // as 0x03 matches no branch and returns "".
        if (typeValue==0x01){
            return  allRecordTypes.get(1);
        }
        if (typeValue==0x02){
            return  allRecordTypes.get(0);
        }
        if (typeValue==0x04){
            return  allRecordTypes.get(2);
        }
        if (typeValue==0x08){
            return  allRecordTypes.get(3);
        }
        if (typeValue==0x10){
            return  allRecordTypes.get(4);
        }
        return "";
    }
    /**
     * Builds a new popup on every call, replacing mTipPop, and shows it centred over the window.
     * title is a string resource id. Confirming dismisses the popup, shows progress, and then runs
     * the branch chosen by action; cancel only dismisses.
     */
    private void showTipPop(final int action, final int title) {
        mTipPop = (TipPop) new TipPop(this).createPopup();
        mTipPop.setContentText(getString(title))
                .sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    if (action == POPACTION_REBOOT) {
                        // getDevice is looked up by the device's iotId. The callback always
                        // dismisses progress, but only a true result shows the success toast; a
                        // failure leaves no message beyond the log.
                        IPCManager.getInstance().getDevice(intentDevice.iotId).reboot(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                dismissProgressDialog();
                                Log.d("SettingActivity", "reboot:" + b + "       o:" + (o != null ? o.toString() : "null"));
                                if (b) {
                                    showToast(getResources().getString(R.string.ipc_setting_reboot_success));
                                }
                            }
                        });
                    } else if (action == POPACTION_UNBIND) {
                        showProgressDialog();
                        // The unbind call and its result handling run inside a runnable posted to
                        // BitdogInterface rather than in the click listener itself.
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Result ret = null;
                                // Category "1" devices are identified by iot_id plus an is_ipc
                                // flag of 2 for an NVR and 1 otherwise. For example, iotId "abc"
                                // on an NVR gives {"iot_id":"abc","is_ipc":2}. All other devices
                                // send only device_id. Both forms go through the same exec
                                // command.
                                if ("1".equals(intentDevice.getCateId())){
                                    String params = String.format("{\"iot_id\":\"%s\",\"is_ipc\":%d}", intentDevice.iotId,intentDevice.isNVR()?2:1);
                                    ret = BitdogInterface.getInstance().exec(2077,params,2);
                                }else{
                                    String params = String.format("{\"device_id\":\"%s\"}", intentDevice.getDeviceId());
                                    ret = BitdogInterface.getInstance().exec(2077,params,2);
                                }
                                // Progress is dismissed through a separate post before the result
                                // is checked, so it is dismissed on both success and failure.
                                BitdogInterface.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                },3);

                                // An exec result of 0 shows the success toast and closes the page;
                                // any other result shows the error toast; a null ret shows
                                // nothing. showToast moves the toast onto the UI thread, so it can
                                // be called from here.
                                if (ret != null) {
                                    if (ret.getExecResult() == 0) {
                                        showToast(getResources().getString(R.string.ipc_setting_unbind_success));
                                        finish();
                                    } else {
                                        showToast(getResources().getString(R.string.ipc_setting_unbind_err));
                                    }
                                }
                            }
                        },1);
                    }
                })
                .cancelTextOnClickListener(view -> mTipPop.dismiss());
        mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Adjusts visibility on top of initView's choices. A plain "DEVICE" whose deviceName contains
     * an underscore loses the reboot entry, and any other node type loses image and voice.
     * nodeType must be non-null, because equals is called on it.
     */
    private void showIpcSetting() {
        if (intentDevice.nodeType.equals("DEVICE")) {
            if (intentDevice.deviceName.contains("_")) {
                rebootRel.setVisibility(View.GONE);
            }
        } else {
            imgAndVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the OTA request before allRecordTypes is set; the reply arrives later through handler
     * and does not read that list.
     */
    private void initData() {
        mIoTAPIClient = new IoTAPIClientFactory().getClient();
        mListener = new OTAListActivityBusinessListener(handler);
        requestOTAList(intentDevice.roomId);
        allRecordTypes= Arrays.asList(getResources().getStringArray(R.array.StorageRecordType));
    }
    /**
     * 初始化view
     */
    private void initView() {
        // Finds all views, then hides entries by device flags, then attaches click listeners.
        // Hidden entries still get their listeners; the group listener repeats its visibility
        // conditions itself.
        mSettingTitle = findViewById(R.id.setting_title);

        mSettingTitle.setTitle(R.string.device_setting_title);
        mSettingTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
        mSettingTitle.setRightImgVisibility(View.GONE);

        deviceSn = findViewById(R.id.deviceSn);
        deviceNetType = findViewById(R.id.deviceNetType);
        deviceNickname = findViewById(R.id.deviceNickname);
        device_unbind_btn = findViewById(R.id.device_unbind_btn);

        nickNameRel = findViewById(R.id.nickNameRel);
        rebootRel = findViewById(R.id.rebootRel);
        storageManageRel = findViewById(R.id.storageManageRel);

        hdupdateRel = findViewById(R.id.hdupdateRel);
        versionDetail = findViewById(R.id.versionDetail);
        upgradeImg = findViewById(R.id.upgradeImg);
        alarmRel = findViewById(R.id.alarmRel);
        imgAndVoice = findViewById(R.id.imgAndVoice);

        mSharedUserLl = findViewById(R.id.shared_user_ll);
        imgAndVolume = findViewById(R.id.img_volume);
        View groupSettingView = findViewById(R.id.group_setting);
        View deviceShareView = findViewById(R.id.device_share);
        View cloudServiceView = findViewById(R.id.cloud_service);
        groupNameTextView = findViewById(R.id.group_name);
        // Category "1" devices keep only the nickname, group, shared-user and unbind entries;
        // sharing, cloud, alarm, reboot, upgrade, storage and image/voice are hidden.
        if("1".equals(intentDevice.getCateId())){
            deviceShareView.setVisibility(View.GONE);
            cloudServiceView.setVisibility(View.GONE);
            alarmRel.setVisibility(View.GONE);
            rebootRel.setVisibility(View.GONE);
            hdupdateRel.setVisibility(View.GONE);
            storageManageRel.setVisibility(View.GONE);
            imgAndVoice.setVisibility(View.GONE);
        }
        groupNameTextView.setText(intentDevice.getCateName());
        if(intentDevice.isNVR()){
            cloudServiceView.setVisibility(View.GONE);
        }
        // An NVR channel cannot be shared or regrouped here; further down it also loses the
        // storage entry and the unbind button.
        if(intentDevice.isNVRChannel()){
            deviceShareView.setVisibility(View.GONE);
            groupSettingView.setVisibility(View.GONE);
        }
        groupSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the hide conditions, so the group editor opens only for devices outside
                // category "1" that are not NVR channels.
                if(!"1".equals(intentDevice.getCateId()) && !intentDevice.isNVRChannel()){
                    Intent intent = new Intent(SettingsActivity.this,  DeviceGroupEditActivity.class);
                    intent.putExtra("check_type",1);
                    intent.putExtra("group_name", intentDevice.getCateName());
                    intent.putExtra("equip_id",intentDevice.getDeviceId());
                    startActivityForResult(intent,CHANGE_DEVICE_GROUP_REQUEST);
                }
            }
        });
        cloudServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an IotDevice for the cloud page. For a channel, the node type is
                // "GATEWAY" and no name is set; otherwise the node type is the device model and
                // the name is the nickname.
                IotDevice gateway = new IotDevice();
                gateway.setIotId(intentDevice.iotId);
                if(intentDevice.isNVRChannel()){
                    gateway.setNodeType("GATEWAY");
                }else{
                    gateway.setNodeType(intentDevice.getDevice_model());
                    gateway.setDeviceName(intentDevice.nickName);
                }
                // Keeps only the part before the first underscore, so a device id "D123_2" becomes
                // equip id "D123", while "D123" is used as it is.
                if(intentDevice.getDeviceId().contains("_")){
                    gateway.setEqupId(intentDevice.getDeviceId().split("_")[0]);
                }else{
                    gateway.setEqupId(intentDevice.getDeviceId());
                }
                gateway.setUseCloudStorage("1");
                // getChannel must be a numeric string; parseInt throws NumberFormatException
                // otherwise, and on null.
                Action.startCloudDeviceActivity(SettingsActivity.this,gateway,Integer.parseInt(intentDevice.getChannel()));
            }
        });
        deviceShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared "iot_dev_id" list, copies it, and opens sharing for the first
                // entry whose iotId matches. With no list or no match, nothing happens.
                if(BitdogInterface.getInstance().getData("iot_dev_id")!=null){
                    List<IotDevice> deviceList = new ArrayList<>();
                    deviceList.addAll((List<IotDevice>) BitdogInterface.getInstance().getData("iot_dev_id"));
                    for(IotDevice info:deviceList){
                        if(info.getIotId().equals(intentDevice.iotId)){
                            // Started by an implicit action built from the package name plus
                            // ".IotDeviceShareActivity", not by an explicit class.
                            Intent intent = new Intent(getPackageName() + ".IotDeviceShareActivity");
                            intent.putExtra("equpInfo",info);
                            startActivity(intent);
                           break;
                        }
                    }
                }
            }
        });
        // Any node type containing "GATEWAY" also loses the image and voice entry, in addition to
        // showIpcSetting's rule.
        if (intentDevice.nodeType.contains("GATEWAY")){
            imgAndVoice.setVisibility(View.GONE);
        }
        if (intentDevice.isNVRChannel()) {
            storageManageRel.setVisibility(View.GONE);
            imgAndVolume.setText(R.string.video_voice_title);
        }else{
            imgAndVolume.setText(R.string.video_voice_title);
        }
        if (intentDevice.isNVRChannel()) {
            device_unbind_btn.setVisibility(View.GONE);
        }
        device_unbind_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTipPop(POPACTION_UNBIND, R.string.ipc_setting_unbind_dialog_title);
            }
        });
        nickNameRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ChangeEqNameActivity.class);
                intent.putExtra("device",intentDevice);
                startActivity(intent);
            }
        });
        rebootRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPop(POPACTION_REBOOT, R.string.hs_setting_reboot_title);
            }
        });
        storageManageRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, StorageActivity.class);
                intent.putExtra("device",intentDevice);
                // The cast holds because deviceRecordTypes is created as an ArrayList and only
                // ever cleared and added to, never reassigned.
                intent.putStringArrayListExtra("recordTypes", (ArrayList<String>) deviceRecordTypes);
                startActivity(intent);
            }
        });

        hdupdateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateDevice is set only by adjustDevice when the OTA list contains this device;
                // until that reply arrives, the click shows the "no upgrade" toast.
                if (updateDevice != null) {
                    Intent intent = new Intent(SettingsActivity.this, OTAActivity.class);
                    intent.putExtra("OTA_KEY_DEVICESIMPLE_INFO", updateDevice);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.hs_setting_no_upgrade));
                }
            }
        });

        alarmRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AlarmSettingActivity.class);
                intent.putExtra("device",intentDevice);
                startActivity(intent);
            }
        });
        imgAndVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ImageAndVoiceActivity.class);
                intent.putExtra("device",intentDevice);
                startActivity(intent);
            }
        });
        // mContext comes from BaseActivity; the shared-user page receives the device under
        // "intent_device".
        mSharedUserLl.setOnClickListener(v -> startShareDeviceUserActivity(mContext, intentDevice));
    }

    private static void startShareDeviceUserActivity(Context context, HomeBean.DeviceBean device) {
        Intent intent = new Intent(context, ShareDeviceUserActivity.class);
        intent.putExtra("intent_device", device);
        context.startActivity(intent);
    }

    /**
     * Static, so it needs no activity. It sends an HTTPS request carrying the given id as iotId,
     * and the outcome is reported only through ioTCallback.
     */
    public static void requestUnbind(String deviceId, IoTCallback ioTCallback) {
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/uc/unbindAccountAndDev")
                .setApiVersion("1.0.2")
                .addParam("iotId", deviceId)
                .build();
        IoTAPIClient iotAPIClient = new IoTAPIClientFactory().getClient();
        iotAPIClient.send(request, ioTCallback);
    }

    /**
     * 在主线程显示短提示
     * @param pannel
     */
    final void showToast(String pannel) {
        // Posts to the UI thread, so callers on worker threads, such as the unbind runnable, can
        // use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingsActivity.this, pannel, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置当前设备的昵称、型号/设备ID信息
     */
    private void refreshUi() {
        // Shows the nickname, falling back to deviceName when the nickname is null or empty. Fills
        // the serial and node type lines through format strings, each with one argument.
        if (intentDevice != null) {
            if(!TextUtils.isEmpty(intentDevice.nickName)){
                deviceNickname.setText(intentDevice.nickName);
            }else{
                deviceNickname.setText(intentDevice.deviceName);
            }

            deviceSn.setText(String.format(getResources().getString(R.string.hs_setting_device_sn), intentDevice.getDeviceId()));
            deviceNetType.setText(String.format(getResources().getString(R.string.hs_setting_device_type), intentDevice.nodeType));

        }
    }

    /**
     * 请求设备的升级信息
     * @param houseId
     */
    public void requestOTAList(String houseId) {
        // mIoTAPIClient is set in initData just before this is called; a null client sends
        // nothing, and the upgrade icon is then never updated.
        if (mIoTAPIClient == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // A null houseId is sent as an empty string, so the houseId key is always present in the
        // parameters.
        if (houseId != null) {
            jsonObject.put("houseId", houseId);
        } else {
            jsonObject.put("houseId", "");
        }

        Map<String, Object> paramsMap = jsonObject.getInnerMap();
        IoTRequest request;
        // Parameters come from the fastjson object's inner map. The response goes to mListener,
        // which reports back through handler.
        IoTRequestBuilder builder = getBaseIoTRequestBuilder().setPath("/thing/ota/listByUser").setParams(paramsMap);
        request = builder.build();
        mIoTAPIClient.send(request, mListener);
    }

    /**
     * Shared auth type and API version for OTA requests; no scheme is set here, unlike
     * requestUnbind.
     */
    private IoTRequestBuilder getBaseIoTRequestBuilder() {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setAuthType("iotAuth");
        builder.setApiVersion("1.0.2");
        return builder;
    }

    /**
     * 刷新升级的状态
     * @param ls
     */
    private void adjustDevice(List<OTADeviceSimpleInfo> ls) {
        // A null list means no upgrade information, and the arrow icon is shown. The caller also
        // passes null for an empty list, a cast failure and both error codes. updateDevice keeps
        // any earlier value in these cases.
        if (ls == null) {
            // 没有可用的升级信息
            upgradeImg.setImageResource(R.drawable.hs_device_setting_right);

        } else {
            for (int i = 0; i < ls.size(); i++) {
                // The first entry matching this device's iotId wins. It is stored for the upgrade
                // entry and switches the icon to the unread marker; the loop returns so the arrow
                // reset below is skipped.
                if (ls.get(i).iotId.equals(intentDevice.iotId)){
                    updateDevice = ls.get(i);
                    upgradeImg.setImageResource(R.drawable.ic_hs_message_no_read);
                    return;
                }
            }

            upgradeImg.setImageResource(R.drawable.hs_device_setting_right);

        }
    }

    /**
     * 刷新昵称
     * @param iotId
     * @param nickname
     */
    @Override
    public void deviceNickNameChanged(String iotId, String nickname) {
        // Called by DeviceSource for any device. The iotId filter limits updates to this page's
        // device, and the view change is moved to the UI thread.
        if (intentDevice != null) {
            if (intentDevice.iotId.equals(iotId)) {
                intentDevice.nickName = nickname;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a null nickname falls back to deviceName here; an empty nickname is
                        // shown as empty, unlike in refreshUi.
                        if (intentDevice.nickName != null) {
                            deviceNickname.setText(intentDevice.nickName);
                        } else{
                            deviceNickname.setText(intentDevice.deviceName);
                        }
                    }
                });

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data and the group request code counts. A non-null
        // "change_group_only" name updates the label and then closes this page; a null name leaves
        // the page open.
        super.onActivityResult(requestCode, resultCode, data);
        // 选择了新的分组后
        if(resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CHANGE_DEVICE_GROUP_REQUEST) {
                String newGroupName = data.getStringExtra("change_group_only");
                if (newGroupName != null) {
                    groupNameTextView.setText(newGroupName);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes both listeners registered in onCreate, so they no longer call into this
        // destroyed activity.
        SharePreferenceManager.getInstance().unRegisterOnCallSetListener(mOnCallListener);
        DeviceSource.getInstance().removeDeviceNickNameChangedListener(this);
        super.onDestroy();
    }

    /**
     * Created when the activity object is constructed, so it exists before onCreate registers it.
     */
    private SharePreferenceManager.OnCallSetListener mOnCallListener = new SharePreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(String s) {
            dismissProgressDialog();
        }

        @Override
        public void onCallSetValue(String iotId, String param, final String value) {
            dismissProgressDialog();
            // The first argument is compared with the version property names, not with the device
            // id. Either name puts the value into the version label on the UI thread.
            if (iotId.equals("IpcVersion") || iotId.equals("DeviceVersion")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        versionDetail.setText(value);
                    }
                });
            }
        }

        @Override
        public void onCallSetArrayValue(String iotId, String param, Object [] value) {

            // Here the first argument must be "DeviceRecordTypes" and the second this device's
            // iotId. A null array is ignored, keeping the current list, while an empty array
            // resets it to the defaults.
            if (iotId.equals("DeviceRecordTypes") && param.equals(intentDevice.iotId) && value!=null) {
                settingDeviceRecordTypes(value);
            }
        }
    };

    /**
     * 处理OTA列表请求的结果
     */
    class OTAListActivityHandler extends Handler {
        /**
         * Inner class, so adjustDevice runs on the outer activity; mIActivity serves only as the
         * null guard.
         */
        private SettingsActivity mIActivity;

        public OTAListActivityHandler(SettingsActivity activity) {
            // Bound to the main looper, so adjustDevice updates views on the main thread whatever
            // thread posts the message.
            super(Looper.getMainLooper());
            mIActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mIActivity == null) {
                return;
            }

            // This code carries the OTA list in msg.obj. A null or empty list, or an obj that
            // fails the cast, ends in adjustDevice(null).
            if (69633 == msg.what) {

                List<OTADeviceSimpleInfo> deviceInfoList = null;
                try {
                    deviceInfoList = (List<OTADeviceSimpleInfo>)msg.obj;
                    if (deviceInfoList == null || deviceInfoList.size() < 1) {
                        adjustDevice(null);
                    } else {
                        adjustDevice(deviceInfoList);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "handler control activity showList error " + e.getMessage());
                    adjustDevice(null);
                    e.printStackTrace();
                }

            } else if (135169 == msg.what) {
                // The two remaining handled codes also reset the upgrade icon through
                // adjustDevice(null); any other code is ignored.
                Log.d(TAG, "MINE_MESSAGE_RESPONSE_OTA_LIST_FAILED ");
                adjustDevice(null);
            } else if (2 == msg.what) {
                Log.d(TAG, "OTA_MESSAGE_RESQUEST_ERROR ");
                adjustDevice(null);
            }

        }
    }

}
