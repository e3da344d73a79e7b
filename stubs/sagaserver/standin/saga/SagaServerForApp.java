/*
 * The start driver's entry for the test platform's stand-in (SagaServer): runs it on a free
 * loopback port with its data in target/sagaserver-data (or -Dsaga.data=<folder>), and points the
 * SDK at it by the SDK's own settings, the platform address and port of OTSEngineConf. The SDK
 * takes the IP search (8008) and report upload (9000, 7000) ports as fixed, so the stand-in also
 * answers on those loopback ports where they are free. The addresses that CTP 3.1 and MOS modes
 * write in the code reach it through the JVM's HTTP proxy, set at it.
 */
package standin.saga;

import android.app.Application;

import com.chinamobile.ots.conf.OTSEngineConf;

import java.io.File;
import java.io.IOException;

public class SagaServerForApp {
    public static String startForApp(Application app) throws IOException {
        SagaServer server = SagaServer.start(new File(System.getProperty("saga.data", "target/sagaserver-data")));
        StringBuilder ports = new StringBuilder(String.valueOf(server.getPort()));
        for (int port : new int[]{8008, 9000, 7000}) {
            try {
                server.listen(port);
                ports.append(", ").append(port);
            } catch (IOException busy) {
                // that URL of the SDK stays unanswered
            }
        }
        pointAt(server);
        return "saga stand-in on 127.0.0.1:" + ports + ", data in " + server.getDataDir().getAbsolutePath();
    }

    /**
     * Points the SDK at the stand-in: the platform address of OTSEngineConf, and the JVM's HTTP proxy
     * for the addresses that CTP 3.1 and MOS modes write in the code.
     */
    public static void pointAt(SagaServer server) {
        OTSEngineConf.defaultIP = "127.0.0.1";
        OTSEngineConf.defaultPort = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }
}
