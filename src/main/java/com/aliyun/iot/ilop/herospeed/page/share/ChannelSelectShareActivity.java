/*
 * Lets the user pick channels of one device to share. The device arrives as a serialized extra,
 * its channel list feeds a ChannelShareAdapter, and the submit button reads the adapter's chosen
 * ids. If any are chosen, it opens the share QR screen with them; if none, it shows a toast.
 */
package com.aliyun.iot.ilop.herospeed.page.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.adapter.ChannelShareAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.minovel.bitpark.R;

/**
 * 选择通道 分享
 */
public class ChannelSelectShareActivity extends BaseActivity {

    private TitleView mChannelTitle;
    private RecyclerViewForEmpty mChannelRecycle;
    private TextView mSubmitTx;

    private HomeBean.DeviceBean mDeviceBean;

    private ChannelShareAdapter mChannelShareAdapter;

    @Override
    protected void onCreate(Bundle onCreate) {
        super.onCreate(onCreate);
        setContentView(R.layout.activity_channel_select_share);

        initView();
    }

    private void initView() {
        // Without the device bean the screen closes before any view is bound, so the rest of
        // initView can rely on it being non-null.
        mDeviceBean = (HomeBean.DeviceBean) getIntent().getSerializableExtra("intent_device_bean");
        if (mDeviceBean == null) {
            finish();
            return;
        }

        mChannelTitle = findViewById(R.id.channel_title);
        mChannelRecycle = findViewById(R.id.channel_recycle);
        mSubmitTx = findViewById(R.id.submit_tx);

        mChannelTitle.setTitle(getString(R.string.choose_channel));

        mChannelTitle.setRightImgVisibility(View.GONE);

        mChannelTitle.setLeftButtonOnClickListener(view -> finish());

        // The adapter owns the selection state that submit reads back later through
        // getChooseShareIotId.
        mChannelShareAdapter = new ChannelShareAdapter(this, mDeviceBean.channelList);

        mChannelRecycle.setHasFixedSize(true);
        mChannelRecycle.setNestedScrollingEnabled(false);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself to its content.
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        mChannelRecycle.setLayoutManager(mLinearLayoutManager);
        mChannelRecycle.setAdapter(mChannelShareAdapter);

        mSubmitTx.setOnClickListener(view -> {
            // At least one selected id is required: with zero selections the share_empty toast is
            // shown and the screen stays open.
            if (mChannelShareAdapter != null && mChannelShareAdapter.getChooseShareIotId().size() >= 1) {
                SkipActivityManager.startShareQRActivity(mContext, mChannelShareAdapter.getChooseShareIotId());
                // Closing here means that pressing back on the QR screen does not return to this
                // selection screen.
                finish();
            } else {
                ToastUtils.toast(mContext, getString(R.string.share_empty));
            }
        });
    }
}
