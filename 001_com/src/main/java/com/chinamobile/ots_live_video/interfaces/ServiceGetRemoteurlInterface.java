/*
 * Extends the library interface of the same name with one callback that reports a remote URL
 * together with a local path.
 */
package com.chinamobile.ots_live_video.interfaces;

public interface ServiceGetRemoteurlInterface extends
		com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface {

	public void remoteUrlDownResult(String remoteUtl,String localPath);
}
