package com.evrerel.mossdk;

import android.os.Looper;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import standin.saga.SagaServer;
import standin.saga.SagaServerForApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The platform stand-in on a free loopback port for the MOS tests, with the SDK pointed at it: the
 * platform address of OTSEngineConf, the MOS WAV upload and score URLs, and the JVM's HTTP proxy for
 * the MOS login and licence URLs, which MOS mode writes with fixed addresses and no setting; stop
 * puts them back. The crash reporter that the SDK's start initialises ends the process on any
 * uncaught exception, a later test's too: it is initialised here first and its handler taken out
 * again, so that the SDK's start finds it initialised and leaves the handlers as they are. The
 * SDK's init and close run on threads of their own: a close while an init is under way is skipped,
 * so tests wait for the init before they close, and stop waits for the close.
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
        SagaServerForApp.pointAt(saga);
        SagaUrl.MosURL.MOS_IP_UPLOAD_WAV = "127.0.0.1";
        SagaUrl.MosURL.MOS_PORT_UPLOAD_WAV = port;
        SagaUrl.MosURL.URL_MOSCHECK_SCORE = "http://127.0.0.1:" + port + "/ctp/getMOSFilesInfo";
        return saga;
    }

    /** Waits until no init of the SDK is under way. */
    public static void awaitInit() throws Exception {
        await("isInitEventActivity");
    }

    private static void await(String flag) throws Exception {
        Field f = OTSEngine.class.getDeclaredField(flag);
        f.setAccessible(true);
        for (int i = 0; i < 300 && f.getBoolean(null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    public static void stop(SagaServer saga) throws Exception {
        await("isInit");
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
