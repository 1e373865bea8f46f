package com.selnotro.chameleon.tools;

import android.content.SharedPreferences;

import com.zennotec.android.commons.utils.DeviceInfoUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Values the app keeps in its preferences.
 */
public class MyPreferences {
	private static final String KEY_ALARM_TIME = "alarmtime";
	private static final String KEY_DEVICE_ID = "deviceid";

	/** The time, epoch milliseconds as text, of the reminder now set; "0" when none was set. */
	public static String getAlarmTime(SharedPreferences pref) {
		// removeclock compares a reminder with this value, so the default "0" stands for no
		// reminder.
		return pref.getString(KEY_ALARM_TIME, "0");
	}

	public static void saveAlarmTime(String alarmTime, SharedPreferences pref) {
		// commit writes synchronously, so the value is stored when this returns.
		pref.edit().putString(KEY_ALARM_TIME, alarmTime).commit();
	}

	/** The device id kept by the app, taken from the phone the first time. */
	public static String getDeviceId(SharedPreferences pref) {
		String deviceId = pref.getString(KEY_DEVICE_ID, null);
		if (StringUtils.isBlank(deviceId)) {
			// The IMEI first, with the Android id as fallback.
			deviceId = DeviceInfoUtils.getIMEI();
			if (StringUtils.isBlank(deviceId)) {
				deviceId = DeviceInfoUtils.getAndroidId();
			}
			// Only a non-blank id is saved, so a later call asks the phone again. The result may
			// still be null or blank.
			if (StringUtils.isNotBlank(deviceId)) {
				pref.edit().putString(KEY_DEVICE_ID, deviceId).commit();
			}
		}
		return deviceId;
	}
}
