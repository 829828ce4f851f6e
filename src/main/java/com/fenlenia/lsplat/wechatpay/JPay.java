/*
 * Checks WeChat Pay order parameters and passes them to WeiXinPay.startWXPay. Problems are
 * reported through a JPayListener. A single JPay instance is kept for the process. Callers either
 * pass a JSON string, which the two-argument toWxPay parses and checks for six required keys, or
 * pass the fields directly to the six-argument toWxPay, which also needs a WeChat app id from
 * CommonDataManager. Every failed check calls onPayError with code 2 and the params_error string,
 * and returns before WeiXinPay is reached.
 */
package com.fenlenia.lsplat.wechatpay;

import com.aliyun.iot.ilop.herospeed.pay.wechatpay.WeiXinPay;
import android.content.Context;
import android.text.TextUtils;

import com.fenlenia.lsplat.basepay.util.CommonDataManager;
import com.fenlenia.lsplat.wachatpay.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JPay {
    /**
     * Created lazily by getIntance and kept for the rest of the process once set.
     */
    private static JPay mJPay;
    /**
     * Only the context from the first getIntance call is kept; it supplies the error strings and
     * the WeiXinPay instance, and contexts passed on later calls are ignored.
     */
    private Context mContext;

    private JPay(Context context) {
        this.mContext = context;
    }

    public static JPay getIntance(Context context) {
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
     * 支付
     * @param payStrJson pay所需要的参数
     * @param jPayListener 支付的时候的回调类
     */
    public void toPay(String payStrJson, final JPayListener jPayListener) {

        // Always uses the JSON overload; no other payment route is chosen here.
        toWxPay(payStrJson, jPayListener);

    }

    public void toWxPay(String payJson, final JPayListener jPayListener) {
        if (payJson != null) {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(payJson);
            } catch (JSONException e) {
                e.printStackTrace();
                if (jPayListener != null) {
                    jPayListener.onPayError(2, mContext.getString(R.string.params_error));
                }
                return;
            }

            // optString returns an empty string for a missing key, so an absent key and an empty
            // value are both rejected; for example, JSON without "sign" fails here with code 2.
            if (TextUtils.isEmpty(jsonObject.optString("package")) ||
                    TextUtils.isEmpty(jsonObject.optString("partner_id")) ||
                    TextUtils.isEmpty(jsonObject.optString("prepay_id")) ||
                    TextUtils.isEmpty(jsonObject.optString("nonce_str")) ||
                    TextUtils.isEmpty(jsonObject.optString("timeStamp")) ||
                    TextUtils.isEmpty(jsonObject.optString("sign"))) {

                if (jPayListener != null) {
                    jPayListener.onPayError(2, mContext.getString(R.string.params_error));
                }
                return;
            }
            // Each value is read again from the parsed object and passed in the order checked
            // above, together with the caller's listener.
            WeiXinPay.getInstance(mContext).startWXPay(jsonObject.optString("package"), jsonObject.optString("partner_id"),
                    jsonObject.optString("prepay_id"), jsonObject.optString("nonce_str"),
                    jsonObject.optString("timeStamp"), jsonObject.optString("sign"), jPayListener);
        } else {
            if (jPayListener != null) {
                jPayListener.onPayError(2, mContext.getString(R.string.params_error));
            }

        }

    }

    public void toWxPay(String partnerid, String payPrepayId, String nonceStr, String timeStamp, String sign, final JPayListener jPayListener) {
        // The app id is not a parameter; it is read from CommonDataManager, and if it is empty the
        // call fails the same way as an empty field.
        if (TextUtils.isEmpty(CommonDataManager.getInstance().getWechatAppId())
                || TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(payPrepayId)
                || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp)
                || TextUtils.isEmpty(sign)) {


            if (jPayListener != null) {
                jPayListener.onPayError(2, mContext.getString(R.string.params_error));
            }
            return;
        }
        WeiXinPay.getInstance(mContext).startWXPay(CommonDataManager.getInstance().getWechatAppId(), partnerid, payPrepayId,
                nonceStr, timeStamp, sign, jPayListener);
    }

    /**
     * Extends the library's JPayListener and declares the three outcomes that callers in this
     * package implement.
     */
    public interface JPayListener extends com.aliyun.iot.ilop.herospeed.pay.wechatpay.JPay.JPayListener {
        void onPaySuccess();

        /**
         * error_code is 2 for every parameter failure raised in this class.
         */
        void onPayError(int error_code, String msg);

        void onPayCancel();

    }


}
