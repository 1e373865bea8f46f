/*
 * Handles the update button. It first checks for an SD card, then starts UpgradeService with an
 * Intent that carries the package name, label resource, download URL, size, icon and activity
 * class, and also binds to the service. When the binding connects, the service receives the
 * wrapped callback and connected is set. The wrapper forwards each event to the caller's callback
 * and, on afterUpgrade, also stops and unbinds the service. The fields updateIntent, conn and
 * connected are written by onClick and the connection and read by the wrapper.
 */
package com.zennotec.android.platform.upgrade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.zennotec.android.commons.io.FileUtils;

/**
 * 点击"更新"按钮后，默认的事件响应
 * 1. 开启更新进度通知
 * 2. 下载app新版安装包
 */
public class DefaultPositiveListener implements DialogInterface.OnClickListener {
  
  /**
   * 自定义回调
   */
  private IUpgradeCallback upgradeCallback;
  
  /**
   * 开启更新服务对象
   */
  private Intent updateIntent;
  
  /**
   * 与更新服务的连接是否建立
   */
  private boolean connected = false;
  
  /**
   * 更新服务连接处理
   */
  private UpgradeServiceConnection conn;
  
  /**
   * UI主界面上下文
   */
  private Activity activity;
  
  /**
   * app 应用上下文；不是activity的上下文
   */
  private Context applicationContext;
  
  /**
   * 最新版本的app信息
   */
  private AppLatestVersionInfo latestVersionInfo;
  
  /**
   * app应用图标资源Id
   */
  private int appIconResId;
  
  public DefaultPositiveListener(Activity activity, AppLatestVersionInfo latestVersionInfo, int appIconResId) {
    this(activity, latestVersionInfo, appIconResId, null);
  }
  
  /**
   * 构造函数
   * @param activity UI主界面
   * @param latestVersionInfo 最新版本的app信息
   * @param appIconResId app图标资源Id
   * @param upgradeCallback 自定义回调
   */
  public DefaultPositiveListener(Activity activity, AppLatestVersionInfo latestVersionInfo, int appIconResId, 
      IUpgradeCallback upgradeCallback) {
    this.activity = activity;
    this.applicationContext = activity.getApplicationContext();
    this.latestVersionInfo = latestVersionInfo;
    this.appIconResId = appIconResId;
    // The callback is always wrapped, even when it is null, so the service always gets a callback
    // that can stop and unbind it.
    this.upgradeCallback = new WrappedUpgradeCallback(upgradeCallback);
  }
  
  /**
   * 默认的"更新"事件响应器
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {  
    // Without an SD card the user only sees a toast, and no service is started or bound.
    if (!FileUtils.hasSdcard()) {
      Toast.makeText(applicationContext, "\u672a\u627e\u5230SD\u5361,\u8bf7\u63d2\u5165SD\u5361\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
    } else {
      // 服务启动信息
      updateIntent = new Intent(applicationContext, UpgradeService.class);
      updateIntent.putExtra(UpgradeService.KEY_PACKAGE_NAME, applicationContext.getPackageName()); // 应用包名
      updateIntent.putExtra(UpgradeService.KEY_APP_LABEL_ID, applicationContext.getApplicationInfo().labelRes); // 应用名标签
      updateIntent.putExtra(UpgradeService.KEY_APP_DOWNLOAD_URL, latestVersionInfo.getDownloadUrl()); // 更新服务器地址
      updateIntent.putExtra(UpgradeService.KEY_APP_NEW_SIZE, latestVersionInfo.getSize()); // 应用安装包文件大小
      updateIntent.putExtra(UpgradeService.KEY_APP_ICON, appIconResId); //应用图标
      updateIntent.putExtra(UpgradeService.KEY_CONTEXT_CLASS, activity.getClass()); // 回调类
      
      // The service is both started and bound; Android destroys such a service only after it is
      // stopped and every binding is released, so afterUpgrade does both.
      applicationContext.startService(updateIntent);
      
      conn = new UpgradeServiceConnection();
      // The binding exists only so that onServiceConnected can hand the callback to the service.
      applicationContext.bindService(updateIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    
  }
  
  private class WrappedUpgradeCallback implements IUpgradeCallback {
    IUpgradeCallback internal;
    
    WrappedUpgradeCallback(IUpgradeCallback callback) {
      this.internal = callback;
    }

    @Override
    public boolean beforeUpgrade(AppLatestVersionInfo latestVersion) {
      // When no callback was given, the upgrade is allowed.
      return internal != null ? internal.beforeUpgrade(latestVersion) : true;
    }

    @Override
    public void afterUpgrade(boolean success, String message) {
      if (internal != null) {
        internal.afterUpgrade(success, message);
      }
      // The connected check prevents unbinding a connection that never completed or has dropped,
      // since unbindService rejects connections that are not registered.
      if (applicationContext != null && conn != null && connected) {
        applicationContext.stopService(updateIntent);
        applicationContext.unbindService(conn);
      }
    }
    
    @Override
    public void upgradeCanceled() {
      if (internal != null) {
        internal.upgradeCanceled();
      }
    }

    @Override
    public void onProgressUpdate(int progressPercentage) {
      if (internal != null) {
        internal.onProgressUpdate(progressPercentage);
      }
    }
    
  }
  
  /**
   * 更新服务连接处理
   */
  private class UpgradeServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // This cast assumes the service returns an UpgradeService.UpgradeAppBinder from its onBind.
      UpgradeService updateService = ((UpgradeService.UpgradeAppBinder) service).getService();
      updateService.setUpgradeCallback(upgradeCallback); //设置界面更新接口
      connected = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // After a disconnect, afterUpgrade no longer stops or unbinds the service.
      connected = false;
    }
    
  }

}
