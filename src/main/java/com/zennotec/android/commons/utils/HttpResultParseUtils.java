/*
 * Reads a JSON response envelope with code, message and data fields using fastjson. A parse
 * failure is logged and yields null, and every accessor accepts a null object, so a bad response
 * reads as a failed code and empty data.
 */
package com.zennotec.android.commons.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.android.commons.log.LogUtils;

public class HttpResultParseUtils {
	private static final String TAG = HttpResultParseUtils.class.getSimpleName();

	public static String CODE_SUCCESS = "1";

	public static JSONObject toJSONOObject(String jsonString) {
		JSONObject json = null;
		try {
			json = JSON.parseObject(jsonString);
		} catch (Exception e) {
			LogUtils.e(TAG, "解析JSON数据出错", e);
		}
		return json;
	}

	public static boolean isSuccess(JSONObject resultJson) {
		String code = getCode(resultJson);
		// A null object or missing code gives null here, which never equals CODE_SUCCESS.
		return CODE_SUCCESS.equals(code);
	}

	public static String getCode(JSONObject resultJson) {
		String code = null;
		if (resultJson != null) {
			code = resultJson.getString("code");
		}
		return code;
	}

	public static String getMessage(JSONObject resultJson) {
		String message = null;
		if (resultJson != null && resultJson.containsKey("message")) {
			message = resultJson.getString("message");
		}
		return message;
	}

	public static Object getData(JSONObject resultJson) {
		// The default is an empty string, not null; a data key present with a null value still
		// returns null, which getDataStr maps to "".
		Object data = "";
		if (resultJson != null && resultJson.containsKey("data")) {
			data = resultJson.get("data");
		}
		return data;
	}
	
	public static String getDataStr(JSONObject resultJson) {
		Object data = getData(resultJson);
		
		return data == null ? "" : data.toString();
	}
}
