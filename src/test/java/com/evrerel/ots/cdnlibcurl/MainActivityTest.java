/*
 * Runs the libcurl download capability directly, with its links in an inline parameter JSON, and
 * collects what it hands to the BreakSumInfoInter callbacks. It gets summary entities when isSum
 * is true and resource rows when it is false. Each run sets the capability up, executes it and
 * waits up to 60 s for isTestFinish, and every test is followed by its teardown. Two further tests
 * call the native download callback and the header parser directly, without a run.
 */
package com.evrerel.ots.cdnlibcurl;

import android.os.Bundle;

import com.chinamobile.cdn.browse.BrowserPlayer;
import com.chinamobile.cdn.browse.LocalSite;
import com.chinamobile.ots.nativemethod.HttpDownloadCallback;
import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdn.dnslibcurl.BreakSumInfoInter;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackEntity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;
import com.evrerel.ots.cdnlibcurl.report.ResourceReportEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The libcurl download capability downloads through the native library. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalSite site;
    private MainActivity lib;
    /**
     * Copy-on-write lists let the callbacks add entries while the test thread reads them.
     */
    private final List<HttpCallBackInfoEntity> sums = new CopyOnWriteArrayList<>();
    private final List<String> rows = new CopyOnWriteArrayList<>();
    /**
     * The value put into maxthreadnumber; one test raises it to 31.
     */
    private String threads = "2";

    @Before
    public void start() throws Exception {
        System.loadLibrary("LibcurlTest");
        System.loadLibrary("OTSCapacitySDK");
        site = new LocalSite();
    }

    /** Resets the capability's static state even when a test failed, so later runs start clean. */
    @After
    public void stop() {
        if (lib != null) {
            lib.teardown4test();
        }
        site.stop();
    }

    private void run(boolean isSum, String links) throws Exception {
        File caseDir = tmp.newFolder();
        File out = new File(tmp.newFolder(), "OSQ.V1.0-04012.1.csv");
        Bundle b = new Bundle();
        // Links go comma-separated into linkname, and faBrowse names the parent page.
        b.putString("taskItemParam", "{\"taskitemname\":\"cdnsniffer\",\"taskitempara\":{\"linkname\":\"" + links
                + "\",\"addrtype\":\"0\",\"urlruntimes\":\"1\",\"maxthreadnumber\":\"" + threads + "\",\"servicetesttimeout\":\"20\","
                + "\"faBrowse\":\"" + site.base + "/index.html\"}}");
        b.putString("taskItemParamPath", new File(caseDir, "case.json").getAbsolutePath());
        b.putString("taskItemOutputPath", out.getAbsolutePath());
        b.putString("taskItemOutputDetailReportPath", out.getAbsolutePath());
        b.putString("taskItemTempPath", tmp.newFolder().getAbsolutePath());
        // isSum chooses the output the tests read: entities through getSumInfo when true, rows
        // through getResInfo when false.
        b.putBoolean("isSum", isSum);
        b.putBoolean("isEnginStart", false);
        lib = new MainActivity();
        lib.setInterfaces(new BreakSumInfoInter() {
            @Override
            public void getSumInfo(HttpCallBackInfoEntity e) {
                sums.add(e);
            }

            @Override
            public void getResInfo(String row) {
                rows.add(row);
            }
        });
        assertEquals("success", lib.setup4test(RuntimeEnvironment.getApplication(), b));
        lib.executeTest();
        // Blocks until isTestFinish is true or 60 s pass.
        BrowserPlayer.waitFor(lib::isTestFinish, 60000);
    }

    @Test
    public void downloadsEachUrlWithTimingsAndRedirects() throws Exception {
        // One redirecting link and one media file: the redirect is expected to count 1 jump and
        // end in 200 from 127.0.0.1.
        run(true, site.base + "/redirect," + site.base + "/media/song.mp3");
        assertEquals(2, sums.size());
        HttpCallBackInfoEntity redirected = sums.stream().filter(e -> e.getTargetURL().endsWith("/redirect")).findFirst().get();
        assertEquals("200", redirected.getRequestTypeCode());
        assertEquals("127.0.0.1", redirected.getTestIP());
        assertEquals("1", redirected.getJumpCount());
        assertTrue(redirected.getDownProcess(), redirected.getDownProcess().contains("\"redirect_count\""));
        HttpCallBackInfoEntity song = sums.stream().filter(e -> e.getTargetURL().endsWith(".mp3")).findFirst().get();
        // Sizes are two-decimal strings, 65536.00 bytes for the song, and isSuccess holds
        // code:message, with code 0 for success.
        assertEquals("65536.00", song.getTotal_size());
        assertTrue(song.getIsSuccess(), song.getIsSuccess().startsWith("0:"));
        assertTrue(song.getHeaderInfo(), song.getHeaderInfo().contains("X-cache: HIT"));
    }

    @Test
    public void aCaseAskingForMoreThreadsThanThePoolHoldsStillRuns() throws Exception {
        // Asks for 31 threads, more than the pool holds; the run must still finish and report its
        // one link.
        threads = "31";
        run(true, site.base + "/img/logo.png");
        assertEquals(1, sums.size());
    }

    @Test
    public void writesOneResourceRowPerResource() throws Exception {
        // One good and one missing link each give a row; the missing one has 404 at index 10.
        run(false, site.base + "/img/logo.png," + site.base + "/missing.png");
        assertEquals(2, rows.size());
        String ok = rows.stream().filter(r -> r.contains("/img/logo.png")).findFirst().get();
        assertTrue(ok, ok.endsWith("|summaryContentSub"));
        String[] cols = ok.split(",");
        // In the row, index 5 is the size, 10 the HTTP code and 12 the success count.
        assertEquals("2048.00", cols[5]);
        assertEquals("200", cols[10]);
        assertEquals("1", cols[12]);
        String missing = rows.stream().filter(r -> r.contains("/missing.png")).findFirst().get();
        assertEquals("404", missing.split(",")[10]);
    }

    @Test
    public void aFailedDownloadWithAZeroInItsCodeIsNoSuccess() {
        // Saves the global isSum flag and restores it, and clears the shared callback store
        // afterwards, so other tests are not affected.
        boolean isSum = TestSettings.isSum;
        try {
            TestSettings.isSum = false;
            // Result 60 contains a 0 but is not code 0, so it must count as a failure. With isSum
            // false the entry is read by tag t60 from one map, with isSum true from the lib map.
            new HttpDownloadCallback().finish("60:SSL peer certificate or SSH remote key was not OK", "", "t60",
                    site.base + "/img/logo.png", "0", "0", new byte[0]);
            assertEquals("0", HttpCallBackEntity.getInstance().getHashMap("t60").getIsSuccess());
            TestSettings.isSum = true;
            new HttpDownloadCallback().finish("60:SSL peer certificate or SSH remote key was not OK", "", "t60",
                    site.base + "/img/logo.png", "0", "0", new byte[0]);
            assertEquals("0", HttpCallBackEntity.getInstance().getLibHashMap("t60").getSuccessCount());
        } finally {
            TestSettings.isSum = isSum;
            HttpCallBackEntity.getInstance().clear();
        }
    }

    @Test
    public void aHeaderValueNamingTheProtocolKeepsTheWholeLastResponse() {
        ResourceReportEntity e = new ResourceReportEntity();
        // Two responses separated by a blank line. Only the last is kept, its lines joined with ;,
        // and the Via value containing HTTP/1.1 must not start a new response.
        e.setHeaderInfo("HTTP/1.1 302 Found\r\nLocation: /a\r\n\r\nHTTP/1.1 200 OK\r\nX-Cache: HIT\r\nVia: HTTP/1.1 proxy\r\n");
        assertEquals("HTTP/1.1 200 OK;X-Cache: HIT;Via: HTTP/1.1 proxy;", e.getHeaderInfo());
        assertEquals("X-Cache: HIT;", e.getHeaderInfoHIT());
    }
}
