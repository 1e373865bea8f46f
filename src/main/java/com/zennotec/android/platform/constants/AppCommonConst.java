package com.zennotec.android.platform.constants;

/**
 * app模块通用常量
 */
public interface AppCommonConst {
  
  /**
   * 获取app平台系统参数的相对路径
   */
  public static final String URL_APP_PLATFORM_PARAMS = "/paramsApi.do?action=getParams";
  
  /**
   * 获取app平台系统参数的 key参数
   */
  public static final String APP_SETTING_KEY_PARAM_NAME = "KEYS";
  
  /**
   * 获取app平台系统参数的 SCOPE 参数
   */
  public static final String APP_SETTING_KEY_PARAM_SCOPE = "SCOPE";
}
