/*
 * Plays audio from a URL in an Android service and posts a playback time span to a study-log
 * address when playback pauses or stops. Both onBind and onStartCommand read the intent and pass
 * control to transact. transact drives the one Player and keeps the flags and timestamps that
 * later calls depend on. The log address starts as the field default and may be replaced in
 * onCreate from a stored setting. Each report spans from the startTime set by the last play to the
 * moment of the pause or stop.
 */
package com.dalvefen.musicplay;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zennotec.android.commons.utils.SharedPreferenceUtils;

import org.apache.commons.lang.StringUtils;

public class PlayMusicService extends Service {

	
	private Player player;
	/**
	 * Set after the first play has loaded a URL, so later plays resume the current player without
	 * loading again.
	 */
	private boolean isFirst = false;
	/**
	 * Set by a stop; the next play clears it, builds a new Player and loads the URL into it.
	 */
	private boolean isStopped = false;
	
	public static final int  STATE_PLAY = 1;
	public static final int  STATE_PAUSE = 2;
	public static final int  STATE_STOP = 3;
	
	/**
	 * Running total in milliseconds over pauses and stops; for example, play at 1000 then pause at
	 * 5000 adds 4000.
	 */
	private long diff = 0;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Taken from onBind extras and sent unchanged in each study-log post; if they are absent they
	 * stay null and are concatenated as the text null.
	 */
	private String zybm = null;
	private String kjid = null;
	private String ztpxbid = null;
	private String studyLogUrl = "http://203.0.113.10:8080/app/user/studylog";
	/** Setting that points the study log at another address than the default in studyLogUrl. */
	public static final String KEY_STUDY_LOG_URL = "studylog.url";
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder result = new MyBinder();
		Log.e("=============", "=======IBinder");
		String state = intent.getStringExtra("state");
		Log.i("tag", "===onStartCommand,state"+state);
		String url = intent.getStringExtra("url");			
		zybm = intent.getStringExtra("zybm");
		kjid = intent.getStringExtra("kjid");
		ztpxbid = intent.getStringExtra("ztpxbid");
		Log.i("url", "====="+url);
		// The state extra must be a decimal number; if it is missing or not numeric,
		// Integer.parseInt throws NumberFormatException and the exception leaves onBind.
		transact(Integer.parseInt(state), url);
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("=============", "=======onCreate");
		if(player==null){
			player = new Player();
		}
		// A blank or missing setting keeps the default address, because StringUtils.isNotBlank is
		// false for null.
		String configuredUrl = SharedPreferenceUtils.getString(KEY_STUDY_LOG_URL);
		if (StringUtils.isNotBlank(configuredUrl)) {
			studyLogUrl = configuredUrl;
		}
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(service, conn, flags);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("=============", "=======onStartCommand");
		// 启动时始终按播放处理
		int state = STATE_PLAY;
		Log.i("tag", "===onStartCommand,state"+state);
		String url = intent.getStringExtra("url");
		Log.i("url", "====="+url);
		transact(state, url);
		// After the service is killed, the system does not recreate it to redeliver this start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}
	
	public void transact(int state,String url) {
		switch (state) {
		case STATE_PLAY:
			// isFirst is already true by this point, so the load below is skipped and the URL is
			// loaded once into the fresh Player.
			if (isStopped) {
				isStopped = false;
				player = new Player();
				player.playUrl(url);
			}
			if (!isFirst) {
				player.playUrl(url);
				isFirst = true;
			}
			// Starts playback only when nothing is playing, so a repeated play request just resets
			// the timer below.
			if (player!=null&& !player.isplaying()) {
				player.play();		
			}			
			startTime = System.currentTimeMillis();//获取当前时间
			break;
		
		case STATE_PAUSE:
			if (player!=null && player.isplaying()) {
				player.pause();			
				endTime = System.currentTimeMillis();//获取当前时间
				// Query-style body holding the span start and end in milliseconds plus the three
				// ids.
				String params = "kssj="+ startTime+"&jssj="+endTime+"&kjid="+kjid+"&ztpxbid="+ztpxbid+"&zybm="+zybm;
				//上传暂停和停止时候的时间
				HttpURLConnHelper.doPostSubmit(studyLogUrl, params);
				diff += endTime - startTime;
			}
			break;
		case STATE_STOP:
			// Unlike pause, stop reports a span even when the player is not currently playing.
			if (player!=null) {
				player.stop();
				isStopped = true;
				endTime = System.currentTimeMillis();//获取当前时间
				diff += endTime - startTime;
				String params = "kssj="+ startTime+"&jssj="+endTime+"&kjid="+kjid+"&ztpxbid="+ztpxbid+"&zybm="+zybm;
				//上传开始和停止播放的时间
				HttpURLConnHelper.doPostSubmit(studyLogUrl, params);
			}
			break;
		}
	}
	
	/**
	 * Gives bound clients the service instance so they can call transact directly.
	 */
	public class MyBinder extends Binder{
		public PlayMusicService getService(){
			return PlayMusicService.this;
		}
	}
}
