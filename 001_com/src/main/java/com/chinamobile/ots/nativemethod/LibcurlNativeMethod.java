package com.chinamobile.ots.nativemethod;

/**
 * 类描述：libcurl调用C代码
 */
public class LibcurlNativeMethod {

	/**
	 * 开启curl线程下载：每次调用在一个新的native线程中下载，依次回调HttpDownloadCallback的
	 * start(threadID, url)、每秒一次porgress(速率kbit/s, threadID, url)、每个响应（含跳转）一次
	 * header（时延单位ms），最后finish("错误码:错误信息", savepath, threadID, url, 平均速率kbit/s,
	 * 字节数, 全部响应头)，成功时为"0:No error"。
	 * 
	 * @param streamaddr
	 *            流地址
	 * @param userAgent
	 *            User-Agent
	 * @param timeout
	 *            超时时间（秒）
	 * @param savepath
	 *            保存路径
	 * @param needFinish
	 *            "true"时下载到结束，timeout只限制连接；否则timeout也限制整个下载
	 * @param threadID
	 *            回调中标识本次下载的线程ID
	 * @param classLoader
	 *            加载HttpDownloadCallback的类加载器，为null时用本类的类加载器
	 */
	public native void doHttpDownload(String streamaddr, String userAgent,
			String timeout, String savepath, String needFinish,
			String threadID, Object classLoader);

	/**
	 * 停止所有正在下载的HTTP线程，每个线程仍回调finish
	 */
	public native void stopAllHttpDownloadThread();

	/**
	 * 开始FTP下载：下载ftp://ip/path（ip可带端口），数据不保存只计字节数；在新线程中以
	 * HttpDownloadCallback的同名方法回调callback，start中的threadID可用于stopFtpDownloadThread
	 * 
	 * @param ip
	 *            ip地址
	 * @param user
	 *            用户名
	 * @param password
	 *            密码
	 * @param path
	 *            文件路径
	 * @param callback
	 *            回调对象
	 */
	public native void doFtpDownload(String ip, String user, String password,
			String path, Object callback);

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
	 * 上传：把本地文件上传为ftp://ip/文件名，回调方式同doFtpDownload
	 * 
	 * @param ip
	 *            IP地址
	 * @param user
	 *            用户名
	 * @param password
	 *            密码
	 * @param filePath
	 *            文件路径
	 * @param callback
	 *            回调对象
	 */
	public native void doFtpUpload(String ip, String user, String password,
			String filePath, Object callback);

	/**
	 * 停止FTP上传
	 */
	public native void stopAllFtpUploadThread();
}
