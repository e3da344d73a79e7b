/*
 * Drives CDNVideoDoor as its caller would: setup4test with a Bundle of address, task parameters
 * and paths, then executeTest, then stopTask or a wait for the end, then teardown4test. The test
 * class itself is the result callback, so the video and page summaries and the finish flag land in
 * its fields, and the assertions read them there. A local VideoSite serves the pages and a
 * VideoBrowser runs their scripts. Both are created per test and closed after it. Webview type 1
 * runs without any activity, while type 4 starts CDNVideoFragmentActivity, whose WebView the test
 * hands to the browser.
 */
package com.fenvodex.ots.cdn.video;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.chinamobile.cdn.browse.util.ReflexResource;
import com.chinamobile.ots.videotest.VideoBrowser;
import com.chinamobile.ots.videotest.VideoSite;
import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;
import com.fenvodex.ots.cdn.video.view.CDNVideoFragmentActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CDN video test, driven as the CDN sniffer's video sub-test drives it. */
@RunWith(RobolectricTestRunner.class)
public class CDNVideoDoorTest implements CDNVideoCapacityDataInterface {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoSite site;
    private VideoBrowser browser;
    private VideoSummary video;
    private VideoBrowseSummary page;
    /**
     * Set only through isTestFinish. The waits poll it, so they end only once the door reports
     * true.
     */
    private boolean finished;
    private File out;

    @Before
    public void start() throws Exception {
        site = new VideoSite();
        browser = new VideoBrowser();
    }

    @After
    public void stop() {
        // Runs after every test, even a failed one, so neither the browser nor the site outlives
        // it.
        browser.close();
        site.stop();
    }

    @Override
    public void getVideoSummary(VideoSummary videoSummaryInfo) {
        video = videoSummaryInfo;
    }

    @Override
    public boolean isTestFinish(boolean isTestFinish) {
        finished = isTestFinish;
        return isTestFinish;
    }

    @Override
    public void getVideoBrowseSummary(VideoBrowseSummary videoBrowseSummary) {
        page = videoBrowseSummary;
    }

    private CDNVideoDoor setup(String addr, String webviewtype) throws Exception {
        File dir = tmp.newFolder();
        // The door writes its summary here. The second test expects a screenshot in the same
        // folder, named r-05001.screenshot.png.
        out = new File(dir, "r-05001.summary.csv");
        Bundle b = new Bundle();
        b.putString("addr", addr);
        // Every task parameter is a string nested under taskitempara, and only webviewtype differs
        // between the tests.
        b.putString("taskItemParam", "{\"taskitempara\":{\"singleurltimeout\":\"60\",\"channelpagetimeout\":\"10\","
                + "\"webviewtype\":\"" + webviewtype + "\",\"maxflu\":\"0\",\"kpipercent\":\"90\",\"needservicetestfinish\":\"1\"}}");
        b.putString("taskItemOutputPath", out.getAbsolutePath());
        b.putString("taskItemLogPath", dir.getAbsolutePath());
        b.putBoolean("Debug", true);
        CDNVideoDoor door = new CDNVideoDoor();
        // setup4test reports success as the string "success", and any other reply stops the test
        // before it runs.
        assertEquals("success", door.setup4test(app, b, this));
        return door;
    }

    @Test
    public void silentRunMeasuresPageAndVideoUntilStopped() throws Exception {
        CDNVideoDoor door = setup(site.base + "/play/one.html", "1");
        door.executeTest();
        browser.waitFor(() -> browser.scripts.toString().contains("v.play();"), 30000);
        // Lets playback go on for 8 s after play() (with 10 s allowed for that wait) before
        // stopping, so the buffering count asserted below covers that span.
        long stalled = System.currentTimeMillis() + 8000;
        browser.waitFor(() -> System.currentTimeMillis() > stalled, 10000);
        // In the silent run nothing ends the test by itself, so stopTask is what makes the door
        // report finished.
        door.stopTask();
        browser.waitFor(() -> finished, 30000);
        door.teardown4test();

        assertEquals(site.base + "/play/one.html", video.getTestUrl());
        assertEquals(2, video.getBufferCount());
        assertEquals("200", video.getWork_flow_code());
        assertEquals("localhost", video.getTargetTestDomain());
        // The test URL's host is localhost, and the address the door measured is the loopback one.
        assertEquals("127.0.0.1", video.getWorkIp());
        assertEquals("1", video.getSucessCount());
        assertEquals(1, page.getPageSucess());
        assertEquals(2, page.getPageLoadRerouce().size());
        assertEquals("127.0.0.1", page.getPageWorkIp());
    }

    @Test
    public void screenPageWithoutVideoGivesTheNoVideoCodeAndAScreenshot() throws Exception {
        CDNVideoDoor door = setup(site.base + "/novideo.html", "4");
        door.executeTest();
        // With type 4, the door starts an activity instead of loading the page itself. Robolectric
        // only records the intent, so the test builds and sets up that activity from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        CDNVideoFragmentActivity screen = Robolectric.buildActivity(CDNVideoFragmentActivity.class, started).setup().get();
        // The WebView is found by resource name through ReflexResource, and the browser loads the
        // page into it.
        browser.watch((WebView) screen.findViewById(ReflexResource.getIdByName(app, "id", "video_webview")), site.base + "/novideo.html");
        browser.waitFor(() -> finished, 60000);
        door.teardown4test();

        // A page with no video gives -1102 as the buffer delay and 1102 as the flow code, yet the
        // page load still counts as one success.
        assertEquals("-1102", video.getBufferDelay());
        assertEquals("1102", video.getWork_flow_code());
        assertEquals(1, page.getPageSucess());
        assertTrue(screen.isFinishing());
        // The screenshot file is expected beside the summary CSV.
        assertTrue(new File(out.getParent(), "r-05001.screenshot.png").exists());
    }

    @Test
    public void screenStopsOnTheStopTaskBroadcast() throws Exception {
        CDNVideoDoor door = setup(site.base + "/play/one.html", "4");
        door.executeTest();
        CDNVideoFragmentActivity screen = Robolectric.buildActivity(CDNVideoFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the fragment gets this app's package, whose uid the view measures
        assertEquals(app.getPackageName(), screen.getSupportFragmentManager().getFragments().get(0)
                .getArguments().getString("app_package_name"));
        browser.watch((WebView) screen.findViewById(ReflexResource.getIdByName(app, "id", "video_webview")),
                site.base + "/play/one.html");
        browser.waitFor(() -> browser.scripts.toString().contains("v.play();"), 30000);
        // About 3 s of playback before stopping, enough for the single buffering event with a
        // delay of at least 1000 ms checked below.
        long playing = System.currentTimeMillis() + 3000;
        browser.waitFor(() -> System.currentTimeMillis() > playing, 5000);
        door.stopTask();
        browser.waitFor(() -> finished, 30000);
        door.teardown4test();

        // stopTask must also close the screen, so the activity is expected to be finishing.
        assertTrue(screen.isFinishing());
        assertEquals(1, page.getPageSucess());
        assertEquals(1, video.getBufferCount());
        assertTrue(video.getBufferDelay(), Long.parseLong(video.getBufferDelay()) >= 1000);
        assertEquals("127.0.0.1", video.getWorkIp());
    }
}
