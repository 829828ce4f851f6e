/*
 * Shows a device's cloud service page: a header with the device name and service end time, and two
 * tabs of plan fragments. onCreate reads the device from the intent and builds the views only when
 * it is present. Each onResume shows a progress dialog and fetches the device's plan types from
 * the server by iot_id. The parsed result gets a default group and option marked. Event plans then
 * go to OrderFragment and stream plans to AllOrderFragment, each together with the free storage
 * flag.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.common.apptools.TimeUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.http.OkHttpUtil;
import com.aliyun.iot.ilop.herospeed.page.adapter.MyFragmentPagerAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudDeviceBean;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudOrderBean;
import com.aliyun.iot.ilop.herospeed.utils.TabUtil;
import com.aliyun.iot.ilop.herospeed.utils.ThreadPoolUtil;
import com.google.android.material.tabs.TabLayout;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 云服务管理页面
 */
public class CloudDeviceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleCloud;
    private AppCompatImageView mBackArrowImg;
    private ImageView mDeviceImg;
    private TextView mDeviceName;
    private TextView mDeviceTime;
    private TabLayout mCloudTab;
    private ViewPager mCloudViewpager;
    /**
     * Tab titles in page order: alert_push labels the OrderFragment page and cloud_video labels
     * the AllOrderFragment page.
     */
    private int[] mTitleId = new int[]{R.string.alert_push, R.string.cloud_video};
    private ArrayList<Fragment> mFragments;
    private MyFragmentPagerAdapter adapter;
    private CloudDeviceBean mCloudDeviceBean;
    /**
     * Last parsed server response; each fetch replaces it.
     */
    private CloudOrderBean mCloudOrderBean;
    private OrderFragment movePushFragment;
    private AllOrderFragment allPushFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device);
        initData();
        if (mCloudDeviceBean == null) {
            return;
        }
        initView();
        initFragments();
        initViewPager();
        intiTable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog();
        requestPaypalOrder();
    }

    private void initData() {
        Intent intent = getIntent();
        // The activity closes itself when no "device" extra is present. onCreate then skips
        // initView and the rest, which read mCloudDeviceBean.
        if (intent == null || !intent.hasExtra("device")) {
            finish();
            return;
        }
        mCloudDeviceBean = (CloudDeviceBean) intent.getSerializableExtra("device");
    }

    private void initView() {
        mTitleCloud = findViewById(R.id.title);
        mBackArrowImg = findViewById(R.id.back_arrow_img);
        mDeviceImg = findViewById(R.id.device_img);
        mDeviceName = findViewById(R.id.device_name);
        mDeviceTime = findViewById(R.id.device_time);
        mCloudTab = findViewById(R.id.cloud_tab);
        mCloudViewpager = findViewById(R.id.cloud_viewpager);
        mBackArrowImg.setOnClickListener(this);
        addStateBarHeight(mTitleCloud);
        mDeviceName.setText(mCloudDeviceBean.device_name);

        // end_time is in seconds and is multiplied by 1000 before formatting, so 60 becomes 60000
        // ms. Zero means there is no end time, and INVISIBLE keeps the row's space in the layout.
        if (mCloudDeviceBean.end_time== 0L) {
            mDeviceTime.setVisibility(View.INVISIBLE);
        } else {
            mDeviceTime.setVisibility(View.VISIBLE);
            mDeviceTime.setText(TimeUtil.timeMillisecond(String.valueOf(mCloudDeviceBean.end_time*1000L)));
        }
    }


    private void initFragments() {
        mFragments = new ArrayList<>();
        // Page order must match mTitleId: index 0 is OrderFragment and index 1 is
        // AllOrderFragment.
        movePushFragment = OrderFragment.getInstance(mCloudDeviceBean);
        allPushFragment = AllOrderFragment.getInstance(mCloudDeviceBean);
        mFragments.add(movePushFragment);
        mFragments.add(allPushFragment);
    }

    private void initViewPager() {
        mCloudViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new MyFragmentPagerAdapter(this, getSupportFragmentManager(), mFragments, mTitleId);
        mCloudViewpager.setAdapter(adapter);
    }

    private void intiTable() {
        mCloudTab.setupWithViewPager(mCloudViewpager);
        // With only two pages, this keeps both fragments alive, so requestData can reach their
        // views after a fetch.
        mCloudViewpager.setOffscreenPageLimit(2); //避免碎片重新加载
        mCloudViewpager.setCurrentItem(0);
        TabUtil.reflex(mCloudTab, 20, 20); //设置长度
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_arrow_img:
                finish();
                break;
        }
    }

    /**
     * Posts only the iot_id. The JSON is parsed into mCloudOrderBean on the callback's thread. The
     * UI runnable then closes the progress dialog, and it stops if parsing gave null or the
     * activity no longer exists.
     */
    private void requestPaypalOrder() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("iot_id", mCloudDeviceBean.iot_id);
                OkHttpUtil.getInstance().postMapAsyn("https://www.cloud-order.example/api/order/get-order-type", map, new NetCall() {
                    @Override
                    public String success(String result) {
                        Log.d("CloudDeviceActivity", "requestPaypalOrder :: " + result);
                        mCloudOrderBean = GsonUtils.fromJson(result, CloudOrderBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (mCloudOrderBean == null) return;
                                if (!activityExist()) return;
                                // The first group and its first option in each list are marked
                                // chosen, so requestData finds a selection. A list with no group,
                                // or whose first group has no option, has nothing to choose and is
                                // not passed on.
                                boolean hasEvent = !mCloudOrderBean.commodity_list.event.isEmpty() && !mCloudOrderBean.commodity_list.event.get(0).list.isEmpty();
                                boolean hasStream = !mCloudOrderBean.commodity_list.stream.isEmpty() && !mCloudOrderBean.commodity_list.stream.get(0).list.isEmpty();
                                if (hasEvent) mCloudOrderBean.commodity_list.event.get(0).lifeChoose=true;
                                if (hasStream) mCloudOrderBean.commodity_list.stream.get(0).lifeChoose=true;
                                if (hasEvent) mCloudOrderBean.commodity_list.event.get(0).list.get(0).serviceChoose = true;
                                if (hasStream) mCloudOrderBean.commodity_list.stream.get(0).list.get(0).serviceChoose = true;
                                if (hasEvent) movePushFragment.requestData(mCloudOrderBean.commodity_list.event,mCloudOrderBean.free_cloud_storage);
                                if (hasStream) allPushFragment.requestData(mCloudOrderBean.commodity_list.stream,mCloudOrderBean.free_cloud_storage);
                            }
                        });

                        Log.d("CloudDeviceActivity", "mCloudOrderBean :: " + String.valueOf(mCloudOrderBean));
                        return result;
                    }

                    @Override
                    public void failed(String errorMsg) {
                        // When the activity no longer exists, nothing is posted to the UI thread.
                        if (!activityExist()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(mContext, errorMsg == null ? getString(R.string.network_error) : errorMsg);
                            }
                        });
                    }
                });
            }

        });
    }




}
