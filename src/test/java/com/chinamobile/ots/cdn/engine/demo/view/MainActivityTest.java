/*
 * Robolectric tests for the demo app's home screen and its browse demo. The first test clicks each
 * home button in turn and checks that it starts the matching activity, then builds the first six
 * screens and checks that every grid cell shows an icon. The other two start a LocalSite, run a
 * PresenterExcutor on its index page from TestBrowseActivity, and build the TestLoadUrlActivity it
 * starts. One plays the page in the WebView and reads the found links from a dialog; the other
 * lowers the page timeout and waits for the screen to finish itself. EngineSetting.timeout is
 * static and shared, so it is saved before each test and put back after it.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cdn.browse.BrowserPlayer;
import com.chinamobile.cdn.browse.LocalSite;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterExcutor;
import com.chinamobile.ots.cdn.engine.utils.EngineSetting;
import com.chinamobile.ots.cdn.engine.view.CDNEngineTestActivity;
import com.example.datiba.servey.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CDN engine demo home opens each demo screen; a demo test finds the links of a local page, or ends on its page timeout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The value EngineSetting.timeout held before the test, written back by restorePageTimeout.
     */
    private String timeout;

    /** The demo screens share the engine's page timeout, which an engine run before may have changed. */
    @Before
    public void defaultPageTimeout() {
        timeout = EngineSetting.timeout;
        // Every test starts from "30"; pageTimeoutClosesTheDemoTest lowers it again itself.
        EngineSetting.timeout = "30";
    }

    /**
     * JUnit runs this even when the test fails, so a lowered timeout cannot leak into later tests
     * in the same JVM.
     */
    @After
    public void restorePageTimeout() {
        EngineSetting.timeout = timeout;
    }

    @Test
    public void homeOpensEachDemoScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content frame is taken as the layout that holds only the buttons;
        // the count check below depends on that.
        ViewGroup buttons = (ViewGroup) home.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        List<Class<? extends Activity>> screens = Arrays.asList(TestLiveVideoActivity.class, TestVideoActivity.class,
                TestBrowseActivity.class, TestDownloadActivity.class, TestAudioActivity.class, TestOtherActivity.class,
                CDNEngineTestActivity.class);
        // An added or removed home button fails here, before any click, because the count must
        // equal the seven screens.
        assertEquals(screens.size(), buttons.getChildCount());
        for (int i = 0; i < screens.size(); i++) {
            ((Button) buttons.getChildAt(i)).performClick();
            // getNextStartedActivity removes the intent from Robolectric's queue, so each click's
            // intent is read exactly once.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            // Only the first six screens are built; the seventh, CDNEngineTestActivity, is checked
            // only by the intent it received.
            if (i < 6) {
                // Building from the started intent hands the screen whatever extras the home
                // button put into it.
                Activity screen = Robolectric.buildActivity(screens.get(i), started).setup().get();
                GridView grid = (GridView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                assertTrue(grid.getAdapter().getCount() > 0);
                for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                    // A null convertView makes a new cell for each position; the cast holds only
                    // while every cell is a bare ImageView.
                    ImageView icon = (ImageView) grid.getAdapter().getView(p, null, grid);
                    assertTrue(screens.get(i).getSimpleName() + " icon " + p, icon.getDrawable() != null);
                }
            }
        }
    }

    @Test
    public void demoTestShowsTheLinksOfALocalPage() throws Exception {
        LocalSite site = new LocalSite();
        try {
            Activity grid = Robolectric.buildActivity(TestBrowseActivity.class).setup().get();
            PresenterExcutor presenter = new PresenterExcutor(grid, site.base + "/index.html", true);
            assertTrue(presenter.onSetup("browse", "browse"));
            presenter.onExcutor();
            // onExcutor is expected to have started exactly one activity from the grid screen, and
            // that intent opens TestLoadUrlActivity.
            Intent started = shadowOf(grid).getNextStartedActivity();
            TestLoadUrlActivity screen = Robolectric.buildActivity(TestLoadUrlActivity.class, started).setup().get();
            WebView view = screen.findViewById(R.id.wb_url);
            // The HTML returned for the WebView's next load, waited for up to 10 s, is the input
            // to runBridgeScript.
            String html = BrowserPlayer.playNextLoad(view, null, 10000);
            BrowserPlayer.runBridgeScript(view, html, 15000);
            BrowserPlayer.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Both links of index.html must appear as absolute URLs on the site's base, in this
            // order, inside one bracketed list.
            assertEquals("[" + site.base + "/sub/news.html, " + site.base + "/sub/sport.html]",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("测试完成", ((TextView) screen.findViewById(R.id.tv_url)).getText().toString());
        } finally {
            // Stopping in finally shuts the LocalSite down even when an assertion above fails.
            site.stop();
        }
    }

    @Test
    public void pageTimeoutClosesTheDemoTest() throws Exception {
        // One second, so the timeout ends the run well inside the 10 s wait below.
        EngineSetting.timeout = "1";
        LocalSite site = new LocalSite();
        try {
            Activity grid = Robolectric.buildActivity(TestBrowseActivity.class).setup().get();
            PresenterExcutor presenter = new PresenterExcutor(grid, site.base + "/index.html", true);
            assertTrue(presenter.onSetup("browse", "browse"));
            presenter.onExcutor();
            // The page is never played, so it never finishes loading.
            TestLoadUrlActivity screen = Robolectric.buildActivity(TestLoadUrlActivity.class,
                    shadowOf(grid).getNextStartedActivity()).setup().get();
            // isFinishing turns true only once the activity calls finish; with the page never
            // played, only the timeout is left to do that.
            BrowserPlayer.waitFor(screen::isFinishing, 10000);
        } finally {
            site.stop();
        }
    }
}
