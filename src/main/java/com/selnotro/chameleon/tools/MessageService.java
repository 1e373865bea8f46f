/*
 * Decrypts the court directory on a worker thread, walking it court by court, then by each court's
 * departments (bm), then by each department's people (ry). It builds a decrypted JSON tree of the
 * same three levels. The static fields it reads must be set before the service starts, because
 * they are read once per start command. An error sends a message and leaves afib unchanged.
 */
package com.selnotro.chameleon.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decrypts MyApplication.fyinfo, the court directory, off the main thread: answers
 * MyApplication.callbackContext with the plain directory, hands its people to
 * InsertDataBaseService through MyApplication.afib, then stops itself.
 */
public class MessageService extends Service {
	private static final String KEY = "KEY_HERE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both statics are read on the main thread when the command arrives, so later changes to
		// them do not affect this run.
		final String jsonText = MyApplication.fyinfo;
		final CallbackContext callbackContext = MyApplication.callbackContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				decrypt(callbackContext, jsonText);
				// stopSelf runs after decrypt returns, whether decrypt answered with success or
				// with an error.
				stopSelf();
			}
		}).start();
		// START_NOT_STICKY means a killed process does not restart this service with its static
		// inputs lost.
		return START_NOT_STICKY;
	}

	private void decrypt(CallbackContext callbackContext, String jsonText) {
		ArrayList<FyInfoBean> people = new ArrayList<FyInfoBean>();
		JSONArray courts = new JSONArray();
		try {
			JSONArray jsa = new JSONArray(jsonText);
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject fyjb = jsa.getJSONObject(i);
				String fybm = decryptField(fyjb.getString("fybm"));
				String fymc = decryptField(fyjb.getString("fymc"));
				// bm, and later ry, are read as strings and parsed again, so they may arrive
				// either as JSON text or as nested arrays.
				JSONArray bmja = new JSONArray(fyjb.getString("bm"));
				JSONArray departments = new JSONArray();
				for (int j = 0; j < bmja.length(); j++) {
					JSONObject bmjb = bmja.getJSONObject(j);
					// Department fields are decrypted directly, without the empty check that
					// decryptField applies to court fields.
					String bmbm = DES.decryptDES(bmjb.getString("bmbm"), KEY);
					String bmmc = DES.decryptDES(bmjb.getString("bmmc"), KEY);
					JSONArray ryja = new JSONArray(bmjb.getString("ry"));
					JSONArray persons = new JSONArray();
					for (int k = 0; k < ryja.length(); k++) {
						JSONObject ryjb = ryja.getJSONObject(k);
						FyInfoBean fib = new FyInfoBean(DES.decryptDES(ryjb.getString("sjhm"), KEY),
								DES.decryptDES(ryjb.getString("xm"), KEY), DES.decryptDES(ryjb.getString("zybm"), KEY),
								bmbm, bmmc, fybm, fymc);
						JSONObject person = new JSONObject();
						person.put("sjhm", fib.getSjhm());
						person.put("xm", fib.getXm());
						person.put("zybm", fib.getZybm());
						// zwlb is decrypted only into the JSON, and gz is copied undecrypted;
						// neither goes into the FyInfoBean.
						person.put("zwlb", DES.decryptDES(ryjb.getString("zwlb"), KEY));
						// For example, court "A" and department "B" give "A-B".
						person.put("bmxx", fymc + "-" + bmmc);
						person.put("gz", ryjb.getString("gz"));
						persons.put(person);
						people.add(fib);
					}
					JSONObject department = new JSONObject();
					department.put("bmbm", bmbm);
					department.put("bmmc", bmmc);
					department.put("ry", persons);
					departments.put(department);
				}
				JSONObject court = new JSONObject();
				court.put("fybm", fybm);
				court.put("fymc", fymc);
				court.put("bm", departments);
				courts.put(court);
			}
		} catch (JSONException e) {
			callbackContext.error("解析json出错");
			return;
		} catch (Exception e) {
			callbackContext.error("解密出错");
			return;
		}
		callbackContext.success(courts.toString());
		// afib is replaced only after a full success, and before the insert service that reads it
		// is started.
		MyApplication.afib = people;
		startService(new Intent(this, InsertDataBaseService.class));
	}

	/** Court fields may be empty, and are decrypted only when they are not. */
	private String decryptField(String text) throws Exception {
		return text.length() > 0 ? DES.decryptDES(text, KEY) : text;
	}
}
