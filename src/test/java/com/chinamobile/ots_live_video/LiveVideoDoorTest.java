/*
 * Drives LiveVideoDoor the way the case executor does, through setup4test, executeTest and
 * teardown4test, against a VideoSite on loopback. setup puts the task parameters in a Bundle as a
 * JSON string, with output paths in a fresh temporary folder. run polls the door until
 * isTestFinish, collecting summary and detail lines on each poll and once more afterwards, then
 * reads the final KPI. row splits the single summary content line into columns so each test can
 * check chosen fields. VideoBrowser is given a supplier of the WebView held in GetUrlList's static
 * field webView.
 */
package com.chinamobile.ots_live_video;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.chinamobile.ots.videotest.VideoBrowser;
import com.chinamobile.ots.videotest.VideoSite;
import com.chinamobile.ots_live_video.ui.LiveVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live-video capacity 02015, driven as the engine's case executor drives it. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoDoorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoSite site;
    private VideoBrowser browser;
    /**
     * Every report line gathered during run is appended here, so row sees the lines from all polls
     * together.
     */
    private final List<String> summary = new ArrayList<>();
    private final List<String> detail = new ArrayList<>();
    private File out;

    @Before
    public void start() throws Exception {
        site = new VideoSite();
        browser = new VideoBrowser();
        // The lambda reads the static field when it is called, not now, so it can see a WebView
        // assigned after this line.
        browser.watch(() -> (WebView) ReflectionHelpers.getStaticField(GetUrlList.class, "webView"));
    }

    @After
    public void stop() {
        browser.close();
        site.stop();
    }

    private LiveVideoDoor setup(String linkname, String webviewtype, String more) throws Exception {
        File dir = tmp.newFolder();
        out = new File(dir, "r-02015.summary.csv");
        Bundle b = new Bundle();
        // Every run has one pass and one URL (maxurlnumber 1), testtime 10 and statustimeout 60.
        // Only the link, webviewtype and the extra fields vary; more must begin with a comma,
        // since it is appended after outputurltype.
        b.putString("taskItemParam", "{\"taskitemid\":\"02015\",\"taskitemname\":\"livevideo\",\"taskitempara\":{"
                + "\"linkname\":\"" + linkname + "\",\"addrtype\":\"0\",\"runtime\":1,\"testtime\":10,"
                + "\"statustimeout\":\"60\",\"taskinterval\":1,\"maxurlnumber\":\"1\",\"urllisttype\":\"1\","
                + "\"showresult\":true,\"webviewtype\":\"" + webviewtype + "\",\"outputurltype\":\"2\"" + more + "}}");
        b.putString("taskItemOutputPath", out.getAbsolutePath());
        b.putString("taskItemOutputDetailReportPath", new File(dir, "r-02015.detail.csv").getAbsolutePath());
        b.putString("taskItemLogPath", dir.getAbsolutePath());
        b.putString("taskItemScriptPath", new File(dir, "LiveVideoscript.txt").getAbsolutePath());
        b.putString("OTSLanguageCode", "zh");
        b.putBoolean("Debug", true);
        LiveVideoDoor door = new LiveVideoDoor();
        // setup4test must return "success" before executeTest is called.
        assertEquals("success", door.setup4test(app, b));
        return door;
    }

    private String run(LiveVideoDoor door) throws Exception {
        // Lines are collected inside the wait so those produced while the test runs are kept; the
        // wait is limited to 90000 ms.
        browser.waitFor(() -> {
            summary.addAll(door.obtainSummaryReportInfo());
            detail.addAll(door.obtainDetailReportInfo());
            return door.isTestFinish();
        }, 90000);
        // One more read after finishing picks up lines written between the last poll and the end.
        summary.addAll(door.obtainSummaryReportInfo());
        detail.addAll(door.obtainDetailReportInfo());
        String finalKpi = door.obtainFinalKPI();
        door.teardown4test();
        return finalKpi;
    }

    private String[] row() {
        // Exactly one title line and one content line are expected; the list itself is the failure
        // message.
        assertEquals(summary.toString(), 2, summary.size());
        assertTrue(summary.get(0).endsWith("|summaryTitle"));
        String row = summary.get(1);
        assertTrue(row, row.endsWith("|summaryContent"));
        // Splits on a comma only when an even number of quotes follows it, that is, outside quoted
        // fields. For example a,"b,c",d gives a, "b,c" and d. The quotes stay on the fields, hence
        // the quoted expected values below.
        return row.replace("|summaryContent", "").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
    }

    @Test
    public void screenScrapesTheRoomListAndPlaysTheFirstRoom() throws Exception {
        LiveVideoDoor door = setup(site.base + "/channel.html", "4", "");
        door.executeTest();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity is built from the intent the door started, and after the run it must be
        // finishing.
        LiveVideoActivity screen = Robolectric.buildActivity(LiveVideoActivity.class, started).setup().get();
        String finalKpi = run(door);

        assertTrue(screen.isFinishing());
        String[] f = row();
        // 24 columns: column 6 is the played page, 16 its quoted title and 22 the quoted address.
        assertEquals(24, f.length);
        assertEquals(site.base + "/play/one.html", f[6]);
        assertEquals("\"Clip one\"", f[16]);
        assertEquals("\"127.0.0.1\"", f[22]);
        // The KPI uses "=equal=" between names and values and ";semicolon;" as a separator; url0's
        // value runs straight into url1 with no separator.
        assertTrue(finalKpi, finalKpi.startsWith("path=equal=" + out.getAbsolutePath() + ";semicolon;url0=equal="
                + site.base + "/play/one.htmlurl1=equal=127.0.0.1$reslist=equal=["));
    }

    @Test
    public void silentChannelWithoutRoomsGivesTheRoomListFailureRow() throws Exception {
        // With webviewtype 1, a page with no links and no video gives the room-list failure.
        LiveVideoDoor door = setup(site.base + "/novideo.html", "1", "");
        door.executeTest();
        run(door);

        String[] f = row();
        // The count must match the title's plain comma split, so no field in this row may hold a
        // quoted comma.
        assertEquals(summary.get(0).split(",").length, f.length);
        assertEquals(site.base + "/novideo.html", f[6]);
        // Column 8 holds -1150 unquoted and column 17 holds 1150.
        assertEquals("-1150", f[8]);
        assertEquals("1150", f[17]);
        assertTrue(detail.toString(), detail.contains("获取直播间列表失败|detailContent"));
    }

    @Test
    public void manualRoomWithoutVideoGivesTheIgnoredErrorRow() throws Exception {
        // With isManual set, the same page gives a different row: column 8 is the quoted "-330"
        // and column 22 is "--".
        LiveVideoDoor door = setup(site.base + "/novideo.html", "1", ",\"isManual\":true");
        door.executeTest();
        run(door);

        String[] f = row();
        assertEquals(site.base + "/novideo.html", f[6]);
        assertEquals("\"-330\"", f[8]);
        assertEquals("330", f[17]);
        assertEquals("330", f[18]);
        assertEquals("\"--\"", f[22]);
    }

    @Test
    public void titleWithACommaStaysOneColumn() throws Exception {
        // %2C is an encoded comma, and VideoSite decodes the path, so the page title is Clip
        // one,two; the row must keep it as one quoted column.
        LiveVideoDoor door = setup(site.base + "/play/one%2Ctwo.html", "1", ",\"isManual\":true");
        door.executeTest();
        run(door);

        String[] f = row();
        assertEquals(summary.get(0).split(",").length, f.length);
        assertEquals("\"Clip one,two\"", f[16]);
    }
}
