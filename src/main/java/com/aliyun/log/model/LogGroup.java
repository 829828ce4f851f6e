/*
 * Collects LogItem entries under a topic and source and serializes them with fastjson; topic and
 * source stay empty strings since nothing here sets them.
 */
package com.aliyun.log.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LogGroup {
	public List<LogItem> logs;
	private String topic = "";
	private String source = "";
	

	public LogGroup() {
		logs = new ArrayList<LogItem>();
	}

	/**
	 * Each item's contents map becomes one object in the __logs__ array, in list order; an empty
	 * list gives an empty array.
	 */
	public final String toJson() {
     
		JSONObject logGrpMsg = new JSONObject();
		logGrpMsg.put("__source__", source);
		logGrpMsg.put("__topic__", topic);
		
		JSONArray logMsg = new JSONArray();

		for (LogItem i : logs) {
			Map<String, Object> map = i.contents;
			logMsg.add(new JSONObject(map));
		}
		logGrpMsg.put("__logs__", logMsg);
		
		return logGrpMsg.toJSONString();
	}


}
