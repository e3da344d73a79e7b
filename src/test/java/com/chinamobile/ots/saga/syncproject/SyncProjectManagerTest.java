/*
 * Exercises SyncProjectManager's three requests against a local SagaServer: project description,
 * access info for a region, and case download into a save path. Each listener pushes its bean,
 * error string or lists into the shared results queue, and the tests read them back in order
 * through next(). setUp points the sync-project URLs at the server's port and initialises the
 * singleton with a callback that overrides nothing.
 */
package com.chinamobile.ots.saga.syncproject;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Project sync: description, access info and case download.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncProjectManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    private final Events<Object> results = new Events<>();

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        SagaUrl.SyncProjectUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        // The anonymous class compiles with no methods, so the interface declares no abstract
        // method that the manager could need here.
        SyncProjectManager.getInstance().init(new ISyncProjectCallback() {
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shared by both calls of the description test; success queues the bean and failure the
     * message, so a wrong outcome shows up as a ClassCastException in the test's cast.
     */
    private final SyncProjectDescListener descListener = new SyncProjectDescListener() {
        public void onSyncProjectRequestSuccess(int statusCode, String result, ProjectDescBean bean) {
            results.add(bean);
        }

        public void onSyncProjectRequestFailure(String errorMsg) {
            results.add(errorMsg);
        }
    };

    @Test
    public void projectDescription() throws Exception {
        // A project the server knows comes back with its id and update date.
        SyncProjectManager.getInstance().syncProjectDesc("700021", descListener);
        ProjectDescBean bean = (ProjectDescBean) next();
        assertEquals("700021", bean.PRJ_ID);
        assertEquals("2024-01-02 00:00:00", bean.UPD_DATE);

        // An unknown project id gives the failure path, with the "errotMsg content: " prefix.
        SyncProjectManager.getInstance().syncProjectDesc("404404", descListener);
        assertTrue(((String) next()).startsWith("errotMsg content: "));
    }

    @Test
    public void projectAccessInfo() throws Exception {
        // The requested region code is echoed in the bean; the first release entry names the case
        // file that the download test fetches.
        SyncProjectManager.getInstance().syncProjectAccess("700021", "100000", new SyncProjectAccessListener() {
            public void onSyncProjectRequestSuccess(int statusCode, String result, ProjectAccessInfoBean bean) {
                results.add(bean);
            }

            public void onSyncProjectRequestFailure(String errorMsg) {
                results.add(errorMsg);
            }
        });
        ProjectAccessInfoBean bean = (ProjectAccessInfoBean) next();
        assertEquals("100000", bean.regionCode);
        assertEquals("G01", bean.RELEASE[0].GROUP);
        assertEquals("android", bean.RELEASE[0].OS);
        assertEquals("ping-loopback.json", bean.RELEASE[0].TC_LIST[0].TC);
    }

    @Test
    public void projectCasesAreDownloaded() throws Exception {
        ProjectCaseRequestBean request = new ProjectCaseRequestBean();
        request.projectCode = "700021";
        request.region = "100000";
        request.stype = "release";
        request.group = "G01";
        // One name the server holds and one it lacks, so the finish callback has one entry in each
        // of its lists.
        request.caseName = new String[]{"ping-loopback.json", "missing.json"};
        request.savePath = tmp.getRoot().getPath() + "/project";
        SyncProjectManager.getInstance().syncProjectCase(request, new SyncProjectCaseListener() {
            public void onSyncProjectCaseStart(String[] caseName) {
                results.add(Arrays.asList(caseName));
            }

            public void onSyncProjectCaseFinish(List successPaths, List failNames) {
                results.add(successPaths);
                results.add(failNames);
            }
        });
        // The start callback lists both requested names before any download.
        assertEquals(2, ((List) next()).size());
        // Cases are saved under savePath/group/name, here savePath/G01/ping-loopback.json.
        File saved = new File(request.savePath, "G01/ping-loopback.json");
        assertEquals(Arrays.asList(saved.getPath()), next());
        // The missing case is reported by name, not by path.
        assertEquals(Arrays.asList("missing.json"), next());
        assertTrue(saved.length() > 0);
    }

    /**
     * A null from the queue becomes "timeout", so a missing result fails the comparison instead of
     * a cast.
     */
    private Object next() throws InterruptedException {
        Object e = results.next();
        return e == null ? "timeout" : e;
    }
}
