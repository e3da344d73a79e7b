package com.chinamobile.ots.nativemethod;

/**
 * 类描述：libcurl调用C代码
 */
public class LibcurlNativeMethod {

	/**
	 * 开启curl线程下载
	 * 
	 * @param streamaddr
	 *            流地址
	 * @param savepath
	 *            保存路径
	 * @param Strthreadcount
	 *            curl线程个数
	 * @param Struseip
	 *            4g/5g得到的内网IP
	 */
	public native void doHttpDownload(String streamaddr, String savepath,
			String Strthreadcount, String Struseip);

	/**
	 * 开始FTP下载
	 * 
	 * @param ip
	 *            ip地址
	 * @param user
	 *            用户名
	 * @param password
	 *            密码
	 * @param path
	 *            文件路径
	 * @param obj0
	 *            回调对象
	 */
	public native void doFtpDownload(String ip, String user, String password,
			String path, Object obj0);

	/**
	 * 停止FTP下载
	 * 
	 * @param threads
	 *            正在下载线程数组
	 */
	public native void stopFtpDownloadThread(String[] threads);

	/**
	 * 停止所有正在下载的FTP线程
	 */
	public native void stopAllFtpDownloadThread();

	/**
	 * 全局初始化
	 */
	public native void globalInit();

	/**
	 * 全局清理
	 */
	public native void globalCleanup();

	/**
	 * 上传
	 * 
	 * @param ip
	 *            IP地址
	 * @param user
	 *            用户名
	 * @param password
	 *            密码
	 * @param filePath
	 *            文件路径
	 * @param obj0
	 *            回调对象
	 */
	public native void doFtpUpload(String ip, String user, String password,
			String filePath, Object obj0);

	/**
	 * 停止FTP上传
	 */
	public native void stopAllFtpUploadThread();
}
