/*
 * Downloads a URL's body into a file in a given directory, copying it through a 1 KB buffer, and
 * reports success as a boolean. Errors are logged and returned as false rather than thrown.
 */
package com.zennotec.android.commons.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang.StringUtils;

public class DownloadFileUtil {
	private static final String TAG = DownloadFileUtil.class.getSimpleName();

	private static final int BUFFER_SIZE = 1024;

	public static boolean downloadFile(String url, String dir, String fileName) {
		if (StringUtils.isBlank(fileName)) {
			// With no file name, the text after the last slash is used, so a URL ending in
			// /files/app.apk saves as app.apk.
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}

		InputStream is = null;
		try {
			URL bitmapUrl = new URL(url);
			URLConnection conn = bitmapUrl.openConnection();
			conn.connect();
			int fileSize = conn.getContentLength();
			// An unknown content length (-1) or zero is treated as a failure before any file is
			// created.
			if (fileSize <= 0) {
				throw new Exception("无法获知文件大小！");
			}

			is = conn.getInputStream();
			if (is == null) {
				throw new Exception("无法获取文件！");
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(dir, fileName));
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "从服务器获取文件失败！", e);
			return false;
		} finally {
			// An error while closing the input makes the method return false even after the copy
			// finished.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "从服务器获取文件失败！", e);
				return false;
			}
		}

		return true;
	}
}
