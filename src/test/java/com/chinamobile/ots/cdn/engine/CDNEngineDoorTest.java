/*
 * Runs CDNEngineDoor against LocalSite under Robolectric. openEngine sets the door up with a
 * script asset named after the test type, starts it, builds the activity it launched and returns
 * that activity's WebView. BrowserPlayer then plays each http load and runs each injected bridge
 * call. The test class, as the engine's callback, stores the browse data, result list, error and
 * finish flag for the assertions. Two tests call AnysyJsonData and AcquireURLTools directly,
 * without any screen.
 */
package com.chinamobile.ots.cdn.engine;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.chinamobile.cdn.browse.BrowserPlayer;
import com.chinamobile.cdn.browse.LocalSite;
import com.chinamobile.cdn.browse.util.ReflexResource;
import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.chinamobile.ots.cdn.engine.enity.TestResultData;
import com.chinamobile.ots.cdn.engine.model.AnysyJsonData;
import com.chinamobile.ots.cdn.engine.utils.AcquireURLTools;
import com.chinamobile.ots.cdn.engine.utils.EngineSetting;
import com.chinamobile.ots.cdn.engine.view.CDNEngineTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CDN page-analysis engine finds links on a page with its script, in its screen. */
@RunWith(RobolectricTestRunner.class)
public class CDNEngineDoorTest implements CDNEngineCapacityDataInterface {
    private LocalSite site;
    private final Application app = RuntimeEnvironment.getApplication();
    private BrowseData browseData;
    private List<String> result;
    private String error;
    private boolean finished;

    /**
     * Holds EngineSetting.timeout as it was before the test, so stop can put it back.
     */
    private String timeout;

    @Before
    public void start() throws Exception {
        timeout = EngineSetting.timeout;
        site = new LocalSite();
    }

    /** The engine keeps its settings in static fields: the page timeout set here goes back. */
    @After
    public void stop() {
        site.stop();
        EngineSetting.timeout = timeout;
    }

    @Override
    public void onFristBrowseData(BrowseData data) {
        browseData = data;
    }

    @Override
    public void onFinish(boolean isFinish) {
        finished = isFinish;
    }

    @Override
    public void onResultList(List<String> list) {
        result = list;
    }

    @Override
    public void onError(String msg) {
        error = msg;
    }

    private WebView openEngine(CDNEngineDoor door, String url, String type, String listType) {
        // The script path is built from type, so each type needs an asset
        // cdn_script/CDNScript_<type>_v1.0.0.json, and setup must return true before onExcute is
        // called.
        assertTrue(door.onSetup(app, url, false, "cdn_script/CDNScript_" + type + "_v1.0.0.json", type, listType, "5",
                this, "4", "30"));
        door.onExcute();
        Intent started = shadowOf(app).getNextStartedActivity();
        CDNEngineTestActivity screen = Robolectric.buildActivity(CDNEngineTestActivity.class, started).setup().get();
        return screen.findViewById(ReflexResource.getIdByName(app, "id", "cdn_load_webview"));
    }

    @Test
    public void findsSubPagesOnThePageWithTheBrowseScript() throws Exception {
        CDNEngineDoor door = new CDNEngineDoor();
        WebView view = openEngine(door, site.base + "/redirect", "browse", "3");
        // The player follows the 302 from /redirect to /index.html and returns the home page HTML,
        // which runBridgeScript then hands to the bridge.
        String html = BrowserPlayer.playNextLoad(view, null, 10000);
        BrowserPlayer.runBridgeScript(view, html, 15000);
        BrowserPlayer.waitFor(() -> finished, 10000);
        door.teardown4test();

        // Only the two /sub/ anchors are expected, as absolute URLs built from base, and the
        // /files/app.apk anchor is not.
        assertEquals(Arrays.asList(site.base + "/sub/news.html", site.base + "/sub/sport.html"), result);
        assertEquals(site.base + "/redirect", browseData.getUrl());
        assertEquals(5, browseData.getResourceCount());
        assertEquals("200", browseData.getWorkFlowCode());
        assertEquals("127.0.0.1", browseData.getWorkFlowIp());
        assertEquals(site.base + "/index.html", browseData.getWorkFlowUrl());
        assertTrue(browseData.getFirstPakageDuration() > 0);
    }

