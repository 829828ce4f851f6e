/*
 * Shows the cloud service plans of one payment type in a RecyclerView, taking either the WeChat or
 * the PayPal list from a map keyed by WECHATDATA and PAYPALDATA. The map, type tag and active flag
 * arrive in the arguments bundle. requestData can later replace them, and changeData can switch
 * the type; both push the chosen list into the adapter. Tapping a plan either posts a free-gift
 * event or opens a PaymentPopup whose buttons post payment events on the EventBus.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.bean.ChangeOrPayEvent;
import com.fenlenia.lsplat.bitdog.ui.adapter.CloudServiceRecycleAdapter;
import com.fenlenia.lsplat.bitdog.widget.pop.PaymentPopup;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlertPushFragment extends Fragment {
    /**
     * These are the map keys for the plan lists; any tag other than WECHATDATA falls back to the
     * PayPal list.
     */
    public static final String PAYPALDATA = "PAYPALdata";
    public static final String WECHATDATA = "wechatdata";
    public static final boolean NOT_SUPPORT_WECHAT = false;
    private RecyclerView mRecycle;
    private String mTypeTag;
    private String mIsActive;
    private Map<String, List<CouldTypeBean>> mDataType;
    private List<CouldTypeBean> datas;
    private PaymentPopup pop;
    private CloudServiceRecycleAdapter adapter;

    public static AlertPushFragment getInstance(Map<String, List<CouldTypeBean>> dataType, String typeTag, String isActive) {
        AlertPushFragment fragment = new AlertPushFragment();
        Bundle bundle = new Bundle();
        // The map is cast to HashMap so it can go in the bundle as Serializable; any other Map
        // implementation throws ClassCastException here.
        bundle.putSerializable("dataType", (HashMap) dataType);
        bundle.putString("typeTag", typeTag);
        bundle.putString("isActive", isActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 更新数据与激活状态
     */
    public void requestData(Map<String, List<CouldTypeBean>> dataType,String typeTag,String isActive) {
        // Needs adapter, so it works only after onCreateView has run initView. The tag picks the
        // list, and the new active flag is passed to the adapter.
        this.mDataType = dataType;
        this.mTypeTag = typeTag;
        this.mIsActive = isActive;
        //更新数据
        if (WECHATDATA.equals(mTypeTag)) {//微信支付
            datas = mDataType.get(WECHATDATA);
        } else {//paypal支付
            datas = mDataType.get(PAYPALDATA);
        }
        adapter.changeData(datas, null, null,mIsActive);
    }

    /**
     * 切换支付类型数据
     *
     * @param payType WECHATDATA 或其他（paypal）
     */
    public void changeData(String payType,String payState) {
        if (WECHATDATA.equals(payType)) {//微信支付
            datas = mDataType.get(WECHATDATA);
        } else {//paypal支付
            datas = mDataType.get(PAYPALDATA);
        }
        // While the payment popup is showing, it and payState are passed to the adapter together
        // with the list; otherwise only the list is passed. The active argument is null in both
        // cases.
        if (pop != null && pop.isShowing()){
            adapter.changeData(datas, pop, payState,null);
        }else {
            adapter.changeData(datas, null, null,null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_push, container, false);
        Bundle bundle = getArguments();
        // Without arguments, datas stays null and the adapter is built with a null list.
        if (bundle != null) {
            mTypeTag = bundle.getString("typeTag");
            mIsActive = bundle.getString("isActive");
            mDataType = (Map<String, List<CouldTypeBean>>) bundle.getSerializable("dataType");
            //初始化数据
            if (WECHATDATA.equals(mTypeTag)) {
                datas = mDataType.get(WECHATDATA);
            } else {
                datas = mDataType.get(PAYPALDATA);
            }
        }
        initView(view);
        return view;
    }

    private void initView(final View rootView) {
        mRecycle = rootView.findViewById(R.id.cloud_service_recycle);
        mRecycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new CloudServiceRecycleAdapter(getContext(), datas,mIsActive);
        mRecycle.setAdapter(adapter);
        adapter.setChooseStatusListener(new CloudServiceRecycleAdapter.ChooseStatusListener() {
            @Override
            public void chooseStatus(View view, final int position) {
                // A plan whose canBeGift is "1" while mIsActive is "0" skips payment and posts a
                // freegiftorder event carrying the plan.
                if (datas.get(position).getCanBeGift().equals("1") && mIsActive.equals("0")) {
                    EventBus.getDefault().post(new ChangeOrPayEvent("freegiftorder",datas.get(position),null));
                } else {
                    // A new popup is created on every tap and kept in pop, so changeData always
                    // sees the latest one.
                    pop = (PaymentPopup) new PaymentPopup(getContext()).createPopup();
                    pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    // CNY plans preselect WeChat with a yuan sign, and any other currency
                    // preselects PayPal with a dollar sign; for example, a CNY price of 30 shows
                    // ￥30.
                    if (datas.get(position).getCurrency().equals("CNY")) {
                        pop.weChatIsChecked("￥" + datas.get(position).getPrice());

                    } else {
                        pop.paypalIsChecked("$" + datas.get(position).getPrice());
                    }
                    // The WeChat and PayPal buttons post only the plan's pfspId, while confirm
                    // dismisses the popup and posts the whole plan.
                    pop.weChatClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new ChangeOrPayEvent("wechatpay", null, datas.get(position).getPfspId()));
                        }
                    });
                    pop.paypalClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到Paypal支付
                            EventBus.getDefault().post(new ChangeOrPayEvent("paypalpay", null, datas.get(position).getPfspId()));
                        }
                    });
                    pop.confirmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pop.dismiss();
                            //确认支付
                            EventBus.getDefault().post(new ChangeOrPayEvent("confirmpay", datas.get(position), null));
                        }
                    });
                }
            }
        });

    }


}
