/*
 * Queries connectivity state, Wi-Fi details and the airplane-mode and mobile-data settings through
 * Android system services. Some methods take the caller's Context, others use the application
 * context from BaseApplication. Reading and switching mobile data call ConnectivityManager methods
 * found by reflection, and raise RuntimeException when they cannot be invoked.
 */
package com.zennotec.android.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.zennotec.android.commons.context.BaseApplication;
import com.zennotec.android.commons.log.LogUtils;

import java.lang.reflect.Method;

public abstract class NetworkUtils {
	private static final String TAG = NetworkUtils.class.getSimpleName();
	
	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Available means the Wi-Fi network could be used, not that a link is up; isWifiConnected
	 * checks the latter. A null NetworkInfo gives false.
	 */
	public static boolean isWifiAvailable(Context context) {
		boolean bWifiEnabled = false;
		NetworkInfo wifiNetworkInfo = getConnectivityManager(context)
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null) {
			bWifiEnabled = wifiNetworkInfo.isAvailable();
		}
		return bWifiEnabled;
	}

	public static boolean isWifiConnected(Context context) {
		boolean bWifiConnected = false;
		NetworkInfo wifiNetworkInfo = getConnectivityManager(context)
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null) {
			bWifiConnected = wifiNetworkInfo.isConnected();
		}
		return bWifiConnected;
	}

	public static boolean isMobileAvailable(Context context) {
		return getConnectivityManager(context).getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).isAvailable();
	}

	public static boolean isMobileConnected(Context context) {
		return getConnectivityManager(context).getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).isConnected();
	}

	/**
	 * Looks at the active network of any type, so it is true over Wi-Fi and mobile alike.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context)
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getMacAddress() {
		WifiManager wifiManager = getWifiManager(BaseApplication
				.getStaticApplicationContext());
		if (wifiManager != null) {
			try {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					return wifiInfo.getMacAddress();
				}
			} catch (Exception e) {
				Log.e(TAG, "getMacAddress", e);
			}
		}
		// An empty string, not null, covers a missing manager, missing connection info and any
		// exception.
		return "";
	}

	/**
	 * Same check as isNetworkConnected, but with the application context, so callers without a
	 * Context can use it.
	 */
	public static boolean isOnline() {
		ConnectivityManager cm = getConnectivityManager(BaseApplication
				.getStaticApplicationContext());
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnected();
		} else {
			return false;
		}
	}

	public static void switchAirplaneMode(Context context, boolean enabling) {
		// The setting is stored as 1 or 0, then ACTION_AIRPLANE_MODE_CHANGED is broadcast with the
		// new value in its state extra.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, (enabling ? 1 : 0));
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", enabling);
		context.sendBroadcast(intent);
	}

	public static boolean getAirplaneMode(Context context) {
		int isAirplaneMode = Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return isAirplaneMode == 1;
	}

	public static boolean getMobileDataEnabled(Context context) {
		Object retval = null;
		
		ConnectivityManager conman = getConnectivityManager(context);

		try {
			Class<?> conmanClass = conman.getClass();
			Method getMobileDataEnabledMethod = conmanClass
					.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);
			retval = getMobileDataEnabledMethod.invoke(conman);
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			// Any reflection failure, including an absent method, is logged and rethrown as an
			// unchecked RuntimeException, so callers get no boolean fallback.
			throw new RuntimeException("系统不存在getMobileDataEnabled方法，请通过其他方式获取");
		}

		return (Boolean) retval;
	}

	public static void setMobileDataEnabled(Context context, boolean enable) {
		ConnectivityManager conman = getConnectivityManager(context);

		try {
			Class<?> conmanClass = conman.getClass();
			Method setMobileDataEnabledMethod = conmanClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(conman, enable);
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			throw new RuntimeException("系统不存在setMobileDataEnabled方法，请通过其他方式设置");
		}
	}
}
