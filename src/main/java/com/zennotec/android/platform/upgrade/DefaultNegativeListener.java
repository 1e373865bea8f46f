/*
 * Handles the dialog's cancel button: it dismisses the dialog, then calls upgradeCanceled when a
 * callback was given; with DefaultUpgradeCallback that call finishes the activity.
 */
package com.zennotec.android.platform.upgrade;

import android.content.DialogInterface;

/**
 * 默认的取消更新按钮的事件响应器
 */
public class DefaultNegativeListener implements DialogInterface.OnClickListener {
  private IUpgradeCallback upgradeCallback;
  
  public DefaultNegativeListener(IUpgradeCallback upgradeCallback) {
    this.upgradeCallback = upgradeCallback;
  }
  
  /**
   * 取消后，调用回调函数
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss(); // 关闭对话框
    if (upgradeCallback != null) {
      upgradeCallback.upgradeCanceled();
    }
  }

}
