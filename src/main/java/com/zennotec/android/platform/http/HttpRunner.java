package com.zennotec.android.platform.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zennotec.android.commons.http.HttpUtils;

/**
 * 支持发送携带Url变量的请求，变量会被替换后再发送请求
 */
public abstract class HttpRunner {
  
  /**
   * 发送请求
   * @param context
   * @param url 请求地址
   * @param params 请求参数
   * @param responseHandler 请求结果处理器
   */
  public static void run(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
    // Braced placeholders such as {SCOPE} are replaced from stored or remotely fetched settings
    // before posting; a URL without braces passes through unchanged.
    url = UrlParser.parse(url);
    HttpUtils.post(context, url, params, responseHandler);
  }
  
  /**
   * 发送请求
   * @param url 请求地址
   * @param params 请求参数
   * @param responseHandler 请求结果处理器
   */
  public static void run(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
    // Delegates with a null context.
    run(null, url, params, responseHandler);
  }
  
  /**
   * 发送请求
   * @param url 请求地址
   * @param responseHandler 请求结果处理器
   */
  public static void run(String url, ResponseHandlerInterface responseHandler) {
    // Sends no request parameters and a null context.
    run(null, url, null, responseHandler);
  }
}
