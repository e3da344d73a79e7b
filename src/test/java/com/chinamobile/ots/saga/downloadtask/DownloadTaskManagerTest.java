/*
 * Runs the scheduled-task download against a SagaServer on loopback with two plans: one whose zip
 * exists and one whose zip does not. The listener's callbacks are queued in an Events instance,
 * which also runs the main looper so that replies arrive. They must come in this order: the count,
 * one result per plan with its 1-based index, then a map of the plans that downloaded. The kept
 * file must open as a zip holding task.conf and a case archive.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.downloadtask.listener.IDownloadTaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Scheduled-task download: each plan's zip from the stand-in, kept when it unzips.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, with data under the temporary folder. Pointing TaskUrl at
        // its port sends the client's task requests there.
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        SagaUrl.TaskUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void plansAreDownloaded() throws Exception {
        final Events<Object> events = new Events<>();
        DownloadTaskRequest plan = new DownloadTaskRequest("plan001", "plan one", "push/plan001.zip");
        DownloadTaskRequest missing = new DownloadTaskRequest("plan404", "no plan", "push/plan404.zip");
        ArrayList<DownloadTaskRequest> requests = new ArrayList<>();
        requests.add(plan);
        requests.add(missing);
        File dir = new File(tmp.getRoot(), "tasks");

        DownloadTaskManager.downloadTask("uid_placeholder", "1006", dir.getPath(), requests, new IDownloadTaskListener() {
            public void onPreDownload(int taskCount) {
                events.add("pre:" + taskCount);
            }

            public void onDownloading(String planId, int index, String path, boolean ok) {
                events.add(planId + ":" + index + ":" + ok);
            }

            public void onDownloadFinish(Map map) {
                events.add(map);
            }
        });

        assertEquals("pre:2", events.next());
        assertEquals("plan001:1:true", events.next());
        assertEquals("plan404:2:false", events.next());
        Map result = (Map) events.next();
        assertEquals(1, result.size());
        // The map is keyed by the request object and holds only the plan that downloaded, saved
        // under its file name in the target directory.
        assertEquals(new File(dir, "plan001.zip").getPath(), result.get(plan));
        ZipFile zip = new ZipFile((String) result.get(plan));
        assertNotNull(zip.getFileHeader("task.conf"));
        assertNotNull(zip.getFileHeader("case/OSQ.V1.0-04002.F20001.zip"));
    }
}
