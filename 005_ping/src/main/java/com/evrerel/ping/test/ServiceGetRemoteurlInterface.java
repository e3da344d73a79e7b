/*
 * Callback contract that hands an implementer one string flag carrying a remote URL download
 * result.
 */
package com.evrerel.ping.test;

public interface ServiceGetRemoteurlInterface {
	// 需要重写，监听接口
	public void remoteUrlDownResult(String downRemoteUrlFlag);

}
