package com.cmcc.datiba.activity;

import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.utils.SerUrlS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The manifest's Application starts and sets the server URLs from its settings. */
@RunWith(RobolectricTestRunner.class)
public class DaTiBaApplicationTest {

    @Test
    public void serverUrlsComeFromHostIpOrTheLastLoginIpInDebug() {
        DaTiBaApplication app = (DaTiBaApplication) RuntimeEnvironment.getApplication();
        assertSame(app, DaTiBaApplication.getInstance());
        assertTrue(DaTiBaApplication.IS_DEBUG); // PACKAGE_MODEL debug

        // debug: no saved server box entry -> the HOST_IP meta-data
        AppSettingManager.saveLastLoginIp(app, "");
        app.onCreate();
        assertEquals("http://127.0.0.1:8090/", SerUrlS.SERVER_URL5);
        assertEquals("http://127.0.0.1:8090/datiba.txt", SerUrlS.VERSION_INFO);
        assertEquals("http://127.0.0.1:8090/phoneapk/DaTiBa.apk", SerUrlS.APK_DOWNLOAD);
        assertEquals("http://127.0.0.1:8090/uploadimg/", SerUrlS.PIC_DOWNLOAD);

        // debug: the IP typed at the last login wins
        AppSettingManager.saveLastLoginIp(app, "127.0.0.1:4321");
        app.onCreate();
        assertEquals("http://127.0.0.1:4321/", SerUrlS.SERVER_URL5);
        assertEquals("http://127.0.0.1:4321/uploadimg/", SerUrlS.PIC_DOWNLOAD);
    }
}
