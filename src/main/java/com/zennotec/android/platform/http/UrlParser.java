/*
 * Fills {NAME} placeholders in a URL with values stored in shared preferences before the request
 * is sent. parse finds each brace pair with a lazy regex and strips the braces to get the
 * preference key. Keys not yet stored are passed to RemoteParamUtils.getAppSetting in a single
 * batch, and only then is every key read from SharedPreferenceUtils. The placeholders are swapped
 * in by plain string replacement. A URL with no brace pair is returned unchanged and costs no
 * lookups.
 */
package com.zennotec.android.platform.http;

import com.zennotec.android.commons.utils.SharedPreferenceUtils;
import com.zennotec.android.platform.utils.RemoteParamUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析Url参数，Url支持携带动态变量，变量应写在花括号{}中，
 * 例如：/holdcourtServer{SCOPE}/login.jsp；
 * 其中{SCOPE}即为变量，这个变量的值会映射在服务器参数，若无配置，系统默认会读取服务器参数
 */
public class UrlParser {
  /**
   * The lazy .*? makes "{A}/{B}" yield two matches, "{A}" and "{B}", instead of one match spanning
   * both.
   */
  static Pattern URL_PATTERN = Pattern.compile("\\{.*?\\}");
  
  /**
   * 解析url中的动态变量，变量值会从配置参数中获取
   * @param url
   * @return
   */
  public static String parse(String url) {
    if (!isValid(url)) {
      Set<String> keys = findParamKeys(url);
      Map<String, String> settings = getAppSettings(keys);
      // url中动态变量的转换
      String newUrl = url;
      // String.replace changes every occurrence, and the keys are a set, so "/a{X}/b{X}" needs one
      // lookup and both copies are replaced.
      for (Map.Entry<String, String> e : settings.entrySet()) {
        newUrl = newUrl.replace(e.getKey(), e.getValue());
      }
      url = newUrl;
    }
    return url;
  }

  /**
   * 判断解析的Url是否有效，有效的Url不再含有需要转换的变量
   * @param url
   * @return
   */
  private static boolean isValid(String url) {
    return !URL_PATTERN.matcher(url).find();
  }
  
  /**
   * 获取url含有的动态变量对应的配置参数
   * @param keys 参数名
   * @return
   */
  private static Map<String, String> getAppSettings(Set<String> keys) {
    Map<String, String> map = new HashMap<String, String>(5);
    
    // The set is created only when some key is missing, so a URL whose keys are all stored makes
    // no remote call.
    Set<String> params = null;
    for (String key : keys) {
      String pKey = transformKey(key);
      if (!SharedPreferenceUtils.contains(pKey)) {
        if (params == null) {
          params = new HashSet<String>();
        }
        params.add(pKey);
      }
    }
    
    if (params != null && !params.isEmpty()) {
      RemoteParamUtils.getAppSetting(params.toArray(new String[0]));
    }
    
    for (String key : keys) {
      String pKey = transformKey(key);
      map.put(key, SharedPreferenceUtils.getString(pKey));
    }
    
    return map;
  }
  
  /**
   * 去掉变量两边的花括号，得到参数名
   * @param key
   * @return
   */
  private static String transformKey(String key) {
    // A match is always at least two characters long, so "{SCOPE}" becomes "SCOPE" and "{}"
    // becomes an empty key.
    return key.substring(1, key.length() - 1);
  }
  
  /**
   * 查找参数key值
   * @param url
   * @return
   */
  private static Set<String> findParamKeys(String url) {
    Matcher matcher = URL_PATTERN.matcher(url);
    Set<String> keys = new HashSet<String>();
    while (matcher.find()) {
      keys.add(matcher.group());
    }
    return keys;
  }
}
