package com.chinamobile.ots.saga.login.callback;

/**
 * LoginProxy casts its callback to this type for every MOS call, so MOS login needs the registered
 * callback to implement this interface.
 */
public interface ILoginCallbackMos
        extends
            ILoginCallback {
    
    void ObtainPrivilege(String paramString);
    
    void ObtainServer(String paramString);
    
    void ObtainSync(String paramString);
    
    void ObtainClientid(String paramString);
    
    void ObtainInterval(String paramString);
    
    void ObtainUpload(String paramString);
    
    String getType();
    
    String getImei();
    
    String getDescription();
    
    String getAppid();
}
