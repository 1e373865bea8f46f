/*
 * Builds the requests and the dialog for the upgrade flow. getLatestVersion posts appKey (the
 * package name) and versionCode to the platform base URL plus a relative path; a blank base URL is
 * reported through the handler's failure path with no network call. parseResult maps the response
 * data onto AppLatestVersionInfo, and isNewVersion compares its code with the installed one.
 * showUpgradeDialog builds a dialog that cannot be cancelled, with text from
 * getUpgradeHintMessage. getLatestVersionDownloadUrl builds a download link on the same base URL.
 */
package com.zennotec.android.platform.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennotec.android.commons.http.HttpUtils;
import com.zennotec.android.commons.log.LogUtils;
import com.zennotec.android.platform.utils.AppPlatformPropertiesUtils;

import org.apache.commons.lang.StringUtils;

/**
 * app平台工具类
 */
public class AppUpgradeUtils {
  private static final String TAG = AppUpgradeUtils.class.getSimpleName();
  
  /**
   * 获取最新的app版本信息的相对地址
   */
  private static final String UPGRADE_RELATIVE_URL = "/appUpgrade.do?action=getLatestAppVersion";
  
  /**
   * 根据应用包名，得到应用最新版本信息
   * @param packageName 应用包名
   * @param versionCode 当前版本号
   * @param responseHandler 请求回调函数
   */
  public static void getLatestVersion(String packageName, int versionCode, AsyncHttpResponseHandler responseHandler) {
    // The base URL is read on each call, so the check below reflects the current configuration.
    String appPlatformUrl = AppPlatformPropertiesUtils.getAppPlatformServerUrl();
    if (StringUtils.isBlank(appPlatformUrl)) {
      LogUtils.e(TAG, "app\u5e73\u53f0\u5730\u5740\u672a\u8fdb\u884c\u914d\u7f6e");
      // sendFailureMessage sends the failure through the handler's own failure path with status 0,
      // so AppAutoUpgrade treats a missing configuration like an HTTP failure and shows this
      // exception's message.
      responseHandler.sendFailureMessage(0, null, null, new IllegalStateException("app\u5e73\u53f0\u5730\u5740\u672a\u8fdb\u884c\u914d\u7f6e"));
    } else {
      String upgradeUrl = appPlatformUrl + UPGRADE_RELATIVE_URL;
      // The server identifies the app by its package name under the parameter name appKey.
      RequestParams params = new RequestParams("appKey", packageName);
      params.put("versionCode", String.valueOf(versionCode));
      HttpUtils.post(upgradeUrl, params, responseHandler);
    }
  }
  
  /**
   * 根据应用包名，得到应用最新版本信息
   * @param context 上下文
   * @param responseHandler 请求回调函数
   */
  public static void getLatestVersion(Context context, AsyncHttpResponseHandler responseHandler) {
    String packageName = context.getPackageName();
    PackageInfo packInfo = getPackageInfo(context);
    // The installed versionCode is the figure the server compares against.
    int versionCode = packInfo.versionCode;
    getLatestVersion(packageName, versionCode, responseHandler);
  }
  
  /**
   * 得到应用当前版本信息
   * @param context 上下文
   * @return PackageInfo
   */
  private static PackageInfo getPackageInfo(Context context) {
    String packageName = context.getPackageName();
    PackageInfo packInfo = null;
    try {
      packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
    }
    // This is null when the package manager cannot find the package, because the exception is
    // swallowed.
    return packInfo;
  }
  
  /**
   * 把查询应用最新版本返回的数据转换为相应的实体对象
   * @param latestVersionJson JSONObject形式的数据
   * @return AppLatestVersionInfo 实体对象
   */
  public static AppLatestVersionInfo parseResult(JSONObject latestVersionJson) {
    // This returns null for null input or when the conversion throws; the exception is logged at
    // warn level rather than rethrown.
    AppLatestVersionInfo versionInfo = null;
    if (latestVersionJson != null) {
      try {
        versionInfo = JSON.toJavaObject(latestVersionJson, AppLatestVersionInfo.class);
      } catch (Exception e) {
        LogUtils.w(TAG, e.getMessage(), e);
      }
    }
    return versionInfo;
  }
  
