/*
 * Exercises the network monitor service against a local SurveyServer. The first test registers the
 * service's binder with the shadow application so that MainActivity's bindService reaches it, and
 * accepts the collection prompt. It then changes the network type from UMTS to LTE and polls the
 * server's db.json until a networkStatus record appears. That record must describe the UMTS stay,
 * with the user's uid and city and a duration in milliseconds. The second test feeds GSM signal
 * strengths straight to the telephony shadow and reads the kept value back through the binder.
 */
package com.cmcc.datiba.service;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.servey.MonitorServiceAidlInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitor service, bound from the main screen when allowed, samples the phone's network and uploads each stay. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and its base URL becomes the app's host, so
        // every request in the test goes to this server.
        server = SurveyServer.start(tmp.newFolder("survey"), 0);
        DaTiBaApplication.setHostIp(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // The user info is shared application state; clearing it keeps one test's signed-in user
        // out of the next.
        DaTiBaApplication.clearUserInfo();
    }

    @Test
    public void theMainScreenBindsTheMonitorThatUploadsAChangeOfNetworkType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The network starts on UMTS, the type the uploaded stay must report later.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);

        // the service that bindService reaches
        Intent intent = MonitorService.generateServiceIntent(app, "1", "杭州", "浙江");
        ServiceController<MonitorService> controller = Robolectric.buildService(MonitorService.class, intent).create();
        // Robolectric does not start services on bindService; registering this binder for the
        // intent makes the main screen's bind receive this very binder.
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MonitorService.class), binder);

        // a signed-in user allows the collection when the main screen first asks
        DaTiBaApplication.getUserInfo().parseData(new JSONObject().put("uid", "1").put("city", "杭州").put("pname", "浙江"));
        DaTiBaApplication.getUserInfo().setLogin(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // button1 is the dialog's positive button; idling the main looper afterwards runs what the
        // click posted, after which the collection setting reads true.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettingManager.readIsCollectNetworkType(app));
        // Lets real time pass on the UMTS stay before the switch to LTE ends it.
        Thread.sleep(500);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        JsonArray uploads = null;
        // Polls up to 400 rounds of 25 ms sleep plus 25 ms of looper time, about 10 s of wall
        // time, until db.json holds a non-empty networkStatus array.
        for (int i = 0; i < 400 && (uploads == null || uploads.size() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(
                    new File(server.getDataDir(), "db.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            uploads = db.getAsJsonArray("networkStatus");
        }
        // Teardown order: the main screen first, then stopMonitorNetworkType through the same
        // binder, then the service itself.
        main.pause().stop().destroy();
        MonitorServiceAidlInterface.Stub.asInterface(binder).stopMonitorNetworkType();
        controller.destroy();

        assertTrue("no upload", uploads != null && uploads.size() > 0);
        // The first record is the UMTS stay that the change to LTE closed.
        JsonObject stay = uploads.get(0).getAsJsonObject();
        assertEquals("UMTS", stay.get("dataNetworkType").getAsString());
        assertEquals("1", stay.get("uid").getAsString());
        assertEquals("杭州", stay.get("city").getAsString());
        assertTrue(stay.get("durationTime").getAsString().matches("\\d+ms"));
    }

    @Test
    public void theServiceKeepsTheLastKnownGsmSignalInDbm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = MonitorService.generateServiceIntent(app, "1", "杭州", "浙江");
        ServiceController<MonitorService> controller = Robolectric.buildService(MonitorService.class, intent).create();
        // Casting to MonitorBinder reads getReceivedSignalStrength directly, without going through
        // AIDL.
        MonitorBinder binder = (MonitorBinder) controller.get().onBind(intent);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // A GSM cell at -93 dBm; the name records it as ASU 10, since ASU = (dBm + 113) / 2 = (-93
        // + 113) / 2 = 10.
        SignalStrength asu10 = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build())).build();
        shadowOf(tm).setSignalStrength(asu10);
        // Idling the main looper lets the posted signal change reach the service before the binder
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-93, binder.getReceivedSignalStrength());
        // no GSM cell: the platform reports 99, unknown
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        shadowOf(Looper.getMainLooper()).idle();
        // The unknown reading leaves the last known value in place, so -93 remains.
        assertEquals(-93, binder.getReceivedSignalStrength());
        controller.destroy();
    }
}
