/*
 * Drives RemoteCaseUtil.init through its pre-check, breaking one condition at a time. precheck()
 * asserts that init refuses with exactly one callFail and returns that call's code. The second
 * test checks FileUtil.getProvince on addresses that hold only a province or a municipality.
 */
package com.evrerel.mossdk.mostest;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.example.datiba.servey.start.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MOS call pre-check: storage of at least 500 MB, a data connection, GPS, then the phone
 * model's entry in phonetype.json; the first failing condition is refused with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCaseUtilTest {

    /**
     * Error codes sent to callFail since the last precheck() cleared them.
     */
    private final List<String> fails = new ArrayList<String>();
    private final RemoteCaseUtil.onTestStateListener listener = new RemoteCaseUtil.onTestStateListener() {
        public void showDetailLog(String report) {
        }

        public void testFinish() {
        }

        public void endCall() {
        }

        public void callFail(String errorcode, String msg) {
            fails.add(errorcode);
        }
    };

    private String precheck() {
        fails.clear();
        // Gets the util for the application context and sets the listener before init runs.
        RemoteCaseUtil util = RemoteCaseUtil.getRemoteCaseUtil(RuntimeEnvironment.getApplication());
        util.setTestFinishListener(listener);
        assertFalse(util.init());
        util.stop();
        assertEquals(1, fails.size());
        return fails.get(0);
    }

    /**
     * The model list sits under the SDK root, in log/phonetype.
     */
    private static File phonetypeFile() {
        return new File(OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/log/phonetype/phonetype.json");
    }

    private static void phonetype(String json) throws Exception {
        File f = phonetypeFile();
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes("utf-8"));
    }

    /** The SDK's init restores the bundled model list only where none is left. */
    @After
    public void tearDown() {
        phonetypeFile().delete();
    }

    @Test
    public void preCheckRefusesWithTheCodeOfTheFirstFailingCondition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp();
        // Robolectric reports the model as "robolectric", so this white list passes the model
        // check while earlier conditions are broken.
        phonetype("{\"version\":1,\"white_list\":{\"robolectric\":{\"file_path\":\"CallRecord\",\"file_ext\":\".wav\"}}}");
        // 400 MB is under the 500 MB floor, so init refuses with 0003.
        Phone.freeSpace(400);
        assertEquals("0003", precheck());
        // Phone.setUp gives back the storage, so the refusal now comes from the missing network.
        Phone.setUp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0401", precheck());
        Phone.setUp();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("0402", precheck());
        // GPS is switched back on here directly. The model list then decides the last two codes:
        // 0001 when the model is not on the white list, and 0002 when it is on the black list.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        phonetype("{\"version\":1,\"white_list\":{\"other\":{\"file_path\":\"CallRecord\",\"file_ext\":\".wav\"}}}");
        assertEquals("0001", precheck());
        phonetype("{\"version\":1,\"black_list\":{\"robolectric\":{}}}");
        assertEquals("0002", precheck());
    }

    /** start() reads the province and city from the call's address. */
    @Test
    public void anAddressOfOnlyAProvinceOrMunicipalityGivesIt() {
        // With no city after the province or municipality, the result is that name followed by a
        // comma.
        assertEquals("北京市,", FileUtil.getProvince("北京市"));
        assertEquals("广东省,", FileUtil.getProvince("广东省"));
    }
}
