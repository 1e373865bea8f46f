/*
 * Keeps a resume log for each upload root as a properties file next to that root. The log maps
 * each file's path to the id the server gave it, or to the "uploaded" marker. The progress and
 * finish callbacks do nothing.
 */
package com.zennotec.android.commons.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 默认上传代理
 * 
 * 
 */
public class DefaultUploadProxy implements IUploadProxy {

	/**
	 * Creates the empty log on first use so the loads in getSourceId and saveLog always have a
	 * file to read; e.g. root /sdcard/photos gives /sdcard/photos.properties.
	 */
	private File getLogFile(File currentParent) throws IOException {
		File logFile = new File(currentParent.getParentFile(), currentParent.getName() + ".properties");
		if (!logFile.exists()) {
			logFile.createNewFile();
		}
		return logFile;
	}

	/**
	 * Turns each UTF-8 byte of the absolute path into one ISO-8859-1 char; lookup and save both
	 * build keys this way, so they match.
	 */
	private String encodeFile(File file) throws UnsupportedEncodingException {
		return new String(file.getAbsolutePath().getBytes("UTF-8"), "ISO-8859-1");
	}

	/**
	 * Returns null when the file has no entry or any step throws; FileUploader then treats the
	 * file as never started.
	 */
	public String getSourceId(File file, File currentParent) {
		try {
			FileInputStream fis = new FileInputStream(getLogFile(currentParent));
			Properties properties = new Properties();
			properties.load(fis);
			fis.close();
			String sourceid = properties.getProperty(encodeFile(file));
			return sourceid;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads the whole log, adds or overwrites this file's entry and rewrites the file; any failure
	 * is printed and swallowed.
	 */
	public void saveLog(String responseid, File file, File currentParent) {
		try {
			FileInputStream fis = new FileInputStream(getLogFile(currentParent));
			Properties properties = new Properties();
			properties.load(fis);
			fis.close();
			properties.put(encodeFile(file), responseid);
			FileOutputStream fos = new FileOutputStream(getLogFile(currentParent));
			properties.store(fos, null);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTransport(long uploadedFileLength, long fileLength) {
	}

	@Override
	public void onFinish(File[] files) {
	}

	@Override
	public void deleteLog(File currentParent) {
		try {
			getLogFile(currentParent).delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
