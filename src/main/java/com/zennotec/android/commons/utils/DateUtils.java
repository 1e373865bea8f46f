/*
 * Formats dates to text and back with SimpleDateFormat patterns, and turns a past time into a
 * short relative label. A null date gives null, or an empty string for the relative label. Each
 * call builds its own formatter, so no formatter instance is shared between threads.
 */
package com.zennotec.android.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DateUtils {
	public static final String CH_DATE_FORMAT = "yyyy年M月d日 H:mm";
	
	public static final String DATE_FORMAT_WITHOUT_SECONDS = "yyyy-MM-dd HH:mm";
	
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    public static String convertToString(Date date) {
    	String result = null;
    	if (date == null) {
    		result = null;
    	} else {
        	SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        	result = sdf.format(date);
    	}
    	
    	return result;
    }

    public static String convertToString(Date date, String format) {
    	String result = null;
    	if (date == null) {
    		result = null;
    	} else {
    		// A blank pattern falls back to the default seconds-precision pattern.
    		if (StringUtils.isBlank(format)) {
    			format = DEFAULT_DATE_FORMAT;
    		}
        	SimpleDateFormat sdf = new SimpleDateFormat(format);
        	result = sdf.format(date);
    	}
    	
    	return result;
    }
    
    public static Date convertFromString(String date) throws ParseException {
    	Date date2 = null;
    	
    	if (date == null) {
    		date2 = null;
    	} else {
    		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
    		// The text must match yyyy-MM-dd HH:mm:ss from its start; otherwise parse throws
    		// ParseException to the caller.
    		date2 = sdf.parse(date);
    	}
    	
    	return date2;
    }
    
    public static String convertForDisplay(Date date) {
    	String result = null;
    	if (date == null) {
    		result = null;
    	} else {
    		SimpleDateFormat sdf = new SimpleDateFormat(CH_DATE_FORMAT);
    		result = sdf.format(date);
    	}
    	
    	return result;
    }
    
    public static String converForRead(Date date) {
		String result = "";
		if (date == null) {
			result = "";
		} else {
			long timeMillis = date.getTime();
			long now = System.currentTimeMillis();
			// The interval is in milliseconds back from now; a future date gives a negative
			// interval and lands in the final branch.
			long interval = now - timeMillis;
			// Thresholds are tested largest first, so 45 minutes ago (2,700,000 ms) fails the 2 h
			// and 1 h tests and passes the 1,800,000 ms test, giving the 30-minute label; beyond 2
			// hours the full timestamp is shown.
			if (interval > 1000 * 3600 * 2) {
				result = convertToString(date);
			} else if (interval > 1000 * 3600) {
				result = "1小时前";
			} else if (interval > 1000 * 1800) {
				result = "30分钟前";
			} else if (interval > 1000 * 900) {
				result = "15分钟前";
			} else {
				result = "刚刚";
			}
		}
		
		return result;
	}
}
