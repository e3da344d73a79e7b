/*
 * Runs two OTS SDK scenarios under Robolectric against local servers. startSdk starts the
 * SagaServer, points the app at it, mounts external storage and has OTSHelper init the SDK with a
 * listener that records readiness and report paths in one-slot arrays. The download test serves a
 * 2 MB file, re-aims the copied case zip at the survey server's port and parses the summary CSV of
 * the run. The plan test moves a pending plan to probe-1012, starts the heartbeat, picks the plan
 * from the listed dialog and reads the detail and summary CSVs. OTSEngineConf values are saved
 * when the test instance is created and restored in tearDown.
 */
package com.cmcc.datiba.utils.ots;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.parser.CvsParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.saga.SagaServer;
import standin.saga.SagaServerForApp;
import standin.survey.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The open question's download test: OTSHelper starts the SDK and runs the copied HTTP
 * download case through the engine and its HTTP capacity against the survey stand-in; the listener
 * gets the summary report, whose parsed result holds the address and the measured speeds. The
 * pushed-task dialog: a plan that the platform stand-in holds for the app's probe comes with
 * the heartbeat's reply, the dialog lists it, and OK runs its ping case to its reports.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;
    private SagaServer saga;
    private OTSHelper helper;
    /**
     * One-slot arrays let the anonymous listener set values that the test polls; reports stays
     * null until a test succeeds.
     */
    private final boolean[] ready = new boolean[1];
    private final String[][] reports = new String[1][];
    private final OTSHelper.OTSTestListener listener = new OTSHelper.OTSTestListener() {
        public void onInitSuccess() {
            ready[0] = true;
        }

        public void onTestSucceed(String... report) {
            reports[0] = report;
        }

        public void onTestFailed(String error) {
        }

        public void onTestInterrupted() {
        }
    };
    /**
     * OTSEngineConf's static fields are captured when the test instance is built, before startSdk
     * changes them, and are written back in tearDown so each test starts from the same values.
     */
    private final String defaultIP = OTSEngineConf.defaultIP;
    private final String defaultPort = OTSEngineConf.defaultPort;
    // what initSDK sets
    private final boolean deleteSrcReportFile = OTSEngineConf.isDeleteSrcReportFile;
    private final boolean ctp31 = OTSEngineConf.isCTP_3_1;
    private final boolean debug = OTSEngineConf.isDebug;

    @After
    public void tearDown() throws Exception {
        // Shutdown first waits out the init phase, then stops the heartbeat, drops the task
        // listener and closes the helper, and finally waits until the engine reports not
        // initialised, so a later test can init again.
        if (helper != null) {
            waitFor(() -> !flag("isInitEventActivity"));
            OTSEngine.stopHeartbeat();
            OTSEngine.setOTSRemoteTaskDownloadListener(null);
            helper.close();
            waitFor(() -> !flag("isInit"));
        }
        if (saga != null) {
            saga.stop();
            // The proxy properties are JVM-wide, so they are cleared along with the saga server to
            // keep them out of later tests' HTTP traffic.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        OTSEngineConf.defaultIP = defaultIP;
        OTSEngineConf.defaultPort = defaultPort;
        OTSEngineConf.isDeleteSrcReportFile = deleteSrcReportFile;
        OTSEngineConf.isCTP_3_1 = ctp31;
        OTSEngineConf.isDebug = debug;
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Reads a private static boolean of OTSEngine by reflection; any failure, such as a missing
     * field, becomes an IllegalStateException, so the wait fails at once instead of spinning.
     */
    private static boolean flag(String name) {
        try {
            Field f = OTSEngine.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Up to 1200 rounds of 25 ms sleep and 100 ms of looper time, about 30 s of wall time and 120
     * s of looper clock; unlike the other test helpers it asserts on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stand-in platform, its addresses and OTSHelper's SDK started on an activity. */
    private Activity startSdk() throws Exception {
        saga = SagaServer.start(new File(tmp.getRoot(), "saga"));
        SagaServerForApp.pointAt(saga);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = OTSHelper.getInstance(activity);
        helper.setOTSListener(listener);
        helper.initSDK();
        return activity;
    }

    @Test
    public void downloadTestGivesTheSummaryWithAddressAndSpeed() throws Exception {
        server = SurveyServer.start(tmp.newFolder("data"), 0);
        // the case's file, served by the stand-in, 2 MB here: enough to time
        Files.write(new File(server.getDataDir(), "www/datiba.txt").toPath(), new byte[2 * 1024 * 1024]);
        Activity activity = startSdk();
        // The copied case names port 8090; aimAt rewrites it to this server's port, which is why
        // the expected URL below uses getPort.
        CaseZips.aimAt(new File(DTBConstants.OTS_FOLDER_NAME, "OSQ.V2.0-03001.F30120.zip"), server.getPort());
        waitFor(() -> ready[0]);
        helper.startTest(activity, OTSHelper.TEST_TYPE_DOWNLOAD_FILE);
        waitFor(() -> reports[0] != null);

        String summary = null;
        // The report array holds several paths, and the last one containing .summary. is parsed.
        for (String path : reports[0]) {
            if (path.contains(".summary.")) {
                summary = path;
            }
        }
        OneKeyTestDataBean bean = new OneKeyTestDataBean();
        String text = CvsParser.parseDownloadTestCsv(summary, bean);
        // The case downloads datiba.txt, the file written above with 2 × 1024 × 1024 bytes, so the
        // summary shows 2.0000 MB.
        String url = "http://127.0.0.1:" + server.getPort() + "/datiba.txt";
        assertTrue(text, text.contains("测试类型: HTTP下载;下载地址: " + url + ";"));
        assertTrue(text, text.contains("成功率: 100%;文件大小(MB): 2.0000;"));
        JSONObject json = bean.outputJson();
        assertTrue(json.toString(), Double.parseDouble(json.getString("downloadAverageSpeed")) > 0);
        assertTrue(json.toString(), Double.parseDouble(json.getString("downloadMaxSpeed")) > 0);
    }

    @Test
    public void aPlanPushedToTheDeviceIsListedAndOkRunsItsCases() throws Exception {
        Activity activity = startSdk();
        // plan001 pushed to the app's probe
        File plans = new File(saga.getDataDir(), "tasks");
        // Moves the saga server's pending tasks from folder probe-1006 to probe-1012; the
        // assertion stops the test early if the rename fails.
        assertTrue(new File(plans, "probe-1006").renameTo(new File(plans, "probe-1012")));
        // Waits for both the init callback and an auth cookie in DataCenter before the heartbeat
        // is started by hand.
        waitFor(() -> ready[0] && DataCenter.getInstance().getAuthcookie() != null);
        // what a licensed login does; the stand-in's licence refusal keeps the SDK from it
        OTSEngine.startHeartbeat();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("任务列表", shown.getTitle().toString());
        assertEquals(1, shown.getItems().length);
        assertEquals("plan001", shown.getItems()[0].toString());
        // Selecting the only item picks plan001 before OK; pointing CapacityExecutingManager at
        // the same listener routes this run's report paths into reports.
        shown.clickOnItem(0);
        CapacityExecutingManager.getInstance(activity).setOTSListener(listener);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> reports[0] != null);
        String detail = "", summary = "";
        for (String path : reports[0]) {
            if (path.endsWith(".detail.csv")) {
                // Both CSV reports are decoded as GB2312 before their lines are checked.
                detail = new String(Files.readAllBytes(new File(path).toPath()), "GB2312");
            } else if (path.endsWith(".summary.csv")) {
                summary = new String(Files.readAllBytes(new File(path).toPath()), "GB2312");
            }
        }
        assertTrue(detail, detail.contains("\"127.0.0.1\",127.0.0.1,4,64,"));
        assertTrue(summary, summary.contains("\"127.0.0.1\",127.0.0.1,64,32,4,4,100%,0%,"));
    }
}
