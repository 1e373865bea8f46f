/*
 * TabActivity base that reports each resume and pause to TraceLogUtils, after the superclass
 * handler has run.
 */
package com.zennotec.android.commons.context;

import android.app.TabActivity;

import com.zennotec.android.commons.log.TraceLogUtils;

public class BaseTabActivity extends TabActivity {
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
