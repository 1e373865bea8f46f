/*
 * The callback used when none is supplied: it always allows the upgrade, ignores results and
 * progress, and finishes the stored activity when the user cancels, so declining the upgrade
 * closes the screen.
 */
package com.zennotec.android.platform.upgrade;

import android.app.Activity;

/**
 * 默认的app版本更新回调
 */
public class DefaultUpgradeCallback implements IUpgradeCallback {
  private Activity mainActivity;

  public DefaultUpgradeCallback(Activity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public boolean beforeUpgrade(AppLatestVersionInfo latestVersion) {
    return true; // 允许进行升级更新
  }

  @Override
  public void afterUpgrade(boolean success, String message) { }

  @Override
  public void onProgressUpdate(int progressPercentage) { }
  
  /**
   * 关闭界面
   */
  @Override
  public void upgradeCanceled() {
    if (mainActivity != null) {
      mainActivity.finish();
    }
  }
}
