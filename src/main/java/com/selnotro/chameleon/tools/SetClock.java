package com.selnotro.chameleon.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Sets the one reminder alarm that AlarmReceiver handles; a new alarm replaces the one set.
 */
public class SetClock {
	/**
	 * Part of the intent's identity. cancel finds the alarm only while setclock and cancel build
	 * the intent the same way.
	 */
	public static final String ACTION = "android.alarm.dalvefen.action";
	private DaoS dao;

	public SetClock(Context context) {
		dao = new DaoS(context);
	}

	private PendingIntent alarmIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION);
		// The same receiver, action and request code 0 give the same PendingIntent every time. A
		// new alarm therefore replaces the one set, and cancel removes it.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void setclock(Context context, AlarmHistoryBean alarm) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock epoch milliseconds, waking the device. A time that is not a number throws
		// NumberFormatException.
		am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(alarm.getAlarmtime()), alarmIntent(context));
	}

	/** Deletes the reminder; when it was the one set, the next one is set instead. */
	public void removeclock(Context context, AlarmHistoryBean alarm) {
		dao.deleteAlarm(alarm.getIds());
		// A reminder counts as the one set when its ids equals the kept time.
		if (alarm.getIds().equals(MyPreferences.getAlarmTime(MyApplication.sharePref))) {
			cancel(context);
			setNextClock(context);
		}
	}

	public void removeALLClock(Context context) {
		// Cancelled first, so no alarm stays set for the reminders deleted below.
		cancel(context);
		for (AlarmHistoryBean alarm : dao.getalarmList()) {
			dao.deleteAlarm(alarm.getIds());
		}
	}

	private void cancel(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context));
	}

	/**
	 * Sets the earliest stored reminder and keeps its time; sets nothing when there is none. One
	 * whose time has passed is set too: Android delivers it at once, and the chain goes on.
	 */
	public void setNextClock(Context context) {
		AlarmHistoryBean next = null;
		List<AlarmHistoryBean> alarms = dao.getalarmList();
		for (AlarmHistoryBean alarm : alarms) {
			long time = Long.parseLong(alarm.getAlarmtime());
			// Strict less-than, so among equal times the first in the list wins.
			if (next == null || time < Long.parseLong(next.getAlarmtime())) {
				next = alarm;
			}
		}
		if (next != null) {
			setclock(context, next);
			MyPreferences.saveAlarmTime(next.getAlarmtime(), MyApplication.sharePref);
		}
	}
}
