package com.chinamobile.ots.nativemethod;

import com.chinamobile.ots.nativemethod.struct.DNSResult;

/**
 * 
 * TCP连接时延NDK接口
 *
 */
public class OTSCapacityNativeMethod {
    
    /**
     * Listener and callback arguments are typed Object, so the native side decides which methods
     * they must provide.
     */
    public native int tcpping(
            String targetIp,
            String strSrcip,
            String strPort,
            Object connectListener);
    
    public native void stoptcpping();

    public native DNSResult runD(String domain, int timeout, int retryCount, String strSrcip);
    
    
    public native void runT(String url, String startTime, String bwlimit, String testTime, String testType, String strSrcip,Object dataCallback);
    
}
