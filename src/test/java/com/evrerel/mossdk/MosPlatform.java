package com.evrerel.mossdk;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import standin.saga.SagaServer;

/**
 * The platform stand-in on a free loopback port for the MOS tests, with the SDK pointed at it: the
 * platform address of OTSEngineConf, the MOS WAV upload and score URLs, and the JVM's HTTP proxy for
 * the MOS login and licence URLs, which MOS mode writes with fixed addresses and no setting; stop
 * puts them back. The crash reporter that the SDK's start initialises ends the process on any
 * uncaught exception, a later test's too: it is initialised here first and its handler taken out
 * again, so that the SDK's start finds it initialised and leaves the handlers as they are.
 */
public final class MosPlatform {

    private static final String IP = OTSEngineConf.defaultIP;
    private static final String PORT = OTSEngineConf.defaultPort;
    private static final String MOS_IP = SagaUrl.MosURL.MOS_IP_UPLOAD_WAV;
    private static final String MOS_PORT = SagaUrl.MosURL.MOS_PORT_UPLOAD_WAV;
    private static final String MOS_SCORE = SagaUrl.MosURL.URL_MOSCHECK_SCORE;

    private MosPlatform() {
    }

    public static SagaServer start(File data) throws IOException {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        CrashReport.initCrashReport(RuntimeEnvironment.getApplication(), "YOUR_BUGLY_APP_ID", false);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        SagaServer saga = SagaServer.start(data);
        String port = String.valueOf(saga.getPort());
        OTSEngineConf.defaultIP = "127.0.0.1";
        OTSEngineConf.defaultPort = port;
        SagaUrl.MosURL.MOS_IP_UPLOAD_WAV = "127.0.0.1";
        SagaUrl.MosURL.MOS_PORT_UPLOAD_WAV = port;
        SagaUrl.MosURL.URL_MOSCHECK_SCORE = "http://127.0.0.1:" + port + "/ctp/getMOSFilesInfo";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return saga;
    }

    public static void stop(SagaServer saga) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        OTSEngineConf.defaultIP = IP;
        OTSEngineConf.defaultPort = PORT;
        SagaUrl.MosURL.MOS_IP_UPLOAD_WAV = MOS_IP;
        SagaUrl.MosURL.MOS_PORT_UPLOAD_WAV = MOS_PORT;
        SagaUrl.MosURL.URL_MOSCHECK_SCORE = MOS_SCORE;
        saga.stop();
    }
}
