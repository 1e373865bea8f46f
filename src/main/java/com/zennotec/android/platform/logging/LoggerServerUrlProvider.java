/*
 * Supplies the log upload address by appending the fixed relative path to the platform server URL
 * from AppPlatformPropertiesUtils, which is read on every call rather than cached.
 */
package com.zennotec.android.platform.logging;

import com.zennotec.android.commons.log.server.IServerUrlProvider;
import com.zennotec.android.platform.utils.AppPlatformPropertiesUtils;

/**
 * 日志服务器地址
 */
public class LoggerServerUrlProvider implements IServerUrlProvider {
  
  /**
   * app日志上传相对地址
   */
  private static final String LOG_RELATIVE_URL = "/appLog.do?action=log";
  
  /*
   * (non Javadoc)
   * @see com.zennotec.android.commons.log.server.IServerUrlProvider#getServerUrl()
   */
  @Override
  public String getServerUrl() {
    return AppPlatformPropertiesUtils.getAppPlatformServerUrl() + LOG_RELATIVE_URL;
  }
}
