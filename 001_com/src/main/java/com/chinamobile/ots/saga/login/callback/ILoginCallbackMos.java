/*
 * Extends the login callback with receivers for the fields of a mode login reply and getters for
 * extra host values; LoginProxy casts to this type for those calls.
 */
package com.chinamobile.ots.saga.login.callback;

public interface ILoginCallbackMos
        extends
            ILoginCallback {
    
    void ObtainPrivilege(String privilege);
    
    void ObtainServer(String server);
    
    void ObtainSync(String sync);
    
    void ObtainClientid(String clientid);
    
    void ObtainInterval(String interval);
    
    void ObtainUpload(String upload);
    
    String getType();
    
    String getImei();
    
    String getDescription();
    
    String getAppid();
}
