/*
 * Fetches app settings from the platform server's params endpoint and mirrors them into shared
 * preferences. Keys are joined with ';' into one request parameter and the JSON object response is
 * parsed into a string map. The bus-based getAppSettings works asynchronously and posts SUCCESS
 * with the map or FAILURE to the bus. getAppSetting(String) serves the stored preference and makes
 * a blocking request only when it is blank. getAppSetting(String[]) blocks, also sends the stored
 * scope and only writes preferences. The static _param carries the value out of the synchronous
 * callback to its caller.
 */
package com.zennotec.android.platform.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zennotec.android.commons.constants.CommonConst;
import com.zennotec.android.commons.eventbus.BaseEventCode;
import com.zennotec.android.commons.eventbus.SimpleBus;
import com.zennotec.android.commons.http.DefaultHttpResponseHandler;
import com.zennotec.android.commons.http.ExtRequestParams;
import com.zennotec.android.commons.http.HttpUtils;
import com.zennotec.android.commons.log.LogUtils;
import com.zennotec.android.commons.utils.SharedPreferenceUtils;
import com.zennotec.android.platform.constants.AppCommonConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class RemoteParamUtils {
	/**
	 * Written inside the synchronous callback and read right after; shared by every call, so
	 * getAppSetting(String) is synchronized.
	 */
	static String _param = null;
	static Map<String, String> result;

	public static void getAppSettings(final SimpleBus<Map<String, String>> bus, String[] keys) {
		String keyString = buildKeyString(keys);
		getAppSettings(bus, keyString);
	}

	/**
	 * The bus may be null, in which case the response still updates preferences but nobody is
	 * notified.
	 */
	public static void getAppSettings(final SimpleBus<Map<String, String>> bus, final String keys) {
		String url = AppPlatformPropertiesUtils.getAppPlatformServerUrl() + AppCommonConst.URL_APP_PLATFORM_PARAMS;
		ExtRequestParams params = new ExtRequestParams();
		params.put(AppCommonConst.APP_SETTING_KEY_PARAM_NAME, keys);
		HttpUtils.post(url, params, new DefaultHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Map<String, String> map = dealResult(keys, content);
				if (bus != null)
					bus.postEvent(BaseEventCode.SUCCESS, map);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (bus != null)
					bus.postEvent(BaseEventCode.FAILURE);
			}
		});
	}

	/**
	 * Null gives "", one key is used as is, more are joined: {"a","b"} builds ";a;b" and
	 * substring(1) drops the leading separator to give "a;b".
	 */
	private static String buildKeyString(String[] keys) {
		StringBuilder paramKeys;
		String keyString;

		if (keys == null)
			keyString = "";
		else if (keys.length == 1)
			keyString = keys[0];
		else {
			paramKeys = new StringBuilder();
			for (int i = 0; i < keys.length; i++) {
				paramKeys.append(";").append(keys[i]);
			}
			keyString = paramKeys.substring(1);
		}
		return keyString;
	}

	/**
	 * Removes every requested key before saving the returned pairs, so a key the server omits does
	 * not keep a stale stored value. Any exception, such as unparsable JSON, is logged and yields
	 * an empty map.
	 */
	private static Map<String, String> dealResult(String keys, String content) {

		Map<String, String> resultMap;

		try {
			resultMap = JSON.parseObject(content, new TypeReference<Map<String, String>>() {});
			// Split on ';' to match the separator used by buildKeyString.
			String[] keyList = keys.split(";");
			for (String key : keyList) {
				SharedPreferenceUtils.remove(key);
			}
			Set<Entry<String, String>> entries = resultMap.entrySet();
			for (Iterator<java.util.Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
				Entry<String, String> e = iterator.next();
				SharedPreferenceUtils.saveProp(e.getKey(), e.getValue());
			}
		} catch (Exception e) {
			LogUtils.e(RemoteParamUtils.class, "远程参数解析出错", e);
			resultMap = new HashMap<String, String>(0);
		}
		return resultMap;
	}

	public static synchronized String getAppSetting(final String key) {
		String param = SharedPreferenceUtils.getString(key);
		// A missing or blank stored value both trigger the remote fetch.
		if (StringUtils.isBlank(param)) {
			String url = AppPlatformPropertiesUtils.getAppPlatformServerUrl() + AppCommonConst.URL_APP_PLATFORM_PARAMS;
			ExtRequestParams params = new ExtRequestParams();
			params.put(AppCommonConst.APP_SETTING_KEY_PARAM_NAME, key);
			// Reset so that a failed request or parse error returns null rather than a value left
			// from an earlier call.
			_param = null;
			HttpUtils.syncPost(url, params, new DefaultHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					try {
						Map<String, String> resultMap = JSON.parseObject(content, Map.class);
						_param = resultMap.get(key);
						SharedPreferenceUtils.saveProp(key, _param);
					} catch (Exception e) {
						LogUtils.e(RemoteParamUtils.class, "远程参数解析出错", e);
					}
				}
			});
			// Read after syncPost returns; null when the request failed or the response had no
			// such key.
			param = _param;
		}
		return param;
	}

	/**
	 * Returns nothing and only updates preferences; a failed request has no handler, and a parse
	 * error is only logged.
	 */
	public static void getAppSetting(final String[] keys) {
		String url = AppPlatformPropertiesUtils.getAppPlatformServerUrl() + AppCommonConst.URL_APP_PLATFORM_PARAMS;
		// The stored scope is sent with the keys.
		String scope = SharedPreferenceUtils.getString(CommonConst.PROP_SCOPE);
		ExtRequestParams params = new ExtRequestParams();
		params.put(AppCommonConst.APP_SETTING_KEY_PARAM_NAME, buildKeyString(keys));
		params.put(AppCommonConst.APP_SETTING_KEY_PARAM_SCOPE, scope);
		HttpUtils.syncPost(url, params, new DefaultHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					Map<String, String> resultMap = JSON.parseObject(content, Map.class);
					Set<Entry<String, String>> entries = resultMap.entrySet();
					for (Iterator<java.util.Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
						Entry<String, String> e = iterator.next();
						SharedPreferenceUtils.saveProp(e.getKey(), e.getValue());
					}
				} catch (Exception e) {
					LogUtils.e(RemoteParamUtils.class, "远程参数解析出错", e);
				}
			}
		});
	}
}
