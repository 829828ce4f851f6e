package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Contract for one third-party login provider: set up with init, then login and logout report back
 * through their callbacks.
 */
public interface ILoginControl {

	void init();

	/**
	 * 第三方登录
	 * @param loginCallback 回调
	 */
	void login(ILoginCallback loginCallback);


	/**
	 * 第三方登出
	 * @param logoutCallback 回调
	 */
	void logout(ILogoutCallback logoutCallback);

}
