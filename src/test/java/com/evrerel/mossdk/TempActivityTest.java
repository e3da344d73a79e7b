/*
 * Checks that building TempActivity switches on MOS mode and puts the dial-MOS case zip and the
 * model list into the SDK folders, and that destroying the screen switches MOS mode off again.
 */
package com.evrerel.mossdk;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;

import com.example.datiba.servey.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.saga.SagaServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The MOS SDK's start and stop: the temp screen starts the SDK in MOS mode with the
 * dial-MOS case and the model list in place, and stops it when it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {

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
        MosPlatform.stop(saga);
    }

    @Test
    public void screenStartsAndStopsTheSdk() throws Exception {
        // The SDK's root on the fake SD card, which holds the plan and log trees checked below.
        String root = OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE;
        ActivityController<TempActivity> controller = Robolectric.buildActivity(TempActivity.class).setup();
        assertTrue(OTSEngineConf.isMosSDK);
        assertTrue(new File(root + "/plan/casefile/dialmos/OSQ.V1.0-05006.5000.zip").isFile());
        assertTrue(new File(root + "/log/phonetype/phonetype.json").isFile());
        // A close that comes during an init is skipped, so the test waits for the init to end
        // before destroying the screen.
        MosPlatform.awaitInit();
        controller.pause().stop().destroy();
        assertFalse(OTSEngineConf.isMosSDK);
    }
}
