/*
 * Lets the user pick one of their homes for a device, then hands off to a room chooser. The home
 * list and the device arrive as serialized intent extras and fill the list. Tapping a home shows a
 * progress dialog and queries the first page of that home's rooms from the cloud API. The reply is
 * parsed in the network callback, and view work then runs through runOnUiThread. If rooms come
 * back, the device takes the picked home id and the room chooser opens; otherwise a toast says
 * there are no rooms.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.adapter.FamilyManagerRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.google.gson.reflect.TypeToken;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyActivity extends BaseActivity {
    private TitleView mFamilyTitle;
    private RecyclerViewForEmpty mFamilyManagerRecycle;
    private FamilyManagerRecycleAdapter mFamilyManagerRecycleAdapter;
    private TextView mCreateFamilyTx;
    private List<HomeBean> mHomeBeanList;
    /**
     * The device being placed; its homeId is overwritten with the picked home before it goes to
     * the room chooser.
     */
    private HomeBean.DeviceBean mDeviceBean;

    /**
     * Written in the network callback and read in the UI runnable it posts; each tap on a home
     * replaces it.
     */
    private List<HomeBean.RoomBean> mRoomBeans;

    /**
     * Callers put a serializable List<HomeBean> under this key and a HomeBean.DeviceBean under
     * INTENT_DEVICE.
     */
    public static final String INTENT_FAMILY = "intent_family";
    public static final String INTENT_DEVICE = "intent_device";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manager);
        initView();
        initData();
    }

    private void initView() {
        mFamilyTitle = findViewById(R.id.family_title);
        mFamilyTitle.setLeftButtonOnClickListener(v -> finish());
        mFamilyTitle.setTitle(R.string.choose_home);

        mFamilyManagerRecycle = findViewById(R.id.family_manager_recycle);
        mCreateFamilyTx = findViewById(R.id.create_family_tx);
        // The layout is shared with the management screen, so its add controls are hidden because
        // this screen only selects.
        mFamilyTitle.setRightImgVisibility(View.GONE);
        mCreateFamilyTx.setVisibility(View.GONE);
    }


    private void initData() {
        Intent intent = getIntent();
        // Both extras are needed here, so the screen exits when either is null. A tap on a home
        // with rooms then always has a device to carry the picked home id.
        mHomeBeanList = (List<HomeBean>) intent.getSerializableExtra(INTENT_FAMILY);
        mDeviceBean = (HomeBean.DeviceBean) intent.getSerializableExtra(INTENT_DEVICE);
        if (mHomeBeanList == null || mDeviceBean == null) {
            finish();
            return;
        }

        mFamilyManagerRecycleAdapter = new FamilyManagerRecycleAdapter(this, mHomeBeanList, false);
        mFamilyManagerRecycle.setHasFixedSize(true);
        mFamilyManagerRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);

        mFamilyManagerRecycle.setLayoutManager(linearLayoutManager);
        mFamilyManagerRecycle.setAdapter(mFamilyManagerRecycleAdapter);
        mFamilyManagerRecycleAdapter.setOnItemClickListener(new FamilyManagerRecycleAdapter.OnItemClickListener() {
            @Override
            public void itemClick(HomeBean homeBean) {
               // Both callbacks dismiss this dialog, so it closes on success and on failure.
               showProgressDialog();
                requestHomeRoomList(homeBean);
            }

            // Left empty, so delete taps on a row do nothing on this screen.
            @Override
            public void itemDeleteClick(HomeBean homeBean) {
            }
        });
    }

    private void requestHomeRoomList(HomeBean homeBean) {
        Map<String, Object> params = new HashMap<>();
        // Only the first page of up to 20 rooms is requested; a home with more rooms offers just
        // those 20.
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        params.put("homeId", homeBean.homeId);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/room/query", "1.0.1", params, new NetCall() {
            @Override
            public String success(String responseBody) {
                Log.d("HomeFragment =", " ##requestHomeRoomList##  " + responseBody);
                // A null result from parsing is handled like an empty list and leads to the
                // no-room toast.
                mRoomBeans = (List<HomeBean.RoomBean>) GsonUtils.fromJson(responseBody, new TypeToken<List<HomeBean.RoomBean>>() {
                }.getType());


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Example: three rooms come back, so the device gets the home id, the
                        // chooser opens and this screen finishes, and Back skips it; zero rooms or
                        // null leave the screen open with a toast.
                        if (mRoomBeans!=null&&mRoomBeans.size()>0){
                            mDeviceBean.homeId = homeBean.homeId;
                            SkipActivityManager.startRoomChooseActivity(mContext, mRoomBeans, mDeviceBean, null);
                            finish();
                        }else {
                            ToastUtils.toast(mContext,getString(R.string.no_room));
                        }
                    }
                });
                // The body is passed back unchanged.
                return responseBody;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Falls back to the generic network message when the error text is null.
                        ToastUtils.toast(mContext, error != null ? error : getString(R.string.network_error));
                    }
                });
            }
        });
    }
}