    @Test
    public void loopEventsFollowEachPageToItsStream() throws Exception {
        CDNEngineDoor door = new CDNEngineDoor();
        WebView view = openEngine(door, site.base + "/index.html", "livevideo", "1");
        String html = BrowserPlayer.playNextLoad(view, null, 10000);
        BrowserPlayer.runBridgeScript(view, html, 15000);
        // Any http URL differs from "javascript", so the wait returns as soon as the last load is
        // an http URL again, which is the engine's next page after the bridge call.
        String sub = BrowserPlayer.playNextLoad(view, "javascript", 10000);
        assertEquals(site.base + "/sub/news.html", shadowOf(view).getLastLoadedUrl());
        BrowserPlayer.runBridgeScript(view, sub, 15000);
        // Plays the page loaded after the sub page's bridge call, whose URL is not checked.
        BrowserPlayer.playNextLoad(view, "javascript", 10000);
        BrowserPlayer.waitFor(() -> finished, 15000);
        door.teardown4test();
        // The sub page's absolute video source is the only stream expected.
        assertEquals(Collections.singletonList(site.base + "/media/clip.mp4"), result);
    }

    @Test
    public void aLoopPageWithoutStreamStillEnds() throws Exception {
        CDNEngineDoor door = new CDNEngineDoor();
        WebView view = openEngine(door, site.base + "/index.html", "livevideo", "1");
        String html = BrowserPlayer.playNextLoad(view, null, 10000);
        BrowserPlayer.runBridgeScript(view, html, 15000);
        String sub = BrowserPlayer.playNextLoad(view, "javascript", 10000);
        // Renaming the video to clip.webm in the HTML given to the bridge leaves the sub page with
        // no .mp4, and the run must still finish, with an empty list.
        BrowserPlayer.runBridgeScript(view, sub.replace("clip.mp4", "clip.webm"), 15000);
        BrowserPlayer.waitFor(() -> finished, 15000);
        door.teardown4test();
        assertEquals(Collections.emptyList(), result);
    }

    @Test
    public void includeAndExceptComeFromTheLongestMatchingDomain() {
        TestResultData data = AnysyJsonData.getMaxDataBean("browse", site.base + "/index.html", AnysyJsonData.getFromStr(
                "[{\"type\":\"browse\",\"domain\":\"127.0.0.1\",\"include\":\"sub\",\"except\":\"sport\",\"event\":[]},"
                        + "{\"type\":\"browse\",\"domain\":\"\",\"include\":\"\",\"except\":\"\",\"event\":[]}]", "browse"));
        assertEquals("sub", data.getInclude());
        assertEquals("sport", data.getExcept());
    }

    @Test
    public void pageTimeoutEndsWithAnError() throws Exception {
        CDNEngineDoor door = new CDNEngineDoor();
        // Unlike openEngine, the last argument is "1" rather than "30", and no page is played, so
        // the run must end with the codes below and a non-empty error.
        assertTrue(door.onSetup(app, site.base + "/index.html", false, "cdn_script/CDNScript_download_v1.0.0.json",
                "download", "1", "5", this, "4", "1"));
        door.onExcute();
        Robolectric.buildActivity(CDNEngineTestActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        BrowserPlayer.waitFor(() -> finished, 15000);
        door.teardown4test();
        assertEquals("1100", browseData.getWorkFlowCode());
        assertEquals("2301", browseData.getTestFlowCode());
        assertFalse(error.isEmpty());
    }

    @Test
    public void linkExtractionFetchesThePageWhenNoHtmlIsGiven() {
        AcquireURLTools tools = new AcquireURLTools();
        // The pattern matches only the app.apk anchor on the home page, and the expected entry is
        // absolute although the href is relative.
        assertEquals(Collections.singletonList(site.base + "/files/app.apk"),
                tools.getResourceUrlList("web", site.base + "/index.html", null, "href=\"[^\"]+\\.apk\""));
        // A host under .invalid cannot resolve, and the result is then the single entry "-1".
        assertEquals(Collections.singletonList("-1"),
                tools.getResourceUrlList("web", "http://no-such-host.invalid/", null, "href=\"[^\"]+\""));
    }
}
