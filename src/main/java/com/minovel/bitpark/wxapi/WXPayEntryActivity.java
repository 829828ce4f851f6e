/*
 * Receives WeChat's result intent and lets the SDK parse it. A payment answer is forwarded to
 * WeiXinPay, and the screen then closes itself without showing anything.
 */
package com.minovel.bitpark.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iot.ilop.herospeed.pay.wechatpay.WeiXinPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat answers a payment to (the manifest names it
 * &lt;applicationId&gt;.wxapi.WXPayEntryActivity): it hands the answer to WeiXinPay, which tells the
 * payment's listener, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WeiXinPay.getInstance(getApplicationContext()).getWXApi();
        // With no API object, or an intent the SDK does not accept, onResp never runs, so the
        // screen has to close here instead of staying open and empty.
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment answers are forwarded; any other answer type just closes the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeiXinPay.getInstance(getApplicationContext()).onResp(baseResp.errCode, baseResp.errStr);
        }
        finish();
    }
}
