/*
 * Resolves the platform server base URL in three steps: a non-blank cached static value, then the
 * shared preference if one is stored, then the bundled properties value, caching whichever it
 * finds. The setter writes the preference and the cache, so the new URL wins over the properties
 * file on later reads.
 */
package com.zennotec.android.platform.utils;

import com.zennotec.android.commons.utils.PropertiesUtils;
import com.zennotec.android.commons.utils.SharedPreferenceUtils;

import org.apache.commons.lang.StringUtils;

public class AppPlatformPropertiesUtils {
	private static String appPlatformServerurl;
	public static final String KEY_APP_PLATFORM_SERVER_URL = "appPlatform.server.url";
	
	public static String getAppPlatformServerUrl() {
		if(StringUtils.isNotBlank(appPlatformServerurl))
			return appPlatformServerurl;
		if(SharedPreferenceUtils.contains(KEY_APP_PLATFORM_SERVER_URL)){
			appPlatformServerurl = SharedPreferenceUtils.getString(KEY_APP_PLATFORM_SERVER_URL);
			return appPlatformServerurl;
		}
		
		appPlatformServerurl = PropertiesUtils.getProperty(KEY_APP_PLATFORM_SERVER_URL);
		return appPlatformServerurl;
	}

	public static void setAppPlatformServerUrl(String url){
		SharedPreferenceUtils.saveProp(KEY_APP_PLATFORM_SERVER_URL,url);
		appPlatformServerurl = url;
	}
}
