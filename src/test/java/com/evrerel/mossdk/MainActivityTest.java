package com.evrerel.mossdk;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.upload.wav.UploadWavManager;
import com.chinamobile.ots.upload.wav.db.Mos_Database;
import com.evrerel.mossdk.mostest.Mossdk_Database;
import com.evrerel.mossdk.mostest.ReportDetail;
import com.example.datiba.servey.R;
import com.example.datiba.servey.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One MOS cycle from the demo screen: the start button passes the pre-check,
 * the engine runs the dial-MOS case (capacity stand-in), the detail report is split into pieces
 * waiting for their score, the call's recording goes to the upload folder; behind the licence
 * check (the platform stand-in refuses it) the WAV upload loop that a licensed login starts sends
 * it to the platform stand-in, whose score comes back into both databases and onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer saga;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        saga = MosPlatform.start(new File(tmp.getRoot(), "saga"));
    }

    @After
    public void tearDown() throws Exception {
        // The upload loop is stopped before the platform, so it is not left calling a stopped
        // server.
        UploadWavManager.getInstance().stopTestReportUploadThread();
        MosPlatform.stop(saga);
    }

    @Test
    public void startButtonRunsOneMosCycleAndListsTheScore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        UploadWavManager.getInstance().init(app).startTestReportUploadWavThread();

        activity.findViewById(R.id.mos_test_start).performClick();
        ListView list = (ListView) activity.findViewById(R.id.mos_list);
        // Runs the main looper until the list holds the test-time line and at least one piece, or
        // 90 s pass. Each idle runs the posted UI work, and the sleep gives the background threads
        // time.
        long end = System.currentTimeMillis() + 90000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() < 2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull("scores listed", list.getAdapter());
        // Item 0 is the test time after its label, and item 1 is the first piece as
        // "<time>_1：<score>". Both use full-width colons.
        String testTime = ((String) list.getAdapter().getItem(0)).replace("测试时间：", "");
        String piece = (String) list.getAdapter().getItem(1);
        assertTrue(piece, piece.startsWith(testTime + "_1："));
        String score = piece.substring(piece.indexOf('：') + 1);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(alert).getMessage().toString().endsWith("sourceID:\n" + testTime));

        // Recordings and zips are named from the case's fixed prefix, the test time and the piece
        // number.
        String tag = "00000000_05006.5000_0-" + testTime + "_1";
        File[] codes = new File(saga.getDataDir(), "wav").listFiles();
        assertTrue(new File(codes[0], tag + ".record.wav").isFile());
        assertTrue(new File(OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/upload/" + tag + ".zip").isFile());
        Cursor c = Mos_Database.getInstance(app).selectmos(tag);
        assertTrue(c.moveToNext());
        // Column 2 of the MOS row holds the score.
        assertEquals(score, c.getString(2));
        c.close();
        String stored = null;
        // Report rows carry the piece suffix in their test time, so they are matched on
        // "<time>_1".
        for (ReportDetail d : Mossdk_Database.getInstance(app).selectReportdetail(null)) {
            if (d.getTestTime().equals(testTime + "_1")) {
                stored = d.getMos();
            }
        }
        assertEquals(score, stored);

        // The screen is taken down before tearDown stops the upload loop and the platform.
        controller.pause().stop().destroy();
    }
}
