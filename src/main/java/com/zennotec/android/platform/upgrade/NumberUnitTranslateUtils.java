package com.zennotec.android.platform.upgrade;

/**
 * 文件大小单位转换工具
 */
public class NumberUnitTranslateUtils {

  /**
   * 1KB = 1024B
   * 1MB = 1024KB = 1024 * 1024 B 
   */
  private static final int N_MILLION_IN_STORAGE = 1024 * 1024; // 1M
  
  @SuppressWarnings("unused")
  private static final int N_THOUSAND_IN_STORAGE = 1024; // 1K

  
  /**
   * 把文件字节数转化成以MB为单位的表示，如5872026->5.60MB
   * @param size
   * @return
   */
  public static final String translateFileSizeToMillionUnit(int size) {
    // Widened to double so the division below keeps the fraction.
    return translateFileSizeToMillionUnit((double) size);
  }
  
  /**
   * 把文件字节数转化成以MB为单位的表示，如5872026->5.60MB
   * @param size
   * @return
   */
  public static final String translateFileSizeToMillionUnit(double size) {
    // For example 5872026 / 1048576 = 5.6000004, formatted as "5.60MB". String.format uses the
    // default locale, so some locales print "5,60MB".
    double storageInMillion = size / N_MILLION_IN_STORAGE;
    return String.format("%1$.2f", storageInMillion) + "MB"; 
  }

}
