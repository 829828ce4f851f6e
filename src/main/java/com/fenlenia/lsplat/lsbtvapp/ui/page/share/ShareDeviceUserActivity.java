/*
 * Lists the users bound to one device, read from "/uc/listBindingByDev" with the iotId of the
 * HomeBean.DeviceBean passed in the "intent_device" extra, and keeps only entries whose owned
 * field is 0. Tapping a row posts "/uc/unbindByManager" for that user and the row's iotId, then
 * reloads from page 1. Loads run on resume and pull-to-refresh (page 1) and on pull-up (the page
 * in mPageSize), all writing into the list the adapter shows. The title's right image opens
 * ShareDeviceMessageActivity in MY_SHARE mode.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.hs.ipcview.utils.LogUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.view.MySmartRefreshLayout;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.google.gson.reflect.TypeToken;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.fenlenia.lsplat.work.mode.ShareDeviceUserBean;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备绑定的用户列表页面，用于管理员解绑用户
 */
public class ShareDeviceUserActivity extends BaseActivity {

    private TitleView mDeviceUserListTitle;
    private RecyclerViewForEmpty mDeviceUser;
    private LinearLayout mNoUser;
    private MySmartRefreshLayout mUserRefreshLayout;
    /**
     * Next page number to request: reset to 1 on resume, on refresh and after an unbind, and
     * raised by one after each non-empty response.
     */
    private int mPageSize = 1;

