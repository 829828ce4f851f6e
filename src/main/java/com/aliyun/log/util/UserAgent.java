/*
 * Builds the SDK's User-Agent string once and caches it in a static field.
 */
package com.aliyun.log.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * 生成User-Agent
 * 
 */
public final class UserAgent {

	private static String userAgent;

	/**
	 * RFC 2616中定义的User-Agent头，用于唯一标识此客户端。
	 */
	static public String getUserAgent() {
		// Concurrent first calls may each build the string, but all produce the same text.
		if (userAgent == null) {
			String id = "";

			String system = System.getProperty("http.agent");
			if (!TextUtils.isEmpty(system)) {
				id = system;
			} else {// 如果取不到userAgent使用这个
				id = "(" + System.getProperty("os.name") + "/" + "Android "
						+ Build.VERSION.RELEASE + "/" + Build.MODEL + "/"
						+ Build.ID + ")";
			}

			// Every non-ASCII character in the id becomes ?, so the header value is pure ASCII.
			userAgent = "aliyun-log-sdk-android/2.0.0" + "/" + id.replaceAll("[^\\p{ASCII}]", "?");
		}
		return userAgent;
	}
}
