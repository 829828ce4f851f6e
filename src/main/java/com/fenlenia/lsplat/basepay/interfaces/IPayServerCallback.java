/*
 * Receives notice that no payment service exists for a type.
 */
package com.fenlenia.lsplat.basepay.interfaces;

public interface IPayServerCallback {

	/**
	 * 没有发现对应的服务
	 */
	void onPayServerNotFound(int type,String methodName);
}
