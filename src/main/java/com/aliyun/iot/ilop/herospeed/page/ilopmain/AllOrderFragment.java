/*
 * Lets the user pick a cloud storage plan for one device and then either claim it free or start
 * paying for it. The host activity fills it through requestData with plan groups and a free flag.
 * The groups go into one horizontal list, and the chosen group's options go into a second list. A
 * click in either list updates mChoosePayBean and the pay button label, and the pay button then
 * acts on that option: a free claim after a confirm popup, or a payment popup whose selected price
 * currency picks the payment route. Server calls run through the thread pool and report back on
 * the UI thread, where they close the progress dialog and, on success, finish the host activity.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenlenia.lsplat.bitdog.widget.pop.PaymentPopup;
import com.common.appview.pop.TipPop;
import com.aliyun.iot.ilop.herospeed.utils.ThreadPoolUtil;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllOrderFragment extends BaseFragment {
    public static final int All_CODE_PAYMENT=0x101;
    private RecyclerViewForEmpty mVideoSaveTimeRv;
    private RecyclerViewForEmpty mServiceTimeRv;
    private CloudDeviceRecycleAdapter recycleAdapter;
    private ServiceCycleRecycleAdapter serviceCycleRecycleAdapter;
    private TextView mPayTx;
    private CloudDeviceBean mCloudDeviceBean;
    /**
     * Plan groups last passed in by requestData; each group holds its own list of service options.
     */
    private List<CloudOrderBean.LifeCycleBean> mLifeCycleBeanList;
    /**
     * Option the pay button acts on. It is null until requestData or a list click sets one, and
     * the pay button ignores clicks while it is null.
     */
    private CloudOrderBean.ServiceCycleBean mChoosePayBean;
    private PaymentPopup paymentPopup;
    /**
     * Stores the device under the "cloud_device_bean" key, which initView reads back;
     * mCloudDeviceBean is only set when the fragment is built this way.
     */
    public static AllOrderFragment getInstance(CloudDeviceBean cloudDeviceBean) {
        AllOrderFragment fragment = new AllOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_device_bean", cloudDeviceBean);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Needs initView to have run first, because it writes to mPayTx and both adapters. The first
     * option flagged serviceChoose in the first group becomes the chosen option; if none is
     * flagged, mChoosePayBean keeps its previous value. CloudDeviceActivity flags the first option
     * of the first group before calling, so that option is picked.
     */
    public void requestData(List<CloudOrderBean.LifeCycleBean> list,boolean canFree){
        mLifeCycleBeanList=list;
        mCanFree=canFree;
        List<CloudOrderBean.ServiceCycleBean> serviceCycleBeanList=mLifeCycleBeanList.get(0).list;
        for (int i = 0; i < serviceCycleBeanList.size(); i++) {
            if (serviceCycleBeanList.get(i).serviceChoose){
                mChoosePayBean=serviceCycleBeanList.get(i);
                break;
            }
        }
        // Outside the free case the label always shows the first price with a dollar sign: a first
        // price of "9.99" gives the choose_pay text followed by " $9.99".
        if (mCanFree){
            mPayTx.setText(getString(R.string.free));
        }else {
            mPayTx.setText(String.format("%s $%s",getString(R.string.choose_pay),mChoosePayBean.info.prices.get(0).price));
        }
        recycleAdapter.changeData(mLifeCycleBeanList);
        // The option list shows the first group's options, which matches the group the caller
        // marked as chosen.
        serviceCycleRecycleAdapter.changeData(mLifeCycleBeanList.get(0).list);
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_alert_push;
    }
    private TipPop mTipPop;
    /**
     * IoT identity of the signed-in user, sent as user_id in server requests; it stays empty when
     * no credential manager is returned.
     */
    private String mUserId="";
    /**
     * When true, the pay button offers a free claim instead of payment, and every label refresh
     * shows the free text.
     */
    private boolean mCanFree;
    @Override
    public void initView() {
        Bundle bundle=getArguments();
        if (bundle!=null){
            mCloudDeviceBean= (CloudDeviceBean) bundle.getSerializable("cloud_device_bean");
        }
        // 获取唯一id
        IoTCredentialManage manage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());
        if (manage != null) {
            mUserId = manage.getIoTIdentity();
        }
        mVideoSaveTimeRv=rootView.findViewById(R.id.video_save_time_rv);
        mServiceTimeRv=rootView.findViewById(R.id.service_time_rv);
        mPayTx=rootView.findViewById(R.id.pay_tx);
        mPayTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChoosePayBean==null)return;
                // A free claim goes through a confirmation popup first; otherwise a payment popup
                // opens at the bottom of the fragment.
                if (mCanFree){
                    showTipPop();
                }else {
                    paymentPopup = (PaymentPopup) new PaymentPopup(getContext()).createPopup();
                    paymentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    // The popup opens with the first price preselected, so confirming without
                    // touching either choice uses prices[0].
                    mChoosePayBean.info.currentPrices = mChoosePayBean.info.prices.get(0);
                    paymentPopup.paypalIsChecked("$" + mChoosePayBean.info.currentPrices.price);
                    paymentPopup.weChatClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This choice selects the second price and shows it with a yuan sign.
                            // The payment route is later decided from that price's currency.
                            mChoosePayBean.info.currentPrices = mChoosePayBean.info.prices.get(1);
                            paymentPopup.weChatIsChecked(" ¥" + mChoosePayBean.info.currentPrices.price);
                        }
                    });
                    paymentPopup.paypalClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mChoosePayBean.info.currentPrices = mChoosePayBean.info.prices.get(0);
                            paymentPopup.paypalIsChecked(" $" + mChoosePayBean.info.currentPrices.price);
                        }
                    });
                    paymentPopup.confirmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            paymentPopup.dismiss();
                            // The route follows the currency of the selected price: a currency
                            // containing "CNY" goes to doWeChatPay, and anything else goes to
                            // doPaypalPay. The popup is dismissed first in either case.
                            if (mChoosePayBean.info.currentPrices.currency.contains("CNY")) {         //CNY 微信支付
                                doWeChatPay(mChoosePayBean.info);
                            } else {                //paypal
                                doPaypalPay(mChoosePayBean.info);
                            }
                        }
                    });
                }
            }
        });
        // Created with no data; requestData supplies the groups later.
        recycleAdapter=new CloudDeviceRecycleAdapter(getContext(),null);
        mVideoSaveTimeRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false));
        mVideoSaveTimeRv.setAdapter(recycleAdapter);
        // Picking a group finds the chosen option again from that group's serviceChoose flags and
        // reloads the option list with the group's options. If no option in the group is flagged,
        // the previous mChoosePayBean stays in place.
        recycleAdapter.setChooseStatusListener(new CloudDeviceRecycleAdapter.ChooseStatusListener() {
            @Override
            public void chooseStatus(CloudOrderBean.LifeCycleBean bean) {
                for (CloudOrderBean.ServiceCycleBean serviceCycleBean:bean.list){
                    if (serviceCycleBean.serviceChoose){
                        mChoosePayBean=serviceCycleBean;
                        break;
                    }
                }
                if (mCanFree){
                    mPayTx.setText(getString(R.string.free));
                }else {
                    mPayTx.setText(String.format("%s $%s",getString(R.string.choose_pay),mChoosePayBean.info.prices.get(0).price));
                }
                if (serviceCycleRecycleAdapter!=null)
                    serviceCycleRecycleAdapter.changeData(bean.list);
            }
        });
        serviceCycleRecycleAdapter=new ServiceCycleRecycleAdapter(getContext(),null);
        mServiceTimeRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false));
        mServiceTimeRv.setAdapter(serviceCycleRecycleAdapter);
        serviceCycleRecycleAdapter.setChooseStatusListener(new ServiceCycleRecycleAdapter.ChooseStatusListener() {
            @Override
            public void chooseStatus(CloudOrderBean.ServiceCycleBean bean) {
                // Picking an option makes it the chosen one directly; only the label is refreshed,
                // and the group list is left as it is.
                mChoosePayBean=bean;
                if (mCanFree){
                    mPayTx.setText(getString(R.string.free));
                }else {
                    mPayTx.setText(String.format("%s $%s",getString(R.string.choose_pay),mChoosePayBean.info.prices.get(0).price));
                }
            }
        });
    }

    /**
     * 显示提示弹框
     */
    private void showTipPop() {
        // The popup is centred on the activity's decor view. Confirming closes it, shows the
        // progress dialog and sends the free claim; cancelling only closes it.
        mTipPop = (TipPop) new TipPop(mContext).createPopup();
        mTipPop.setContentText(getString(R.string.free_tip)).
                sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    requestFreeOrder();
                }).
                cancelTextOnClickListener(view -> {
                    mTipPop.dismiss();
                });
        mTipPop.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    /**
     * Posts the device's iot_id and the user_id to the free cloud storage endpoint. Both callbacks
     * close the progress dialog that showTipPop opened. Success shows a toast and finishes the
     * host activity; failure shows the server message, or the network error text when that message
     * is null.
     */
    private void requestFreeOrder() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("iot_id", mCloudDeviceBean.iot_id);
                map.put("user_id", mUserId);
                OkHttpUtil.getInstance().postMapAsyn("https://www.cloud-order.example/api/order/use-free-cloud-storage", map, new NetCall() {
                    @Override
                    public String success(String result) {
                        Log.d("CloudDeviceActivity", "requestPaypalOrder :: " + result);
                        // Views and dialogs are touched only inside runOnUiThread, because the
                        // callback may arrive on another thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(getContext(),getString(R.string.successfully_received));
                                mActivity.finish();
                            }
                        });
                        return result;
                    }

                    @Override
                    public void failed(String errorMsg) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(getContext(),errorMsg==null?getString(R.string.network_error):errorMsg);
                            }
                        });
                    }
                });
            }

        });
    }
    private void requestCheckPaypal(String u_id) {
        if (TextUtils.isEmpty(mUserId))return;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", mUserId);
                map.put("txn_id", u_id);
                map.put("c_id", mChoosePayBean.info.c_id);
                map.put("iot_id", mCloudDeviceBean.iot_id);
                OkHttpUtil.getInstance().postMapAsyn("https://www.cloud-order.example/api/order/check-paypal-order", map, new NetCall() {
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
                    public void failed(String errorMsg) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(getContext(),errorMsg==null?getString(R.string.network_error):errorMsg);
                            }
                        });
                    }
                });
            }

        });
    }
    private void requestWechatOrder(String map) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", mUserId);
                map.put("c_id", mChoosePayBean.info.c_id);
                map.put("iot_id", mCloudDeviceBean.iot_id);
                OkHttpUtil.getInstance().postMapAsyn("https://www.cloud-order.example/api/order/pay-cloud-storage-order-by-we-chat", map, new NetCall() {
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
                    public void failed(String errorMsg) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.toast(getContext(),errorMsg==null?getString(R.string.network_error):errorMsg);

                            }
                        });
                    }
                });
            }

        });
    }

    /**
     * Hands the purchase to WebActivity with the user id, the device iot_id and the chosen
     * option's c_id.
     */
    private void doPaypalPay(CloudOrderBean.InfoBean info) {
        WebActivity.startPaypal(mContext,4,mUserId,mCloudDeviceBean.iot_id,info.c_id);
    }

    private void doWeChatPay(CloudOrderBean.InfoBean info) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
