/*
 * Callback with one method that receives a string named pingUrl.
 */
package com.evrerel.ots.plugin.dns.utils;

public interface ServiceGetRemoteurlInterface {
    void remoteUrlDownResult(String pingUrl);
}
