/*
 * Runs SyncCaseManager's case sync against a local SagaServer. setUp starts the server, points the
 * sync-case URLs at its port and initialises the singleton with a callback whose uid a test may
 * change before calling synccases. The listener queues the request status, the download start, and
 * then both lists from the finish callback, or a failure string. Each test reads these back in
 * order.
 */
package com.chinamobile.ots.saga.synccases;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.synccases.callback.ISyncCaseCallback;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test-case sync: the stand-in's case list, then its cases unpacked into the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncCaseManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    /**
     * getUid reads this field at call time, so assigning it in a test before synccases changes the
     * device the server sees.
     */
    private String uid = "uid_placeholder";
    private final Events<Object> events = new Events<>();
    private final SynccasesListener listener = new SynccasesListener() {
        public void onSynccasesRequestSuccess(int statusCode, String responseString) {
            events.add("request:" + statusCode);
        }

        public void onSynccasesRequestFailure(String errorMsg) {
            events.add("requestFailure:" + errorMsg);
        }

        public void onSynccasesDownloadStart(int totalSize) {
            events.add("start");
        }

        // The two lists are queued in this order; the save-folder test reads the first as parent
        // and the second as self.
        public void onSynccasesDownloadFinish(int downloadCount, ArrayList downloadFiles, ArrayList messages) {
            events.add(downloadFiles);
            events.add(messages);
        }

        public void onSynccasesDownloadError(String errorMsg) {
            events.add("error:" + errorMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        SagaUrl.SyncCasesUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        SyncCaseManager.getInstance().init(new ISyncCaseCallback() {
            public String getIp() {
                return "127.0.0.1";
            }

            public String getOrgId() {
                return "1128";
            }

            public String getPort() {
                return String.valueOf(server.getPort());
            }

            public String getProbeId() {
                return "1006";
            }

            public String getProbever() {
                return "2.5.3";
            }

            public String getUid() {
                return uid;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void casesAreWrittenToTheSaveFolder() throws Exception {
        File dir = new File(tmp.getRoot(), "cases");
        // The save folder does not exist yet; the sync creates it and writes the archives there.
        SyncCaseManager.getInstance().synccases(dir.getPath(), listener);

        assertEquals("request:200", next());
        assertEquals("start", next());
        ArrayList parent = (ArrayList) next();
        ArrayList self = (ArrayList) next();
        // The expected names end in F1128 and F1006, the org id and probe id this callback
        // returns.
        assertEquals(new File(dir, "OSQ.V2.0-04002.F1128.zip").getPath(), parent.get(0));
        assertEquals(new File(dir, "OSQ.V2.0-04002.F1006.zip").getPath(), self.get(0));
        // The saved archive opens with zip4j and holds case.json, so it is written whole and not
        // as a stub.
        assertTrue(new ZipFile((String) self.get(0)).getFileHeader("case.json") != null);
        // Exactly the two archives end up in the folder, with nothing extra left beside them.
        assertEquals(2, dir.list().length);
    }

    @Test
    public void unknownDeviceGivesTheDownloadError() throws Exception {
        // The request still answers 200, but the response for an unknown device cannot be parsed,
        // so the error comes from the download stage.
        uid = "uid_unknown";
        SyncCaseManager.getInstance().synccases(new File(tmp.getRoot(), "cases").getPath(), listener);

        assertEquals("request:200", next());
        assertEquals("error:sync case response parse to  syncobject fail!", next());
    }

    @Test
    public void stoppedServerGivesTheRequestFailure() throws Exception {
        // With no server listening the failure comes from the request stage, with the "errotMsg
        // Throwable: " prefix.
        server.stop();
        SyncCaseManager.getInstance().synccases(new File(tmp.getRoot(), "cases").getPath(), listener);

        assertTrue(((String) next()).startsWith("requestFailure:errotMsg Throwable: "));
    }

    /**
     * A null from the queue becomes "timeout", so a missing event fails the assertion instead of
     * the cast.
     */
    private Object next() throws InterruptedException {
        Object e = events.next();
        return e == null ? "timeout" : e;
    }
}
