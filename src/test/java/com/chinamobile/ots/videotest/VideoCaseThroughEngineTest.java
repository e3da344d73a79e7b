/*
 * Runs video cases end to end through the SDK's engine. Each test initialises the engine against a
 * local SagaServer with a temporary storage root, then hands it a case. It waits on the main
 * looper, through VideoBrowser, until the observer callbacks mark the case finished. The first
 * case comes from a zip built on the fly and the second from the engine's live-video creator. Both
 * check the gb2312 summary row and the ext info file that maps the played page to its host, and
 * the first also runs the follow-up and waits for its record. The class is itself the engine
 * observer.
 */
package com.chinamobile.ots.videotest;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.engine.auto.casefilecreator.LiveVideoCaseCreator;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots_live_video.GetUrlList;
import com.chinamobile.ots_live_video.ui.LiveVideoActivity;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video test from the engine: a video case zip (its URL in videofile.txt) run by the SDK's engine, whose
 * case executor loads the built-in video capacity; the final KPI's page and video host become the
 * ext info that the engine follows up with ping, DNS and traceroute cases. The live-video test from the
 * engine: the live-video case of the engine's own creator opens its screen, plays the channel's
 * first room and leaves its host as ext info the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaseThroughEngineTest implements AutoEngineExecutionObserver {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Results of the engine listener, such as "init true" and "close true", which start and stop
     * poll for.
     */
    private final List<String> events = new ArrayList<>();
    private SagaServer saga;
    private VideoSite site;
    private VideoBrowser browser;
    /**
     * Report paths from onSingleCaseFinish, with the detail report at index 0 and the summary at
     * 1. This field and caseFinished are volatile because the engine's callbacks may arrive off
     * the test thread that polls them.
     */
    private volatile String[] reports;
    private volatile boolean caseFinished;

    @Before
    public void start() throws Exception {
        // as the app does before it starts the SDK (the DNS follow-up's native query)
        System.loadLibrary("OTSCapacitySDK");
        // Storage reads as mounted, so the engine finds external storage available under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saga = SagaServer.start(tmp.newFolder("saga"));
        site = new VideoSite();
        browser = new VideoBrowser();
        // The engine's server address is pointed at the SagaServer on loopback.
        OTSEngineConf.defaultIP = "127.0.0.1";
        OTSEngineConf.defaultPort = "" + saga.getPort();
        OTSEngineConf.ROOT_PATH = tmp.newFolder("sdcard").getAbsolutePath();
        OTSEngineConf.isDebug = true;
        // Only the init and close results are recorded; a crash is ignored.
        OTSEngine.setOTSEngineListener(new OTSEngine.OTSEngineListener() {
            public void onInit(boolean isSuccess) {
                events.add("init " + isSuccess);
            }

            public void onCrash() {
            }

            public void onClose(boolean isSuccess) {
                events.add("close " + isSuccess);
            }
        });
        OTSEngineInitInfo info = new OTSEngineInitInfo();
        info.setAppName("DaTiBa");
        info.setProbeID("1012");
        OTSEngine.init(app, info);
        // waitFor runs the main looper between checks, so any work the engine posts there during
        // init gets done while the test waits.
        browser.waitFor(() -> events.contains("init true"), 20000);
    }

    @After
    public void stop() throws Exception {
        // Periodic ext info scanning, started by the first test, is stopped before the engine
        // closes. The close is awaited through the looper before the browser's bridge thread, the
        // video site and the Saga server go away.
        EngineExtInfoCollector.stopScanAndExecuteExtInfoObjByPeriod();
        OTSEngine.stopEventLogger();
        OTSEngine.close();
        browser.waitFor(() -> events.contains("close true"), 20000);
        browser.close();
        site.stop();
        saga.stop();
    }

    @Test
    public void theEngineRunsAVideoCaseAndFollowsUpItsVideoHost() throws Exception {
        // The zip's name carries the same case number that case.json gives inside it.
        File zip = new File(tmp.getRoot(), "OSQ.V4.0-02011.9001.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("case.json"));
        out.write(("{\"baseStandardNum\":\"02011.9001\",\"childFileName\":\"video\",\"configflag\":false,\"createtime\":\"\","
                + "\"taskitemname\":\"Video\",\"testDomain\":\"\",\"version\":\"V4.0\",\"caseNumber\":\"OSQ.V4.0-02011.9001\","
                + "\"cid\":\"1\"}").getBytes("utf-8"));
        out.putNextEntry(new ZipEntry("CaseVideo.json"));
        // The linkname is empty and addrtype is 1, so the clip address comes from videofile.txt in
        // the same zip.
        out.write(("{\"taskitemid\":\"02011\",\"taskitemname\":\"Video\",\"taskitempara\":{\"linkname\":\"\",\"addrtype\":\"1\","
                + "\"runtime\":1,\"testtime\":10,\"statustimeout\":60,\"taskinterval\":1,\"webviewtype\":\"1\","
                + "\"isdirectservicetest\":\"0\",\"urllisttype\":\"1\",\"maxurlnumber\":\"0\",\"channelpagetimeout\":\"10\","
                + "\"outputurltype\":\"2\"}}").getBytes("utf-8"));
        // Videoscript.txt is present but left empty.
        out.putNextEntry(new ZipEntry("Videoscript.txt"));
        out.putNextEntry(new ZipEntry("videofile.txt"));
        out.write((site.base + "/channel.html\n").getBytes("utf-8"));
        out.close();

        AutoEngineManager manager = OTSEngine.getAutoEngineManager();
        manager.registerObserver(this);
        // Reports stay on disk and are not uploaded, so the test can read them afterwards.
        manager.setUploadReportAuto(false);
        manager.startTestEngine("", new ArrayList<String>(Arrays.asList(zip.getAbsolutePath())), false);
        browser.waitFor(() -> caseFinished, 90000);

        // The summary is read as gb2312, and its path is the second callback argument.
        String summary = new String(Files.readAllBytes(new File(reports[1]).toPath()), Charset.forName("gb2312"));
        // The row is found by its test-name column. The whole summary is the fallback so a failed
        // match shows everything in the assertion.
        String row = summary.lines().filter(l -> l.contains(",视频播放测试,")).findFirst().orElse(summary);
        // Commas are split only outside double quotes, so quoted fields keep their quotes.
        String[] f = row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        assertEquals(site.base + "/play/one.html", f[6]);
        // the start-up stall and the one 3 s stall
        assertEquals("2", f[7]);
        // Each listed stall must last from 1000 to under 5000. VideoBrowser's start-up of 1.3 s
        // and its single 3 s stall both fall in that range.
        for (String d : f[8].replace("\"", "").split(", ")) {
            assertTrue(f[8], Long.parseLong(d) >= 1000 && Long.parseLong(d) < 5000);
        }
        assertEquals("\"Clip one\"", f[16]);
        assertEquals("200", f[17]);
        assertEquals("\"" + site.videoSrc() + "\"", f[20]);
        // The clip is served under the name localhost, so column 21 holds that name and column 22
        // its address.
        assertEquals("\"localhost\"", f[21]);
        assertEquals("\"127.0.0.1\"", f[22]);
        assertEquals("\"http://localhost:" + site.port + "/media/clip.mp4\"", f[23]);
        // The resource report's path comes from the detail path by swapping its suffix, and the
        // file must name the target page.
        String resources = new String(Files.readAllBytes(new File(reports[0].replace(".detail.csv", ".resource.csv")).toPath()),
                Charset.forName("gb2312"));
        assertTrue(resources, resources.contains("目标URL:" + site.base + "/play/one.html"));
        // The summary file name without its suffix is the prefix shared by the ext info file and
        // the follow-up record.
        String prefix = new File(reports[1]).getName().replace(".summary.csv", "");
        File ext = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO), prefix + ".ext");
        assertTrue(new String(Files.readAllBytes(ext.toPath()), "utf-8")
                .contains("{\"" + site.base + "/play/one.html\":[\"127.0.0.1\"]}"));

        // Scanning every 500 ms picks up the ext file and runs its follow-up cases. A file of the
        // same name in the QHST log directory marks them done, and its PING state must read
        // finish.
        EngineExtInfoCollector.scanAndExecuteEXTInfoObjByPeriod(app, 500);
        File done = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_QHST), prefix + ".ext");
        browser.waitFor(done::exists, 60000);
        String record = new String(Files.readAllBytes(done.toPath()), "utf-8");
        assertTrue(record, record.contains("\"executeStatePING\":\"finish\""));
    }

    @Test
    public void theEngineRunsTheCreatorsLiveVideoCaseOnItsScreen() throws Exception {
        // The live-video code keeps its WebView in a static field of GetUrlList, which the browser
        // cannot reach from handler objects. It is handed over as a supplier, read again on every
        // answer.
        browser.watch(() -> (WebView) ReflectionHelpers.getStaticField(GetUrlList.class, "webView"));
        LiveVideoCaseCreator creator = new LiveVideoCaseCreator();
        // The creator gets "10" and a single channel address.
        creator.setVideoParamJsonStrWithAddr("10", Arrays.asList(site.base + "/channel.html"));
        AutoEngineManager manager = OTSEngine.getAutoEngineManager();
        manager.registerObserver(this);
        manager.setUploadReportAuto(false);
        manager.startTestEngine(new ArrayList<CaseJsonBean>(Arrays.asList(creator.createCaseJson())), false);
        List<LiveVideoActivity> screens = new ArrayList<>();
        // The engine only starts the screen's intent. Each poll builds any started activity so the
        // live-video screen actually runs, and exactly one such screen is expected.
        browser.waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                screens.add(Robolectric.buildActivity(LiveVideoActivity.class, started).setup().get());
            }
            return caseFinished;
        }, 90000);

        assertEquals(1, screens.size());
        assertTrue(screens.get(0).isFinishing());
        String summary = new String(Files.readAllBytes(new File(reports[1]).toPath()), Charset.forName("gb2312"));
        // The row is found by the played page's URL, with the whole summary as a fallback for the
        // assertion message.
        String row = summary.lines().filter(l -> l.contains(site.base + "/play/one.html")).findFirst().orElse(summary);
        String[] f = row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        assertEquals(row, site.base + "/play/one.html", f[6]);
        assertEquals("\"Clip one\"", f[16]);
        assertEquals("\"127.0.0.1\"", f[22]);
        String prefix = new File(reports[1]).getName().replace(".summary.csv", "");
        File ext = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO), prefix + ".ext");
        assertTrue(new String(Files.readAllBytes(ext.toPath()), "utf-8")
                .contains("{\"" + site.base + "/play/one.html\":[\"127.0.0.1\"]}"));
    }

    /**
     * Keeps the report paths that the summary, resource and ext info checks read.
     */
    public void onSingleCaseFinish(String... args) {
        reports = args;
    }

    public void onCaseFinish() {
        caseFinished = true;
    }

    /**
     * The remaining observer callbacks have empty bodies; the tests rely only on the two above.
     */
    public void onSingleTaskStart(TaskObject taskObject, int index, int totalSize) {
    }

    public void onSingleTaskFinish(TaskObject taskObject) {
    }

    public void onTaskStart(int totalTask) {
    }

    public void onTaskInterrupt() {
    }

    public void onTaskFinish() {
    }

    public void onCaseStart(List<File> caseNumfiles) {
    }

    public void onCaseProgress() {
    }

    public void onCaseInterrupt() {
    }

    public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatus) {
    }

    public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> executingRes) {
    }

    public void onSingleCaseFinalKPI(CaseObject caseObject, String finalKPI) {
    }

    public void onSingleCaseSectionKPI(CaseObject caseObject, String sectionKPI) {
    }

    public void onSingleCaseProgressKPI(CaseObject caseObject, String progress) {
    }

    public void onSystemEventCallback(String eventName, CaseObject caseObject) {
    }
}
