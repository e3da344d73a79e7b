/*
 * Drives the CDN capability end to end. Each test builds a case folder with a parameter JSON and a
 * local URL list, loads the capability class by name, sets it up with a bundle of paths and starts
 * it. It then loops, building in Robolectric any browser screen the capability starts and polling
 * its report and KPI methods until it reports finished. Polled summary, resource and status lines
 * pile up in fields shared within one test, and the rows helper splits tagged lines into columns
 * for asserting by index. A local web site is started before each test, and after each test the
 * libcurl capability's worker is waited for and torn down.
 */
package com.evrerel.ots.cdn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.chinamobile.cdn.browse.BrowserPlayer;
import com.chinamobile.cdn.browse.LocalSite;
import com.chinamobile.cdn.browse.popui.WebViewPopCdnActivity;
import com.chinamobile.cdn.browse.util.ReflexResource;
import com.chinamobile.ots.cdn.engine.view.CDNEngineTestActivity;
import com.chinamobile.ots.videotest.VideoBrowser;
import com.chinamobile.ots.videotest.VideoSite;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CDN sniffer plug-in (OTS_CDNSniffer.jar), run from a case as the engine's case
 * executor runs it, browses local pages in its pop-up screens, finds links with the CDN engine,
 * measures video pages, downloads through the native libcurl library and hands over its summary,
 * resource (sub-summary) rows and KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class CDNMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalSite site;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status texts from every checkStatus2 poll over the whole run.
     */
    private final List<String> status = new ArrayList<>();
    /**
     * Summary lines from all polls; the title ends in |summaryTitle and content rows in
     * |summaryContent.
     */
    private final List<String> summary = new ArrayList<>();
    /**
     * Resource lines from all polls, tagged |summaryTitleSub or |summaryContentSub.
     */
    private final List<String> resources = new ArrayList<>();
    /**
     * The last non-empty progress KPI; polls that return an empty string leave it unchanged.
     */
    private String progressKPI = "";
    private String sectionKPI = "";

    @Before
    public void start() throws Exception {
        // Both native libraries are loaded before any case runs, since the download path calls
        // into them.
        System.loadLibrary("LibcurlTest");
        System.loadLibrary("OTSCapacitySDK");
        site = new LocalSite();
    }

    /**
     * A MiGu audio run ends on the libcurl capability's first report and tears it down while the
     * capability's worker still runs; that worker then leaves the capability's static stop flag set.
     * Waits for the worker and resets the capability as its teardown does, so later tests start clean.
     */
    @After
    public void stop() {
        site.stop();
        // Polls until no thread of the libcurl worker class is left, giving up after 30 s.
        BrowserPlayer.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().equals("com.evrerel.ots.cdnlibcurl.MainActivity$ExecuteThread")), 30000);
        new com.evrerel.ots.cdnlibcurl.MainActivity().teardown4test();
    }

    /**
     * Runs the case as the engine's case executor does (entry class by name, setup4test and
     * executeTest, then the poll methods every 800 ms until isTestFinish, then teardown4test),
     * playing the browser for every screen the plug-in opens.
     */
    private void runCase(String para) throws Exception {
        runCase(para, null);
    }

    /** With a video browser, that plays the browser's part for the video pages instead. */
    private void runCase(String para, VideoBrowser video) throws Exception {
        // The folder is named for the case number, which the summary's last column is expected to
        // carry quoted (see page[42]).
        File caseDir = new File(tmp.newFolder(), "OSQ.V1.0-04011.9001");
        caseDir.mkdirs();
        File param = new File(caseDir, "Casecdnsniffer.json");
        JSONObject taskitempara = new JSONObject(para);
        // Pairs of key and default value, applied only to keys the test's own parameters leave
        // out. For example, the browse test's urlruntimes 2 overrides the default 1.
        String[] defaults = {"urlruntimes", "1", "addrtype", "0", "webviewtype", "4", "channelpagetimeout", "30",
                "outputurltype", "0", "maxthreadnumber", "2", "servicetesttimeout", "20", "kpipercent", "80", "urllisttype", "3", "singleurltimeout", "60", "finaltimeout", "600"};
        for (int i = 0; i < defaults.length; i += 2) {
            if (!taskitempara.has(defaults[i])) {
                taskitempara.put(defaults[i], defaults[i + 1]);
            }
        }
        // Wraps the parameters in the task item envelope with name cdnsniffer and id 04011.
        Files.write(param.toPath(), ("{\"taskitemname\":\"cdnsniffer\",\"taskitemid\":\"04011\",\"taskitempara\":"
                + taskitempara + "}").getBytes(StandardCharsets.UTF_8));
        // local.txt lists the local index page, the page the fallback test expects when the cloud
        // lookup fails.
        Files.write(new File(caseDir, "local.txt").toPath(), (site.base + "/index.html\n").getBytes(StandardCharsets.UTF_8));
        File out = tmp.newFolder();
        Bundle b = new Bundle();
        b.putString("taskItemParamPath", param.getAbsolutePath());
        b.putString("taskItemOutputPath", new File(out, "OSQ.V1.0-04011.9001_summary.csv").getAbsolutePath());
        b.putString("taskItemOutputDetailReportPath", new File(out, "OSQ.V1.0-04011.9001_detail.csv").getAbsolutePath());
        b.putString("taskItemTempPath", tmp.newFolder().getAbsolutePath());
        b.putString("taskItemLogPath", tmp.newFolder().getAbsolutePath());
        // English is chosen, which gives the English status text the browse test matches.
        b.putString("OTSLanguageCode", "en");
        b.putString("baseStandardNum", "04011.9001");
        b.putBoolean("Debug", true);
        Class<?> c = Class.forName("com.evrerel.ots.cdn.CDNMainActivity");
        Object capacity = c.getConstructor().newInstance();
        // Setup must answer success before executeTest is called; any other reply fails the test
        // here.
        assertEquals("success", c.getDeclaredMethod("setup4test", Context.class, Bundle.class).invoke(capacity, app, b));
        c.getDeclaredMethod("executeTest").invoke(capacity);
        boolean finish = false;
        try {
            // A 120 s cap on the whole run. Once it passes, the assertion in the loop fails, and
            // the finally block stops the case and tears it down.
            long end = System.currentTimeMillis() + 120000;
            long poll = 0;
            while (!finish) {
                assertTrue("case still running", System.currentTimeMillis() < end);
                // Started activities are read only when no video browser is given; otherwise
                // video.step does the browsing on each turn.
                Intent started = video != null ? null : shadowOf(app).getNextStartedActivity();
                if (video != null) {
                    video.step();
                } else if (started != null && started.getComponent().getClassName().equals(WebViewPopCdnActivity.class.getName())) {
                    // The pop-up screen is built and created from the intent the plug-in started,
                    // then its web view is played through its next load within 15 s.
                    WebViewPopCdnActivity screen = Robolectric.buildActivity(WebViewPopCdnActivity.class, started).setup().get();
                    WebView view = screen.findViewById(ReflexResource.getIdByName(app, "id", "ots_brower_pop_web"));
                    BrowserPlayer.playNextLoad(view, null, 15000);
                } else if (started != null && started.getComponent().getClassName().equals(CDNEngineTestActivity.class.getName())) {
                    CDNEngineTestActivity screen = Robolectric.buildActivity(CDNEngineTestActivity.class, started).setup().get();
                    WebView view = screen.findViewById(ReflexResource.getIdByName(app, "id", "cdn_load_webview"));
                    // The engine screen's next load is played the same way, then the bridge script
                    // is run against that load, also within 15 s.
                    BrowserPlayer.runBridgeScript(view, BrowserPlayer.playNextLoad(view, null, 15000), 15000);
                }
                if (video == null) {
                    // Runs tasks posted to the main looper, which Robolectric otherwise leaves
                    // queued; this is skipped in video mode.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Thread.sleep(50);
                // The loop turns every 50 ms but polls only after more than 800 ms have passed, so
                // roughly one poll per 16 turns.
                if (System.currentTimeMillis() - poll > 800) {
                    poll = System.currentTimeMillis();
                    finish = (Boolean) c.getMethod("isTestFinish").invoke(capacity);
                    // Each poll's lines are appended, so the rows from all polls add up in order;
                    // the detail report is fetched but its lines are not kept.
                    status.addAll((List<String>) c.getMethod("checkStatus2").invoke(capacity));
                    summary.addAll((List<String>) c.getMethod("obtainSummaryReportInfo").invoke(capacity));
                    resources.addAll((List<String>) c.getMethod("obtainSubSummaryReportInfo").invoke(capacity));
                    c.getMethod("obtainDetailReportInfo").invoke(capacity);
                    String kpi = (String) c.getMethod("obtainProgressKPI").invoke(capacity);
                    // An empty KPI string carries nothing new, so the previous value is kept and
                    // the test checks the last non-empty one.
                    progressKPI = kpi.isEmpty() ? progressKPI : kpi;
                    kpi = (String) c.getMethod("obtainSectionKPI").invoke(capacity);
                    sectionKPI = kpi.isEmpty() ? sectionKPI : kpi;
                }
            }
        } finally {
            // stopTask runs only when the case did not finish, for example on the timeout or a
            // failed assertion; teardown4test runs either way.
            if (!finish) {
                c.getMethod("stopTask").invoke(capacity);
            }
            c.getMethod("teardown4test").invoke(capacity);
        }
    }

    /** The content rows with this tag, split into columns (commas inside quotes stay). */
    private static List<String[]> rows(List<String> lines, String tag) {
        // Keeps lines ending with |tag, removes the tag, and splits on commas followed by an even
        // number of quotes, that is, commas outside quoted fields. Limit -1 keeps trailing empty
        // columns so the column count stays fixed. For example, a,"b,c",d|summaryContent gives a,
        // "b,c" and d.
        return lines.stream().filter(l -> l.endsWith("|" + tag))
                .map(l -> l.replace("|" + tag, "").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1))
                .collect(Collectors.toList());
    }

    @Test
    public void browsesTheCloudAddressTwiceAndDownloadsThePageResources() throws Exception {
        // The cloud address is a path on the local site, and urlruntimes 2 asks for two runs of
        // the page it yields.
        runCase("{\"address\":\"" + site.base + "/ctp/ipauto/getCtpHTTPUrl.do?type=1\",\"hotrestype\":\"browse\","
                + "\"resourcetype\":\"2\",\"urlruntimes\":\"2\"}");
        // The title line is checked only by its end, the last of its column names.
        assertTrue(summary.get(0).endsWith("80% duration(ms),Resources,Page title,Work flow code,Test flow code,Connect delay,"
                + "First packet delay,Buffer delay,Wait for service end,Target URL,Service IP,Final URL,DNS IP,DNS delay(ms),"
                + "DNS server,Alias,NS,Cache cleared,Subdomain,Child element,Parent domain,Parent page,Resource province,"
                + "Resource city,Resource operator,Site type,Is CDN,Case number|summaryTitle"));
        List<String[]> pages = rows(summary, "summaryContent");
        assertEquals(2, pages.size());
        for (String[] page : pages) {
            // Each content row has 43 columns: index 5 is the quoted page URL, 18 the HTTP code,
            // 25 the service IP and 42 the case number.
            assertEquals(43, page.length);
            assertEquals("browse", page[4]);
            assertEquals("\"" + site.base + "/index.html\"", page[5]);
            assertEquals("1", page[12]);           // success count
            assertEquals("5", page[16]);           // resources the page loaded
            assertEquals("200", page[18]);
            assertEquals("\"127.0.0.1\"", page[25]);
            assertEquals("\"OSQ.V1.0-04011.9001\"", page[42]);
        }
        assertTrue(resources.get(0).endsWith("Site type,Is CDN|summaryTitleSub"));
        List<String[]> downloads = rows(resources, "summaryContentSub");
        // each resource once per run, downloaded by libcurl
        assertEquals(10, downloads.size());
        // 5 resources times 2 runs gives the 10 rows. Each must have 41 columns, 200 at index 10,
        // a site resource or a /media/ URL at index 4, and the parent page at index 23.
        for (String[] r : downloads) {
            assertEquals(41, r.length);
            assertEquals("200", r[10]);
            assertTrue(r[4], LocalSite.RESOURCES.contains(r[4].replace("\"", "").replace(site.base, ""))
                    || r[4].contains("/media/"));
            assertEquals("\"" + site.base + "/index.html\"", r[23]);
        }
        // Status is matched by substring across all polls.
        assertTrue(status.stream().anyMatch(s -> s.contains("Waiting to test URL: " + site.base + "/index.html")));
        // The progress KPI's fields are split on $, and the second must be 100(%).
        assertEquals("100(%)", progressKPI.split("\\$")[1]);
        assertEquals("100$", sectionKPI);
    }

    @Test
    public void downloadFindsTheAppLinkWithTheEngineAndDownloadsIt() throws Exception {
        // With isdirectservicetest 0, the test expects the engine's page row first and the
        // download of the link it found second.
        runCase("{\"address\":\"" + site.base + "/index.html\",\"hotrestype\":\"download\",\"isdirectservicetest\":\"0\"}");
        List<String[]> rows = rows(summary, "summaryContent");
        assertEquals(2, rows.size());
        String[] page = rows.get(0);           // the engine's page measures
        assertEquals("\"" + site.base + "/index.html\"", page[5]);
        assertEquals("5", page[16]);
        assertEquals("200", page[18]);
        String[] app = rows.get(1);            // the download of the link found
        assertEquals(43, app.length);
        assertEquals("\"" + site.base + "/files/app.apk\"", app[5]);
        // Index 11 holds the download size as a two-decimal string, and index 36 the page the link
        // was found on.
        assertEquals("65536.00", app[11]);
        assertEquals("200", app[18]);
        assertEquals("\"" + site.base + "/index.html\"", app[36]);
    }

    @Test
    public void audioPagesGiveTheirStreamsToTheDownload() throws Exception {
        // Two audio pages are given in one comma-separated address, each expected to be followed
        // by the download of the stream it played, in page order.
        runCase("{\"address\":\"" + site.base + "/music.163.com/index.html," + site.base + "/music.migu.cn/index.html\","
                + "\"hotrestype\":\"audio\",\"isdirectservicetest\":\"1\"}");
        // per page: its browse row, then the download row of the stream it played
        List<String> streams = rows(summary, "summaryContent").stream().filter(r -> r[4].equals("audio"))
                .map(r -> r[5] + " " + r[24] + " " + r[18]).collect(Collectors.toList());
        assertEquals(Arrays.asList("\"" + site.base + "/music.163.com/index.html\" \"" + site.base + "/media/song.mp3\" 200",
                "\"" + site.base + "/music.migu.cn/index.html\" \"" + site.base + "/media/listen.mp3\" 200"), streams);
    }

    @Test
    public void otherPagesFoundByTheEngineAreBrowsedWithTheirResources() throws Exception {
        runCase("{\"address\":\"" + site.base + "/index.html\",\"hotrestype\":\"other\",\"isdirectservicetest\":\"0\","
                + "\"resourcetype\":\"2\"}");
        String[] page = rows(summary, "summaryContent").get(0);   // the engine's page measures
        assertEquals("\"" + site.base + "/index.html\"", page[5]);
        assertEquals("5", page[16]);
        assertEquals("200", page[18]);
        // The found sub-pages are checked by membership only, since their order is not asserted.
        List<String> urls = rows(summary, "summaryContent").stream().map(r -> r[5]).collect(Collectors.toList());
        assertTrue(urls.toString(), urls.contains("\"" + site.base + "/sub/news.html\""));
        assertTrue(urls.toString(), urls.contains("\"" + site.base + "/sub/sport.html\""));
        // At least two resource rows are expected, without fixing the exact number.
        assertTrue(rows(resources, "summaryContentSub").size() >= 2);
    }

    @Test
    public void browseMode4BrowsesTheSubPagesTheEngineFinds() throws Exception {
        // Browse with resourcetype 4 is expected to give three page rows: the index and two
        // sub-pages.
        runCase("{\"address\":\"" + site.base + "/index.html\",\"hotrestype\":\"browse\",\"resourcetype\":\"4\"}");
        List<String> urls = rows(summary, "summaryContent").stream().map(r -> r[5]).collect(Collectors.toList());
        assertEquals(3, urls.size());
        assertTrue(urls.toString(), urls.contains("\"" + site.base + "/sub/sport.html\""));
        // each page's loaded resources, one row each
        assertEquals(5 + 2 + 2, rows(resources, "summaryContentSub").size());
    }

    @Test
    public void videoPagesAreMeasuredAndTheirVideoDownloaded() throws Exception {
        VideoSite videoSite = new VideoSite();
        VideoBrowser browser = new VideoBrowser();
        browser.stalls = false;
        // The video browser and site are closed in finally, so a failed case still releases them
        // before any assertion runs.
        try {
            // The video browser passed here replaces runCase's screen handling; webviewtype 1 and
            // a 10 s single-URL timeout override the defaults.
            runCase("{\"address\":\"" + videoSite.base + "/play/one.html\",\"hotrestype\":\"video\",\"isdirectservicetest\":\"1\","
                    + "\"webviewtype\":\"1\",\"singleurltimeout\":\"10\"}", browser);
        } finally {
            browser.close();
            videoSite.stop();
        }
        List<String[]> rows = rows(summary, "summaryContent");
        assertEquals(2, rows.size());
        assertEquals("\"" + videoSite.base + "/play/one.html\"", rows.get(0)[5]);   // the page's measures
        assertEquals("200", rows.get(0)[18]);
        String[] clip = rows.get(1);           // the video's measures and the download of its source
        assertEquals("video", clip[4]);
        assertEquals("Clip one", clip[17]);
        assertEquals("\"" + videoSite.videoSrc() + "\"", clip[24]);
        // Index 6 holds the download process as JSON with quotes doubled for CSV, starting with a
        // redirect count of 1; index 7 holds the headers.
        assertTrue(clip[6], clip[6].startsWith("\"{\"\"redirect_count\"\":\"\"1\"\""));
        assertTrue(clip[7], clip[7].contains("Content-length: 65536"));
    }

    @Test
    public void failedCloudLookupFallsBackToTheLocalList() throws Exception {
        // The lookup under /ctp/none is expected to fail, so only the page from local.txt is
        // browsed, once, with success count 1 at index 12.
        runCase("{\"address\":\"" + site.base + "/ctp/none/getCtpHTTPUrl.do?type=1\",\"hotrestype\":\"browse\","
                + "\"resourcetype\":\"1\"}");
        List<String[]> pages = rows(summary, "summaryContent");
        assertEquals(1, pages.size());
        assertEquals("\"" + site.base + "/index.html\"", pages.get(0)[5]);
        assertEquals("1", pages.get(0)[12]);
    }
}
