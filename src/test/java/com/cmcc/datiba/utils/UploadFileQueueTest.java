/*
 * Checks two upload paths against a local SurveyServer. The queue test hands UploadFileQueue three
 * paths and three server names: one path written with @ for /, one plain, and one naming a missing
 * file. It waits on the main looper for the finish callback, then checks the failure code and
 * count, the bytes stored under www/uploadimg and the first progress text. The zip test calls
 * DTBTaskEngine directly and, since the engine sends from its own thread, polls the file system
 * for the stored zip instead of the looper.
 */
package com.cmcc.datiba.utils;

import android.os.Looper;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.engine.DTBTaskEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answer files go to the server stand-in one after the other. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileQueueTest {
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
    public void queueUploadsEachFileAndCountsTheFailed() throws Exception {
        File picture = tmp.newFile("p1.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        File voice = tmp.newFile("v1.wav");
        Files.write(voice.toPath(), new byte[] {5, 6});
        // paths come with "@" for "/" as the answer strings keep them
        List<String> paths = new ArrayList<String>(Arrays.asList(picture.getPath().replace('/', '@'),
                voice.getPath(), new File(tmp.getRoot(), "gone.jpg").getPath()));
        // Names pair with paths by position; the server stores each file under its name, not its
        // local one.
        List<String> names = Arrays.asList("P1001_7_1.jpg", "P1001_7_2.wav", "P1001_7_3.jpg");
        final List<String> progress = new ArrayList<String>();
        final Object[] finish = new Object[2];
        UploadFileQueue queue = new UploadFileQueue(paths, names);
        queue.setUploadFileListener(new UploadFileQueue.UploadFileQueueListener() {
            @Override
            public void onUploadInProgress(String msg) {
                progress.add(msg);
            }

            @Override
            public void onUploadFinish(int resultCode, String resultMsg) {
                finish[0] = resultCode;
                finish[1] = resultMsg;
            }
        });
        queue.startUpload();
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper so listener calls posted
        // to it run; finish[0] turns non-null only in onUploadFinish.
        for (int i = 0; i < 1000 && finish[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(UploadFileQueue.UPLOAD_FILE_FAILED, finish[0]);
        assertEquals("有1个文件上传失败", finish[1]);
        File stored = new File(server.getDataDir(), "www/uploadimg");
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(stored, "P1001_7_1.jpg").toPath()));
        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(new File(stored, "P1001_7_2.wav").toPath()));
        // Counting is one-based for the current file, and the other two are reported as remaining.
        assertTrue(progress.get(0).startsWith("正在上传第1个文件，还剩2个"));
    }

    @Test
    public void reportZipIsSentOnItsOwnThread() throws Exception {
        File zip = tmp.newFile("P1001@7@web_1.zip");
        Files.write(zip.toPath(), new byte[] {'P', 'K', 3, 4});
        // The zip is sent to the server's setOTS.action, which keeps the body under zips with the
        // given name.
        DTBTaskEngine.getInstance().doUploadZipFile(zip.getName(), zip.getPath(), server.getBaseUrl() + "setOTS.action");
        File stored = new File(server.getDataDir(), "zips/" + zip.getName());
        // The send runs on its own thread, so only the stored file is polled, for up to about 5 s,
        // with no looper idling.
        for (int i = 0; i < 500 && !stored.exists(); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(new byte[] {'P', 'K', 3, 4}, Files.readAllBytes(stored.toPath()));
        Thread.sleep(200); // lets the server answer before it stops
    }
}
