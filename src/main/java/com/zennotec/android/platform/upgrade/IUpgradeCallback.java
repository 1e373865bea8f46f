package com.zennotec.android.platform.upgrade;

/**
 *   app更新自定义实现
 *   可根据需要自定义进行覆盖
 */
public interface IUpgradeCallback {
  /**
   * 更新前调用方法
   * @param latestVersion latestVersion
   * @return 允许更新时返回true，否则false
   */
  public boolean beforeUpgrade(AppLatestVersionInfo latestVersion);
  
  /**
   * 更新结束后调用方法
   * @param success 是否成功
   * @param message 提示信息
   */
  public void afterUpgrade(boolean success, String message);

  /**
   * 进度更新回调 0-100
   * @param progressPercentage 0代表开始下载，100代表下载完成
   */
  public void onProgressUpdate(int progressPercentage);
  
  /**
   * 版本更新取消后回调
   */
  public void upgradeCanceled();
}
