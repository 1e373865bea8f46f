/*
 * Startup callback that receives the application context to run its initialization.
 */
package com.zennotec.android.commons.context;

import android.content.Context;

/**
 * 启动时需要做的初始化
 */
public interface ApplicationInit {

  public void init(Context applicationContext);
}
