/*
 * Drives the video capacity through OTS_VideoTestDoor the way a case executor does. setup builds
 * the task bundle and points every report, log and script path into a fresh temporary folder. run
 * starts the test and polls the summary and detail reports on the main looper until the capacity
 * says it is finished. row then checks and splits the collected summary. VideoSite serves the
 * channel, lookup and clip pages on loopback, and VideoBrowser answers the WebViews that
 * Robolectric cannot load; each test gets new ones and closes them afterwards.
 */
package com.chinamobile.ots.videotest;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.chinamobile.ots.videotest.popui.VideoViewContainnerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video capacity 02011, driven as the engine's case executor drives it (its run from
 * the engine itself: VideoCaseThroughEngineTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OTS_VideoTestDoorTest {
    /**
     * Each test gets its own folder, so one case's report, log and local list files never meet
     * another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoSite site;
    private VideoBrowser browser;
    /**
     * Lines are gathered over every poll of run. row expects one title line plus exactly the
     * content rows in total, so each obtain call must hand over only lines not yet returned.
     */
    private final List<String> summary = new ArrayList<>();
    private final List<String> detail = new ArrayList<>();
    /**
     * Set by setup; tests that need the local list write local.txt beside it.
     */
    private File out;

    @Before
    public void start() throws Exception {
        site = new VideoSite();
        browser = new VideoBrowser();
    }

    @After
    public void stop() {
        browser.close();
        site.stop();
    }

    /**
     * more is spliced into taskitempara after the defaults, so a case can add keys or give some
     * again. setup4test must answer success or the test stops here.
     */
    private OTS_VideoTestDoor setup(String linkname, String more) throws Exception {
        File dir = tmp.newFolder();
        out = new File(dir, "r-02011.summary.csv");
        Bundle b = new Bundle();
        b.putString("taskItemParam", "{\"taskitemid\":\"02011\",\"taskitemname\":\"video\",\"taskitempara\":{"
                + "\"linkname\":\"" + linkname + "\",\"addrtype\":\"0\",\"runtime\":1,\"testtime\":10,"
                + "\"statustimeout\":60,\"taskinterval\":1,\"channelpagetimeout\":\"10\",\"outputurltype\":\"2\","
                // optional keys left out keep the last case's values, so each case names them all
                + "\"webviewtype\":\"1\",\"isdirectservicetest\":\"0\",\"urllisttype\":\"1\",\"maxurlnumber\":\"0\"" + more + "}}");
        b.putString("taskItemOutputPath", out.getAbsolutePath());
        b.putString("taskItemOutputDetailReportPath", new File(dir, "r-02011.detail.csv").getAbsolutePath());
        b.putString("taskItemLogPath", dir.getAbsolutePath());
        b.putString("taskItemScriptPath", new File(dir, "Videoscript.txt").getAbsolutePath());
        b.putString("OTSLanguageCode", "zh");
        b.putBoolean("Debug", true);
        b.putString("orientation", "vertical");
        OTS_VideoTestDoor door = new OTS_VideoTestDoor();
        assertEquals("success", door.setup4test(app, b));
        return door;
    }

    /** The case executor's poll: reports are read until the capacity says it is finished, then once more. */
    private String run(OTS_VideoTestDoor door) throws Exception {
        // The polling loop depends on this call; the capacity's work is posted to the main looper
        // that waitFor runs.
        door.executeTest();
        // Each poll first runs the main looper and answers the WebViews, then reads the reports.
        // The poll fails with an AssertionError after 90 s.
        browser.waitFor(() -> {
            summary.addAll(door.obtainSummaryReportInfo());
            detail.addAll(door.obtainDetailReportInfo());
            return door.isTestFinish();
        }, 90000);
        // One last read catches lines written between the final poll and the finish flag.
        summary.addAll(door.obtainSummaryReportInfo());
        detail.addAll(door.obtainDetailReportInfo());
        String finalKpi = door.obtainFinalKPI();
        door.teardown4test();
        return finalKpi;
    }

    /**
     * Returns content row i after checking that the summary holds exactly rows content lines. The
     * split cuts only at commas followed by an even number of quotes, so quoted fields stay whole
     * with their quotes: a,"b,c",d gives a, "b,c" and d.
     */
    private String[] row(int rows, int i) {
        assertEquals(summary.toString(), rows + 1, summary.size());
        assertTrue(summary.get(0).endsWith("|summaryTitle"));
        String row = summary.get(i + 1);
        assertTrue(row, row.endsWith("|summaryContent"));
        return row.replace("|summaryContent", "").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
    }

    @Test
    public void screenTestsEveryClipOfTheCloudChannelAndKeepsEachOnesHost() throws Exception {
        OTS_VideoTestDoor door = setup(site.base + "/ctp/ipauto/getCtpHTTPUrl.do?type=demo&operator=video",
                ",\"webviewtype\":\"4\",\"urllisttype\":\"3\",\"maxurlnumber\":\"0\",\"showresult\":true");
        door.executeTest();
        // The capacity only asks for its screen, so the test builds the activity from that intent
        // itself. The orientation from the bundle must ride along as an extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("vertical", started.getStringExtra("orientation"));
        VideoViewContainnerActivity screen = Robolectric.buildActivity(VideoViewContainnerActivity.class, started).setup().get();
        String finalKpi = run(door);

        // When the run is over, the capacity has closed the screen it asked for.
        assertTrue(screen.isFinishing());
        assertEquals(site.base + "/play/one.html", row(2, 0)[6]);
        assertEquals(site.base + "/play/two.html", row(2, 1)[6]);
        assertEquals("\"127.0.0.2\"", row(2, 1)[22]);
        assertTrue(finalKpi, finalKpi.contains(";semicolon;url0=equal=" + site.base + "/play/one.htmlurl1=equal=127.0.0.1;semicolon;"
                + "url0=equal=" + site.base + "/play/two.htmlurl1=equal=127.0.0.2$reslist=equal="));
    }

    @Test
    public void failedCloudLookupFallsBackToTheLocalListAndAPageWithoutVideoGivesTheFailureRow() throws Exception {
        // With type=none the cloud lookup gives nothing, so the URL written to local.txt beside
        // the summary becomes the only clip.
        OTS_VideoTestDoor door = setup(site.base + "/ctp/ipauto/getCtpHTTPUrl.do?type=none",
                ",\"webviewtype\":\"1\",\"isdirectservicetest\":\"1\"");
        Files.write(new File(out.getParent(), "local.txt").toPath(), (site.base + "/novideo.html\n").getBytes("UTF-8"));
        run(door);

        String[] f = row(1, 0);
        assertEquals(site.base + "/novideo.html", f[6]);
        // A page with no video element gives these fixed codes: a quoted -1102 in column 8, and
        // 1102 and 330 in columns 17 and 18.
        assertEquals("\"-1102\"", f[8]);
        assertEquals("1102", f[17]);
        assertEquals("330", f[18]);
    }

    @Test
    public void failedCloudLookupKeepsItsCodesOnTheFallbackClipsRow() throws Exception {
        OTS_VideoTestDoor door = setup(site.base + "/ctp/ipauto/getCtpHTTPUrl.do?type=none",
                ",\"webviewtype\":\"1\",\"isdirectservicetest\":\"1\"");
        Files.write(new File(out.getParent(), "local.txt").toPath(), (site.base + "/play/one.html\n").getBytes("UTF-8"));
        run(door);

        String[] f = row(1, 0);
        assertEquals(site.base + "/play/one.html", f[6]);
        // The lookup's codes 404 and 2100 stay on the row even though the fallback page itself
        // plays.
        assertEquals("404", f[17]);
        assertEquals("2100", f[18]);
    }

    @Test
    public void aChannelPageThatCannotLoadEndsTheRun() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // channel page load is refused. The test passes only if run returns before its 90 s limit.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        run(setup("http://127.0.0.1:" + closedPort + "/channel.html", ""));
    }

    @Test
    public void setupWithoutItsParameterFileFails() {
        // Only a parameter path is given, and that file is never created, so setup4test must
        // answer fail.
        Bundle b = new Bundle();
        b.putString("taskItemParamPath", new File(tmp.getRoot(), "caseVideo.json").getPath());
        assertEquals("fail", new OTS_VideoTestDoor().setup4test(app, b));
    }

    @Test
    public void backOnTheScreenStopsThePlayingClip() throws Exception {
        // A 60 s testtime keeps the clip running long enough for Back to arrive while it plays.
        OTS_VideoTestDoor door = setup(site.base + "/play/one.html",
                ",\"testtime\":60,\"webviewtype\":\"4\",\"isdirectservicetest\":\"1\"");
        door.executeTest();
        VideoViewContainnerActivity screen = Robolectric.buildActivity(VideoViewContainnerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The wait ends once the status reported by the capacity shows playback.
        browser.waitFor(() -> door.checkStatus2().toString().contains("正在播放"), 30000);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back brings up a confirm dialog. Its negative button carries the stop label, and
        // pressing it ends the clip before run collects the reports.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("停止", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(door);

        assertTrue(screen.isFinishing());
        String[] f = row(1, 0);
        // The single row shows one stall, and column 11 must stay under 20000 after the stop.
        assertEquals("1", f[7]);
        assertTrue(f[11], Long.parseLong(f[11]) < 20000);
    }
}
