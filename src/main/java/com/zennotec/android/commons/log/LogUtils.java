/*
 * Static wrappers over android.util.Log for the error, warning, info and wtf levels. The Class
 * overload uses the class's simple name as the tag. init keeps only the application context of
 * whatever context it is given.
 */
package com.zennotec.android.commons.log;

import android.content.Context;
import android.util.Log;

/**
 * Writes to Android's log; a tag may be given as a class, whose simple name is used.
 */
public abstract class LogUtils {
    private static Context applicationContext;

    public static void init(Context context) {
        // The application context is stored instead of the given one, so an activity passed in is
        // not held by this static field.
        applicationContext = context.getApplicationContext();
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable error) {
        // String.valueOf gives the text "null" for an exception without a message, and the stack
        // trace is still logged.
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void e(Class<?> tag, String message, Throwable error) {
        e(tag.getSimpleName(), message, error);
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void wtf(String tag, String message, Throwable error) {
        Log.wtf(tag, message, error);
    }
}
