/*
 * Entry point for WeChat payments. It takes the order fields either as one JSON string or as six
 * separate strings, rejects any empty field, and hands the fields to the WeiXinPay singleton,
 * which launches the payment and later reports through the same JPayListener. Parameter problems
 * are reported right away as onPayError with code 2 and the params_error text. A null listener
 * means those errors are dropped. The shared instance keeps the Activity from its first creation
 * and uses it for strings and for WeiXinPay.
 */
package com.aliyun.iot.ilop.herospeed.pay.wechatpay;

import android.app.Activity;
import android.text.TextUtils;

import com.minovel.bitpark.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付入口类
 */
public class JPay {
    /**
     * Activity from the first getIntance call; passing a different activity later does not replace
     * it.
     */
    private Activity mContext;
    private static JPay mJPay;

    private JPay(Activity context) {
        mContext = context;
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return 支付工具类实例
     */
    public static JPay getIntance(Activity context) {
        // Creates the instance once; the context argument of every later call is ignored.
        if (mJPay == null) {
            synchronized (JPay.class) {
                if (mJPay == null) {
                    mJPay = new JPay(context);
                }
            }
        }
        return mJPay;
    }

    /**
     * 通用的支付方法
     *
     * @param rawAlipay 支付信息（需要跟各支付包约定）
     */
    public void toPay(String rawAlipay, JPayListener listener) {
            // Every payment goes through the WeChat path.
            toWxPay(rawAlipay, listener);
    }

    /**
     * 微信支付
     *
     * @param rawAlipay 支付信息
     */
    public void toWxPay(String rawAlipay, JPayListener listener) {
        // A null string is handled by the else branch as a parameter error.
        if (null != rawAlipay) {
            JSONObject json = null;
            try {
                // Malformed input such as "abc" throws here; the method reports error 2 and
                // returns without calling WeiXinPay.
                json = new JSONObject(rawAlipay);
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onPayError(2, mContext.getString(R.string.params_error));
                return;
            }

            // optString yields "" for a missing key, so a key that is absent and a key that is
            // present but empty are both rejected.
            if (TextUtils.isEmpty(json.optString("package"))
                    || TextUtils.isEmpty(json.optString("partner_id"))
                    || TextUtils.isEmpty(json.optString("prepay_id"))
                    || TextUtils.isEmpty(json.optString("nonce_str"))
                    || TextUtils.isEmpty(json.optString("timeStamp"))
                    || TextUtils.isEmpty(json.optString("sign"))) {
                if (listener != null)
                    listener.onPayError(2, mContext.getString(R.string.params_error));
                return;
            }
            // The "package" value goes in startWXPay's first parameter, which that method uses as
            // the app id. The request's packageValue is fixed there instead.
            WeiXinPay.getInstance(mContext).startWXPay(json.optString("package"), json.optString("partner_id"),
                    json.optString("prepay_id"), json.optString("nonce_str"), json.optString("timeStamp"), json.optString("sign"), listener);
        } else {
            if (listener != null)
                listener.onPayError(2, mContext.getString(R.string.params_error));
        }
    }

    /**
     * 微信支付
     *
     */
    public void toWxPay(String packageValue, String partner_id, String prepay_id,
                        String nonce_str, String timeStamp, String sign, JPayListener listener) {
            // Same emptiness check as the JSON overload, applied to the separate arguments.
            if (TextUtils.isEmpty(packageValue) || TextUtils.isEmpty(partner_id)
                    || TextUtils.isEmpty(prepay_id)
                    || TextUtils.isEmpty(nonce_str)
                    || TextUtils.isEmpty(timeStamp)
                    || TextUtils.isEmpty(sign)) {
                if (listener != null)
                    listener.onPayError(2, mContext.getString(R.string.params_error));
                return;
            }
            // As in the JSON overload, packageValue is passed in the app id position.
            WeiXinPay.getInstance(mContext).startWXPay(packageValue, partner_id,
                    prepay_id,nonce_str,timeStamp, sign, listener);
    }

    /**
     * 支付回调
     */
    public interface JPayListener {

        /**
         * 支付成功
         */
        void onPaySuccess();

        /**
         * 支付错误
         *
         * @param error 错误码（1:app未安装或版本过低,2:支付参数错误,3:支付结果错误）
         * @param msg   支付回调信息
         */
        void onPayError(int error, String msg);

        /**
         * 支付取消
         */
        void onPayCancel();
    }
}
