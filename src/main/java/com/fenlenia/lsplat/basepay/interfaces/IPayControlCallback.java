package com.fenlenia.lsplat.basepay.interfaces;

/**
 * Result of a payment; type is 0 for WeChat and 1 for PayPal, matching ThirdPayType.
 */
public interface IPayControlCallback {

	/**
	 * 第三方支付成功
	 * 微信支付	0
	 *      Paypal	1
	 */
	void onThirdPaySuccess(int type);


	/**
	 * 第三方支付错误
	 * 微信支付	0
	 *      Paypal	1
	 * @param code 错误码
	 * @param des 错误信息
	 */
	void onThirdPayError(int type, int code, String des);


	/**
	 * 第三方取消支付
	 * 微信支付	0
	 *      Paypal	1
	 */
	void onThirdPayCancel(int type);

}
