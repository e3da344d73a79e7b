/*
 * Drives WebCdnDoor through a Robolectric run. The open helper sets the door up with a task
 * bundle, starts the test, builds the pop-up activity it launched and returns that activity's
 * WebView, which BrowserPlayer then plays from LocalSite. The test class is the door's callback,
 * and its three callbacks only store what they receive. The assertions read those stored values
 * once finished turns true.
 */
package com.chinamobile.cdn.browse;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.chinamobile.cdn.browse.enity.Sunmmary;
import com.chinamobile.cdn.browse.popui.WebViewPopCdnActivity;
import com.chinamobile.cdn.browse.util.ReflexResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CDN browse door measures one page in its pop-up screen and reports by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WebCdnDoorTest implements CapacityDataInterface {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalSite site;
    private final Application app = RuntimeEnvironment.getApplication();
    private Sunmmary summary;
    private String audioUrl;
    /**
     * Set by isTestFinish, and every test waits on it before teardown and assertions.
     */
    private boolean finished;

    @Before
    public void start() throws Exception {
        site = new LocalSite();
    }

    @After
    public void stop() {
        site.stop();
    }

    @Override
    public String getWebBrowseSummary(Sunmmary s) {
        summary = s;
        return null;
    }

    @Override
    public boolean isTestFinish(boolean isFinished) {
        finished = isFinished;
        return false;
    }

    @Override
    public String getAudioPlayUrl(String url) {
        audioUrl = url;
        return null;
    }

    /**
     * timeout goes into channelpagetimeout and hotrestype into the task JSON, while the output
     * file and log folder live in the temporary folder, which JUnit removes after each test.
     */
    private WebView open(WebCdnDoor door, String addr, String hotrestype, String timeout) throws Exception {
        Bundle b = new Bundle();
        b.putString("addr", addr);
        b.putString("taskItemParam", "{\"taskitempara\":{\"channelpagetimeout\":\"" + timeout
                + "\",\"webviewtype\":\"4\",\"kpipercent\":\"80\",\"hotrestype\":\"" + hotrestype + "\"}}");
        b.putString("taskItemOutputPath", tmp.newFile("r-04011.summary.csv").getAbsolutePath());
        b.putString("taskItemLogPath", tmp.newFolder().getAbsolutePath());
        b.putBoolean("Debug", true);
        assertEquals("success", door.setup4test(app, b, this));
        door.executeTest();
        // The activity the door started is taken from the shadow application and built with that
        // same intent, so the screen receives the door's extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        WebViewPopCdnActivity screen = Robolectric.buildActivity(WebViewPopCdnActivity.class, started).setup().get();
        return screen.findViewById(ReflexResource.getIdByName(app, "id", "ots_brower_pop_web"));
    }

    @Test
    public void reportsWhatThePageLoadMeasured() throws Exception {
        WebCdnDoor door = new WebCdnDoor();
        // The test starts at /redirect, so the site answers 302 to /index.html and the player
        // fires onPageStarted twice before loading the home page.
        WebView view = open(door, site.base + "/redirect", "browse", "60");
        BrowserPlayer.playNextLoad(view, null, 10000);
        BrowserPlayer.waitFor(() -> finished, 20000);
        door.teardown4test();

        assertEquals(site.base + "/redirect", summary.getUrl());
        assertEquals(1, summary.getSuccessCount());
        assertEquals("200", summary.getWork_flow_code());
        // Five matches the home page's css, js, png, mp3 and mp4 references, since anchors are not
        // loaded as resources.
        assertEquals(5, summary.getUrlCount());
        assertEquals(5, summary.getResouceUrls().size());
        // The stylesheet link is the first reference in the home page, so it becomes the first
        // resource row.
        assertTrue(summary.getResouceUrls().get(0).endsWith("," + site.base + "/css/site.css\r\n"));
        assertEquals("\"127.0.0.1\"", summary.getTestIp());
        assertEquals("\"" + site.base + "/index.html\"", summary.getTestFinalUrl());
        assertTrue(summary.getFirst_pakage_delay() > 0);
        assertTrue(summary.getSeconds() > 0);
    }

    @Test
    public void audioModeReportsTheStreamTheSiteLoads() throws Exception {
        WebCdnDoor door = new WebCdnDoor();
        // The path has no music.migu.cn in it, so the home page keeps song.mp3, and that is the
        // audio URL expected.
        WebView view = open(door, site.base + "/music.163.com/index.html", "audio", "60");
        BrowserPlayer.playNextLoad(view, null, 10000);
        BrowserPlayer.waitFor(() -> finished, 20000);
        door.teardown4test();
        assertEquals(site.base + "/media/song.mp3", audioUrl);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageTimeoutIsAFailureWithItsCodes() throws Exception {
        WebCdnDoor door = new WebCdnDoor();
        // With a one-second page timeout and no page played, the load never finishes, so the run
        // must end as a failure with the codes below.
        open(door, site.base + "/index.html", "browse", "1");
        BrowserPlayer.waitFor(() -> finished, 10000);
        door.teardown4test();
        assertEquals(0, summary.getSuccessCount());
        assertEquals("1100", summary.getWork_flow_code());
        assertEquals("2301", summary.getTest_flow_code());
    }
}
