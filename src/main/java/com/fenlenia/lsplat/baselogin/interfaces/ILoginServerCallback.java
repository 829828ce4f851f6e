package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Reports that no login service exists for the requested third-party type and callback name.
 */
public interface ILoginServerCallback {

	/**
	 * 没有发现对应的服务
	 * @param type 第三方类型
	 * @param methodName 回调名称
	 */
	void onLoginServerNotFound(int type,String methodName);
}
