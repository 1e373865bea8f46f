/*
 * Handles the alarm broadcast by looking up the stored alarm for the time saved in preferences,
 * handing its details to the ClockTips screen and deleting it, then calling SetClock.setNextClock
 * whether or not a row matched.
 */
package com.selnotro.chameleon.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.dalvefen.ClockTips;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
	public DaoS dao=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(SetClock.ACTION.equals(intent.getAction())){
			System.out.println("\u95f9\u949f\u63a5\u6536\u5668\u51fa\u53d1\u4e8b\u4ef6\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
			dao=new DaoS(context);
			// The saved time is matched against the ids column, so an alarm is found only if its
			// ids value equals this time string.
			String time = MyPreferences.getAlarmTime(MyApplication.sharePref);
			if(dao.isHasAlarm(time)){
				List<AlarmHistoryBean> lab=	dao.getalarm(time);
				System.out.println(lab.get(0).getContent()+"==="+lab.get(0).getUrl());
				List<AlarmHistoryBean> labs=	dao.getalarmList();
				System.out.println(labs.size());
				// Index 0 exists because isHasAlarm just counted at least one match; only the
				// first match is used.
				AlarmHistoryBean ab= lab.get(0) ;
				String content=ab.getContent();
				String url=ab.getUrl();
				String vibrate=ab.getIsvibrate();
				String meetingtime=ab.getType();
				dao.deleteAlarm(ab.getAlarmtime());
				Intent i=new Intent(context,ClockTips.class);
				i.putExtra("content", content);
				i.putExtra("url", url);
				i.putExtra("vibrate", vibrate);
				i.putExtra("meetingtime", meetingtime);
				// A receiver's context has no activity task of its own, so starting an activity
				// from it needs FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			
			// Runs after an empty lookup too, so setNextClock is reached on every alarm broadcast
			// with this action.
			SetClock scl=new SetClock(context);
			scl.setNextClock(context);	
		}
	}

}
