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
     *
     * One TCP connect to targetIp:strPort (from strSrcip when not empty), at most 5 s. Returns the
     * connect time in ms, or -1; connectListener gets tcppingFinish(targetIp, port, delay ms) or
     * tcppingError(targetIp, port, cause).
     */
    public native int tcpping(
            String targetIp,
            String strSrcip,
            String strPort,
            Object connectListener);
    
    /** Ends a running tcpping, which then reports an error. */
    public native void stoptcpping();

    /**
     * One A query for domain to dnsServer:port, waiting timeout seconds. delay is in ms, result
     * the addresses joined by ",", "" when the name has none, "-1" when the query failed; cname the
     * aliases joined by ",".
     */
    public native DNSResult runD(String dnsServer, int port, int timeout, String domain);
    
    
    /**
     * Throughput run: downloads url (uploads to it when testType contains "up") for testTime
     * seconds, bwlimit kbit/s at most ("0" or "" for none), from strSrcip when not empty. The first
     * startTime seconds are not counted. dataCallback gets onData(status, time s, bytes) each
     * second with status DOWN_BEGIN (UP_BEGIN), the last second with DOWN_END (UP_END), and the
     * whole counted run with "DOWN_BEGINTOEND OVER" ("UP_BEGINTOEND OVER").
     */
    public native void runT(String url, String startTime, String bwlimit, String testTime, String testType, String strSrcip,Object dataCallback);
    
}
