/*
 * Sends a WeChat Pay request through the WeChat open SDK and routes its outcome to a
 * JPay.JPayListener. startWXPay stores the listener, registers the given app id, checks that the
 * app is installed and supports the required API level, and then sends a PayReq built from the
 * order fields. The result arrives later when onResp is called with the response code. onResp
 * fires at most one listener method and then clears the stored listener, so a repeated onResp is
 * ignored. A new startWXPay replaces any listener still pending.
 */
package com.aliyun.iot.ilop.herospeed.pay.wechatpay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minovel.bitpark.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信支付
 */
public class WeiXinPay {
    /**
     * 版本过低
     */
    public static final int WEIXIN_VERSION_LOW = 0X01;
    /**
     * 支付参数错误
     */
    public static final int PAY_PARAMETERS_ERROE = 0X02;
    /**
     * 支付错误
     */
    public static final int PAY_ERROR = 0X03;
    /**
     * This is the context from the first getInstance call. It is used for package lookups and
     * error strings on every later payment.
     */
    private Context mContext;
    /**
     * Recreated by init on every startWXPay; it stays null until the first call, so getWXApi
     * returns null before then.
     */
    private IWXAPI mIWXAPI;
    private static WeiXinPay mWeiXinPay;
    /**
     * Listener of the payment in progress; onResp clears it after each response.
     */
    private JPay.JPayListener mJPayListener;

    private WeiXinPay(Context context) {
        mContext = context;
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return 微信支付实例
     */
    public static WeiXinPay getInstance(Context context) {
        if (mWeiXinPay == null) {
            synchronized (WeiXinPay.class) {
                if (mWeiXinPay == null) {
                    mWeiXinPay = new WeiXinPay(context);
                }
            }
        }
        return mWeiXinPay;
    }

    /**
     * 初始化
     *
     */
    public void init(String appId) {
        // A new API object is created and registered on each payment, using the app id of that
        // request.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, null);
        mIWXAPI.registerApp(appId);
    }

    /**
     * 获取IWXAPI
     */
    public IWXAPI getWXApi() {
        return mIWXAPI;
    }

    /**
     * 执行微信支付
     */
    public void startWXPay(String appId, String partner_id, String prepay_id,
                           String nonce_str, String timeStamp, String sign, JPay.JPayListener listener) {
        // Stored before the checks, so it stays set even when the check below fails and the method
        // returns.
        mJPayListener = listener;
        init(appId);
        // A missing package, a missing app or a low API level all report WEIXIN_VERSION_LOW (1)
        // with the wechat_install text.
        if (!checkWx()) {
            if (listener != null)
                listener.onPayError(WEIXIN_VERSION_LOW, mContext.getString(R.string.wechat_install));
            return;
        }
        //调用启动微信的sdk 这个方法来启动微信
        IWXAPI api = getWXApi();
        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partner_id;
        payReq.prepayId = prepay_id;
        // Fixed constant; the caller's package value has already been used as appId above.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonce_str;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
        // sendReq only hands the request over; the payment outcome comes back later through
        // onResp.
        api.sendReq(payReq);

    }

    /**
     * 支付回调
     */
    public void onResp(int code, String msg) {
        // With no pending payment, the response is ignored.
        if (mJPayListener == null) {
            return;
        }
        // 0 means success, -1 reports PAY_ERROR (3) with msg, and -2 means cancel. Any other code
        // calls nothing but still clears the listener below.
        if (code == 0) {
            //支付成功
            mJPayListener.onPaySuccess();
        } else if (code == -1) {
            //支付失败
            mJPayListener.onPayError(PAY_ERROR, msg);
        } else if (code == -2) {
            //取消支付
            mJPayListener.onPayCancel();
        }
        mJPayListener = null;

    }

    /**
     * 检查当前手机是否支持API
     */
    private boolean checkWx() {
        // 570425345 为支持支付的最低SDK版本
        return isWeixinAvilible() && mIWXAPI.isWXAppInstalled() && mIWXAPI.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * 检查当前手机是否支持微信
     */
    private boolean isWeixinAvilible() {
        return appIsAvilible("com.tencent.mm");
    }

    /**
     * 判断是否有微信包名的应用
     */
    private boolean appIsAvilible(String packageName) {
        // Scans the whole installed-package list for an exact name match; a null or empty list
        // gives false.
        final PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
