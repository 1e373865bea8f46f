/*
 * Reports whether a given activity class is the top activity of the most recent task, by asking
 * the system activity service for one running task and comparing class names.
 */
package com.zennotec.android.commons.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.zennotec.android.commons.context.BaseApplication;

import java.util.List;

public abstract class ActivityStackUtils {
	public static boolean isRunning(Class<?> clazz) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager)BaseApplication.getStaticApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> infoList = am.getRunningTasks(1);
		// Matching uses the fully qualified class name, so only that exact class counts, not a
		// subclass.
		if (  infoList != null && !infoList.isEmpty() && clazz.getName().equals(infoList.get(0).topActivity.getClassName())) {
			isRunning = true;
		}
		return isRunning;
	}
}
