package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Callback for a third-party logout; unlike the error path, success carries the provider type.
 */
public interface ILogoutCallback {

	/**
	 * 退出成功
	 *
	 * @param type	第三方类型
	 */
	void onThirdLogoutSuccess(int type);


	/**
	 * 退出错误
	 * @param code 错误码
	 * @param des 错误信息
	 */
	void onThirdLogoutError(int code, String des);


}
