/*
 * Callback contract that the login handlers drive through LoginProxy: each Obtain method receives
 * one field parsed from a login reply, the lifecycle methods react to the login outcome, and the
 * getters return values the host supplies.
 */
package com.chinamobile.ots.saga.login.callback;

public interface ILoginCallback {
    
    void close();
    
    void checkLicenseState(String paramString);
    
    void applyLicense();
    
    void startHeartbeat();
    
    void stopHeartbeat();
    
    void startUploadModel();
    
    void ObtainAuthcookie(String authcookie);
    
    void ObtainPubIP(String pubIP);
    
    void ObtainSync_adrs(String sync_adrs);
    
    void ObtainReportupload(String reportupload);
    
    void ObtainHBReportupload(String HBReportupload);
    
    void ObtainOrgidstate(String orgidstate);
    
    void ObtainLicstate(String paramString);
    
    void ObtainUidstate(String uidstate);
    
    String getUid();
    
    String getOrgId();
    
    String getLicenseId();
    
    String getHav();
    
    String getProbeId();
    
    String getChannel();
}
