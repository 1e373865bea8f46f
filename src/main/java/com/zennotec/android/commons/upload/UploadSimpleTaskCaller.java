/*
 * Uploads a single file supplied by an ISimpleUploadTaskProxy over a socket, run as a Callable,
 * and reports progress to a Handler. It sends a header line with a timestamp-based name and Base64
 * data, reads back the server's id and resume offset, saves the id on a first upload and streams
 * the rest of the file. Handler message 0 carries progress; message 1 and onUploadFinish follow a
 * full send.
 */
package com.zennotec.android.commons.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zennotec.android.commons.context.BaseApplication;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;

/**
 * 上传任务调用类
 * 
 */
public class UploadSimpleTaskCaller implements Callable<String> {
	private static String TAG = UploadSimpleTaskCaller.class.getSimpleName();

	// 控制任务是否终止
	volatile boolean running = true;
	/**
	 * Supplies the file, saved id, server address and extra data, and receives the new id and the
	 * finish call.
	 */
	ISimpleUploadTaskProxy proxy;
	/**
	 * Gets what=0 progress messages and what=1 on completion.
	 */
	Handler handle;

	public UploadSimpleTaskCaller(ISimpleUploadTaskProxy proxy, Handler handle) {
		super();
		this.proxy = proxy;
		this.handle = handle;
	}

	@Override
	public String call() {
		try {
			File file = proxy.getFile();
			// A null or missing file makes the task do nothing.
			if (file != null && file.exists()) {
				String sourceid = proxy.getSourceId();
				sourceid = sourceid == null ? "" : sourceid;
				Socket socket;
				long length = file.length();
				// A new name is made on every call, including a resumed upload.
				String filename = renameFilename(file);

				// BASE64编码特殊字符
				String dataBase64 = Base64.encodeToString(proxy.getData().getBytes(), Base64.NO_WRAP);

				// Fields are joined with ';' and end in CRLF; e.g. a 2048-byte file starts with
				// Content-Length=2048.
				StringBuffer head = new StringBuffer();
				head.append("Content-Length=").append(length).append(";");
				head.append("filename=").append(filename).append(";");
				head.append("sourceid=").append(sourceid).append(";");
				head.append("data=").append(dataBase64);
				head.append("\r\n");
				try {
					socket = new Socket(proxy.getIp(), proxy.getPort());
				} catch (Exception e) {
					Log.e(TAG, "【文件接收服务器连接异常，任务终止】", e);
					// The toast is shown on the main thread, so this worker thread ends here.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(BaseApplication.getStaticApplicationContext(), "文件接收服务器连接异常，任务终止，程序稍候重新上传...", Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				}

				OutputStream outStream = socket.getOutputStream();
				outStream.write(head.toString().getBytes());

				PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
				// The reply holds the id first and the byte offset second, each value taken after
				// its first '='.
				String response = StreamTool.readLine(inStream);
				String[] items = response.split(";");
				String responseid = items[0].substring(items[0].indexOf("=") + 1);
				String position = items[1].substring(items[1].indexOf("=") + 1);

				// 判断文件是否是首次上传
				if (StringUtils.isEmpty(sourceid)) {
					proxy.saveLog(responseid);
				}

				RandomAccessFile fileOutStream = new RandomAccessFile(file, "r");
				// Reading starts at the server's offset, so only the missing tail is sent.
				fileOutStream.seek(Integer.valueOf(position));
				byte[] buffer = new byte[1024];
				int len = -1;
				int size = Integer.valueOf(position);
				while ((len = fileOutStream.read(buffer)) != -1) {
					if (!this.running)
						break;
					// 将读取的内容写入流中
					outStream.write(buffer, 0, len);
					size += len;

					// One message per 1024-byte buffer; size includes the resumed offset, e.g. 512
					// of 2048 bytes gives progress "25%", size 512 and len 25.
					Message msg = new Message();
					Bundle b = new Bundle();
					NumberFormat numberFormat = NumberFormat.getPercentInstance();
					String progress = numberFormat.format((double) size / file.length());
					b.putString("progress", progress);
					b.putInt("size", size);
					b.putInt("len", (int) (size * 100L / file.length()));
					msg.what = 0;
					msg.setData(b);
					handle.sendMessage(msg);

				}

				fileOutStream.close();
				outStream.close();
				inStream.close();
				socket.close();
				// Only when offset plus bytes sent reaches the file length; a stop mid-file skips
				// completion.
				if (size == file.length()) {//文件上传成功后的业务处理
					handle.sendEmptyMessage(1);
					proxy.onUploadFinish();
				}

			}
		} catch (Exception e) {
			// Any failure ends the task with a verbose log, and null is returned.
			Log.v(TAG, "【上传任务线程出错，任务终止】", e);
		}
		return null;
	}

	// 以当前时间戳加原扩展名作为上传文件名
	private String renameFilename(File file) {
		String filename = file.getName();
		String extendname = "";
		// Keeps the text from the last dot, e.g. photo.tar.gz gives .gz; a name with no dot gets
		// no extension.
		int indexOf = filename.lastIndexOf('.');
		if (indexOf > -1) {
			extendname = filename.substring(indexOf);
		}
		return System.currentTimeMillis() + extendname;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Setting false makes the send loop stop at its next buffer.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

}
