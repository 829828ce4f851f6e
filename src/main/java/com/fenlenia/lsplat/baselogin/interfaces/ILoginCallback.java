package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Callback for a third-party login; the type argument says which provider reported success or
 * failure.
 */
public interface ILoginCallback {

	/**
	 * 第三方登录成功
	 *
	 * @param type	第三方类型
	 * @param token	token
	 */
	void onThirdLoginSuccess(int type,String thirdId,String token);


	/**
	 * 第三方登录错误
	 * @param type 第三方类型
	 * @param code 错误码
	 * @param des 错误信息
	 */
	void onThirdLoginError(int type, int code, String des);


}
