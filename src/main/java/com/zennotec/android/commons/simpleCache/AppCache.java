/*
 * Hands callers the default ACache by passing BaseApplication's static application context to
 * ACache.get.
 */
package com.zennotec.android.commons.simpleCache;

import com.zennotec.android.commons.context.BaseApplication;

/**
 * 系统使用的简单缓存对象
 * 
 * 
 */
public abstract class AppCache {

	public static ACache getDefaultCache(){
		return ACache.get(BaseApplication.getStaticApplicationContext());
	}
}
