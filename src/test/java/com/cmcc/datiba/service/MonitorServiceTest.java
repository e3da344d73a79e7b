package com.cmcc.datiba.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.example.datiba.servey.MonitorServiceAidlInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C10: the bound monitor service samples the phone's network and uploads each stay (B24). */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        server = SurveyServer.start(tmp.newFolder("survey"), 0);
        DaTiBaApplication.setHostIp(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aChangeOfNetworkTypeUploadsThePreviousStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);

        Intent intent = MonitorService.generateServiceIntent(app, "1", "杭州", "浙江");
        ServiceController<MonitorService> controller = Robolectric.buildService(MonitorService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        MonitorServiceAidlInterface monitor = MonitorServiceAidlInterface.Stub.asInterface(binder);
        monitor.startMonitorNetworkType();
        Thread.sleep(500);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        JsonArray uploads = null;
        for (int i = 0; i < 400 && (uploads == null || uploads.size() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(
                    new File(server.getDataDir(), "db.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            uploads = db.getAsJsonArray("networkStatus");
        }
        monitor.stopMonitorNetworkType();
        controller.destroy();

        assertTrue("no upload", uploads != null && uploads.size() > 0);
        JsonObject stay = uploads.get(0).getAsJsonObject();
        assertEquals("UMTS", stay.get("dataNetworkType").getAsString());
        assertEquals("1", stay.get("uid").getAsString());
        assertEquals("杭州", stay.get("city").getAsString());
        assertTrue(stay.get("durationTime").getAsString().matches("\\d+ms"));
    }
}
