/*
 * Adapts WeChat Pay to the IPayControl interface by routing calls through the JPay singleton. init
 * registers the WeChat app id held by CommonDataManager with WeiXinPay. Each pay overload builds a
 * JPay listener that forwards success, error and cancel to the IPayControlCallback, adding 0 as
 * the first argument. The bean overload uses JPay's field-by-field path and the string overload
 * uses its JSON path, so their validation rules differ.
 */
package com.fenlenia.lsplat.wechatpay;

import com.aliyun.iot.ilop.herospeed.pay.wechatpay.WeiXinPay;
import com.fenlenia.lsplat.basepay.bean.PayDataBean;
import com.fenlenia.lsplat.basepay.interfaces.IPayControl;
import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.basepay.util.CommonDataManager;

public class WechatPayControl implements IPayControl {

    @Override
    public void init() {
        // The context and app id are both read from CommonDataManager when init runs.
        WeiXinPay.getInstance(CommonDataManager.getInstance().getAppContext()).init(CommonDataManager.getInstance().getWechatAppId());
    }

    @Override
    public void pay(PayDataBean payDataBean, IPayControlCallback iPayControlCallback) {
        // Only partner id, prepay id, nonce string, timestamp and sign are taken from the bean;
        // JPay adds the app id itself and fails with code 2 if any of the six is empty.
        JPay.getIntance(CommonDataManager.getInstance().getAppContext()).toWxPay(payDataBean.getPartnerId(),
                payDataBean.getPrepayId(), payDataBean.getNonceStr(), payDataBean.getTimeStamp(), payDataBean.getSign(),
                new JPay.JPayListener() {
                    @Override
                    public void onPaySuccess() {
                        // A null callback is allowed; the outcome is then dropped, and the same
                        // applies to the error and cancel paths.
                        if (iPayControlCallback != null) {
                            iPayControlCallback.onThirdPaySuccess(0);
                        }
                    }

                    @Override
                    public void onPayError(int error_code, String msg) {
                        if (iPayControlCallback != null) {
                            // JPay's error code and message pass through unchanged after the
                            // leading 0; for example, an empty sign arrives as (0, 2, params_error
                            // text).
                            iPayControlCallback.onThirdPayError(0, error_code, msg);
                        }
                    }

                    @Override
                    public void onPayCancel() {
                        if (iPayControlCallback != null) {
                            iPayControlCallback.onThirdPayCancel(0);
                        }
                    }
                });
    }

    @Override
    public void pay(String s, IPayControlCallback iPayControlCallback) {
        // The raw string goes to JPay's JSON overload, which requires the keys package,
        // partner_id, prepay_id, nonce_str, timeStamp and sign; a null or unparsable string fails
        // with code 2.
        JPay.getIntance(CommonDataManager.getInstance().getAppContext()).toWxPay(s,
                new JPay.JPayListener() {
                    @Override
                    public void onPaySuccess() {
                        if (iPayControlCallback != null) {
                            iPayControlCallback.onThirdPaySuccess(0);
                        }
                    }

                    @Override
                    public void onPayError(int error_code, String msg) {
                        if (iPayControlCallback != null) {
                            iPayControlCallback.onThirdPayError(0, error_code, msg);
                        }
                    }

                    @Override
                    public void onPayCancel() {
                        if (iPayControlCallback != null) {
                            iPayControlCallback.onThirdPayCancel(0);
                        }
                    }
                });
    }
}
