package com.zennotec.android.commons.encryption;

import java.io.UnsupportedEncodingException;

public class Utility {
  /**
   * Get UTF-8 bytes from string
   * 
   */
  public static byte[] getUTF8Bytes(String text) {
    return getBytes(text, "UTF-8");
  }

  /**
   * Get bytes from string using the provided encoding scheme
   * 
   */
  public static byte[] getBytes(String text, String encoding) {
    // A null string gives an empty array, never null.
    if (text == null) {
      return new byte[0];
    }

    // A null or empty encoding name means UTF-8.
    if (encoding == null || encoding.length() == 0) {
      encoding = "UTF-8";
    }

    try {
      return text.getBytes(encoding);
    } catch (UnsupportedEncodingException e) {
      // An unsupported encoding gives an empty array instead of throwing.
      return new byte[0];
    }
  }

  /**
   * Get string from UTF-8 bytes
   * 
   */
  public static String getUTF8String(byte[] bytes) {
    return getString(bytes, "UTF-8");
  }

  /**
   * Get string from bytes using the provided encoding scheme
   * 
   */
  public static String getString(byte[] bytes, String encoding) {
    // Null or empty input gives "". So encrypting "" returns "", while null stays null.
    if (bytes == null || bytes.length == 0) {
      return "";
    }

    if (encoding == null || encoding.length() == 0) {
      encoding = "UTF-8";
    }

    String result = "";
    try {
      result = new String(bytes, encoding);
    } catch (UnsupportedEncodingException e) {
    }

    // Also "" when the encoding is unsupported.
    return result;
  }
}
