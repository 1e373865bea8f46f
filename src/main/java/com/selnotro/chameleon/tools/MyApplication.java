package com.selnotro.chameleon.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennotec.android.commons.context.BaseApplication;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;

/**
 * The app's application: shared state of the plug-ins and services.
 */
public class MyApplication extends BaseApplication {
	/**
	 * Null until onCreate runs. These statics live only as long as the process.
	 */
	public static SharedPreferences sharePref;
	/** Answered by MessageService with the decrypted court directory. */
	public static CallbackContext callbackContext;
	/** The encrypted court directory that MessageService decrypts. */
	public static String fyinfo;
	/** The people of the decrypted directory, for InsertDataBaseService. */
	public static ArrayList<FyInfoBean> afib = new ArrayList<FyInfoBean>();
	/** The URL the app was opened with, handed to the page's handleOpenURL. */
	private String externalUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity or service is created, so sharePref is set
		// before they use it.
		sharePref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}
}
