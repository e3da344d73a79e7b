/*
 * Callback that receives a remote URL download result as type and message strings.
 */
package com.chinamobile.cdn.browse.remoteurl;

public interface ServiceGetRemoteurlInterface {
	void remoteUrlDownResult(String type, String message);
}
