package com.zennotec.android.commons.upload;

import java.io.File;
import java.io.Serializable;

/**
 * 简单上传任务的业务代理类<br>
 * 相比于com.zennotec.android.commons.upload.IUploadProxy类，多了一个获取数据信息的方法。
 * 
 * 
 */
public interface ISimpleUploadTaskProxy extends Serializable {

	/**
	 * 返回待上传的文件。
	 * 
	 * @return
	 */
	public File getFile();

	/**
	 * 获取上次保存记录
	 * 
	 * @return
	 */
	public String getSourceId();

	/**
	 * 保存上传的日志
	 */
	public void saveLog(String responseid);

	/**
	 * 任务上传完成得时候，执行此方法
	 */
	public void onUploadFinish();

	/** 获取接受服务器端地址 */
	public String getIp();

	/** 获取接受服务器端端口 */
	public int getPort();

	/** 获取需要封装的其他数据 */
	public String getData();
}
