/*
 * Uploads files and directory trees to a socket server, one connection per file, resuming from an
 * offset the server returns and recording state through an IUploadProxy. start first totals the
 * bytes of all inputs, then walks the top-level inputs in order, flattens each one into regular
 * files and hands every file to transportFile. Each connection sends one line of key=value pairs
 * joined by '&', reads back one such line and then streams the missing bytes. The final file of
 * the task carries finishTask and the task's file names. stop clears a volatile flag that is
 * checked between files and between buffers.
 */
package com.zennotec.android.commons.upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件上传器
 * 
 * 
 */
public class FileUploader {

	private static final int BUFFER_SIZE = 8192;
	private static final String UPLOADED_FLAG = "uploaded";
	private static final String CHARSET = "UTF-8";

	/**
	 * Cleared by stop; volatile lets a stop made on another thread be seen by the upload loop.
	 */
	volatile boolean isRunning = true;
	/**
	 * The top-level input now being sent; the proxy keys its log by it and getRelativeDirPath
	 * measures from its parent.
	 */
	File currentParent;
	/**
	 * Total bytes of all inputs, and bytes counted so far; both are only ever added to and are
	 * reported to onTransport, e.g. 8192 of 20000.
	 */
	long fileLength = 0;
	long uploadedFileLength = 0;
	private IUploadProxy uploadProxy;

	String ip;
	int port;

