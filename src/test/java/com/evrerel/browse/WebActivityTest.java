/*
 * Runs the browse test capacity against a LocalSite under Robolectric. setup4test reads a case
 * parameter file and output paths from a Bundle, and executeTest asks for WebViewPopActivity. The
 * test builds that screen, plays a load on its WebView, and polls the capacity until it reports
 * finished. It then checks the summary row, the KPI string kept in BrowseTestSettings and the
 * resource file. A second test gives an empty URL list and expects a zeroed KPI string.
 */
package com.evrerel.browse;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.chinamobile.cdn.browse.BrowserPlayer;
import com.chinamobile.cdn.browse.LocalSite;
import com.chinamobile.cdn.browse.util.ReflexResource;
import com.evrerel.browse.popui.WebViewPopActivity;
import com.evrerel.browse.util.BrowseTestSettings;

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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browse capacity measures a page (through a redirect) in its pop-up screen. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created before each test and stopped after it, so every test gets its own site at site.base.
     */
    private LocalSite site;

    @Before
    public void start() throws Exception {
        site = new LocalSite();
    }

    @After
    public void stop() {
        site.stop();
    }

    /**
     * Writes the case parameters, with para placed under taskitempara, and returns the Bundle of
     * paths and options that setup4test reads. TemporaryFolder.newFolder throws on a name that
     * already exists, so this runs only once per test.
     */
    private Bundle bundle(String para) throws Exception {
        // The empty-list test writes urls.txt into this folder by the same name.
        File caseDir = tmp.newFolder("OSQ.V1.0-02001.9003");
        File param = new File(caseDir, "Casebrowse.json");
        Files.write(param.toPath(), ("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\",\"taskitempara\":" + para + "}")
                .getBytes(StandardCharsets.UTF_8));
        File out = tmp.newFolder("report");
        Bundle b = new Bundle();
        b.putString("taskItemParamPath", param.getAbsolutePath());
        b.putString("taskItemOutputPath", new File(out, "r-02001.summary.csv").getAbsolutePath());
        b.putString("taskItemOutputDetailReportPath", new File(out, "r-02001.detail.csv").getAbsolutePath());
        b.putString("taskItemLogPath", tmp.newFolder("log").getAbsolutePath());
        b.putString("OTSLanguageCode", "en");
        b.putBoolean("Debug", true);
        b.putString("orientation", "vertical");
        return b;
    }

    @Test
    public void measuresPageInPopUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebActivity capacity = new WebActivity();
        // Here linkname is a site URL with addrtype 0. The other test gives a file of URLs with
        // addrtype 1.
        Bundle b = bundle("{\"linkname\":\"" + site.base + "/redirect\",\"addrtype\":0,\"runtime\":1,"
                + "\"timeout\":\"60000\",\"webviewtype\":\"4\",\"kpipercent\":\"80\",\"outputurltype\":\"1\"}");
        assertEquals("success", capacity.setup4test(app, b));
        capacity.executeTest();

        // Robolectric records the started intent without creating the activity, so the test builds
        // the screen from that intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewPopActivity.class.getName(), started.getComponent().getClassName());
        WebViewPopActivity screen = Robolectric.buildActivity(WebViewPopActivity.class, started).setup().get();
        WebView view = screen.findViewById(ReflexResource.getIdByName(app, "id", "ots_brower_pop_web"));
        // The screen's WebView is found by resource name and given to playNextLoad with a 15 s
        // limit.
        BrowserPlayer.playNextLoad(view, null, 15000);

        List<String> summary = new ArrayList<>();
        // Lines are collected on every poll and once more after the finish flag, so lines given
        // out at any point land in summary. waitFor stops after 30 s.
        BrowserPlayer.waitFor(() -> {
            summary.addAll(capacity.obtainSummaryReportInfo());
            return capacity.isTestFinish();
        }, 30000);
        summary.addAll(capacity.obtainSummaryReportInfo());
        assertTrue(screen.isFinishing());

        // The summary row ends with "|summaryContent". Split on commas, column 2 is the URL asked
        // for and column 18 is the address after the redirect, quoted, once that tag is cut off.
        String row = summary.stream().filter(s -> s.endsWith("|summaryContent")).findFirst().get();
        String[] cols = row.split(",");
        assertEquals(site.base + "/redirect", cols[2]);
        assertEquals("1", cols[7]);            // success count
        assertEquals("5", cols[13]);           // resources loaded
        assertEquals("200", cols[14]);
        assertEquals("\"127.0.0.1\"", cols[17]);
        assertEquals("\"" + site.base + "/index.html\"", cols[18].replace("|summaryContent", "").trim());
        assertTrue(summary.get(0), summary.get(0).startsWith("Test time,Network type,Test URL"));
        // finalkpiStr is "$"-separated and starts with the success count and rate: here 1 and
        // 100.00%.
        assertTrue(BrowseTestSettings.finalkpiStr, BrowseTestSettings.finalkpiStr.startsWith("1$100.00%$"));
        assertTrue(BrowseTestSettings.finalkpiStr.contains("url1=equal=127.0.0.1"));
        assertTrue(BrowseTestSettings.finalkpiStr.contains("/img/logo.png"));
        // The resource list is GB2312 and names the scripts and images the page loaded.
        String resources = new String(Files.readAllBytes(new File(BrowseTestSettings.taskItemResourceFileName).toPath()),
                "GB2312");
        assertTrue(resources, resources.contains(site.base + "/js/app.js"));
        capacity.teardown4test();
    }

    @Test
    public void emptyUrlListStillGivesTheFinalKpi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebActivity capacity = new WebActivity();
        Bundle b = bundle("{\"linkname\":\"urls.txt\",\"addrtype\":1,\"runtime\":1,"
                + "\"timeout\":\"60000\",\"webviewtype\":\"4\",\"kpipercent\":\"80\",\"outputurltype\":\"1\"}");
        // An empty urls.txt in the case folder leaves no URL to visit.
        Files.write(new File(tmp.getRoot(), "OSQ.V1.0-02001.9003/urls.txt").toPath(), new byte[0]);
        assertEquals("success", capacity.setup4test(app, b));
        capacity.executeTest();
        // The pop-up screen is created as in the other test, but no load is played on it.
        Robolectric.buildActivity(WebViewPopActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        BrowserPlayer.waitFor(() -> BrowseTestSettings.finalkpiStr != null, 30000);
        // With no URL every figure is zero: 0 successes, 0.00%, 0(ms) twice and 0.00kbps.
        assertTrue(BrowseTestSettings.finalkpiStr, BrowseTestSettings.finalkpiStr.startsWith("0$0.00%$0(ms)$0(ms)$0.00kbps$"));
        capacity.teardown4test();
    }
}
