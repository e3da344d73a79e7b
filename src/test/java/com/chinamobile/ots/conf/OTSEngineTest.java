/*
 * Robolectric tests of the SDK through its entry point OTSEngine. startPlatform loads the native
 * library, starts a SagaServer under a temporary folder, points OTSEngineConf's address, port and
 * root path at it, and registers a listener that appends init, crash and close events to
 * engineEvents. stopPlatform closes an engine a test left open and then stops the server. The
 * engine reports on its own threads and posts work to the main looper, so every wait goes through
 * waitFor, which idles that looper between polls. Cases are built as zips, plan folders or case
 * JSON and run through AutoEngineManager, with a Recorder logging observer callbacks in order; the
 * tests then check reports, log files and the server's data files.
 */
package com.chinamobile.ots.conf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.engine.auto.casefilecreator.PingCaseCreator;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.CaseExecutorThread;
import com.chinamobile.ots.engine.auto.executor.CaseFileParser;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.report.EngineReportManager;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as the app drives it: OTSEngine.init against the platform stand-in on loopback (its
 * licence endpoint refuses), the engine running cases through CaseExecutorImpl's loader (the
 * weak-coverage capacity), reports, KPI parsing, event log, crash report and close.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSEngineTest {

    /**
     * The charset used to decode engine-written CSVs and the upload queue; the Chinese headers the
     * tests look for would not match under another charset.
     */
    private static final Charset GB2312 = Charset.forName("gb2312");

    /**
     * A fresh folder per test holds the server data and the SDK root, so files left by one test
     * cannot satisfy another test's checks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SagaServer saga;
    /**
     * Synchronized because the listener adds to it while the test thread polls it; entries keep
     * arrival order, which the crash test compares.
     */
    private final List<String> engineEvents = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startPlatform() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as the app does before it starts the SDK (the DNS capacity's native query)
        System.loadLibrary("OTSCapacitySDK");
        // Marked mounted so that code checking the external storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saga = SagaServer.start(new File(tmp.getRoot(), "saga"));
        OTSEngineConf.defaultIP = "127.0.0.1";
        // Both settings are strings; the port is whichever one the server chose, turned into text
        // by concatenation.
        OTSEngineConf.defaultPort = "" + saga.getPort();
        // Every folder the tests resolve through dir is expected to lie under this root in the
        // temporary folder.
        OTSEngineConf.ROOT_PATH = tmp.newFolder("sdcard").getAbsolutePath();
        OTSEngineConf.isDebug = true;
        // The listener is static on OTSEngine and is set before any init, so the first onInit is
        // recorded; each callback adds a fixed string such as "init true" or "close false".
        OTSEngine.setOTSEngineListener(new OTSEngine.OTSEngineListener() {
            @Override
            public void onInit(boolean isSuccess) {
                engineEvents.add("init " + isSuccess);
            }

            @Override
            public void onCrash() {
                engineEvents.add("crash");
            }

            @Override
            public void onClose(boolean isSuccess) {
                engineEvents.add("close " + isSuccess);
            }
        });
    }

    @After
    public void stopPlatform() throws Exception {
        // Closes only an engine that started and was not closed yet; otherwise close would wait 20
        // s for a close event that might never come.
        if (!engineEvents.contains("close true") && engineEvents.contains("init true")) {
            close();
        }
        // The server stops last, once the engine no longer talks to it.
        saga.stop();
    }

    /**
     * Starts the SDK with the given probe ID and blocks until the listener has seen a successful
     * init; a failed init shows only as a timeout after 20 s.
     */
    private void init(String probeID) throws Exception {
        OTSEngineInitInfo info = new OTSEngineInitInfo();
        info.setAppName("DaTiBa");
        info.setProbeID(probeID);
        OTSEngine.init(app, info);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return engineEvents.contains("init true");
            }
        }, 20000);
    }

    /** As the app stops the SDK: the event logger first, then close. */
    private void close() throws Exception {
        OTSEngine.stopEventLogger();
        OTSEngine.close();
        // close only asks the SDK to stop; the test continues once onClose(true) has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return engineEvents.contains("close true");
            }
        }, 20000);
    }

    /** Runs the main looper (the weak-coverage timer's handler lives there) until done. */
    private static void waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        // Each round checks the condition, then the deadline, then runs due main-looper work and
        // sleeps 20 ms; 20000 ms allows at most about a thousand rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            // Past the deadline this throws AssertionError "timed out", which ends the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Tasks posted to the main looper run only when the test thread idles it; this lets
            // engine handler work run between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String dir(String relative) {
        // Resolves an OTSDirManager folder constant to the path the engine writes to, so tests can
        // look at its files.
        return OTSDirManager.getFullPath(relative);
    }

    /** The archives listed in the upload queue. */
    private static int queued(File queue) throws Exception {
        // Splitting on ".zip;" with limit -1 keeps the trailing empty piece, so "a.zip;b.zip;"
        // gives three pieces and a count of 2; a missing queue file counts as 0.
        return queue.exists() ? read(queue.getPath(), GB2312).split(".zip;", -1).length - 1 : 0;
    }

    private static String read(String path, Charset charset) throws Exception {
        // Reads the whole file in one go and decodes it with the given charset.
        return new String(Files.readAllBytes(new File(path).toPath()), charset);
    }

    /** A case zip as the platform hands them out: case.json and Case<taskitemname>.json. */
    private File caseZip(File folder, String name, String baseStandardNum, String taskitemname, String param)
            throws Exception {
        File zip = new File(folder, name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("case.json"));
        // caseNumber is the zip name without ".zip": "OSQ.V2.0-06002.9001.zip" becomes
        // "OSQ.V2.0-06002.9001".
        out.write(("{\"baseStandardNum\":\"" + baseStandardNum + "\",\"childFileName\":\"weak\",\"configflag\":false,"
                + "\"createtime\":\"\",\"taskitemname\":\"" + taskitemname + "\",\"testDomain\":\"\",\"version\":\"V2.0\","
                + "\"caseNumber\":\"" + name.replace(".zip", "") + "\",\"cid\":\"1\"}").getBytes("utf-8"));
        // The parameter entry's name comes from taskitemname, so "weakcover" gives
        // "Caseweakcover.json".
        out.putNextEntry(new ZipEntry("Case" + taskitemname + ".json"));
        out.write(param.getBytes("utf-8"));
        // close finishes the last entry and writes the zip's central directory; without it the
        // archive cannot be read.
        out.close();
        return zip;
    }

    private File weakCoverZip(File folder, String name) throws Exception {
        // The -110 threshold for 4G is the one the -115 dBm LTE cell in the weak-coverage test
        // falls below.
        return caseZip(folder, name, "06002.9001", "weakcover", "{\"taskitempara\":{\"timeout\":\"1500\","
                + "\"condition\":\"1\",\"recordinterval\":\"0\",\"thresholdsignal2g\":\"-100\","
                + "\"thresholdsignal3g\":\"-100\",\"thresholdsignal4g\":\"-110\"}}");
    }

    /** Records the engine's callbacks in order. */
    private static class Recorder implements AutoEngineExecutionObserver {
        /**
         * Start and finish callbacks as short strings; tests compare the whole list, so recording
         * another callback changes every expected list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Arguments of the last onSingleCaseFinish: tests read index 0 as the detail CSV, 1 as the
         * summary and 2 as the device info.
         */
        volatile String[] reports;
        volatile CaseExecuteStatusObject preStart;

        boolean has(String call) {
            return calls.contains(call);
        }

        public void onSingleTaskStart(TaskObject taskObject, int index, int totalSize) {
            calls.add("taskStart " + taskObject.getTaskname());
        }

        public void onSingleTaskFinish(TaskObject taskObject) {
            calls.add("taskFinish " + taskObject.getTaskname());
        }

        public void onTaskStart(int totalTask) {
            calls.add("tasks " + totalTask);
        }

        public void onTaskInterrupt() {
            calls.add("tasksInterrupt");
        }

        public void onTaskFinish() {
            calls.add("tasksFinish");
        }

        public void onCaseStart(List<File> caseNumfiles) {
            calls.add("caseStart");
        }

        public void onCaseProgress() {
        }

        public void onCaseInterrupt() {
            calls.add("caseInterrupt");
        }

        public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatus) {
            // The field is set before the call string is added, so a test that sees "preStart ..."
            // in calls already finds the status here.
            preStart = caseExecuteStatus;
            calls.add("preStart " + caseExecuteStatus.getExecute_case_id());
        }

        public void onCaseFinish() {
            calls.add("caseFinish");
        }

        public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> executingRes) {
            progress.addAll(executingRes);
        }

        public void onSingleCaseFinalKPI(CaseObject caseObject, String finalKPI) {
        }

        public void onSingleCaseSectionKPI(CaseObject caseObject, String sectionKPI) {
        }

        public void onSingleCaseProgressKPI(CaseObject caseObject, String progress) {
        }

        public void onSingleCaseFinish(String... args) {
            // Set before "singleFinish" is recorded, so a test that waited for a later call reads
            // the finished paths.
            reports = args;
            calls.add("singleFinish");
        }

        public void onSystemEventCallback(String eventName, CaseObject caseObject) {
        }
    }

    /**
     * Blocks until the recorder holds the given call string, driving the main looper meanwhile,
     * for up to 30 s.
     */
    private void waitForCall(final Recorder recorder, final String call) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.has(call);
            }
        }, 30000);
    }

    @Test
    public void initReachesOnInitRunsTheBasicTestAndCloseEndsItsThreads() throws Exception {
        init("1006");
        // The platform was asked for a licence, which it refused; init went on to onInit.
        final File licences = new File(saga.getDataDir(), "licences.txt");
        // The server records each licence request in licences.txt, and ",refused" marks one it
        // turned down.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return read(licences.getPath(), Charset.forName("utf-8")).contains(",refused");
            }
        }, 20000);
        // init has copied this built-in case zip into the built-in case folder.
        assertTrue(new File(dir(OTSDirManager.OTS_CASE_FILE_BUILDIN), "OSQ.V2.0-06002.9003.zip").exists());
        // The built-in basic test (ping, traceroute) was parsed from the built-in case zips.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Extraction of the built-in cases goes on after onInit, so this one is waited
                // for; the second is then expected without a wait.
                return new File(dir(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL), "OSQ.V1.0-04004.9003/case.json").exists();
            }
        }, 20000);
        assertTrue(new File(dir(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL), "OSQ.V1.0-04002.9003/case.json").exists());
        // The file logger writes into the log folder.
        String[] logs = new File(dir(OTSDirManager.OTS_LOG_DIR)).list();
        // Arrays.toString gives "null" for a missing folder, so the check fails with that message
        // instead of throwing.
        assertTrue(Arrays.toString(logs), Arrays.toString(logs).contains("ots-log-"));
        // Report uploads go to loopback, not to the address written in the code.
        assertTrue(SagaUrl.ReportUploadUrl.REPORT_UPLOAD_URL, SagaUrl.ReportUploadUrl.REPORT_UPLOAD_URL.startsWith("http://127.0.0.1:"));

        close();
        // the stopped basic test leaves its pause between cases
        Thread.sleep(2500);
        // No thread named EnvironmentMonitor or Heartbeat may outlive close plus the pause above.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName(), t.getName().equals("EnvironmentMonitor") || t.getName().equals("Heartbeat"));
        }
    }

    @Test
    public void probe1048StartsTheSilentMonitorUntilClose() throws Exception {
        init("1048");
        final File monitorFolder = new File(dir(OTSDirManager.OTS_MONITOR_REPORT));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                File[] files = monitorFolder.listFiles();
                // Exactly one monitor report, whose header line must already be written.
                return files != null && files.length == 1
                        && read(files[0].getPath(), GB2312).contains("测试时间,网络(1)小区信息");
            }
        }, 20000);
        // The report's name begins with the app's package name and a dash.
        assertTrue(monitorFolder.list()[0], monitorFolder.list()[0].startsWith(app.getPackageName() + "-"));
        close();
        // Unlike the basic test there is no pause: any SystemMonitor thread must be gone as soon
        // as close has been confirmed.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName().equals("SystemMonitor"));
        }
    }

    @Test
    public void aWeakCoverageCaseZipRunsThroughTheEngineIntoItsReports() throws Exception {
        // Granted so the engine's location and phone-state reads may see the cell set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // one registered LTE cell, below the 4G threshold of -110 dBm
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
                Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4660).setPci(33).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-115).build())
                        .build()));
        // The cell list is in place before init, so the engine finds it from the start.
        init("1012");
        Map<String, String> user = new HashMap<String, String>();
        user.put("Location_Manual", "Lab 3");
        // This manual location is later checked in the summary report.
        OTSEngine.updateDeviceInfo(user);
        assertEquals("Lab 3", OTSEngine.getDeviceInfo("Location_Manual"));

        Recorder recorder = new Recorder();
        AutoEngineManager manager = OTSEngine.getAutoEngineManager();
        manager.registerObserver(recorder);
        // With auto upload off, the paths given to onSingleCaseFinish still name files the test
        // can read.
        manager.setUploadReportAuto(false);
        File zip = weakCoverZip(tmp.getRoot(), "OSQ.V2.0-06002.9001.zip");
        manager.startTestEngine("", new ArrayList<String>(Arrays.asList(zip.getAbsolutePath())), false);
        waitForCall(recorder, "caseFinish");

        // A list of case zips gives only case callbacks; the plan run below also gets task
        // callbacks around them.
        assertEquals(Arrays.asList("caseStart", "preStart 06002.9001", "singleFinish", "caseFinish"), recorder.calls);
        assertEquals("weakcover", recorder.preStart.getExecute_case_type());
        assertTrue(recorder.progress.toString(), recorder.progress.toString().contains("准备测试"));

        String summary = read(recorder.reports[1], GB2312);
        assertTrue(recorder.reports[1], recorder.reports[1].endsWith(".summary.csv"));
        assertTrue(summary, summary.contains("测试地点（手动）,Lab 3\r\n"));
        assertTrue(summary, summary.contains("开始时间,结束时间,持续时长(s)"));
        // one weak-coverage segment: start, end, seconds, type 2 (weak), the LTE cell and signal before and after
        assertTrue(summary, summary.matches("(?s).*\r\n[0-9: -]+,[0-9: -]+,\\d+,2,LTE,LTE,4660/33,4660/33,-115,-115,.*"));
        String detail = read(recorder.reports[0], GB2312);
        assertTrue(detail, detail.contains("时间,2G,3G,4G"));
        // Only the 4G column gets √, next to the cell's TAC/PCI 4660/33 and its RSRP of -115.
        assertTrue(detail, detail.contains(",×,×,√,LTE,--,4660/33,--/--,-115,--,"));
        assertTrue(new File(recorder.reports[2]).getName().endsWith(".deviceinfo.csv"));
        assertTrue(read(recorder.reports[2], GB2312).contains("终端型号,"));
    }

    @Test
    public void theResultParsersReadTheCapacitiesKpis() throws Exception {
        init("1012");
        AutoEngineManager manager = OTSEngine.getAutoEngineManager();

        ExecutingResultParser ping = manager.createResultParser("04002");
        // The expected values are fields of the input: "100%" is the second field, and "50" is the
        // last field with "(%)" removed.
        ping.parseKPI("127.0.0.1$100%$12$30$0%$50(%)", 1);
        assertEquals("成功率", ping.getIndicators2());
        assertEquals("100%", ping.getPropertyValue2());
        assertEquals("50", ping.getTotalProgress());
        assertEquals("04002", ping.getTestType());

        // DNS progress: the delay stays next to the placeholder indicator
        ExecutingResultParser dns = manager.createResultParser("04003");
        // "15" is the third field and "40" is the last field without "(%)".
        dns.parseKPI("localhost$127.0.0.1$15$40(%)", 0);
        assertEquals("时延", dns.getIndicators3());
        assertEquals("15", dns.getPropertyValue3());
        assertEquals("40", dns.getSingleProgress());

        ExecutingResultParser browse = manager.createResultParser("02001");
        // Total progress "50" comes from the fifth field, "50(%)".
        browse.parseKPI("1/2$100(%)$800(ms)$1024(kbps)$50(%)$100(%)", 0);
        assertEquals("50", browse.getTotalProgress());
        // The same parser reads a line of another shape when given 2; "100.00%" is its second
        // field.
        browse.parseKPI("2$100.00%$900(ms)$700(ms)$900kbps$", 2);
        assertEquals("100.00%", browse.getPropertyValue2());

        ExecutingResultParser video = manager.createResultParser("02015");
        video.parseKPI("300$http://127.0.0.1/live$1$20$60$75(%)", 1);
        assertEquals("75", video.getTotalProgress());

        // No parser exists for "03005"; the call returns null rather than throwing.
        assertNull(manager.createResultParser("03005"));
    }

    @Test
    public void aWifiNameWithADollarSignGoesIntoTheStatusLines() throws Exception {
        init("1012");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID contains "$" and must come through whole in the status line.
        shadowOf(wifi).setSSID("Lab$1");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // One status line goes in with the language and the capacity name "ping"; the first line
        // out must carry the Wi-Fi name.
        List<String> lines = new EngineReportManager(app, "zh").addShowListNetMsg(
                Arrays.asList("12:00:00 127.0.0.1|detailContent"), "zh", "ping");
        assertTrue(lines.toString(), lines.get(0).contains("WIFI Network:Lab$1,"));
    }

    @Test
    public void aCaseJsonFromThePingCreatorRunsAsItsCapacity() throws Exception {
        init("1012");
        PingCaseCreator creator = new PingCaseCreator();
        creator.setPingParamJsonStrWithAddr(2, "127.0.0.1");
        Recorder recorder = new Recorder();
        AutoEngineManager manager = OTSEngine.getAutoEngineManager();
        manager.registerObserver(recorder);
        manager.startTestEngine(new ArrayList<CaseJsonBean>(Arrays.asList(creator.createCaseJson())), false);
        waitForCall(recorder, "caseFinish");
        // The creator's case runs under the id "04002.00000000" and the type "PING".
        assertEquals("04002.00000000", recorder.preStart.getExecute_case_id());
        assertEquals("PING", recorder.preStart.getExecute_case_type());
    }

    @Test
    public void aCaseThreadIsWaitedForAndAStopBeforeItsRunSkipsIt() throws Exception {
        init("1012");
        AutoEngineManager manager = OTSEngine.getAutoEngineManager();
        PingCaseCreator creator = new PingCaseCreator();
        creator.setPingParamJsonStrWithAddr(1, "127.0.0.1");
        CaseExecutorConf conf = new CaseExecutorConf();
        conf.setUploadReportAuto(false); // the reports stay where the case wrote them
        CaseFileParser parser = new CaseFileParser(app, conf, manager);
        // Only the second field changes: "P9_9.1_E9-20269999" becomes "P9_04002.1_E9-20269999",
        // the case's "04002" replacing "9" before ".1".
        manager.setReportNamePrefix("P9_9.1_E9-20269999");
        CaseExecutorThread ran = parser.parseCaseJsonObject(creator.createCaseJson(), 0, 1, "zh", "app").get(0);
        // only the capacity field of the manager's prefix takes the case's capacity
        assertTrue(ran.getCaseObject().getCaseReportOutputPath(),
                ran.getCaseObject().getCaseReportOutputPath().endsWith("/P9_04002.1_E9-20269999"));
        ran.startCaseExecuteThread(true);
        // Blocks until the started thread ends, so the report is checked only after the case has
        // written it.
        ran.waitForCaseExecuteThreadEnd();
        assertTrue(new File(ran.getCaseObject().getCaseAbstractReportFilePathAbsolute()).exists());

        // A new prefix gives the second case a report path of its own, so the first case's file
        // cannot satisfy the check on it.
        manager.setReportNamePrefix("P8_9.1_E8-20268888");
        CaseExecutorThread stopped = parser.parseCaseJsonObject(creator.createCaseJson(), 0, 1, "zh", "app").get(0);
        // A thread stopped before it starts counts as finished at once and writes no report.
        stopped.stopCaseExecuteThread();
        stopped.startCaseExecuteThread(false);
        assertTrue(stopped.isCaseExecuteThreadFinish());
        assertFalse(new File(stopped.getCaseObject().getCaseAbstractReportFilePathAbsolute()).exists());
    }

    @Test
    public void aRemotePlanRunsItsCasesAndReportsItsStateToThePlatform() throws Exception {
        init("1012");
        File plan = tmp.newFolder("plan7");
        File cases = new File(plan, "case");
        cases.mkdirs();
        weakCoverZip(cases, "OSQ.V2.0-06002.9001.zip");
        // The plan has task ID 7 and lists the zip in its case folder by file name.
        Files.write(new File(plan, "task.conf").toPath(), ("{\"taskname\":\"plan7\",\"taskID\":7,\"excuteid\":3,"
                + "\"repeattimes\":1,\"heartbeat\":0,\"interval\":100,\"resultType\":1,"
                + "\"taskItemListV3\":[{\"scriptitem\":\"OSQ.V2.0-06002.9001.zip\"}]}").getBytes("utf-8"));
        Recorder recorder = new Recorder();
        // a manager of its own: the SDK's managers detach their observers when the first batch ends
        AutoEngineManager manager = new AutoEngineManager(app);
        manager.registerObserver(recorder);
        // Given a plan folder and a trailing true, the run produces task callbacks around the case
        // ones, as the order below shows.
        manager.startTestEngine("", new ArrayList<String>(Arrays.asList(plan.getAbsolutePath())), false, true);
        waitForCall(recorder, "tasksFinish");

        assertEquals(Arrays.asList("tasks 1", "taskStart plan7", "caseStart", "preStart 06002.9001", "singleFinish",
                "caseFinish", "taskFinish plan7", "tasksFinish"), recorder.calls);
        // Plan reports land in the plan report folder under a subfolder named after task ID 7.
        assertTrue(recorder.reports[1], recorder.reports[1].startsWith(dir(OTSDirManager.OTS_PLAN_REPORT) + "/7/"));
        String status = read(new File(saga.getDataDir(), "taskstatus.txt").getPath(), Charset.forName("utf-8"));
        // The server's taskstatus.txt must hold both the status "101" and the status "103".
        assertTrue(status, status.contains("\"status\":\"101\"") && status.contains("\"status\":\"103\""));
    }

    @Test
    public void theEventLoggerWritesItsCsv() throws Exception {
        init("1012");
        OTSEngine.startEventLogger();
        Map<String, String> event = new HashMap<String, String>();
        event.put("EVENT_LOG_TYPE", "TYPE_CUSTOM");
        event.put("EVENT_TAG", "share");
        event.put("EVENT_NAME", "分享");
        OTSEngine.addEventLogger(event);
        // No wait follows: the CSV is expected to be complete as soon as stopEventLogger returns.
        OTSEngine.stopEventLogger();

        File folder = new File(dir(OTSDirManager.OTS_THIRDPART_REPORT), app.getPackageName());
        File csv = null;
        // If several files end in ".eventlogger.csv", the last one listed is kept.
        for (File f : folder.listFiles()) {
            if (f.getName().endsWith(".eventlogger.csv")) {
                csv = f;
            }
        }
        assertNotNull(Arrays.toString(folder.list()), csv);
        String[] lines = read(csv.getPath(), GB2312).split("\r\n");
        // header, app start, the event, app end, footer
        assertEquals(5, lines.length);
        assertTrue(lines[2], lines[2].contains("\"EVENT_TAG\":\"share\""));
        assertTrue(lines[4], lines[4].contains("\"customSummary\"") && lines[4].contains("share"));
    }

    @Test
    public void aCrashWritesTheCrashReportAndClosesTheSdk() throws Exception {
        init("1012");
        // Calls the installed default handler on the test thread, as the JVM would for an uncaught
        // exception, without ending the thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return engineEvents.contains("close true");
            }
        }, 20000);
        // The crash callback must come before the confirmed close.
        assertTrue(engineEvents.toString(), engineEvents.indexOf("crash") < engineEvents.indexOf("close true"));
        File crash = null;
        for (File f : new File(dir(OTSDirManager.OTS_LOG_DIR)).listFiles()) {
            if (f.getName().endsWith("-crash.csv")) {
                crash = f;
            }
        }
        assertNotNull(crash);
        String report = read(crash.getPath(), GB2312);
        // Lines end in CRLF; the scene field is "--" and an empty line follows it.
        assertTrue(report, report.contains("测试场景,--\r\n\r\nAPP版本,"));
        assertTrue(report, report.contains("异常名称,java.lang.IllegalStateException: boom\r\n"));

        // the handler stays after close: a late crash is written once and its report queued
        final File queue = new File(dir(OTSDirManager.OTS_UPLOAD_DIR), "Upload_State.txt");
        // The count before the late crash, so the wait can detect one more queued archive.
        final int queued = queued(queue);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("late"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return queued(queue) > queued;
            }
        }, 10000);
        // The pause gives any second write for the same crash time to appear before the files are
        // counted.
        Thread.sleep(2000);
        int crashes = 0;
        for (File f : new File(dir(OTSDirManager.OTS_LOG_DIR)).listFiles()) {
            crashes += f.getName().endsWith("-crash.csv") ? 1 : 0;
        }
        // One crash CSV per crash: the first and the late one.
        assertEquals(2, crashes);
    }

    @Test
    public void theExtInfoOfABrowseRunIsFollowedUpWithPingDnsAndTraceroute() throws Exception {
        init("1012");
        // The saved file is named after this prefix, the report file name without ".summary.csv".
        String prefix = "00000000_02001.9003_0-2017_01_01_00_00_00_000";
        EngineExtInfoCollector.saveExtInfoStr("path=equal=/r/" + prefix + ".summary.csv;semicolon;"
                + "url0=equal=localhosturl1=equal=127.0.0.1", "999999");
        File saved = new File(dir(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO), prefix + ".ext");
        // The url0 and url1 values become one map entry, localhost mapped to 127.0.0.1.
        assertTrue(read(saved.getPath(), Charset.forName("utf-8")).contains("{\"localhost\":[\"127.0.0.1\"]}"));

        // Scans every 500 ms in the background; a finished record appears under the same name in
        // the QHST log folder.
        EngineExtInfoCollector.scanAndExecuteEXTInfoObjByPeriod(app, 500);
        final File done = new File(dir(OTSDirManager.OTS_LOG_DIR_QHST), prefix + ".ext");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.exists();
            }
        }, 60000);
        // Scanning is stopped before the assertions so that it does not go on into later tests.
        EngineExtInfoCollector.stopScanAndExecuteExtInfoObjByPeriod();
        String record = read(done.getPath(), Charset.forName("utf-8"));
        assertTrue(record, record.contains("\"executeStatePING\":\"finish\""));
    }
}
