/*
 * Activity base that reports each resume and pause to TraceLogUtils after the superclass handling
 * has run.
 */
package com.zennotec.android.commons.context;

import android.app.Activity;

import com.zennotec.android.commons.log.TraceLogUtils;

public class BaseActivity extends Activity {
	@Override
	protected void onResume()
	{
		super.onResume();
		TraceLogUtils.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		TraceLogUtils.onPause(this);
	}
}
