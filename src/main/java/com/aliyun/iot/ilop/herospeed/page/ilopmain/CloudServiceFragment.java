/*
 * Shows the cloud service tab: a banner carousel of server activities above a paged,
 * pull-to-refresh list of the user's cloud-storage-capable IPC devices, plus a scroll listener
 * that shows or hides meddleTxGone as the page scrolls. initView wires views, adapters and refresh
 * listeners once, and onResume then fetches banners and, when logged in, page 1 of the devices.
 * Each request posts a form map from a pooled thread, parses the JSON reply with Gson and applies
 * results through runOnUiThread. mPageSize is shared by onResume, both refresh listeners and the
 * device success callback, which advances it after every parsed page.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.http.OkHttpUtil;
import com.aliyun.iot.ilop.herospeed.page.adapter.BannerAdapter;
import com.aliyun.iot.ilop.herospeed.page.adapter.CloudRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseFragment;
import com.aliyun.iot.ilop.herospeed.page.bean.BannerBean;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudDeviceBean;
import com.aliyun.iot.ilop.herospeed.page.widget.banner.BannerIndicator;
import com.aliyun.iot.ilop.herospeed.utils.ThreadPoolUtil;
import com.aliyun.iot.ilop.herospeed.view.MySmartRefreshLayout;
import com.aliyun.iot.ilop.herospeed.view.ObservableScrollView;
import com.aliyun.iot.ilop.herospeed.view.ViewPagerScroller;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.google.gson.reflect.TypeToken;
import com.minovel.bitpark.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云服务界面
 */
public class CloudServiceFragment extends BaseFragment implements ObservableScrollView.ScrollViewListener {

    private ObservableScrollView mScrollview;
    private RelativeLayout mTopView, meddleTxGone;
    private View mStandingView;
    private TextView mCloudVideoTx, mAlarmTx, mStorageTx, mSecurityTx, mEncryptionTx, mSearchTx, mSpaceTx, mMeddleTx;
    private ViewPager mBannerCloudVp;
    private RecyclerViewForEmpty mCloudServiceRecycle;

    /**
     * Last parsed banner list; null until a banner reply parses, and assigned inside the network
     * callback before the UI update is posted.
     */
    private List<BannerBean> mBannerBeanList;
    private BannerAdapter mBannerAdapter;
    private BannerIndicator mBannerIndicator;

