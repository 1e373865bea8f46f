/*
 * A plain bean for the newest version's code, name, file size and download address, with a getter
 * and setter for each field. Nothing is checked, the int fields start at 0, and the strings start
 * as null.
 */
package com.zennotec.android.platform.upgrade;

/**
 * The newest version of the app that the platform holds.
 */
public class AppLatestVersionInfo {
  private int latestVersionCode;
  private String latestVersionName;
  /** Size of the installation file in bytes. */
  private int size;
  /**
   * An int holds sizes up to 2147483647 bytes, about 2 GiB.
   */
  private String downloadUrl;

  public int getLatestVersionCode() {
    return latestVersionCode;
  }

  public void setLatestVersionCode(int latestVersionCode) {
    this.latestVersionCode = latestVersionCode;
  }

  public String getLatestVersionName() {
    return latestVersionName;
  }

  public void setLatestVersionName(String latestVersionName) {
    this.latestVersionName = latestVersionName;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }
}
