package com.zennotec.android.commons.upload;

import java.io.File;

/**
 * Hooks for resume records and progress; FileUploader uses a DefaultUploadProxy when none is set.
 */
public interface IUploadProxy {
	/**
	 * 开始上传时可以根据上次上传路径生成正确的路径，此项主要是上传任意文件夹时使用
	 * currentParent即上传时文件或文件夹路径
	 * 
	 * @param file
	 * @param currentParent
	 * @return
	 */
	public String getSourceId(File file, File currentParent);

	/**
	 * Records the server's response id, or the "uploaded" flag, for file under the root
	 * currentParent.
	 */
	public void saveLog(String responseid, File file, File currentParent);

	/**
	 * 上传过程中每传输一段数据调用一次，可用于生成日志文件，第一个参数代表已经上传了多少长度，第二个代表总共要传输的长度，百分比=uploadedFileLength/fileLength
	 * 
	 * @param uploadedFileLength
	 * @param fileLength
	 */
	public void onTransport(long uploadedFileLength, long fileLength);

	/**
	 * 指定文件夹传输完成时执行
	 * 
	 * @param files
	 */
	public void onFinish(File[] files);

	/**
	 * 删除此文件夹下面生成的相关日志
	 * 
	 * @param currentParent
	 */
	void deleteLog(File currentParent);
}
