/*
 * Checks the update flow against a local SurveyServer. With the version file as seeded, no dialog
 * appears. With a version file naming 1.1, the dialog shows its content text, and the positive
 * button downloads a four-byte package that fails the package check and is removed. Dialogs and
 * toasts are found through Robolectric's shadows, and waitFor bridges the helper's background work
 * and the main looper.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cmcc.datiba.activity.DaTiBaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check reads datiba.txt, offers the download and checks the package it gets. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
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

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
     * callbacks posted from worker threads run; on timeout it returns silently and leaves the
     * failure to the assertion that follows.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndRefusedWhenNotSignedLikeTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the seeded version is the installed one: nothing is offered
        new UpdateHelper(activity).checkIsNeedUpdate();
        // The fixed wait and one idle give the check time to finish; a dialog appearing anyway
        // would be caught by the null check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Files.write(new File(server.getDataDir(), "www/datiba.txt").toPath(),
                "{\"versionName\":\"1.1\",\"isserver\":\"0\",\"update_content\":\"修复问题\"}".getBytes(StandardCharsets.UTF_8));
        // Four bytes beginning with PK resemble a zip header but are no package signed like the
        // app, so the install check rejects them.
        byte[] apk = {'P', 'K', 9, 9};
        File apkFile = new File(server.getDataDir(), "www/phoneapk/DaTiBa.apk");
        apkFile.getParentFile().mkdirs();
        Files.write(apkFile.toPath(), apk);
        new UpdateHelper(activity).checkIsNeedUpdate();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("安装文件校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        // The rejected download must also be gone from the fixed download path.
        assertEquals(false, new File(DTBConstants.DOWNLOAD_APK_FILE_FULL_PATH).exists());
    }
}
