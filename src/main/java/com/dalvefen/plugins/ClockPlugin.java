/*
 * Cordova plugin for alarms and pickers. It stores and schedules alarms, removes one alarm or all
 * of them, reports the default ringtone or opens the alarm ringtone picker, and shows date and
 * time dialogs. setClock schedules a new alarm when no alarm is stored yet, or when it is in the
 * future and sooner than the time saved in preferences. Every alarm is also upserted into DaoS.
 * setClock and removeClock run on Cordova's thread pool; the other actions run on the thread that
 * called execute.
 */
package com.dalvefen.plugins;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.com.dalvefen.chameleon;

import com.selnotro.chameleon.tools.AlarmHistoryBean;
import com.selnotro.chameleon.tools.DaoS;
import com.selnotro.chameleon.tools.MyApplication;
import com.selnotro.chameleon.tools.MyPreferences;
import com.selnotro.chameleon.tools.Ring;
import com.selnotro.chameleon.tools.SetClock;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockPlugin extends CordovaPlugin {
	/**
	 * Replaced by a new DaoS on each setClock call.
	 */
	public DaoS dao  = null;
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean success = true;
       
        if (action.equals("setClock")) {
        	// A JSONException from a missing argument is thrown inside the runnable, where it is
        	// printed and no reply is sent.
        	cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						// Arguments in order: alarm time, content, vibrate flag, url and type.
						setClock(callbackContext,args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        	
				}
			});
        	
        }else if(action.equals("removeClock")){
        	cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						removeClock(callbackContext,args.getString(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        	
				}
			});
        	
        	
        }else if(action.equals("removeALLClock")){
        	removeALLClock(callbackContext);
        	
        }else if(action.equals("getRing")){
        	getRing(callbackContext);
        	
        }else if(action.equals("openRing")){
        	openRing(callbackContext);
        	
        }else if(action.equals("name")){
        	// The action names name and names map to the date picker and the time picker.
        	pickDate(callbackContext);
        	
        }else if(action.equals("names")){
        	pickTime(callbackContext);
        	
        }else{
        	success = false;	
        }
        return success;
    }
    


	private void setClock(CallbackContext callbackContext,String alarmtime,String content,String isvibrate,String url,String type) {
		System.out.println(content);
		dao = new DaoS(cordova.getActivity());
		// alarmtime is passed in both the first and the fifth position of the bean.
		AlarmHistoryBean alarmHistory = new AlarmHistoryBean(alarmtime, content, isvibrate, url, alarmtime, type);
		List<AlarmHistoryBean> allist = dao.getalarmList();
		// With alarms already stored, the new alarm is scheduled only if it is in the future and
		// sooner than the saved time. For example, with now 1000 and saved 5000, a new 3000 gives
		// 2000 < 4000, so it is scheduled and 3000 is saved, while a new 6000 is only stored. Both
		// times must be epoch-millisecond decimal strings for Long.parseLong.
		if(allist.size()>0){		
			long ct = Long.parseLong(MyPreferences.getAlarmTime(MyApplication.sharePref));
			long st = Long.parseLong(alarmHistory.getAlarmtime());
			long currentTime = System.currentTimeMillis();
			long ctc = ct - currentTime;
			long stc = st - currentTime;
			if((stc<ctc)&&st>currentTime){
				SetClock sc = new SetClock(cordova.getActivity());
				sc.setclock(cordova.getActivity(), alarmHistory);
				MyPreferences.saveAlarmTime(alarmHistory.getAlarmtime(), MyApplication.sharePref);
			}
		}else{
			SetClock sc = new SetClock(cordova.getActivity());
			sc.setclock(cordova.getActivity(), alarmHistory);
			MyPreferences.saveAlarmTime(alarmHistory.getAlarmtime(), MyApplication.sharePref);
		}
		// Updates the stored alarm when its ids already exist, and inserts it otherwise.
		if(dao.isHasAlarm(alarmHistory.getIds())){
			dao.updateAlarm(alarmHistory);
		}else{
			dao.insertAlarm(alarmHistory,cordova.getActivity());

		}
		callbackContext.success("success");
	}
	
	
	
	private void removeClock(CallbackContext callbackContext,String id) {
		
		// The id fills the same first and fifth positions that setClock fills with alarmtime; the
		// other fields are "1".
		AlarmHistoryBean alarmHistory = new AlarmHistoryBean(id, "1", "1", "1", id, "1");
		SetClock sc = new SetClock(cordova.getActivity());
		sc.removeclock(cordova.getActivity(), alarmHistory);
		
		callbackContext.success("success");
		
		
	}
	
	
	private void removeALLClock(CallbackContext callbackContext) {
		SetClock sc = new SetClock(cordova.getActivity());
		sc.removeALLClock(cordova.getActivity());
		
		callbackContext.success("success");
		
		
	}
	
	// 打开系统铃声选择器
		public void openRing(CallbackContext callbackContext) {
			// No reply is sent here; the callback is left in the static chameleon.callbackContext
			// for the picker result, and a later openRing call overwrites it.
			chameleon.callbackContext = callbackContext;
			Intent localIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// Limits the picker to alarm sounds.
			localIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
			localIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹钟铃声");
			cordova.getActivity().startActivityForResult(localIntent, chameleon.REQUEST_RINGTONE);
		}
		
		public void getRing(CallbackContext callbackContext) {
			Ring ring = new Ring(cordova.getActivity());
            Uri uri = ring.getDefaultRingtoneUri();
            String title = ring.getDefaultRingtone().getTitle(cordova.getActivity());
            System.out.println(ring.getRingtoneList());
            JSONObject jb = new JSONObject();
            try {
				// Reply shape: url holds the default ringtone URI as text and title holds its
				// display title.
				jb.put("url", uri.toString());
				jb.put("title", title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            callbackContext.success(jb);
			
		}
		
		public void pickDate(final CallbackContext callbackContext) {
			DatePickerDialog datePicker = new DatePickerDialog(cordova.getActivity(), new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Replies with the year only; month and day are just logged, the month plus
					// one because DatePicker months count from zero.
					callbackContext.success(year);
					System.out.println(year+"year "+(monthOfYear+1)+"month "+dayOfMonth+"day");
					
				}
				
			}, 2013, 7, 20);
			datePicker.show();
		}
		
		private void pickTime(final CallbackContext callbackContext) {
			TimePickerDialog time = new TimePickerDialog(cordova.getActivity(), new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					System.out.println(hourOfDay+"hour "+minute+"minute");
					callbackContext.success(hourOfDay);
				}
			}, 18, 25,true);
			// The final true in the constructor selects 24-hour mode; the reply carries only the
			// hour.
			time.show();
		}
    
}
