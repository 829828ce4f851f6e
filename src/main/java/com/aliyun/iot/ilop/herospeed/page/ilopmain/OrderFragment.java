/*
 * Shows cloud-storage plans for one device and starts either a payment or a free claim for the
 * chosen plan. The host creates it through getInstance and must call requestData after the views
 * exist. requestData fills two horizontal lists, and picking a lifecycle in the first list swaps
 * the service cycles shown in the second. requestData and both list listeners keep mChoosePayBean
 * on the selected cycle and refresh the pay button label. Each server request runs on a pool
 * thread and reports back on the UI thread, where success finishes the host activity.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.http.OkHttpUtil;
import com.aliyun.iot.ilop.herospeed.page.adapter.CloudDeviceRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.adapter.ServiceCycleRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseFragment;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudDeviceBean;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudOrderBean;
import com.aliyun.iot.ilop.herospeed.page.bean.CloudOrderBean.LifeCycleBean;
import com.fenlenia.lsplat.bitdog.widget.pop.PaymentPopup;
import com.common.appview.pop.TipPop;
import com.aliyun.iot.ilop.herospeed.utils.ThreadPoolUtil;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseFragment {
    /**
     * Device read back from the arguments in initView; its iot_id goes into every request, so the
     * fragment must be created through getInstance.
     */
    private CloudDeviceBean mCloudDeviceBean;
    /**
     * Starts empty and stays empty when no credential manager is returned, which is what
     * requestCheckPaypal tests before sending.
     */
    private String mUserId = "";
    private RecyclerViewForEmpty mVideoSaveTimeRv;
    private RecyclerViewForEmpty mServiceTimeRv;
    private CloudDeviceRecycleAdapter recycleAdapter;
    private ServiceCycleRecycleAdapter serviceCycleRecycleAdapter;
    public static final int ORDER_CODE_PAYMENT = 0x102;
    private PaymentPopup paymentPopup;
    private TipPop mTipPop;

    private TextView mPayTx;
    /**
     * List last passed to requestData; its first entry supplies the service cycles shown at first.
     */
    private List<LifeCycleBean> mLifeCycleBeanList;
    /**
     * Cycle the user will pay for, set by requestData and by both adapter listeners and read by
     * the pay button and the request methods. While it is null, the pay button ignores clicks.
     */
    private CloudOrderBean.ServiceCycleBean mChoosePayBean;
    /**
     * When true, the button reads as free and a click leads to the free claim instead of the
     * payment popup.
     */
    private boolean mCanFree;

    /**
     * Puts the device in the arguments bundle under cloud_device_bean so that initView can read it
     * back, including after Android recreates the fragment.
     */
    public static OrderFragment getInstance(CloudDeviceBean cloudDeviceBean) {
        OrderFragment orderFragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_device_bean", cloudDeviceBean);
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alert_push;
    }

    @Override
    public void initView() {
        if (getArguments() != null) {
            mCloudDeviceBean = (CloudDeviceBean) getArguments().getSerializable("cloud_device_bean");
        }
        IoTCredentialManage iotCredentialManage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());
        if (iotCredentialManage != null) {
            mUserId = iotCredentialManage.getIoTIdentity();
        }
        mVideoSaveTimeRv = rootView.findViewById(R.id.video_save_time_rv);
        mServiceTimeRv = rootView.findViewById(R.id.service_time_rv);
        mPayTx = rootView.findViewById(R.id.pay_tx);
        mPayTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has been chosen yet, so there is nothing to pay for or claim.
                if (mChoosePayBean == null) return;
                if (mCanFree) {
                    showTipPop();
                } else {
                    // A new popup is built on each click. Price index 0 is preselected and shown
                    // with a dollar sign, and index 1 is the yuan option, so prices needs two
                    // entries for the second choice to work.
                    paymentPopup = (PaymentPopup) new PaymentPopup(getContext()).createPopup();
                    paymentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    mChoosePayBean.info.currentPrices = mChoosePayBean.info.prices.get(0);
                    paymentPopup.paypalIsChecked("$" + mChoosePayBean.info.currentPrices.price);
                    paymentPopup.weChatClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChoosePayBean.info.currentPrices = mChoosePayBean.info.prices.get(1);
                            paymentPopup.weChatIsChecked(" ¥" + mChoosePayBean.info.currentPrices.price);
                        }
                    });
                    paymentPopup.paypalClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChoosePayBean.info.currentPrices = mChoosePayBean.info.prices.get(0);
                            paymentPopup.paypalIsChecked(" $" + mChoosePayBean.info.currentPrices.price);
                        }
                    });
                    paymentPopup.confirmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            paymentPopup.dismiss();
                            // Routing follows the chosen price's currency. For example, with
                            // prices [{9.9, USD}, {68, CNY}] and the second option tapped,
                            // currentPrices is index 1, its currency contains CNY and doWeChatPay
                            // runs; otherwise doPaypalPay runs.
                            if (mChoosePayBean.info.currentPrices.currency.contains("CNY")){
                                doWeChatPay(mChoosePayBean.info);
                            }else {
                                doPaypalPay(mChoosePayBean.info);
                            }
                        }
                    });
                }
            }
        });

        // Both adapters start with no data, and requestData fills them later.
        recycleAdapter = new CloudDeviceRecycleAdapter(getContext(), null);
        mVideoSaveTimeRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mVideoSaveTimeRv.setAdapter(recycleAdapter);
        // Choosing a lifecycle makes the first of its cycles flagged serviceChoose the pay target,
        // relabels the button and shows that lifecycle's cycles in the lower list. If no cycle is
        // flagged, the previous target is kept.
        recycleAdapter.setChooseStatusListener(new CloudDeviceRecycleAdapter.ChooseStatusListener() {
            @Override
            public void chooseStatus(LifeCycleBean lifeCycleBean) {
                for (CloudOrderBean.ServiceCycleBean serviceCycleBean : lifeCycleBean.list) {
                    if (serviceCycleBean.serviceChoose) {
                        mChoosePayBean = serviceCycleBean;
                        break;
                    }
                }
                if (mCanFree) {
                    mPayTx.setText(getString(R.string.free));
                } else {
                    // The label quotes price index 0 with a dollar sign whatever currency is
                    // picked later, e.g. the choose_pay text followed by " $9.9".
                    mPayTx.setText(String.format("%s $%s", getString(R.string.choose_pay), mChoosePayBean.info.prices.get(0).price));
                }
                if (serviceCycleRecycleAdapter != null) {
                    serviceCycleRecycleAdapter.changeData(lifeCycleBean.list);
                }
            }
        });

        serviceCycleRecycleAdapter = new ServiceCycleRecycleAdapter(getContext(), null);
        mServiceTimeRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mServiceTimeRv.setAdapter(serviceCycleRecycleAdapter);
        // Picking one service cycle makes it the pay target directly, without scanning for the
        // flag.
        serviceCycleRecycleAdapter.setChooseStatusListener(new ServiceCycleRecycleAdapter.ChooseStatusListener() {
            @Override
            public void chooseStatus(CloudOrderBean.ServiceCycleBean lifeCycleBean) {
                mChoosePayBean = lifeCycleBean;
                if (mCanFree) {
                    mPayTx.setText(getString(R.string.free));
                } else {
                    mPayTx.setText(String.format("%s $%s", getString(R.string.choose_pay), mChoosePayBean.info.prices.get(0).price));
                }
            }
        });
    }

    /**
     * Must run after initView, because it writes to mPayTx and to both adapters. It expects at
     * least one lifecycle and scans that lifecycle's cycles for the serviceChoose flag to set the
     * first pay target. Unless canFree is true, that target needs at least one price for the
     * label.
     */
    public void requestData(List<LifeCycleBean> lifeCycleBeanList, boolean canFree) {
        mLifeCycleBeanList = lifeCycleBeanList;
        mCanFree = canFree;
        List<CloudOrderBean.ServiceCycleBean> serviceCycleBeans = mLifeCycleBeanList.get(0).list;
        for (int i = 0; i < serviceCycleBeans.size(); i++) {
            if (serviceCycleBeans.get(i).serviceChoose){
                mChoosePayBean = serviceCycleBeans.get(i);
                break;
            }
        }
        if (mCanFree){
            mPayTx.setText(getString(R.string.free));
        }else {
            mPayTx.setText(String.format("%s $%s", getString(R.string.choose_pay), mChoosePayBean.info.prices.get(0).price));
        }
        recycleAdapter.changeData(mLifeCycleBeanList);
        serviceCycleRecycleAdapter.changeData(mLifeCycleBeanList.get(0).list);
    }

    /**
     * Asks the user to confirm the free claim. Confirming shows the progress dialog before
     * sending, and only a request callback dismisses it.
     */
    private void showTipPop() {
        mTipPop = (TipPop) new TipPop(mContext).createPopup();
        mTipPop.setContentText(getString(R.string.free_tip)).
                sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    requestFreeOrder();
                })
                .cancelTextOnClickListener(view -> {
                    mTipPop.dismiss();
                });
        mTipPop.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Posts the device iot_id and the user id to the free-storage endpoint from a pool thread.
     * Each callback switches with runOnUiThread before it touches the dialog, shows a toast or
     * finishes the activity.
     */
    private void requestFreeOrder() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("iot_id", mCloudDeviceBean.iot_id);
                params.put("user_id",mUserId);

                OkHttpUtil.getInstance().postMapAsyn("https://api.cloud-order.example/api/order/use-free-cloud-storage", params, new NetCall() {
                    @Override
                    public String success(String result) {
                        Log.d("CloudDeviceActivity", "requestPaypalOrder :: " + result);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // On success the host activity closes, so the order screen does
                                // not stay open after the claim.
                                ToastUtils.toast(getContext(), getString(R.string.successfully_received));
                                mActivity.finish();
                            }
                        });
                        return result;
                    }

                    @Override
                    public void failed(String error) {
                        // On failure the server's message is shown, or network_error when it is
                        // null, and the screen stays open for another try.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                //请求失败
                                ToastUtils.toast(getContext(), error == null ? getString(R.string.network_error) : error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 向服务器校验paypal订单，回调
     */
    private void requestCheckPaypal(String orderId) {
        // Without a user id nothing is sent and no callback runs.
        if (TextUtils.isEmpty(mUserId)) {
            return;
        }
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", mUserId);
                // orderId goes out as txn_id together with the chosen cycle's c_id, so
                // mChoosePayBean must still hold the cycle that was paid for.
                params.put("txn_id", orderId);
                params.put("c_id", mChoosePayBean.info.c_id);
                params.put("iot_id", mCloudDeviceBean.iot_id);

                OkHttpUtil.getInstance().postMapAsyn("https://api.cloud-order.example/api/order/check-paypal-order", params, new NetCall() {
                    @Override
                    public String success(String result) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(mContext, getString(R.string.pay_success));
                                mActivity.finish();
                            }
                        });
                        return result;
                    }

                    @Override
                    public void failed(String error) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(getContext(), error == null ? getString(R.string.network_error) : error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The request is built only from mUserId, the chosen cycle's c_id and the device id. Success
     * closes the activity without a toast.
     */
    private void requestWechatOrder(String orderId) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", mUserId);
                params.put("c_id", mChoosePayBean.info.c_id);
                params.put("iot_id", mCloudDeviceBean.iot_id);
                OkHttpUtil.getInstance().postMapAsyn("https://api.cloud-order.example/api/order/pay-cloud-storage-order-by-we-chat", params, new NetCall() {
                    @Override
                    public String success(String result) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                mActivity.finish();
                            }
                        });
                        return result;
                    }

                    @Override
                    public void failed(String error) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(getContext(), error == null ? getString(R.string.network_error) : error);
                            }
                        });
                    }
                });
            }
        });
    }

    //微信支付
    private void doWeChatPay(CloudOrderBean.InfoBean infoBean) {
    }

    //paypal支付
    private void doPaypalPay(CloudOrderBean.InfoBean infoBean) {
        // Opens WebActivity with the user id, the device iot_id and the chosen plan's c_id.
        WebActivity.startPaypal(mContext, 4, mUserId, mCloudDeviceBean.iot_id, infoBean.c_id);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
