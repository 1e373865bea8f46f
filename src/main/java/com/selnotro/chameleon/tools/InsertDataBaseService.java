/*
 * Replaces the whole fyry_info directory with the list held in MyApplication.afib on a background
 * thread, then stops itself.
 */
package com.selnotro.chameleon.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;

public class InsertDataBaseService extends Service {
	public static final String ACTION = "com.selnotro.chameleon.tools.InsertDataBaseService";
	public DaoS dao=null;
	private String text;
	private CallbackContext callbackContext;
	ArrayList<FyInfoBean> afib = new ArrayList<FyInfoBean>();
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// This is the same list object, not a copy, so it must not change while the worker inserts
		// it.
		afib = MyApplication.afib;
		new Thread(new InsertData()).start();
	}
	class InsertData implements Runnable {
		@Override
		public void run() {
			try {
				inDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				stopSelf();
			}
		}
	}
	
	private void inDataBase() {
		dao = new DaoS(this);
		// delZy commits before the insert starts, so if insertZys rolls back, the table is left
		// empty.
		dao.delZy();
		dao.insertZys(afib,this);
		this.stopSelf();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
}
