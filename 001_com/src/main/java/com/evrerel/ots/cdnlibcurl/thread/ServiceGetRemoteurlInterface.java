/*
 * Callback receiving, as a string, whether a remote-server download succeeded.
 */
package com.evrerel.ots.cdnlibcurl.thread;

/**
 * 接收远端服务器是否下载成功的接口
 */
public interface ServiceGetRemoteurlInterface {
	public void remoteUrlDownResult(String result);
}
