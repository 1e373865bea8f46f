/*
 * Shows a reminder screen driven by its launching Intent, which carries the message text, a time
 * in epoch milliseconds as a string, a sound URI and a vibrate flag. onCreate shows the window
 * over the lock screen, turns the screen on, fills in the texts, then starts the sound and, if
 * asked, vibration. The OK button, Back and Home each stop the sound and vibration through the
 * shared mp and vc fields and then finish. A screen wake lock is held between onResume and
 * onPause, and onDestroy releases the player and re-enables any keyguard this screen disabled.
 */
package cn.com.dalvefen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnotro.chameleon.tools.VibrateClass;

import java.text.SimpleDateFormat;

public class ClockTips extends Activity{
	
	private TextView tv;
	private TextView meettv;
	private Button bt;
	private MediaPlayer mp;
	private String url;
	private PowerManager.WakeLock mWakelock;
	
	private String vibrate;
	
	private VibrateClass vc;
	
	private KeyguardManager.KeyguardLock keyguardLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Window win = this.getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is disabled only while it is restricting input, tagged with this activity's
        // name, and enabled again when the alert is destroyed.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            keyguardLock = keyguardManager.newKeyguardLock(getLocalClassName());
            keyguardLock.disableKeyguard();
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SimpleTimer");
        mWakelock.acquire();
        
        mWakelock.release();
        mWakelock = null;
		
		setContentView(R.layout.clocktips);
	
		tv=findViewById(R.id.altv);
		meettv=findViewById(R.id.meettv);
		bt=findViewById(R.id.btn_ok);
		Intent i = this.getIntent();
		
		String content = i.getStringExtra("content");
	
		System.out.println(content);
		
		vibrate=i.getStringExtra("vibrate");
		
		url = i.getStringExtra("url");
		String time=i.getStringExtra("meetingtime");
		System.out.println(time);
		// The time extra must be a decimal count of milliseconds; a missing or non-numeric value
		// throws here, before any sound or vibration starts.
		long times=Long.parseLong(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// DateFormat.format(Object) accepts a Number as epoch milliseconds and renders it in the
		// device's default time zone.
		String hms = formatter.format(times);
		meettv.setText(content);
		tv.setText(hms);
		mediaPlay(this,url);
		vibrate(this,vibrate);
		
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both outputs are stopped before finish(); the player itself is released later in
				// onDestroy.
				mp.stop();
				vc.StopVibrate(ClockTips.this);
			    finish();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back and Home so that the default handling does not also run.
		// The repeat-count test means only the first event of a held key finishes the screen.
		boolean result = true;
		 
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0) {
			mp.stop();
			vc.StopVibrate(ClockTips.this);
			finish();
		}else if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
			mp.stop();
			vc.StopVibrate(ClockTips.this);
			finish();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void mediaPlay(final Context context, String url) {
		Uri muri=Uri.parse(url);
		mp=new MediaPlayer();
		try {
			// prepare() loads the source synchronously. A failure from any of these three calls is
			// only printed, so the screen still appears, without sound.
			mp.setDataSource(context, muri);
			mp.prepare();
			mp.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void vibrate(Context context, String string){
		// Only the exact lowercase string "true" turns vibration on.
		if(string.equals("true")){
			vc=new VibrateClass();
			long[] pattern = {4000,1000,4000,1000}; // 停止 开启 停止 开启
			vc.Vibrate(context, pattern, true);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because of the null check in acquireWakeLock, resuming again never creates a second lock
		// while one is held.
		acquireWakeLock();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}
	
	private void acquireWakeLock() {
	    if (null == mWakelock) {
	        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
	        mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
	        mWakelock.acquire();
	    }
	    
	}
	
	private void releaseWakeLock() {
	    // The isHeld test keeps release() from being called on a lock that is not held, since a
	    // reference-counted wake lock throws when released too often.
	    if (null != mWakelock && mWakelock.isHeld()) {
	        mWakelock.release();
	        mWakelock = null;
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
		// keyguardLock is set only when the device was locked at creation, so there is otherwise
		// nothing to re-enable.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}
}
