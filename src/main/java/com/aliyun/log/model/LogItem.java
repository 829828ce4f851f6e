package com.aliyun.log.model;

import java.util.HashMap;
import java.util.Map;

public final class LogItem {
	public Map<String, Object> contents;

	public LogItem(){
		contents = new HashMap<String, Object>(2);
		// Auto add a time key in contents
		// the value is a unix timestamp in seconds
		Long tt = (System.currentTimeMillis() / 1000L);
		int timestamp = tt.intValue();
		// Every item starts with __time__ in whole seconds; putting __time__ again replaces it.
		contents.put("__time__", timestamp);
	}

}
