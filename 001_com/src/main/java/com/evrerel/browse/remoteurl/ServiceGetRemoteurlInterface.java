/*
 * Callback that receives a result string and a size string.
 */
package com.evrerel.browse.remoteurl;

public interface ServiceGetRemoteurlInterface {
	/**
	 * 下载通道返回url结果回调
	 */
	public void remoteUrlDownResult(String result, String size);
}
