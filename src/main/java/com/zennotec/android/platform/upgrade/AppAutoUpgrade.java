/*
 * Asks the server whether a newer build exists and drives the upgrade prompt. execute posts the
 * package name and installed version code through AppUpgradeUtils.getLatestVersion. The HTTP
 * callbacks wrap either the response body or the error text in a Message for UpgradeHandler, so
 * parsing, the dialog and the callbacks all run on the handler's thread. On a server success the
 * code asks beforeUpgrade, compares version codes and shows the dialog with the default button
 * listeners. A blank error, an unparseable body or a build that is not newer ends in
 * afterUpgrade(false, message).
 */
package com.zennotec.android.platform.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zennotec.android.commons.utils.HttpResultParseUtils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * app自动更新
 * 异步获取服务器中最新的app版本与当前app版本相比较，若有最新版本则提示用户升级
 */
public class AppAutoUpgrade {

  /**
   * 查询成功
   */
  private static final int CODE_SUCCESS = 1;
  
  /**
   * 查询失败
   */
  private static final int CODE_FAIL = 2;
  
  /**
   * 主界面Activity
   */
  private Activity activity;
  
  /**
   * app 应用上下文；不是activity的上下文
   */
  private Context applicationContext;
  
  /**
   * 版本更新回调
   */
  private IUpgradeCallback upgradeCallback;
  
  /**
   * 处理版本升级Handler
   */
  private UpgradeHandler upgradeHandler;
  
  /**
   * app图标资源Id
   */
  private int appIconResId;
  
  /**
   * 构造方法
   * @param activity 主界面Activity
   * @param appIconResId 应用图标资源Id
   */
  public AppAutoUpgrade(Activity activity, int appIconResId) {
    this(activity, appIconResId, null);
  }
  
  /**
   * 构造方法
   * @param activity 主界面Activity
   * @param appIconResId 应用图标资源Id
   * @param upgradeCallback 自定义版本更新
   */
  public AppAutoUpgrade(Activity activity, int appIconResId, IUpgradeCallback upgradeCallback) {
	this.activity = activity;
    this.appIconResId = appIconResId;
    // getLatestVersion reads the package name and version code from this context, not from the
    // activity.
    this.applicationContext = activity.getApplicationContext();
    // A Handler built with no arguments binds to the constructing thread's Looper, so this object
    // must be created on the main thread for the dialog to be shown.
    this.upgradeHandler = new UpgradeHandler();
    // A null callback becomes DefaultUpgradeCallback, which finishes the activity when the user
    // cancels.
    this.upgradeCallback = upgradeCallback == null ? new DefaultUpgradeCallback(activity) : upgradeCallback;
  }

  /**
   * 异步获取最新版本的app信息
   */
  public void execute() {
    AppUpgradeUtils.getLatestVersion(applicationContext, new AsyncHttpResponseHandler() {
      /**
       * 请求成功后回调函数
       */
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
          // The body is decoded with the handler's configured charset before it is queued for
          // parsing.
          String responseStr = new String(responseBody, getCharset());
          Message message = new Message();
          message.what = CODE_SUCCESS;
          message.obj = responseStr;
          upgradeHandler.sendMessage(message);
        } catch (UnsupportedEncodingException e) {
          
        }
      }

      /**
       * 请求失败后的回调函数
       */
      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // When the exception carries no message, a fixed fallback text is passed on instead.
        String responseStr = error.getMessage();
        if (StringUtils.isBlank(responseStr)) {
          responseStr = "\u670d\u52a1\u5668\u672a\u77e5\u9519\u8bef";
        }
        Message message = new Message();
        message.what = CODE_FAIL;
        message.obj = responseStr;
        upgradeHandler.sendMessage(message);
      }
    });
  }
  
  
  /**
   * 处理app版本更新查询 消息
   */
  private class UpgradeHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case CODE_SUCCESS: // 查询版本更新成功
        handleSuccess(msg);
        break;

      // HTTP failures, including the failure AppUpgradeUtils reports for an unconfigured server
      // URL, arrive here and only notify the callback.
      case CODE_FAIL: // 查询升级信息失败，不影响主界面运行
        String errorMsg = msg.obj.toString();
        upgradeCallback.afterUpgrade(false, errorMsg);
        break;
      }
      
      // Each case breaks out of the switch, so super.handleMessage runs for every message, known
      // or not.
      super.handleMessage(msg);
    }
    
    /**
     * 处理升级请求返回的结果
     * @param msg
     */
    private void handleSuccess(Message msg) {
      // The body is parsed here; a null result means it was not valid JSON and is reported through
      // the final else branch.
      String upgradeInfo = msg.obj.toString();
      JSONObject jsonResult = HttpResultParseUtils.toJSONOObject(upgradeInfo);
      
      if (jsonResult != null) {
        // This checks the result flag inside the JSON, which is separate from the HTTP status that
        // already succeeded.
        if (HttpResultParseUtils.isSuccess(jsonResult)) {
          JSONObject versionInfoJson = (JSONObject) HttpResultParseUtils.getData(jsonResult);
          AppLatestVersionInfo latestVersionInfo = AppUpgradeUtils.parseResult(versionInfoJson);
          
          // If beforeUpgrade returns false, the flow stops silently and afterUpgrade is not
          // called.
          if (upgradeCallback == null || upgradeCallback.beforeUpgrade(latestVersionInfo)) {
            DefaultPositiveListener listener = new DefaultPositiveListener(activity, latestVersionInfo, appIconResId, upgradeCallback);
            DialogInterface.OnClickListener negativeListener = new DefaultNegativeListener(upgradeCallback);
            
            // Only version codes are compared, so a server build with an equal or lower code
            // counts as no update.
            boolean isNewVersion = AppUpgradeUtils.isNewVersion(activity, latestVersionInfo);
            if (isNewVersion) {
              AppUpgradeUtils.showUpgradeDialog(activity, latestVersionInfo, listener, negativeListener);
            } else {
              upgradeCallback.afterUpgrade(false, "\u6682\u65e0\u66f4\u65b0");
            }
          }
          
        } else {
          // A blank server message falls back to the same fixed text used when no update exists.
          String errorMsg = HttpResultParseUtils.getMessage(jsonResult);
          if (StringUtils.isBlank(errorMsg)) {
            errorMsg = "\u6682\u65e0\u66f4\u65b0";
          }
          upgradeCallback.afterUpgrade(false, errorMsg);
        }
      } else {
        upgradeCallback.afterUpgrade(false, "\u6682\u65e0\u66f4\u65b0");
      }
    }
  }
  
}
