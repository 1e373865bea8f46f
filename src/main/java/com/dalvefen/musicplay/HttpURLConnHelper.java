/*
 * Sends a form body by HTTP POST on a new thread for each call and only logs the response code or
 * the failure. The caller gets no result, and the call returns at once.
 */
package com.dalvefen.musicplay;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form text to a url, off the calling thread.
 */
public class HttpURLConnHelper {

	/** params is the form text, such as "a=1&b=2". */
	public static void doPostSubmit(final String url, final String params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(10000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					// params is written as it is, in UTF-8, so it must already be URL-encoded to
					// match the content type.
					os.write(params.getBytes("UTF-8"));
					os.close();
					// getResponseCode waits for the server's answer, which completes the request
					// before disconnect runs.
					Log.i("HttpURLConnHelper", url + " answered " + conn.getResponseCode());
				} catch (Exception e) {
					Log.e("HttpURLConnHelper", "post to " + url + " failed", e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
