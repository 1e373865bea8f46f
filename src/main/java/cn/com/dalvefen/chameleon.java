/*
 * A Cordova activity that opens the bundled start page and starts CoCallService once it is
 * created. It stores the data string of the launching intent, and of any later intent, in
 * MyApplication. It starts UpgradeService or MainActivity for downloads, both from the static
 * application context. It handles the ringtone picker result itself, and it can only answer it if
 * a plug-in has set the static callbackContext before the picker returns.
 */
package cn.com.dalvefen;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.dalvefen.readpdf.MainActivity;
import com.selnotro.chameleon.tools.CoCallService;
import com.selnotro.chameleon.tools.MyApplication;
import com.zennotec.android.commons.context.BaseApplication;
import com.zennotec.android.platform.upgrade.UpgradeService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: shows the start page, keeps the URL the app was opened with and starts the caller-ID
 * service.
 */
public class chameleon extends CordovaActivity {
	public static final String START_PAGE = "file:///android_asset/www/index.html";
	/** Request code of the ringtone picker that ClockPlugin.openRing starts. */
	public static final int REQUEST_RINGTONE = 0;
	/** Answered with the sound picked in the ringtone picker. */
	public static CallbackContext callbackContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() sets up the Cordova web view that loadUrl then fills, so it comes before the page
		// is loaded.
		init();
		// The URL is stored before the start page loads. An intent with no data string leaves any
		// URL stored earlier in place.
		keepExternalUrl(getIntent());
		loadUrl(START_PAGE);
		startService(new Intent(this, CoCallService.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This runs when an intent reaches the activity while it is already running. A URL opened
		// later replaces the stored one, but the page is not reloaded.
		keepExternalUrl(intent);
	}

	private void keepExternalUrl(Intent intent) {
		// getDataString gives null when the intent carries no data URI, so a plain launcher start
		// stores nothing.
		String url = intent == null ? null : intent.getDataString();
		if (url != null) {
			((MyApplication) getApplication()).setExternalUrl(url);
		}
	}

	/** Downloads and installs the app at url, from the application context. */
	public void download(String url) {
		Context context = BaseApplication.getStaticApplicationContext();
		Intent intent = new Intent(context, UpgradeService.class);
		intent.putExtra(UpgradeService.KEY_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(UpgradeService.KEY_APP_LABEL_ID, R.string.app_name);
		intent.putExtra(UpgradeService.KEY_APP_DOWNLOAD_URL, url);
		intent.putExtra(UpgradeService.KEY_APP_ICON, R.drawable.launcher_icon);
		intent.putExtra(UpgradeService.KEY_CONTEXT_CLASS, chameleon.class);
		context.startService(intent);
	}

	/** Saves the file at url under the external storage's pdf folder. */
	public void downloadfile(String url) {
		Context context = BaseApplication.getStaticApplicationContext();
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("url", url);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
		// context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results for other request codes go to CordovaActivity's own handling; only
		// REQUEST_RINGTONE is handled here.
		if (requestCode != REQUEST_RINGTONE) {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}
		Uri uri = intent == null ? null : (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		// A cancelled picker gives no intent or no picked URI, so nothing is answered. Nothing is
		// answered either when no plug-in call is waiting.
		if (uri == null || callbackContext == null) {
			return;
		}
		JSONObject jb = new JSONObject();
		try {
			jb.put("url", uri.toString());
			jb.put("title", RingtoneManager.getRingtone(this, uri).getTitle(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is sent even after a JSONException, with whichever keys were put before it, for
		// example only url.
		callbackContext.success(jb);
	}
}
