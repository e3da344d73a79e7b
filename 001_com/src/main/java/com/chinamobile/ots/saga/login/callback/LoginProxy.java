/*
 * Process-wide forwarder between the login handlers and one host-supplied ILoginCallback.
 * getInstance lazily creates the single instance and setCallback stores the receiver. Every other
 * method passes its argument to, or returns the result of, the matching callback method. The
 * callback must be set before any forwarding call, because none of them checks it for null. The
 * MOS methods cast the stored callback to ILoginCallbackMos, so they work only when the registered
 * object implements that interface.
 */
package com.chinamobile.ots.saga.login.callback;

/**
 * @ClassName LoginProxy
 * @Description login回调代理类
 * 
 */
public class LoginProxy {
    
    /**
     * Public, so it can also be assigned directly; whichever assignment came last, through this
     * field or setCallback, receives every later call.
     */
    public ILoginCallback callback;
    
    private static LoginProxy instance;
    
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private LoginProxy() {
    }
    
    /**
     * Checks for null before taking the lock and again inside it, so two threads racing on first
     * use still end up with one instance, and later calls skip the lock.
     */
    public static LoginProxy getInstance() {
        if (instance == null) {
            synchronized (LoginProxy.class) {
                if (instance == null) {
                    instance = new LoginProxy();
                }
            }
        }
        return instance;
    }
    
    public void setCallback(ILoginCallback callback) {
        // Passing null here makes every later forwarding call throw NullPointerException.
        this.callback = callback;
    }
    
    /**
     * 检查lincense状态
     * 
     * @param licstate
     */
    public void checkLicenseState(String licstate) {
        callback.checkLicenseState(licstate);
    }
    
    /**
     * 申请lincese
     */
    public void applyLicense() {
        callback.applyLicense();
    }
    
    /**
     * 开启心跳
     */
    public void startHeartbeat() {
        callback.startHeartbeat();
    }
    
    /**
     * 停止心跳
     */
    public void stopHeartbeat() {
        callback.stopHeartbeat();
    }
    
    /**
     * 开启上传
     */
    public void startUploadModel() {
        callback.startUploadModel();
    }
    
    // -------------------------------登录相关------------------------------
    // first
    public void ObtainAuthcookie(String authcookie) {
        // The ordinal comments from here on follow the order in which LoginMsgHandler's parser
        // reads the fields; each call happens only when that field is present in the reply.
        callback.ObtainAuthcookie(authcookie);
    }
    
    // second
    public void ObtainPubIP(String iP) {
        callback.ObtainPubIP(iP);
    }
    
    // third
    public void ObtainSync_adrs(String sync_adrs) {
        callback.ObtainSync_adrs(sync_adrs);
    }
    
    // forth
    public void ObtainReportupload(String reportupload) {
        callback.ObtainReportupload(reportupload);
    }
    
    // fifth
    public void ObtainHBReportupload(String HBReportupload) {
        callback.ObtainHBReportupload(HBReportupload);
    }
    
    // sixth
    public void ObtainOrgidstate(String orgidstate) {
        callback.ObtainOrgidstate(orgidstate);
    }
    
    // seventh
    public void ObtainLicstate(String licstate) {
        callback.ObtainLicstate(licstate);
    }
    
    // eighth
    public void ObtainUidstate(String uidstate) {
        callback.ObtainUidstate(uidstate);
    }
    
    // --------------------------其它-----------------------------
    public String getUid() {
        // These getters return whatever the current callback returns, with nothing cached here.
        return callback.getUid();
    }
    
    public String getOrgId() {
        return callback.getOrgId();
    }
    
    public String getLicenseId() {
        return callback.getLicenseId();
    }
    
    public String getHav() {
        return callback.getHav();
    }
    
    public String getProbeId() {
        return callback.getProbeId();
    }
    
    public String getChannel() {
        return callback.getChannel();
    }
    
    // ---------------------------- MOS --------------------------
    /**
     * 模式登录返回信息
     */
    // first
    public void ObtainClientid(String clientid) {
        ((ILoginCallbackMos) this.callback).ObtainClientid(clientid);
    }
    
    // second
    public void ObtainServer(String server) {
        ((ILoginCallbackMos) this.callback).ObtainServer(server);
    }
    
    // third
    public void ObtainSync(String sync) {
        ((ILoginCallbackMos) this.callback).ObtainSync(sync);
    }
    
    // forth
    public void ObtainInterval(String interval) {
        ((ILoginCallbackMos) this.callback).ObtainInterval(interval);
    }
    
    // fifth
    public void ObtainPrivilege(String privilege) {
        ((ILoginCallbackMos) this.callback).ObtainPrivilege(privilege);
    }
    
    // sixth
    public void ObtainUpload(String upload) {
        ((ILoginCallbackMos) this.callback).ObtainUpload(upload);
    }
    
    
    /**
     * 获取信息
     */
    public String getType() {
        // Like every MOS method here, this casts the callback on each call, so a callback that
        // implements only ILoginCallback makes it throw ClassCastException.
        return ((ILoginCallbackMos) this.callback).getType();
    }
    
    public String getImei() {
        return ((ILoginCallbackMos) this.callback).getImei();
    }
    
    public String getDescription() {
        return ((ILoginCallbackMos) this.callback).getDescription();
    }
    
    public String getAppid() {
        return ((ILoginCallbackMos) this.callback).getAppid();
    }
    
    
}
