/*
 * Downloads an APK from a URL passed in the start intent, shows its progress in a status-bar
 * notification and, on success, launches the package installer. onStartCommand reads the extras,
 * picks the target file (the external download directory when an SD card is present, else the
 * app's data directory), posts the first notification and starts a background thread running
 * UpdateRunnable. That thread calls downloadUpdateFile, which streams the response into the file,
 * then posts a message to updateHandler. The handler either makes the file readable, reports
 * success and starts the installer, or shows a retry notification. Bound clients reach the service
 * through UpgradeAppBinder and may register a callback with setUpgradeCallback.
 */
package com.zennotec.android.platform.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zennotec.android.commons.io.FileUtils;
import com.zennotec.android.commons.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeService extends Service {
	private static final String TAG = UpgradeService.class.getSimpleName();
	/**
	 * Handler message codes; DOWNLOAD_COMPLETE (0) is also reused as the notification id, so every
	 * notify call replaces the same notification.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private IUpgradeCallback upgradeCallback;
	/**
	 * Relative to the external storage root.
	 */
	private static final String APP_DOWNLOAD_DIR = "download/";

	public static final String KEY_APP_LABEL_ID = "appLabelId";
	public static final String KEY_PACKAGE_NAME = "packageName";
	public static final String KEY_APP_DOWNLOAD_URL = "appDownloadUrl";
	/**
	 * Fallback total size, used only when the server reports no content length.
	 */
	public static final String KEY_APP_NEW_SIZE = "appSize";
	public static final String KEY_APP_ICON = "appIcon";
	/**
	 * Serializable extra holding the activity class that a tap on the notification opens.
	 */
	public static final String KEY_CONTEXT_CLASS = "contextClass";

	private int appLabelId = 0;
	private String packageName = null;
	private String downloadUrl = null;
	private int appNewSize = 0;
	private int appIcon = 0;

	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/* 点击通知时打开的Intent */
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	private final UpgradeAppBinder iBinder = new UpgradeAppBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	public void setUpgradeCallback(IUpgradeCallback upgradeCallback) {
		this.upgradeCallback = upgradeCallback;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, skips all setup and starts no download.
		if (intent != null) {
			this.appLabelId = intent.getIntExtra(KEY_APP_LABEL_ID, 0);
			this.packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
			this.downloadUrl = intent.getStringExtra(KEY_APP_DOWNLOAD_URL);
			this.appNewSize = intent.getIntExtra(KEY_APP_NEW_SIZE, 0);
			this.appIcon = intent.getIntExtra(KEY_APP_ICON, 0);
			@SuppressWarnings("unchecked")
			Class<? extends Context> clazz = (Class<? extends Context>) intent.getSerializableExtra(KEY_CONTEXT_CLASS);

			// The file name is the label string plus ".apk", so appLabelId must be a valid string
			// resource id.
			String appName = getResources().getString(appLabelId) + ".apk";

			if (FileUtils.hasSdcard()) {
				updateDir = new File(Environment.getExternalStorageDirectory(), APP_DOWNLOAD_DIR);
				updateFile = new File(updateDir, appName);
			} else {
				// Without an SD card the APK goes into the data directory named by the packageName
				// extra.
				updateDir = new File("/data/data/" + packageName);
				updateFile = new File(updateDir, appName);
			}

			this.updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE); // 获取通知管理器
			this.updateNotification = new Notification(); // 创建Notification

			// Tapping the notification, both during download and after a failure, starts the
			// activity class from KEY_CONTEXT_CLASS.
			this.updateIntent = new Intent(this, clazz); 
			this.updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0); // 创建PendingIntent
			this.updateNotification.icon = appIcon;
			this.updateNotification.tickerText = "开始下载";
			this.updateNotification.setLatestEventInfo(this, getText(appLabelId), "0%", updatePendingIntent); // 设置显示内容

			this.updateNotificationManager.notify(DOWNLOAD_COMPLETE, updateNotification);

			/*--------------------------------另开线程下载---------------------------*/
			new Thread(new UpdateRunnable()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class UpdateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is constructed; the same message is sent on success or
		 * failure, with only what changed.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;

			try {
				if (!updateDir.exists())
					updateDir.mkdirs();

				if (!updateFile.exists())
					updateFile.createNewFile();

				// Success is posted only if at least one byte was written; an empty body posts
				// nothing, so neither the installer nor the failure notice appears.
				if (downloadUpdateFile(downloadUrl, updateFile) > 0)
					updateHandler.sendMessage(message);
			} catch (Exception ex) {
				Log.e(TAG, "下载文件失败：", ex);
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Created on the thread that constructs the service, so messages from the download thread are
	 * handled there and may touch the notification and start activities.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Makes the APK world-readable so the installer, running in another process, can
				// open it, for example when it sits in the app's private data directory.
				String cmd = "chmod 644 " + updateFile.getPath();
				try {
					Runtime.getRuntime().exec(cmd);
				} catch (IOException ex) {
					LogUtils.e(TAG, ex);
				}

				updateNotificationManager.cancel(DOWNLOAD_COMPLETE);
				if (upgradeCallback != null)
					upgradeCallback.afterUpgrade(true, "更新成功");

				// 启动安装
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);

				// 停止服务
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// On failure the notification stays up with a retry message; the service keeps
				// running.
				updateNotification.setLatestEventInfo(UpgradeService.this, getText(appLabelId), "下载失败，点击重新下载。", updatePendingIntent);
				updateNotificationManager.notify(DOWNLOAD_COMPLETE, updateNotification);
				if (upgradeCallback != null)
					upgradeCallback.afterUpgrade(false, "更新失败");
				break;
			default:
				stopService(updateIntent);
				break;
			}
		}
	};

	/**
	 * Overwrites saveFile with the response body and returns the number of bytes written; a 404 or
	 * any I/O error is thrown to the caller. Progress is reported by percent: with a
	 * 1,000,000-byte total the first chunk always reports, setting downPercent to 10; the next
	 * report needs nowPercent above 20 (21%), then above 30, and so on.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		long downloadSize = 0;
		HttpURLConnection httpConn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConn = (HttpURLConnection) url.openConnection();

			// 设置断点续传的开始位置
			if (downloadSize > 0)
				httpConn.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");

			// 设置连接超时时间（10s）
			httpConn.setConnectTimeout(10000);

			// 设置等待数据超时时间（20s）
			httpConn.setReadTimeout(20000);

			// 获取下载文件的大小
			int updateTotalSize = httpConn.getContentLength();
			// getContentLength returns -1 when the server sends no length; the size from the
			// intent is used instead.
			if (updateTotalSize <= 0 && this.appNewSize > 0)
				updateTotalSize = this.appNewSize;

			// 获取数据的响应码
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				throw new Exception("fail!");
			is = httpConn.getInputStream();
			fos = new FileOutputStream(saveFile, false);

			int readsize = 0;
			byte buffer[] = new byte[4096];
			int downPercent = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				downloadSize += readsize;
				int nowPercent = (int) (downloadSize * 100 / updateTotalSize);
				if (downPercent == 0 || nowPercent - 10 > downPercent) {
					downPercent = downPercent + 10;
					if (upgradeCallback != null)
						upgradeCallback.onProgressUpdate(nowPercent);
					updateNotification.setLatestEventInfo(UpgradeService.this, "正在下载", nowPercent + "%", updatePendingIntent);
					updateNotificationManager.notify(DOWNLOAD_COMPLETE, updateNotification);// 更新通知
				}
				// 100% is reported only when the byte count exactly equals the expected total.
				if (downloadSize == updateTotalSize && upgradeCallback != null)
					upgradeCallback.onProgressUpdate(100);
			}
			// 下载完了
			return downloadSize;
		} finally {
			// Runs on both normal return and exception, releasing the connection and both streams.
			if (httpConn != null)
				httpConn.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Returned from onBind so clients in the same process can call getService and then
	 * setUpgradeCallback.
	 */
	public class UpgradeAppBinder extends Binder {
		public UpgradeService getService() {
			return UpgradeService.this;
		}
	}
}