    private DeviceUserAdapter mDeviceUserAdapter;
    /**
     * The adapter receives this same instance, so clearing and adding here changes its rows.
     */
    private List<ShareDeviceUserBean> mShareDeviceUserBeans;
    /**
     * Read in initView, and its iotId is sent with every list request.
     */
    private HomeBean.DeviceBean mDeviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_user);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPageSize = 1;
        // Relies on initView having set mDeviceBean; the list reloads each time the activity
        // returns to the foreground.
        requestListBindByDev(mPageSize, mDeviceBean.iotId);
    }

    /**
     * The tag makes the message screen keep the notices the user sent (isReceiver 0).
     */
    private static void startShareDeviceMessageActivity(Context context, int tag) {
        Intent intent = new Intent(context, ShareDeviceMessageActivity.class);
        intent.putExtra("intent_share_tag", tag);
        context.startActivity(intent);
    }

    private void initView() {
        mDeviceBean = ((HomeBean.DeviceBean) getIntent().getSerializableExtra("intent_device"));
        if (null == mDeviceBean) {
            finish();
        }
        mDeviceUserListTitle = findViewById(R.id.device_user_list_title);
        mDeviceUser = findViewById(R.id.device_user);
        mNoUser = findViewById(R.id.no_user);
        mUserRefreshLayout = findViewById(R.id.user_refreshLayout);

        mDeviceUserListTitle.setTitle(getString(R.string.bind_relation));
        mDeviceUserListTitle.setLeftButtonOnClickListener(view -> finish());
        mDeviceUserListTitle.setRightImg(R.drawable.share_log3x);
        mDeviceUserListTitle.setRightOnClickListener(view -> startShareDeviceMessageActivity(mContext, ShareDeviceMessageActivity.MY_SHARE));

        mUserRefreshLayout.setEnableRefresh(true);
        mUserRefreshLayout.setEnableLoadMore(true);
        // More pages load only on an explicit pull-up.
        mUserRefreshLayout.setEnableAutoLoadMore(false);

        mShareDeviceUserBeans = new ArrayList<>();
        mDeviceUserAdapter = new DeviceUserAdapter(mContext, mShareDeviceUserBeans);


        mDeviceUser.setHasFixedSize(true);
        mDeviceUser.setNestedScrollingEnabled(false);
        LinearLayoutManager shareMessageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        shareMessageLayoutManager.setAutoMeasureEnabled(true);
        mDeviceUser.setLayoutManager(shareMessageLayoutManager);
        mDeviceUser.setEmptyView(findViewById(R.id.no_user));
        mDeviceUser.setAdapter(mDeviceUserAdapter);

        // A tap unbinds that user at once; the dialog shown here is closed by the unbind callback.
        // Example: a row with identityId X and iotId Y sends targetIdentityId X and iotIdList [Y].
        mDeviceUserAdapter.setOnItemClick(item -> {
            showProgressDialog();
            List<String> iotIds = new ArrayList<>();
            iotIds.add(item.iotId);
            requestUnbindByManager(item.identityId, iotIds);
        });
        setPullRefresher();
    }

    private void setPullRefresher() {
        mUserRefreshLayout.setOnRefreshListener(refreshlayout -> {
            mPageSize = 1;
            // Page 1 makes the success handler clear the list before adding, so a refresh replaces
            // the items.
            requestListBindByDev(mPageSize, mDeviceBean.iotId);
        });

        // Uses the counter without resetting it, so the result is appended.
        mUserRefreshLayout.setOnLoadMoreListener(refreshlayout -> requestListBindByDev(mPageSize, mDeviceBean.iotId));
    }

    /**
     * pageNo is captured so the callback compares the requested page, not the counter's later
     * value, with 1.
     */
    private void requestListBindByDev(final int pageNo, String iotId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        params.put("pageNo", pageNo);
        // Asks for up to 100 bindings per page.
        params.put("pageSize", 100);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/listBindingByDev", "1.0.6", params, new NetCall() {
            @Override
            public String success(String result) {
                LogUtils.i("requestListBindByDev== ", result);
                List<ShareDeviceUserBean> list = (List<ShareDeviceUserBean>) GsonUtils.fromJson(result, new TypeToken<List<ShareDeviceUserBean>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        // A null or empty response leaves the counter unchanged, so the next
                        // pull-up asks for the same page again.
                        if (null != list && list.size() > 0) {
                            if (pageNo == 1) {
                                // The list the adapter shows is changed here on the UI thread,
                                // like the counter.
                                mShareDeviceUserBeans.clear();
                            }

                            for (ShareDeviceUserBean model : list) {
                                // Keeps only entries with owned 0; a page whose owned values are
                                // 1, 0, 0 adds two rows.
                                if (model.owned == 0){
                                    mShareDeviceUserBeans.add(model);
                                }
                            }
                            mPageSize++;
                        }
                        // Runs whether or not a dialog is open, so plain list loads also go
                        // through it.
                        dismissProgressDialog();
                        mUserRefreshLayout.finishLoadMore();
                        mUserRefreshLayout.finishRefresh();
                        // The delayed close marks load-more as successful and leaves more data
                        // allowed.
                        mUserRefreshLayout.finishLoadMore(500, true, false);
                        mDeviceUserAdapter.changeData(mShareDeviceUserBeans);
                    }
                });
                return result;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        dismissProgressDialog();
                        mUserRefreshLayout.finishLoadMore();
                        mUserRefreshLayout.finishRefresh();
                        // Failure closes the indicators in the same way, marked successful, and
                        // leaves the rows unchanged.
                        mUserRefreshLayout.finishLoadMore(500, true, false);
                        ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                    }
                });

            }
        });
    }

    private void requestUnbindByManager(String identityId, List<String> iotIds) {
        Map<String, Object> params = new HashMap<String, Object>();
        // targetIdentityId names the user to remove, and iotIdList names the devices to remove
        // them from.
        params.put("targetIdentityId", identityId);
        params.put("iotIdList", iotIds);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/unbindByManager", "1.0.6", params, new NetCall() {
            @Override
            public String success(String result) {
                LogUtils.i("requestUnbindByManager== ", result);
                runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        dismissProgressDialog();
                        // After a successful unbind the list restarts at page 1 to show the
                        // bindings the server now reports.
                        mPageSize = 1;
                        requestListBindByDev(mPageSize, mDeviceBean.iotId);
                    }
                });
                return result;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        dismissProgressDialog();
                        // On failure nothing is reloaded; shows the error text, or the
                        // network-error string when it is null.
                        ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                    }
                });

            }
        });
    }

}
