/*
 * Adds only a constructor that takes this package's callback type and passes both arguments to the
 * libcurl thread.
 */
package com.evrerel.ots.cdn.thread;

/**
 * 向云平台请求真实的测试地址（getCtpHTTPUrl），与宿主libcurl能力的取地址线程相同
 */
public class ServiceGetRemoteurlThread extends com.evrerel.ots.cdnlibcurl.thread.ServiceGetRemoteurlThread {

	public ServiceGetRemoteurlThread(String url, ServiceGetRemoteurlInterface remoteurlInterface) {
		super(url, remoteurlInterface);
	}
}