    /**
     * Devices on screen; replaced by a new list object on page 1 and appended to on later pages,
     * then handed to the adapter through changeData.
     */
    private List<CloudDeviceBean> mDeviceList;
    private CloudRecycleAdapter mCloudDeviceAdapter;
    private MySmartRefreshLayout mCloudRefreshLayout;   // 刷新加载
    /**
     * Next page to request: reset to 1 on resume and pull-down refresh, raised by one after each
     * reply that parses to a non-null list, and reused unchanged by pull-up load more.
     */
    private int mPageSize = 1;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_cloud_service_layout;
    }

    @Override
    public void initView() {
        mScrollview = rootView.findViewById(R.id.scrollview);
        meddleTxGone = rootView.findViewById(R.id.meddle_tx_gone);
        mScrollview.setScrollViewListener(this);
        mCloudVideoTx = rootView.findViewById(R.id.cloud_video_tx);
        mAlarmTx = rootView.findViewById(R.id.alarm_tx);
        mStorageTx = rootView.findViewById(R.id.storage_tx);
        mSecurityTx = rootView.findViewById(R.id.security_tx);
        mEncryptionTx = rootView.findViewById(R.id.encryption_tx);
        mSearchTx = rootView.findViewById(R.id.search_tx);
        mSpaceTx = rootView.findViewById(R.id.space_tx);
        mMeddleTx = rootView.findViewById(R.id.meddle_tx);
        mBannerCloudVp = rootView.findViewById(R.id.banner_cloud);
        mCloudServiceRecycle = rootView.findViewById(R.id.cloud_service_recycle);
        mStandingView = rootView.findViewById(R.id.standing_view);
        mTopView = rootView.findViewById(R.id.top_view);
        mBannerIndicator = rootView.findViewById(R.id.banner_indicator);
        mCloudRefreshLayout = rootView.findViewById(R.id.cloud_refreshLayout);
        mCloudRefreshLayout.setEnableRefresh(true);// 开启下拉刷新
        mCloudRefreshLayout.setEnableLoadMore(true);// 开启上拉加载
        // Load more runs only when the user pulls up, not automatically when the end of the list
        // is reached.
        mCloudRefreshLayout.setEnableAutoLoadMore(false);

        setRefreshString();

        //云设备列表
        mDeviceList = new ArrayList<>();
        mCloudDeviceAdapter = new CloudRecycleAdapter(mContext, mDeviceList);
        mCloudServiceRecycle.setHasFixedSize(true);
        mCloudServiceRecycle.setNestedScrollingEnabled(false);
        // RecyclerViewForEmpty receives the no_cloud_device view to use while the adapter has no
        // items.
        mCloudServiceRecycle.setEmptyView(rootView.findViewById(R.id.no_cloud_device));

        LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        mCloudServiceRecycle.setLayoutManager(manager);
        mCloudServiceRecycle.setAdapter(mCloudDeviceAdapter);

        // item点击
        mCloudDeviceAdapter.setOnItemClickListener(new CloudRecycleAdapter.OnItemClickListener() {
            @Override
            public void itemClick(CloudDeviceBean bean) {
                // Taps on devices without cloud storage do nothing; the bean goes in as the
                // "device" extra, which compiles only because CloudDeviceBean is Serializable or
                // Parcelable.
                if (bean.can_cloudstorage) {
                    Intent intent = new Intent(mContext, CloudDeviceActivity.class);
                    intent.putExtra("device", bean);
                    mContext.startActivity(intent);
                }
            }
        });

        //设置轮播速度
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        // Each banner page change animates over 1000 ms through the custom scroller.
        scroller.setScrollDuration(1000);
        scroller.initViewPagerScroll(mBannerCloudVp);

        //云服务界面
        addStateBarHeight(mTopView); //向云服务TopView中添加一个与手机状态栏等高的高度
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) meddleTxGone.getLayoutParams();
        // Adds the status bar height to the view's layout height, so the result depends on
        // initView running once for this view.
        layoutParams.height = layoutParams.height + getStatusBarHeight(mContext);
        meddleTxGone.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.view_state).getLayoutParams();
        // view_state becomes exactly one status bar tall.
        params.height = getStatusBarHeight(mContext);
        rootView.findViewById(R.id.view_state).setLayoutParams(params);

        //轮播图展示
        mBannerBeanList = new ArrayList<>();
        mBannerAdapter = new BannerAdapter(mContext);
        // The adapter is bound to the pager and indicator here; its data arrives later through
        // update() in requestGetActives.
        mBannerAdapter.bindHost(mBannerCloudVp, mBannerIndicator);

        // 刷新控件监听
        setPullRefresher();
    }

    /* 设置刷新库提示语 */
    private void setRefreshString() {
        // These are static fields of the refresh library's header and footer classes, so the
        // localized texts apply to every ClassicsHeader and ClassicsFooter in the process, not
        // only this fragment's.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.last_update);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.load_all);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banners are requested when none have been parsed yet or when the device list is empty,
        // so a resume with both already on screen skips the call.
        if (mBannerBeanList == null || mDeviceList.size() == 0) {
            requestGetActives();
        }

        // Devices are fetched only for a logged-in user, and always from page 1, so a resume
        // replaces every page loaded before.
        if (LoginBusiness.isLogin()) {
            // The progress dialog appears only when nothing is listed yet; otherwise the list
            // reloads quietly.
            if (mDeviceList == null || mDeviceList.size() == 0) {
                showProgressDialog();
            }
            mPageSize = 1;
            requestDeviceList(mPageSize);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // getLocationOnScreen fills the array with x then y; only y is used.
        int[] tmp = new int[2];
        mStandingView.getLocationOnScreen(tmp);
        int tmpX = tmp[0];
        int tmpY = tmp[1];
        // meddleTxGone shows once mStandingView's top reaches or passes the status bar's bottom
        // edge; e.g. with a 72 px status bar, y = 80 hides it while y = 72 or y = -10 shows it.
        if (tmpY <= getStatusBarHeight(mContext)) {
            meddleTxGone.setVisibility(View.VISIBLE);
        } else {
            meddleTxGone.setVisibility(View.GONE);
        }
    }


    // 设置刷新加载监听
    private void setPullRefresher() {
        mCloudRefreshLayout.setOnRefreshListener(refreshlayout -> {
            mPageSize = 1;
            // Pull-down always restarts from page 1, replacing the list on success.
            requestDeviceList(mPageSize);
        });
        // Load more asks for mPageSize, which already points one past the last page that parsed.
        mCloudRefreshLayout.setOnLoadMoreListener(refreshlayout -> requestDeviceList(mPageSize));
    }

    /**
     * 云设备列表请求
     */
    private void requestDeviceList(int page) {

        // The post starts from a pooled thread; page is captured so the callback decides replace
        // or append from the page actually requested, not from mPageSize's later value.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("identity_id", OkHttpUtil.getIdentityID());
                map.put("page", page);
                OkHttpUtil.getInstance().postMapAsyn("https://www.vendor-cloud.example/api/device/get-all-devices", map, new NetCall() {
                    @Override
                    public String success(String result) {
                        // A null parse leaves the list and mPageSize untouched, though the refresh
                        // indicators and dialog are still closed on the UI thread.
                        List<CloudDeviceBean> devices = GsonUtils.fromJson(result, new TypeToken<List<CloudDeviceBean>>() {}.getType());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCloudRefreshLayout.finishLoadMore();
                                mCloudRefreshLayout.finishRefresh();
                                // Finishes load more after a 500 ms delay, marked successful and
                                // without flagging no more data, so pulling up stays possible.
                                mCloudRefreshLayout.finishLoadMore(500, true, false);
                                dismissProgressDialog();
                                if (devices != null) {
                                    List<CloudDeviceBean> tmp = new ArrayList<>();
                                    for (CloudDeviceBean bean : devices) {
                                        // Only beans with can_cloudstorage set and a device_type
                                        // containing "IPC" are kept.
                                        if (bean.can_cloudstorage) {
                                            if (bean.device_type.contains("IPC")) {
                                                tmp.add(bean);
                                            }
                                        }
                                    }
                                    // E.g. page 2 returns 10 devices of which 3 are cloud-capable
                                    // IPCs: those 3 are appended and mPageSize goes from 2 to 3; a
                                    // page whose devices all filter out still advances it.
                                    if (page == 1) {
                                        mDeviceList = tmp;
                                    } else {
                                        mDeviceList.addAll(tmp);
                                    }
                                    mPageSize += 1;
                                    Log.i("requestDeviceList ：： ", mDeviceList.toString());
                                    mCloudDeviceAdapter.changeData(mDeviceList);
                                }
                            }
                        });
                        return result;
                    }

                    @Override
                    public void failed(String err) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCloudRefreshLayout.finishLoadMore();
                                mCloudRefreshLayout.finishRefresh();
                                // Same teardown as success, but the delayed load-more finish is
                                // marked failed; mPageSize stays, so the next pull retries the
                                // same page.
                                mCloudRefreshLayout.finishLoadMore(500, false, false);
                                dismissProgressDialog();
                                // Falls back to the generic network error text when the callback
                                // gives no message.
                                ToastUtils.toast(mContext, err == null ? getString(R.string.network_error) : err);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 获取服务器当前活动轮播图
     */
    private void requestGetActives() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The activities request sends an empty form map.
                HashMap<String, Object> map = new HashMap<>();
                OkHttpUtil.getInstance().postMapAsyn("https://www.vendor-cloud.example/api/order/get-actives", map, new NetCall() {
                    @Override
                    public String success(String result) {
                        // A null parse skips the UI post and leaves mBannerBeanList null, so the
                        // next onResume requests banners again.
                        mBannerBeanList = GsonUtils.fromJson(result, new TypeToken<List<BannerBean>>() {}.getType());
                        if (mBannerBeanList != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("requestDeviceList ：： ", mBannerBeanList.toString());
                                    // An empty list leaves the adapter's current banners in place.
                                    if (mBannerBeanList.size() > 0) {
                                        mBannerAdapter.update(mBannerBeanList);
                                    }
                                }
                            });
                        }
                        return result;
                    }

                    @Override
                    public void failed(String err) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(mContext, err == null ? getString(R.string.network_error) : err);
                            }
                        });
                    }
                });
            }
        });
    }
}
