/*
 * Uploads a small CSV report through UploadManager to a local SagaServer, both at once and through
 * the queued upload thread, then inspects the server's uploads folder. config builds an
 * UploadConfig that points the upload-code and heartbeat report URLs at the server, with a debug
 * CTP type and XML or JSON parameters chosen per test. init must run with that config before any
 * upload. The immediate path reports through callBack and the queued path through listener, both
 * into one events queue. tearDown releases the singleton before stopping the server.
 */
package com.chinamobile.ots.saga.upload;

import com.chinamobile.ots.saga.Events;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.saga.SagaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Report upload: immediate (upload code from the server or made here) and queued; the
 * stand-in then holds the files.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    private String base;
    private File report;
    private final Events<String> events = new Events<>();
    /**
     * Records only the success flag of an immediate upload.
     */
    private final UploadImmediateCallBack callBack = new UploadImmediateCallBack() {
        public void onUploadCallback(boolean isSuccess, ArrayList filePathes) {
            events.add("immediate:" + isSuccess);
        }
    };
    /**
     * Reports wifi as the network; after one upload with this answer the first test expects
     * getWifiTraffic to equal the report's length.
     */
    private final UploadListener listener = new UploadListener() {
        public String getCurrentConnectedNetworkType() {
            return "wifi";
        }

        // Single-file notifications are not checked here.
        public void onSingleFileUpload(boolean status, String remoteIPandPort) {
        }

        public void onGroupFileUpload(boolean status, String zipFileName) {
            events.add("queued:" + status + ":" + zipFileName);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        base = "http://127.0.0.1:" + server.getPort();
        // The report holds "time,kpi\n1,2\n", 9 + 4 = 13 bytes, which is the length the traffic
        // check compares against.
        report = tmp.newFile("00000000_09002.000_0-1.csv");
        Files.write(report.toPath(), "time,kpi\n1,2\n".getBytes());
    }

    @After
    public void tearDown() {
        UploadManager.getInstance().release();
        server.stop();
    }

    /**
     * The type goes to setDebugCTPType as given; the tests pair 4 with XML parameters and 5 with
     * JSON.
     */
    private UploadConfig config(int type, boolean isXml) {
        UploadConfig config = new UploadConfig(true);
        config.setDebugCTPType(type);
        config.setUploadCodeURL(base + "/v3/ots/upload/request");
        config.setUploadHBURL(base + "/v3/ots/hb/upload/report");
        config.setAppUID("uid_placeholder");
        config.setProbeID("1006");
        config.setDevType("Mobile");
        config.setUploadDir(new File(tmp.getRoot(), "upload").getPath());
        config.setUploadParamIsXML(isXml);
        return config;
    }

    @Test
    public void immediateUploadIsHeldByTheServer() throws Exception {
        UploadManager.getInstance().init(config(4, true), listener);
        UploadManager.getInstance().uploadFileImmediate(new ArrayList<>(Arrays.asList(report.getPath())),
                "com.example.datiba.servey", callBack, false, true, "1", "700021", "100000");
        assertEquals("immediate:true", events.next());
        // One file held by the server, byte for byte the same as the report.
        assertEquals(1, uploaded().size());
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(uploaded().get(0).toPath()));
        assertEquals(report.length(), UploadManager.getInstance().getWifiTraffic());

        // CTP 3.1: JSON parameters, the heartbeat report URL and a code made on the device
        UploadManager.getInstance().init(config(5, false), listener);
        // This call differs from the first in its config and in its first boolean, and afterwards
        // the report file no longer exists.
        UploadManager.getInstance().uploadFileImmediate(new ArrayList<>(Arrays.asList(report.getPath())),
                "com.example.datiba.servey", callBack, true, true, "1", "700021", "100000");
        assertEquals("immediate:true", events.next());
        // uploaded() counts across every code folder, so the second upload adds a second file
        // beside the first.
        assertEquals(2, uploaded().size());
        assertTrue(!report.exists());
    }

    @Test
    public void stoppedServerFailsTheImmediateUpload() throws Exception {
        // With no server listening the immediate upload reports false through the same callback.
        server.stop();
        UploadManager.getInstance().init(config(4, true), listener);
        UploadManager.getInstance().uploadFileImmediate(new ArrayList<>(Arrays.asList(report.getPath())),
                "com.example.datiba.servey", callBack, false, true, "1", "700021", "100000");
        assertEquals("immediate:false", events.next());
    }

    @Test
    public void queuedReportIsUploadedAndLeavesTheQueue() throws Exception {
        // CTP 3.1, as the app sets it: JSON parameters, the code asked at the heartbeat report URL
        UploadConfig config = config(5, false);
        // Sets the upload thread's interval to 200 before init takes the config.
        config.setInterval(200L);
        UploadManager.getInstance().init(config, listener);
        // The report is put into the queue first; the upload thread is started only afterwards.
        UploadManager.getInstance().putFile2UploadDir(Arrays.asList(report.getPath()),
                new File(tmp.getRoot(), "zip").getPath(), false, false, null, "com.example.datiba.servey",
                "700021", "100000", false);
        UploadManager.getInstance().startUploadThread();

        String event = events.next();
        // The queued name starts with project code and region joined by underscores, e.g.
        // "700021_100000_" followed by the rest of the name.
        assertTrue(event, event.startsWith("queued:true:700021_100000_"));
        String name = event.substring("queued:true:".length());
        // The server holds the file under exactly the name the listener reported.
        assertEquals(name, uploaded().get(0).getName());
        // the queue is the SDK's: a report that an earlier SDK close queued late may stand in it too
        String queue = new String(Files.readAllBytes(new File(config.getUploadDir(), "Upload_State.txt").toPath()));
        // After a successful upload the name is gone from the queue file and the file from the
        // upload folder.
        assertTrue(queue, !queue.contains(name));
        assertTrue(!new File(config.getUploadDir(), name).exists());
    }

    /** The files the stand-in holds in its upload folders. */
    private java.util.List<File> uploaded() {
        java.util.List<File> files = new ArrayList<>();
        // listFiles gives null while the server has no uploads folder yet; that case yields an
        // empty list.
        File[] codes = new File(server.getDataDir(), "uploads").listFiles();
        for (File code : codes == null ? new File[0] : codes) {
            for (File f : code.listFiles()) {
                // request.txt is skipped because only report files are counted.
                if (!f.getName().equals("request.txt")) {
                    files.add(f);
                }
            }
        }
        return files;
    }
}
