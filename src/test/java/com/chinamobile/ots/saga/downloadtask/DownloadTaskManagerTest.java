package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.downloadtask.listener.IDownloadTaskListener;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Scheduled-task download (E13): each plan's zip from the stand-in, kept when it unzips; the plans
 * that the heartbeat's reply names reach the remote-task listener (C7).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;

    @Before
    public void setUp() throws Exception {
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
        assertEquals(new File(dir, "plan001.zip").getPath(), result.get(plan));
        ZipFile zip = new ZipFile((String) result.get(plan));
        assertNotNull(zip.getFileHeader("task.conf"));
        assertNotNull(zip.getFileHeader("case/OSQ.V1.0-04002.F20001.zip"));
    }

    @Test
    public void plansPushedToTheDeviceReachTheTaskListenerThroughTheHeartbeat() throws Exception {
        // a device that logged in (its authcookie is the platform's) and stands by
        Files.write(new File(server.getDataDir(), "logins.txt").toPath(), "t,uid_placeholder,1006,,,cookie1\n".getBytes(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        DataCenter.getInstance().init(RuntimeEnvironment.getApplication());
        DataCenter.getInstance().setUid("uid_placeholder");
        DataCenter.getInstance().setProbeid("1006");
        DataCenter.getInstance().setAuthcookie("cookie1");
        DataCenter.getInstance().setThirdPartyTaskDownloadPath(new File(tmp.getRoot(), "tasks").getPath());
        SagaUrl.DevicestandbyUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        final Events<List<DownloadTaskObject>> events = new Events<>();
        OTSEngine.setOTSRemoteTaskDownloadListener(new DownloadTaskListener() {
            public void onTaskDownloadStart(int count) {
            }

            public void onTaskDownloadEnd(List<DownloadTaskObject> taskObjects) {
                events.add(taskObjects);
            }
        });
        try {
            HeartbeatController.getInstance().startHeartbeat();
            List<DownloadTaskObject> plans = events.next();
            assertEquals(1, plans.size());
            assertEquals("plan001", plans.get(0).getPlanID());
            // a case zip as the engine reads it
            assertNotNull(new ZipFile(plans.get(0).getCaselist().get(0)).getFileHeader("case.json"));
        } finally {
            HeartbeatController.getInstance().stopHeartbeat();
            OTSEngine.setOTSRemoteTaskDownloadListener(null);
            DataCenter.getInstance().close();
        }
    }
}
