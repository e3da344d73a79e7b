package test;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import standin.saga.SagaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs one of the platform client's main() programs (-Dmain=<class>) on Robolectric, the SDK's
 * host, against the platform stand-in: the stand-in starts on a free loopback port with its data in
 * target/sagaserver-data, and the program reads its address from saga.ip / saga.port. The log
 * goes to the console, and the main looper runs for -Dwait ms (default 8000) so that the replies
 * reach the program's listeners. Run it with the README's command (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class MainDriver {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        SagaServer server = SagaServer.start(new File("target/sagaserver-data"));
        System.setProperty("saga.ip", "127.0.0.1");
        System.setProperty("saga.port", String.valueOf(server.getPort()));
        String userDir = System.getProperty("user.dir");
        // a program that writes under user.dir writes under target/
        System.setProperty("user.dir", new File(userDir, "target").getPath());
        try {
            Class.forName(System.getProperty("main", "test.TestLogin")).getMethod("main", String[].class)
                    .invoke(null, (Object) new String[0]);
            long end = System.currentTimeMillis() + Long.getLong("wait", 8000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            System.setProperty("user.dir", userDir);
            server.stop();
        }
    }
}