	public FileUploader(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public FileUploader(String ip, int port, IUploadProxy uploadProxy) {
		this.ip = ip;
		this.port = port;
		this.uploadProxy = uploadProxy;
	}

	public void start(File[] files) throws Exception {
		if (this.uploadProxy == null) {
			this.uploadProxy = new DefaultUploadProxy();
		}
		start(files, null);
	}

	public void start(List<File> fs) throws Exception {
		if (this.uploadProxy == null) {
			this.uploadProxy = new DefaultUploadProxy();
		}
		File[] files = fs.toArray(new File[0]);
		start(files, null);
	}

	public void start(List<File> fs, Map<String, String> params) throws Exception {
		File[] files = fs.toArray(new File[0]);
		start(files, params);
	}

	public void start(File[] files, Map<String, String> params) throws Exception {
		// A null map is replaced by a mutable one because finishTask and files get put into it
		// below.
		if (params == null) {
			params = new HashMap<String, String>(0);
		}
		if (this.uploadProxy == null)
			this.uploadProxy = new DefaultUploadProxy();
		this.calculateFileSize(files);
		// With zero total bytes, e.g. only empty or missing files, no file is sent; one connection
		// carries just finishTask=true.
		if (fileLength == 0) {
			params.put("finishTask", "true");
			sendMessage(params);
		} else {
			for (int k = 0; k < files.length; k++) {
				File file = files[k];
				// A missing top-level input ends the whole task at once, with no finish message
				// and no onFinish callbacks.
				if (!file.exists()) {
					return;
				}
				currentParent = file;
				List<File> allFiles = new ArrayList<File>();
				getAllFiles(file, allFiles);
				for (int i = 0; i < allFiles.size(); i++) {
					if (!isRunning)
						return;
					// Only the last file of the last input gets these keys; e.g. with 2 inputs and
					// 3 files in the second, that is k=1, i=2, which is also the final send.
					if (k == files.length - 1 && i == allFiles.size() - 1) {
						params.put("finishTask", "true");
						params.put("files", getTaskFileName(files));
					}
					transportFile(allFiles.get(i), params);
				}
				if (!isRunning) {
					return;
				}
				// Reached only when every file of this root was handled while running, so the
				// root's resume log is dropped.
				uploadProxy.deleteLog(file);
			}
		}
		// The subclass hook runs first, then the proxy; a stop skips both.
		onFinish(files);
		uploadProxy.onFinish(files);
	}

	/**
	 * Joins the distinct top-level names with ';', e.g. a.jpg, b, a.jpg give "a.jpg;b" in HashSet
	 * order; the substring drops the leading ';'.
	 */
	private String getTaskFileName(File[] files) {
		Set<String> filenameSet = new HashSet<String>();
		for(File f : files){
			filenameSet.add(f.getName());
		}
		String filenames = "";
		for(String name : filenameSet){
			filenames += ";" + name;
		}
		if(filenames.length() > 0){
			filenames = filenames.substring(1);	
		}
		return filenames;
	}

	/**
	 * Sends one parameter line on a fresh connection without reading a reply, and rethrows after
	 * printing any failure.
	 */
	protected void sendMessage(Map<String, String> params) throws Exception {
		try {
			Socket socket = new Socket(ip, port);
			OutputStream outStream = socket.getOutputStream();
			String head = getParamsString(params);
			outStream.write(head.getBytes(CHARSET));
			outStream.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Recursively adds regular-file sizes to fileLength; missing entries are only logged here,
	 * unlike in start.
	 */
	private void calculateFileSize(File[] files) {
		for (File file : files) {
			if (!file.exists()) {
				System.out.println("【找不到文件 】" + file.getAbsolutePath());
				continue;
			}
			if (file.isDirectory()) {
				calculateFileSize(file.listFiles());
			} else if (file.isFile()) {
				fileLength += file.length();
			}
		}
	}

	/**
	 * Collects regular files depth-first in listFiles order; empty directories add nothing.
	 */
	private void getAllFiles(File file, List<File> list) throws Exception {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File temp : files) {
				getAllFiles(temp, list);
			}
		} else if (file.isFile()) {
			list.add(file);
		}
	}

	/**
	 * 上传单文件
	 * 
	 * @param file
	 *            待上传的文件
	 * @throws Exception
	 */
	private void transportFile(File file, Map<String, String> params) throws Exception {
		// The log gives null for a never-started file, the server id for a partial one, or the
		// uploaded marker; null is sent as an empty id.
		String sourceid = uploadProxy.getSourceId(file, currentParent);
		sourceid = sourceid == null ? "" : sourceid;
		// Finished in an earlier run, so its bytes only count toward progress and no data is sent.
		if (UPLOADED_FLAG.equals(sourceid)) {
			finishThisFile(file);
			// An uploaded last file sends the task's finish message alone, as an empty task does.
			if (params.containsKey("finishTask")) {
				sendMessage(params);
			}
		} else {
			Socket socket = new Socket(ip, port);
			OutputStream outStream = socket.getOutputStream();
			// Copies params so the per-file keys stay out of later messages.
			Map<String, String> realParams = new HashMap<String, String>(params);
			realParams.put("Content-Length", String.valueOf(file.length()));
			realParams.put("filename", file.getName());
			realParams.put("dirPath", getRelativeDirPath(file));
			realParams.put("sourceid", sourceid);
			String head = getParamsString(realParams);
			outStream.write(head.getBytes(CHARSET));

			// 读取Response
			PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
			InputStreamReader isr = new InputStreamReader(inStream, CHARSET);
			BufferedReader br = new BufferedReader(isr);
			// The reply is one line such as sourceid=7&position=4096&fileExist=false, split by
			// parseResponse.
			String response = br.readLine();
			Map<String, String> resMap = parseResponse(response);
			String responseid = resMap.get("sourceid");
			String position = resMap.get("position");
			String fileExist = resMap.get("fileExist");

			// 开始上传
			if (!"true".equals(fileExist)) {
				// Stores the server's id only on a first upload, so an existing partial entry is
				// kept.
				if (uploadProxy.getSourceId(file, currentParent) == null) {
					uploadProxy.saveLog(responseid, file, currentParent);
				}
				RandomAccessFile fileOutStream = new RandomAccessFile(file, "r");
				// Resumes at the server's offset; e.g. position 4096 of a 10000-byte file sends
				// the last 5904 bytes, and the 4096 are first counted as uploaded.
				fileOutStream.seek(Integer.valueOf(position));
				byte[] buffer = new byte[BUFFER_SIZE];
				int len = -1;
				int length = Integer.valueOf(position);

				uploadedFileLength += length;

				while ((len = fileOutStream.read(buffer)) != -1) {
					if (!isRunning)
						break;
					outStream.write(buffer, 0, len);
					length += len;
					uploadedFileLength += len;
					uploadProxy.onTransport(uploadedFileLength, fileLength);
					onTransport(uploadedFileLength, fileLength);
				}
				// The file is marked uploaded only when all of its bytes went out; a stop mid-file
				// keeps the saved id, so the server's position can resume it later.
				if (length == file.length()) {
					uploadProxy.saveLog(UPLOADED_FLAG, file, currentParent);
				}
				fileOutStream.close();
			} else {
				// The server already holds the file, so only progress advances.
				finishThisFile(file);
			}
			outStream.close();
			inStream.close();
			socket.close();
		}
	}

	private void finishThisFile(File file) {
		uploadedFileLength += file.length();
		uploadProxy.onTransport(uploadedFileLength, fileLength);
		onTransport(uploadedFileLength, fileLength);
	}

	/**
	 * Splits on '&', then at each item's first '=', so a value may itself contain '='.
	 */
	private Map<String, String> parseResponse(String response) {
		Map<String, String> map = new HashMap<String, String>();
		String[] array = response.split("&");
		for (String item : array) {
			int splitIndex = item.indexOf('=');
			map.put(item.substring(0, splitIndex), item.substring(splitIndex + 1));
		}
		return map;
	}

	/**
	 * 把请求头信息转换成字符串
	 * 
	 * @param params
	 *            请求头
	 * @return 字符串信息
	 */
	private String getParamsString(Map<String, String> params) {
		// Joins key=value pairs with '&' in map order and ends the line with CRLF, the format
		// parseResponse reads back.
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> e = iter.next();
			sb.append(e.getKey()).append("=").append(e.getValue());
			if (iter.hasNext()) {
				sb.append("&");
			}
		}
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * 获取文件所在目录相对于当前上传根目录父目录的路径
	 * 
	 * @param file
	 * @return
	 */
	protected String getRelativeDirPath(File file) {
		// Cuts the root's parent path off the file's directory; e.g. root /a/b and file
		// /a/b/c/x.jpg give /b/c.
		return file.getParent().substring(currentParent.getParent().length());
	}

	/**
	 * Only requests a stop; the upload loop notices it at its next check.
	 */
	public void stop() {
		this.isRunning = false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Empty subclass hook, called right after the proxy's onTransport with the same counters.
	 */
	protected void onTransport(long uploadedLength, long filelength) {
	}

	/**
	 * Empty subclass hook, called just before the proxy's onFinish.
	 */
	protected void onFinish(File[] files) {
	}

	public void setUploadProxy(IUploadProxy uploadProxy) {
		this.uploadProxy = uploadProxy;
	}

}
