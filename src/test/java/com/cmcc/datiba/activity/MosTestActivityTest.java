/*
 * Robolectric tests of MosTestActivity with MosPlatform serving a SagaServer from a temporary
 * folder, after Phone.setUp has prepared the device values. Each test builds the screen with an
 * address, coordinates and question number and presses start; the successful call is polled for up
 * to about 60 s until the screen finishes with the call's id and parsed data. The refused cases
 * lower free space to 100 so the pre-check shows a dialog, and check that start can be pressed
 * again. Tear-down waits for SDK start-up, destroys the screen, stops the score poll by reflection
 * and then stops the server.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean;
import com.example.datiba.servey.R;
import com.evrerel.mossdk.MosPlatform;
import com.evrerel.mossdk.mostest.MosHelper;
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
import java.lang.reflect.Method;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VoLTE MOS call test of a survey question: the start button runs one MOS call through
 * the SDK and the page returns the call's id "IMEI,start time" with the device and network
 * details; a refused pre-check shows its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class MosTestActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer saga;
    private ActivityController<MosTestActivity> controller;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        saga = MosPlatform.start(new File(tmp.getRoot(), "saga"));
    }

    @After
    public void tearDown() throws Exception {
        // Waiting for SDK start-up before destroying keeps tear-down from racing it; controller is
        // always set, as every test calls start().
        MosPlatform.awaitInit();
        controller.pause().stop().destroy();
        // the score poll that a finished call starts runs on for up to 120 s: it ends with the test
        Method stopTimeLoop = MosHelper.class.getDeclaredMethod("stopTimeLoop");
        // stopTimeLoop is a private static method of MosHelper, so it is made accessible and
        // invoked with a null target.
        stopTimeLoop.setAccessible(true);
        stopTimeLoop.invoke(null);
        MosPlatform.stop(saga);
    }

    private MosTestActivity start() {
        // The question number "Q7" comes back in the parsed result bean.
        Intent intent = MosTestActivity.generateIntent(RuntimeEnvironment.getApplication(), "中国江西省南昌市青云谱区",
                28.655556, 115.922791, "Q7");
        controller = Robolectric.buildActivity(MosTestActivity.class, intent).setup();
        MosTestActivity activity = controller.get();
        activity.findViewById(R.id.btn_start_test).performClick();
        return activity;
    }

    @Test
    public void startButtonReturnsTheCallsId() throws Exception {
        MosTestActivity activity = start();
        // Up to 600 rounds of 100 ms, idling the main looper each round so posted SDK callbacks
        // run, stop early once the screen finishes.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String id = result.getStringExtra("intent_key_volte_test");
        // The id is the IMEI, a comma, a four-digit number and six more underscore-separated
        // numbers.
        assertTrue(id, id.matches(Phone.IMEI + ",\\d{4}(_\\d+){6}"));
        VoLteTestDataBean bean = result.getParcelableExtra("intent_key_volte_test_parsed_json");
        assertEquals("Q7", bean.getQuestionNum());
    }

    @Test
    public void refusedPreCheckShowsItsReason() throws Exception {
        // Reporting 100 as free space makes the storage pre-check refuse the call.
        Phone.freeSpace(100);
        start();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("手机可用存储空间过小,请清理！！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void refusedStartCanBePressedAgain() throws Exception {
        Phone.freeSpace(100);
        MosTestActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.dismiss();
        activity.findViewById(R.id.btn_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog proves the second press ran the pre-check again rather than being ignored.
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
