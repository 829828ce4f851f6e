/*
 * Integer codes for the payment type argument: WeChat 0, PayPal 1.
 */
package com.fenlenia.lsplat.basepay;

public class ThirdPayType {

    public static final int PAY_TYPE_WECHAT = 0;
    public static final int PAY_TYPE_PAYPAL = 1;

}
