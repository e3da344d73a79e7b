/*
 * Runs a whole-project sync against a SagaServer started on a temporary data folder and checks
 * what lands on disk. setUp points the sync URLs at that server, moves OTSDirManager.SD_PATH into
 * the temporary folder and sets the probe id and version. tearDown restores SD_PATH and stops the
 * server. Listener callbacks only add to an Events queue, which the test reads in order with
 * next(): first the save path, then the list of downloaded case files.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.workflow.saga.DataCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Whole-project sync: prj.desc and access.info written, then the cases of the releases for
 * this probe downloaded beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncProjectControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    private String sdPath;

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        // The port is only known after start, so the URLs are updated here, before any sync
        // begins.
        SagaUrl.SyncProjectUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        // The old value is kept so tearDown can restore this static field for later tests in the
        // same JVM.
        sdPath = OTSDirManager.SD_PATH;
        OTSDirManager.SD_PATH = tmp.getRoot().getPath();
        DataCenter.getInstance().setProbeid("1006");
        DataCenter.getInstance().setProbever("2.5.3");
    }

    @After
    public void tearDown() {
        OTSDirManager.SD_PATH = sdPath;
        server.stop();
    }

    @Test
    public void projectIsWrittenWithItsCases() throws Exception {
        // Each callback kind leaves a different value: a String path, a List of files, or an
        // "error:" or "warn:" string.
        final Events<Object> events = new Events<>();
        SyncProjectController.getInstance().init("com.example.datiba.servey").doSyncProject("700021", "100000",
                new SyncProjectController.OnSyncProjectListener() {
                    public void onSyncFinish(String savePath, ProjectDescBean desc, ProjectAccessInfoBean accessBean) {
                        events.add(savePath);
                    }

                    public void onSyncGroupFinish(ProjectCaseRequestBean caseBean, List<String> downloadFilePath,
                            List<String> failCaseNames) {
                        events.add(downloadFilePath);
                    }

                    public void onSyncError(String errorMsg) {
                        // Errors and warnings become prefixed strings, so an unexpected one turns
                        // up as a value from next() and fails the checks below instead of being
                        // lost.
                        events.add("error:" + errorMsg);
                    }

                    public void onSyncWarn(String errorMsg) {
                        events.add("warn:" + errorMsg);
                    }
                });

        String savePath = (String) events.next();
        // The message is the value itself, so if an error string arrived first, the failure prints
        // its text.
        assertTrue(savePath, savePath.startsWith(tmp.getRoot().getPath()));
        File dir = new File(savePath);
        // Both files are JSON; PRJ_ID and regionCode must echo the two ids passed to
        // doSyncProject.
        assertEquals("700021", new JSONObject(read(new File(dir, "prj.desc"))).getString("PRJ_ID"));
        assertEquals("100000", new JSONObject(read(new File(dir, "access.info"))).getString("regionCode"));
        // Cases are saved in a group folder below the save path; exactly one file,
        // G01/ping-loopback.json, is expected.
        File caseFile = new File(dir, "G01/ping-loopback.json");
        // The second event is the group's downloaded paths, and it must hold exactly that one
        // case.
        assertEquals(Arrays.asList(caseFile.getPath()), events.next());
        assertTrue(read(caseFile).contains("127.0.0.1"));
    }

    private static String read(File f) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
