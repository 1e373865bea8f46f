/*
 * Shows a floating caller-info window for incoming and outgoing calls whose number has a row in
 * the local fyry_info directory. A PhoneStateListener handles ringing and a receiver for
 * outgoing-call broadcasts handles dialing; both pass the number through dealwithPhoneNum to
 * showTelMes, which looks it up via DaoS and adds the window. The listener and receiver share
 * isDialing and mFloatLayout, the one window currently added, which later state changes and
 * onDestroy remove.
 */
package com.selnotro.chameleon.tools;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvefen.R;

import java.io.DataOutputStream;
import java.util.List;

public class CoCallService extends Service {
	private static String TAG="CoCallService";
	/**
	 * Set by the outgoing-call receiver and cleared by the first IDLE or OFFHOOK state that
	 * follows it.
	 */
	private boolean isDialing=false;
	private WindowManager mWindowManager;
	/**
	 * The window now attached, or null; it is only set after mWindowManager, so removal may use
	 * that manager whenever this is non-null.
	 */
	private LinearLayout mFloatLayout;
	private DaoS mDao;
	private OnePhoneStateListener phoneListener;
	private OnePhoneDial outPhoneDial;
	/**
	 * Starts a su shell and writes a chmod 777 command for the path, then exit. Returns true once
	 * these are flushed, without checking the shell's result, and false only when starting su or
	 * writing throws.
	 */
	public static boolean upgradeRootPermission(String pkgCodePath) {  
		Process process = null;  
		DataOutputStream os = null;  
		try {  
			String command = "chmod 777 " + pkgCodePath; 	  
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());  
			os.writeBytes(command + "\n");  
			os.writeBytes("exit\n");  
			os.flush();  
			return true;  
		} catch (Exception e) {  
			e.printStackTrace();  
			return false;  
		} finally {  
			try {  
				if (os != null) {  
					os.close();  
				}  
				// If exec threw, process is still null here and this call throws, which the empty
				// catch absorbs.
				process.destroy();  
			} catch (Exception e) {  
			}  
		}  
	}  
	@Override  
	public void onCreate() {  
		super.onCreate();  
		Log.d(TAG, "onCreate");
		createPhoneListener(); 
	}
	/**
	 * Registers both the call-state listener and the outgoing-call receiver; onDestroy
	 * unregisters both.
	 */
	public void createPhoneListener(){
		System.out.println("createPhoneListener");
		mDao=DaoS.getInstance(CoCallService.this);
		TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new OnePhoneStateListener();
		telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		outPhoneDial = new OnePhoneDial();
		registerReceiver(outPhoneDial,localIntentFilter);
	}
	class OnePhoneDial extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
				isDialing=true;
				String incomingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				dealwithPhoneNum(incomingNumber);
			}
		}
	}
	class OnePhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// IDLE and OFFHOOK share one branch, so answering a ringing call (OFFHOOK) removes the
			// window just as hanging up (IDLE) does.
			case TelephonyManager.CALL_STATE_IDLE:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// the first state change after an outgoing call keeps the info window shown
				if(isDialing){
					isDialing=false;
					return;
				}
				if (mFloatLayout != null) {  
					mWindowManager.removeView(mFloatLayout);  
					mFloatLayout = null;  
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				dealwithPhoneNum(incomingNumber);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	private void dealwithPhoneNum(String incomingNumber){
		// Null or empty numbers are dropped, so no lookup or window happens without a number.
		if(incomingNumber==null||incomingNumber.equals("")){
			return;
		}
		Log.d(TAG, "incomingNumber:" + incomingNumber);
		showTelMes(TelephonyManager.CALL_STATE_RINGING,incomingNumber);
	}
	private void showTelMes(int ringing,String incomingNumber){
			String fymc="";
			String xm="";
		    // Only a number with at least one fyry_info row gets a window; with several matches,
		    // the first row's name and department are shown.
		    List<FyInfoBean> fib=mDao.getfyinfo(incomingNumber);
		    System.out.println("来电话了同志们   ，，"+incomingNumber);
		    if(fib!=null&&fib.size()>0){
		    	FyInfoBean  fb=fib.get(0);
				fymc=fb.getFymc()+"-"+fb.getBmmc();
				xm=fb.getXm();
				System.out.println("来电话了同志们   ，xm，"+xm);
				
		        mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
		        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();  
		        mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;  
		        // FLAG_NOT_FOCUSABLE keeps key input with the call screen, and
		        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach what lies below it.
		        mWindowParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; 
		        mWindowParams.gravity=Gravity.LEFT|Gravity.TOP;  
		        mWindowParams.x=20;  
		        mWindowParams.y=200;  
		        int width =mWindowManager.getDefaultDisplay().getWidth(); 
		        mWindowParams.format=PixelFormat.RGBA_8888;  
		        // With x at 20, this leaves a 20-pixel margin on each side: on a 1080-pixel-wide
		        // display the window is 1040 wide and spans x 20 to 1060.
		        mWindowParams.width=width-40;
		        mWindowParams.height=WindowManager.LayoutParams.WRAP_CONTENT;  
		        
		        // A window still shown for an earlier ring is removed before this one replaces it.
		        if (mFloatLayout != null) {
		        	mWindowManager.removeView(mFloatLayout);
		        }
		        mFloatLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.showtelinfo, null);
				mFloatLayout.setBackgroundResource(R.drawable.sha);
				TextView xmmc=mFloatLayout.findViewById(R.id.xmtv);
				TextView dhmc=mFloatLayout.findViewById(R.id.dhtv);
				TextView bm=mFloatLayout.findViewById(R.id.bmtv);
				xmmc.setText(xm);
				dhmc.setText(incomingNumber);
				bm.setText(fymc);

		        mWindowManager.addView(mFloatLayout, mWindowParams);  
		    }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(outPhoneDial);
		if (mFloatLayout != null) {  
			mWindowManager.removeView(mFloatLayout);  
			mFloatLayout = null;  
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after killing it, which reruns
		// onCreate and registers the listeners again.
		return START_STICKY;  
	}  
}
