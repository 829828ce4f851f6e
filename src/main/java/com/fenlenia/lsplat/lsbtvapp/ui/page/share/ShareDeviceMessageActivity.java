/*
 * Shows the share notices of the current account, filtered to either the ones received from others
 * or the ones the user sent, as picked by the "intent_share_tag" extra. Each load posts to
 * "/uc/getShareNoticeList" with a page number, and the success callback fills mShareMessageBeans,
 * the same list the adapter renders. Resume and pull-to-refresh start again at page 1, while
 * pull-up asks for the next page held in mPageSize. The title's right text appears only when
 * notices are listed, and after a confirmation popup it clears them all through
 * "/uc/clearShareNoticeList", then reloads page 1.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.hs.ipcview.utils.LogUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.ShareMessageBean;
import com.common.appview.pop.TipPop;
import com.aliyun.iot.ilop.herospeed.view.MySmartRefreshLayout;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.google.gson.reflect.TypeToken;
import com.minovel.bitpark.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDeviceMessageActivity extends BaseActivity {

    /**
     * Values for mShareTag. They pick the title and which isReceiver value is kept (1 for
     * OTHERS_SHARE, 0 for MY_SHARE), and they are handed to the adapter, which forwards them to
     * the detail screen.
     */
    public static final int MY_SHARE = 0;
    public static final int OTHERS_SHARE = 1;

    private int mShareTag;
    private TitleView mShareMessageTitle;
    private RecyclerViewForEmpty mShareMessageRecycle;
    private MySmartRefreshLayout mShareRefreshLayout;
    private TipPop mTipPop;

    /**
     * Holds the next page number to request, not a page size: it is set to 1 on resume, on refresh
     * and after a clear, and raised by one after each response with a non-null list.
     */
    private int mPageSize;
    /**
     * The adapter receives this same instance, so clearing and adding here changes what it shows;
     * it is only changed inside runOnUiThread blocks.
     */
    private List<ShareMessageBean> mShareMessageBeans;
    private ShareMessageAdapter mShareMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_message);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground as well as after onCreate, so changes made on
        // another screen show up when the user comes back.
        mPageSize = 1;
        requestBindDeviceByQR(mPageSize);
    }

    private void initView() {
        // Falls back to OTHERS_SHARE when the extra is absent.
        mShareTag = getIntent().getIntExtra("intent_share_tag", OTHERS_SHARE);

        mShareMessageTitle = findViewById(R.id.share_message_title);
        mShareMessageRecycle = findViewById(R.id.share_message_recycle);
        mShareRefreshLayout = findViewById(R.id.share_refreshLayout);

        mShareRefreshLayout.setEnableRefresh(true);
        mShareRefreshLayout.setEnableLoadMore(true);
        // More pages load only on an explicit pull-up, not when the list is scrolled to its end.
        mShareRefreshLayout.setEnableAutoLoadMore(false);
        mShareMessageTitle.setTitle(mShareTag == OTHERS_SHARE ? R.string.from_share_device : R.string.my_share);
        mShareMessageTitle.setLeftButtonOnClickListener(view -> finish());
        // Both right items start hidden; the success handler shows the text once at least one
        // notice survives the filter.
        mShareMessageTitle.setRightImgVisibility(View.GONE);
        mShareMessageTitle.setRightTextVisibility(View.GONE);
        mShareMessageTitle.setRightTextOnClickListener(view -> showTipPop());
        setPullRefresher();

        mShareMessageBeans = new ArrayList<>();
        mShareMessageAdapter = new ShareMessageAdapter(ShareDeviceMessageActivity.this, mShareMessageBeans, mShareTag);

        mShareMessageRecycle.setHasFixedSize(true);
        mShareMessageRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager shareMessageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        shareMessageLayoutManager.setAutoMeasureEnabled(true);
        mShareMessageRecycle.setLayoutManager(shareMessageLayoutManager);
        mShareMessageRecycle.setEmptyView(findViewById(R.id.no_share_message));
        mShareMessageRecycle.setAdapter(mShareMessageAdapter);
    }

    private void setPullRefresher() {
        mShareRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPageSize = 1;
                // Page 1 makes the success handler clear the list before adding, so a refresh
                // replaces items instead of appending.
                requestBindDeviceByQR(mPageSize);
            }
        });

        mShareRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter is not reset here, so the response is appended after the items
                // already shown.
                requestBindDeviceByQR(mPageSize);
            }
        });
    }

    private void showTipPop() {
        // A new popup is built on each tap, and the field keeps the latest one so both buttons can
        // dismiss it.
        mTipPop = (TipPop) new TipPop(ShareDeviceMessageActivity.this).createPopup();
        mTipPop.setContentText(getString(R.string.share_delete_all))
                .sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    // The progress dialog is closed when the clear fails or when the list reload
                    // that follows it finishes.
                    showProgressDialog();
                    requestClearShareNoticeList();
                })
                .cancelTextOnClickListener(view -> mTipPop.dismiss());
        mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * pageNo is captured so the callback can test for the first page even if mPageSize has changed
     * while the request was pending.
     */
    private void requestBindDeviceByQR(final int pageNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", "100");
        params.put("groupBy", "BATCH");

        IOTHttpUtil.getInstance().postMapAsyn("/uc/getShareNoticeList", "1.0.7", params, new NetCall() {
            @Override
            public String success(String result) {
                // The JSON body is parsed inside the callback before switching to the UI thread.
                List<ShareMessageBean> list = (List<ShareMessageBean>) GsonUtils.fromJson(result, new TypeToken<List<ShareMessageBean>>() {
                }.getType());

                runOnUiThread(() -> {
                    // One request serves both the refresh and the load-more gestures, so both
                    // indicators are closed; the last call closes load-more after a 500 ms delay,
                    // marks it successful and does not set the no-more-data state.
                    mShareRefreshLayout.finishLoadMore();
                    mShareRefreshLayout.finishRefresh();
                    mShareRefreshLayout.finishLoadMore(500, true, false);
                    dismissProgressDialog();
                    // With a null list only the indicators and the dialog are handled, and both
                    // the items and the counter stay as they were.
                    if (null != list) {
                        if (pageNo == 1) {
                            mShareMessageBeans.clear();
                        }
                        for (ShareMessageBean shareMessageBean : list) {
                            // Example: a page whose isReceiver values are 1, 0, 1, 1, 0 adds three
                            // notices under OTHERS_SHARE and two under MY_SHARE; any other value
                            // is dropped in both modes.
                            if (mShareTag == OTHERS_SHARE) {
                                if (shareMessageBean.isReceiver == 1){
                                    mShareMessageBeans.add(shareMessageBean);
                                }
                            } else {
                                if (shareMessageBean.isReceiver == 0){
                                    mShareMessageBeans.add(shareMessageBean);
                                }
                            }
                        }
                        // The counter advances even when the filter kept nothing from this page.
                        mPageSize++;
                        LogUtils.i("requestShareMessageList ：： ", mShareMessageBeans.toString());
                        mShareMessageTitle.setRightTextVisibility(mShareMessageBeans.size() > 0 ? View.VISIBLE : View.GONE);
                        mShareMessageAdapter.changeData(mShareMessageBeans);
                    }
                });
                return result;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(() -> {
                    mShareRefreshLayout.finishLoadMore();
                    mShareRefreshLayout.finishRefresh();
                    // On failure the delayed load-more close is marked unsuccessful and the list
                    // is left as it is.
                    mShareRefreshLayout.finishLoadMore(500, false, false);
                    dismissProgressDialog();
                    // Shows the error text from the callback, or the generic network-error string
                    // when it is null.
                    ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                });
            }
        });
    }

    private void requestClearShareNoticeList() {
        // The request is sent with an empty parameter map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        IOTHttpUtil.getInstance().postMapAsyn("/uc/clearShareNoticeList", "1.0.6", params, new NetCall() {
            @Override
            public String success(String result) {
                runOnUiThread(() -> {
                    // Reloading page 1 clears and refills the list and updates the right text's
                    // visibility, and that reload closes the progress dialog opened before the
                    // clear.
                    mPageSize = 1;
                    requestBindDeviceByQR(mPageSize);
                });
                return result;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(() -> {
                    // On failure nothing is reloaded, so the list keeps its current items.
                    dismissProgressDialog();
                    ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                });
            }
        });

    }
}
