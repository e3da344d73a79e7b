package com.chinamobile.ots.saga.login.callback;

/**
 * Callback that LoginProxy forwards to. Login handlers call the Obtain methods with raw response
 * strings while parsing, before deciding whether login succeeded.
 */
public interface ILoginCallback {
    
    void close();
    
    void checkLicenseState(String paramString);
    
    void applyLicense();
    
    void startHeartbeat();
    
    void stopHeartbeat();
    
    void startUploadModel();
    
    void ObtainAuthcookie(String paramString);
    
    void ObtainPubIP(String paramString);
    
    void ObtainSync_adrs(String paramString);
    
    void ObtainReportupload(String paramString);
    
    void ObtainHBReportupload(String paramString);
    
    void ObtainOrgidstate(String paramString);
    
    void ObtainLicstate(String paramString);
    
    void ObtainUidstate(String paramString);
    
    String getUid();
    
    String getOrgId();
    
    String getLicenseId();
    
    String getHav();
    
    String getProbeId();
    
    String getChannel();
}
