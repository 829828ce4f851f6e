/*
 * Forwards log calls by reflection to an optional logging class that is looked up by name when
 * this class loads, so the library works whether or not that class is on the classpath. Every
 * method does nothing, or returns false, when the class is absent or any reflective call throws.
 */
package com.talroria.appbaselib.log;

import java.lang.reflect.Method;

public class KLog {
	private static final String TAG = "hs-log-appBase";
	
	/**
	 * Null means the logging class was not found, and every method checks this first.
	 */
	private static Class hsLogClass = null;
	
	static {
		try {
			hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
		} catch (Exception e) {
			// 日志库不存在时不输出日志
			hsLogClass = null;
		}
	}
	
	public static void setLogEnable(boolean logEnable) {
		if (hsLogClass != null) {
			try {
				Method setLogEnable = hsLogClass.getMethod("setLogEnable", Boolean.class);
				setLogEnable.setAccessible(true);
				setLogEnable.invoke(null, logEnable);
			} catch (Exception e) {
			}
		}
	}
	
	public static boolean enable() {
		if (hsLogClass != null) {
			try {
				Method enable = hsLogClass.getMethod("enable");
				enable.setAccessible(true);
				return (Boolean) enable.invoke(null);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public static void d(String msg) {
		if (hsLogClass != null) {
			try {
				Method d = hsLogClass.getMethod("d", String.class, String.class);
				d.setAccessible(true);
				d.invoke(null, TAG, msg);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * A format error, such as a mismatched pattern and arguments, is swallowed, so nothing is
	 * logged.
	 */
	public static void d(String format, Object... args) {
		try {
			String content = String.format(format, args);
			d(content);
		} catch (Exception e) {
		}
	}
	
	public static void e(String msg) {
		if (hsLogClass != null) {
			try {
				Method e = hsLogClass.getMethod("e", String.class, String.class);
				e.setAccessible(true);
				e.invoke(null, TAG, msg);
			} catch (Exception e) {
			}
		}
	}
	
	public static void e(String format, Object... args) {
		try {
			String content = String.format(format, args);
			e(content);
		} catch (Exception e) {
		}
	}
}