  /**
   * 显示更新对话框
   * @param activity 主界面
   * @param latestVersionInfo 最新版本信息
   * @param positiveListener 点击“更新”按钮事件
   */
  public static void showUpgradeDialog(Activity activity, AppLatestVersionInfo latestVersionInfo, 
      DialogInterface.OnClickListener positiveListener) {
    // This default cancel button only dismisses the dialog and reports nothing, unlike
    // DefaultNegativeListener, which also calls upgradeCanceled.
    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss(); // 关闭对话框
      }
    };
    
    showUpgradeDialog(activity, latestVersionInfo, positiveListener, negativeListener);
  }
  
  /**
   * 显示更新对话框
   * @param activity 主界面
   * @param latestVersionInfo 最新版本信息
   * @param positiveListener 点击“更新”按钮事件
   * @param negativeListener 点击“取消”按钮事件
   */
  public static void showUpgradeDialog(Activity activity, AppLatestVersionInfo latestVersionInfo, 
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    // All four arguments are required; any null fails fast with IllegalArgumentException before
    // any dialog work.
    if (activity == null || latestVersionInfo == null
        || positiveListener == null || negativeListener == null) {
      throw new IllegalArgumentException("\u53c2\u6570\u4e0d\u6b63\u786e");
    }
    
    // 获当前版本信息
    PackageInfo packageInfo = getPackageInfo(activity);
    String currVerName = packageInfo.versionName; // 当前版本名称
    String newVerName = latestVersionInfo.getLatestVersionName(); // 最新版本名称
    // The dialog shows version names, while isNewVersion decides using version codes.
    String upgradeMessage = getUpgradeHintMessage(latestVersionInfo, currVerName, newVerName);
    
    // 显示更新对话框
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("\u8f6f\u4ef6\u66f4\u65b0");
    builder.setMessage(upgradeMessage);
    builder.setPositiveButton("\u66f4\u65b0", positiveListener);
    builder.setNegativeButton("\u53d6\u6d88", negativeListener);
    Dialog dialog = builder.create();
    // With setCancelable(false), the back key cannot close the dialog, so the user must press one
    // of the two buttons.
    dialog.setCancelable(false); // 触摸不能取消,只能点取消按钮关闭对话框
    dialog.show();
  }
  
  /**
   * 判断服务器上是否有比当前应用更新的版本
   * @param activity 上下文
   * @param latestVersionInfo 最新版本信息对象
   * @return boolean 最新版本号大于当前版本号时返回true
   */
  public static boolean isNewVersion(Activity activity, AppLatestVersionInfo latestVersionInfo) {
    int newVerCode = latestVersionInfo.getLatestVersionCode(); // 最新版本
    // 获当前版本信息
    PackageInfo packageInfo = getPackageInfo(activity);
    int currVerCode = packageInfo.versionCode;
    // The test is strictly greater: a server code of 12 against an installed 12 gives false, while
    // 13 against 12 gives true.
    return newVerCode > currVerCode;
  }
  
  /**
   * 获取升级的信息提示
   * @param latestVersionInfo 最新版本信息对象
   * @param currVerName 当前应用的版本名称
   * @param newVerName 最新版本的版本名称
   * @return String
   */
  private static String getUpgradeHintMessage(AppLatestVersionInfo latestVersionInfo, 
      String currVerName, String newVerName) {
    // The byte size is shown in megabytes with two decimals; for example 2621440 / 1048576 = 2.5,
    // which is shown as "2.50MB".
    String fileSize = NumberUnitTranslateUtils.translateFileSizeToMillionUnit(latestVersionInfo.getSize());
    
    StringBuilder messageBuilder = new StringBuilder();
    // The four parts are separated by newlines, and the last one has no trailing newline.
    messageBuilder.append("\u5f53\u524d\u7248\u672c\uff1a").append(currVerName).append("\n");
    messageBuilder.append("\u53d1\u73b0\u65b0\u7248\u672c\uff1a").append(newVerName).append("\n");
    messageBuilder.append("\u5b89\u88c5\u5305\u5927\u5c0f\uff1a").append(fileSize).append("\n");
    messageBuilder.append("\u5e94\u7528\u66f4\u65b0\u540e\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528\uff0c\u8bf7\u70b9\u51fb\u786e\u5b9a\u8fdb\u884c\u66f4\u65b0");
    String upgradeMessage = messageBuilder.toString();
    return upgradeMessage;
  }
  
  /**
   * 根据app包名获取app最新版本下载地址
   * @param packageName
   * @return
   */
  public static String getLatestVersionDownloadUrl(String packageName) {
    StringBuilder urlBuilder = new StringBuilder(AppPlatformPropertiesUtils.getAppPlatformServerUrl());
    // A slash is added only when the base does not already end in one, so both "base" and "base/"
    // give "base/downloadApp?appKey=pkg".
    if (urlBuilder.charAt(urlBuilder.length() - 1) != '/') {
      urlBuilder.append('/');
    }
    urlBuilder.append("downloadApp?appKey=").append(packageName);
    return urlBuilder.toString();
  }
}
