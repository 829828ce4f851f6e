/*
 * Lets the user pick a room, either to move an existing device into it or to choose the room for a
 * device that is being bound. initView reads the device, the room list and an optional nested bind
 * Intent from the launching Intent, and these extras decide the mode. The list adapter reports
 * clicks back into mDeviceBean or mRoomId. The submit button then either posts a move request to
 * the cloud or hands off to the bind screen, and the screen closes at once if neither set of
 * extras is present.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.adapter.RoomChooseAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.device.bind.BindAndUseActivity;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomChooseActivity extends BaseActivity {

    /**
     * Mode values passed to RoomChooseAdapter and tested by the submit handler: MOVE_GROUP is 1
     * and BIND_GROUP is 2.
     */
    public static final int MOVE_GROUP = 0x1;
    public static final int BIND_GROUP = MOVE_GROUP + 1;
    private List<HomeBean.RoomBean> mRoomBeans;
    private RecyclerViewForEmpty mRoomRecycle;
    private HomeBean.DeviceBean mDeviceBean;
    private RoomChooseAdapter mRoomChooseAdapter;
    private TextView mSubmitTx;
    /**
     * Nested Intent carrying the bind data; when it has no productKey, the bind step falls back to
     * a plain move of the device's iotId.
     */
    private Intent mBindData;
    /**
     * Starts as MOVE_GROUP; initView switches it to BIND_GROUP only when the bind Intent and the
     * room list are both present.
     */
    private int mTypeMode = MOVE_GROUP;
    /**
     * Room id from the last list click; it stays null until the user picks a room.
     */
    private String mRoomId;
    private TitleView mRoomTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_choose);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        mDeviceBean = (HomeBean.DeviceBean) intent.getSerializableExtra("intent_device");
        mRoomBeans = (List<HomeBean.RoomBean>) intent.getSerializableExtra("intent_room_list");
        mBindData = intent.getParcelableExtra("intent_intent_bind_room");
        mRoomTitle = findViewById(R.id.room_title);
        mRoomTitle.setTitle(getString(R.string.choose_room));
        mRoomTitle.setRightImgVisibility(View.GONE);
        mRoomTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRoomRecycle = findViewById(R.id.room_recycle);
        mSubmitTx = findViewById(R.id.submit_tx);

        Log.d("HomeFragment", "requestCode.data == 111");
        Log.d("HomeFragment", "requestCode.mBindData == "+ mBindData);
        Log.d("HomeFragment", "requestCode.mRoomBeans == "+ mRoomBeans);

        // Bind mode takes precedence whenever the bind Intent is present, even if a device was
        // also passed.
        if (mBindData != null && mRoomBeans != null) {
            // bind

            List<HomeBean.RoomBean> mRoomBeans222 = new ArrayList<>();

            // Keeps only rooms that have a roomId, since the chosen id becomes the groupId or the
            // target roomId; for example, three rooms where one has a null id leave a list of two.
            for (HomeBean.RoomBean roomBean : mRoomBeans) {
                if (roomBean.roomId != null){
                    mRoomBeans222.add(roomBean);
                }
            }

            mRoomBeans = mRoomBeans222;

            mSubmitTx.setText(getString(R.string.sure));
            mTypeMode = BIND_GROUP;
        } else if (mDeviceBean != null && mRoomBeans != null) {
            // move
            mSubmitTx.setText(getString(R.string.save));
            mTypeMode = MOVE_GROUP;
        } else {
            // Neither mode has its data, so the screen closes; returning skips the list and button
            // setup, which would use the missing values.
            finish();
            return;
        }

        mRoomChooseAdapter = new RoomChooseAdapter(this, mRoomBeans, mDeviceBean, mTypeMode);
        mRoomRecycle.setHasFixedSize(true);
        mRoomRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager roomLayoutManage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        roomLayoutManage.setAutoMeasureEnabled(true);
        mRoomRecycle.setLayoutManager(roomLayoutManage);
        mRoomRecycle.setAdapter(mRoomChooseAdapter);
        // The two callbacks fill the state the submit step reads: a device bean replaces
        // mDeviceBean, whose homeId and roomId requestMoveDevice() sends, and a room id becomes
        // mRoomId, which bindDevice() uses.
        mRoomChooseAdapter.setOnItemClickListener(new RoomChooseAdapter.OnItemClickListener() {
            @Override
            public void itemClick(HomeBean.DeviceBean deviceBean) {
                mDeviceBean = deviceBean;
            }

            @Override
            public void itemClick(String roomId) {

                mRoomId = roomId;
            }
        });
        // Move mode waits for the server, and the progress dialog stays up until the request fails
        // or the screen finishes on success. Bind mode calls finish() straight after bindDevice()
        // starts the next step.
        mSubmitTx.setOnClickListener(v -> {
            if (mTypeMode == MOVE_GROUP) {
                showProgressDialog();
                requestMoveDevice();
            } else {
                bindDevice();
                finish();
            }
        });
    }

    private void bindDevice() {
        // With a productKey, the device details plus the chosen room go to BindAndUseActivity;
        // without one, only the device's iotId is moved into the chosen room.
        if (mBindData != null && mBindData.getStringExtra("productKey") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("productKey", mBindData.getStringExtra("productKey"));
            bundle.putString("deviceName", mBindData.getStringExtra("deviceName"));
            bundle.putString("token", mBindData.getStringExtra("token"));
            bundle.putString("iotId", mBindData.getStringExtra("iotId"));
            bundle.putString("homeId", mBindData.getStringExtra("homeId"));
            bundle.putString("groupId", mRoomId);

            // The chosen room id is also stored in shared preferences, alongside the groupId
            // extra.
            SharePreferenceManager.getInstance().setGroupId(mRoomId);
            Intent intent = new Intent(mContext, BindAndUseActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Builds a one-entry device list, such as [{iotId: X}], for the two-argument
            // requestMoveDevice.
            String homeId = mBindData.getStringExtra("homeId");
            String iotId = mBindData.getStringExtra("iotId");
            List<Map> deviceList = new ArrayList<>();
            Map deviceMap = new HashMap<>();
            deviceMap.put("iotId", iotId);
            deviceList.add(deviceMap);
            requestMoveDevice(homeId, deviceList);
        }
    }

    /**
     * 移动设备
     */
    private void requestMoveDevice() {
        // Builds the move request from mDeviceBean alone, so the room picked in the list must
        // already be written into that bean by the adapter callback.
        Map<String, Object> moveParams = new HashMap<>();
        Map deviceMap = new HashMap<>();
        deviceMap.put("iotId", mDeviceBean.iotId);
        List deviceList = new ArrayList();
        // For a gateway with sub-devices, the list holds only the sub-devices' iotIds and not the
        // gateway's own; for example, sub-devices A and B give [{iotId: A}, {iotId: B}]. Any other
        // device is sent as itself.
        if (mDeviceBean.nodeType.contains("GATEWAY") && mDeviceBean.subDeviceIotIdList != null) {
            for (String subIotId : mDeviceBean.subDeviceIotIdList) {
                Map subDeviceMap = new HashMap<>();
                subDeviceMap.put("iotId", subIotId);
                deviceList.add(subDeviceMap);
            }
        } else {
            deviceList.add(deviceMap);
        }

        moveParams.put("homeId", mDeviceBean.homeId);
        moveParams.put("roomId", mDeviceBean.roomId);
        moveParams.put("deviceList", deviceList);
        // Posts to the cloud move API at version 1.0.0. On success the screen finishes; on failure
        // the dialog is dismissed and the server's message is shown, or a generic network error
        // when that message is null.
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/device/move", "1.0.0", moveParams, new NetCall() {
            @Override
            public String success(String data) {
                Log.d("RoomChooseActivity =", " ##data##  " +   data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                return data;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });
    }

    /**
     * 添加设备
     */
    private void requestMoveDevice(String homeId, List<Map> deviceList) {
        // Sends the same move request, but takes homeId and the device list from the caller and
        // uses mRoomId as the target room. Success needs no action, because finish() was already
        // called after bindDevice().
        Map<String, Object> moveParams = new HashMap<>();
        moveParams.put("homeId", homeId);
        moveParams.put("roomId", mRoomId);
        moveParams.put("deviceList", deviceList);

        IOTHttpUtil.getInstance().postMapAsyn("/living/home/device/move", "1.0.0", moveParams, new NetCall() {
            @Override
            public String success(String data) {
                return data;
            }

            @Override
            public void failed(String error) {
                // The screen may already be closed, so the message uses the application context.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(getApplicationContext(), error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });
    }
}
