package com.zennotec.android.commons.log;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * One trace line when the application starts and when an activity resumes or pauses.
 */
public abstract class TraceLogUtils {
    public static final String TAG = "Trace";

    /**
     * Nothing hooks in by itself; callers call these from their lifecycle methods. Full class
     * names, package included, are logged.
     */
    public static void onApplicationCreate(Application application) {
        Log.i(TAG, "create " + application.getClass().getName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getName());
    }
}
