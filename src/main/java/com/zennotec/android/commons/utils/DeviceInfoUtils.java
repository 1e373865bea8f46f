/*
 * Reads device identifiers and build details through the application context's telephony service,
 * the secure settings and Build constants. The subscriber and device IDs are fetched once and
 * cached in static fields, each with its own flag; the other values are read fresh on every call.
 */
package com.zennotec.android.commons.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zennotec.android.commons.context.BaseApplication;

public class DeviceInfoUtils {
	private static String imsi;
	private static boolean imsiInited = false;
	
	private static String imei;
	private static boolean imeiInited = false;

	public static String getIMSI() {
		// The flag is set even when the lookup yields null, so a null result is also cached and
		// never retried.
		if (!imsiInited) {
			TelephonyManager tm = (TelephonyManager) BaseApplication.getStaticApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			
			imsiInited = true;
		}
		
		return imsi;
	}
	
	public static String getIMEI() {
		if (!imeiInited) {
			TelephonyManager tm = (TelephonyManager) BaseApplication.getStaticApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			
			imeiInited = true;
		}
		
		return imei;
	}
	
	/**
	 * Unlike the two cached IDs, the line number is queried on every call.
	 */
	public static String getPhoneNumber1() {
		TelephonyManager tm = (TelephonyManager) BaseApplication.getStaticApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String number1 = tm.getLine1Number();
		
		return number1;
	}
	

	public static String getAndroidId() {
		String androidId = Settings.Secure.getString(BaseApplication.getStaticApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		return androidId;
	}
	
	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getSerail() {
		return Build.SERIAL;
	}
	
	public static String getModel() {
		return Build.MODEL;
	}

	
	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isSimReady() {
    	TelephonyManager tm = (TelephonyManager) BaseApplication.getStaticApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    	// True only when the SIM state equals SIM_STATE_READY; absent, locked or unknown states
    	// all give false.
    	return TelephonyManager.SIM_STATE_READY == tm.getSimState();
	}
}
