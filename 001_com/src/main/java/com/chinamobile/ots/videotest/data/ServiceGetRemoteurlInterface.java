/*
 * Extends the browse package's interface of the same name with a callback that receives a resource
 * entry and the target URL delivered remotely for it.
 */
package com.chinamobile.ots.videotest.data;

public interface ServiceGetRemoteurlInterface extends
        com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface {
    /**
     * @Title: remoteUrlDownResult
     * @Description: 远程下发得到的url
     */
    public void remoteUrlDownResult(String resEntry, String targetUrl);
}
