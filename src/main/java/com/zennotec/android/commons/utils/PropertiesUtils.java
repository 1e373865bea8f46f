/*
 * Loads one properties file from the app's assets into a static Properties object and serves
 * lookups from it. init must run before getProperty; the error message asks for
 * Application.onCreate. Calling init without a name reads config.properties.
 */
package com.zennotec.android.commons.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public abstract class PropertiesUtils {
	private static final String TAG = PropertiesUtils.class.getSimpleName();
	
	private static Properties properties;
	private static final String DEFAULT_PROP_FILE_NAME = "config.properties";
	
	private static boolean inited = false;
	
	public static void init(Context context) {
		init(context, DEFAULT_PROP_FILE_NAME);
	}
	
	/**
	 * Synchronized, so concurrent init calls load the file one at a time.
	 */
	public synchronized static void init(Context context, String propertiesFileName) {
		if (inited) {
			throw new RuntimeException(TAG + "can only init once");
		}
		
		properties = getProperties(context, propertiesFileName);
	}
	
	public static String getProperty(String key) {
		if (properties == null && !inited) {
			// Before init has run, properties is null and this throws rather than failing with a
			// NullPointerException below.
			throw new RuntimeException(TAG + "is not inited,please init this in the Application.onCreate");
		}
		
		String value = null;
		
		// A null or blank key returns null without a lookup, as does a key absent from the file.
		if (StringUtils.isNotBlank(key)) {
			value = properties.getProperty(key);
		}
		
		return value;
    }
	
	private static Properties getProperties(Context context, String propName) {
		Properties propterties = new Properties();
		InputStream in = null;
		try {
			AssetManager am = context.getAssets();
			in = am.open(propName);
			propterties.load(in);
		} catch (IOException e) {
			Log.e(TAG, "读取【/assets/" + propName + "】出现错误", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		
		return propterties;
	}
}
