/*
 * Read by ThirdPayTypeManager's constructor to register pay type 0 as WeChat Pay and 1 as PayPal.
 */
package com.fenlenia.lsplat.thirdpay;

/**
 * Default pay class names.
 */
public class ThirdPayClassConstants {

    public static final String WECHAT_PAY_CLASS_NAME = "com.fenlenia.lsplat.wechatpay.WechatPayControl";
    public static final String PAYPAL_CLASS_NAME = "com.fenlenia.lsplat.paypal.PayPalControl";
}
