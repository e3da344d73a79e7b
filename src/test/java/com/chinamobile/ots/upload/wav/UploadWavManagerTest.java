/*
 * Follows one MOS recording through UploadWavManager and MosCheckManager against a local
 * SagaServer. The test inserts a status row in Mos_Database and writes a WAV under the same tag
 * into the OTS upload-wav folder. It then starts the upload thread and polls until the file
 * disappears, and finally starts the score-check thread and reads the scores its listener
 * delivers. setUp points the static MOS upload host, port and score URL at the server, and
 * tearDown stops both threads before the server.
 */
package com.chinamobile.ots.upload.wav;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.upload.wav.db.Mos_Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MOS recordings: the upload loop sends each WAV of the upload folder to the
 * stand-in and marks its row "waiting"; the score poll then stores the stand-in's score.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadWavManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        // These are statics, so every later use in the process goes to this test's server.
        SagaUrl.MosURL.MOS_IP_UPLOAD_WAV = "127.0.0.1";
        SagaUrl.MosURL.MOS_PORT_UPLOAD_WAV = String.valueOf(server.getPort());
        SagaUrl.MosURL.URL_MOSCHECK_SCORE = "http://127.0.0.1:" + server.getPort() + "/ctp/getMOSFilesInfo";
    }

    @After
    public void tearDown() {
        UploadWavManager.getInstance().stopTestReportUploadThread();
        MosCheckManager.getInstance(RuntimeEnvironment.getApplication()).stopMosCheckThread();
        server.stop();
    }

    @Test
    public void recordingIsUploadedThenScored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String time = "20240101120000";
        // The database row, the WAV file name, the server's copy and the returned score are all
        // matched through this tag.
        String tag = "dialmos_record_test01-" + time;
        Mos_Database.getInstance(context).insertmosstatus(time, tag, "", "com.example.datiba.servey", "a1", "dial");
        File dir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOADWAV_DIR));
        dir.mkdirs();
        File wav = new File(dir, tag + ".record.wav");
        // The first 44 bytes stay zero; from there each odd-indexed byte is set, alternating: i =
        // 44 puts 0x04 at index 45, i = 46 puts 0xfc at index 47, so 400 pairs in all.
        byte[] audio = new byte[44 + 800];
        for (int i = 44; i < audio.length; i += 2) {
            audio[i + 1] = (byte) (i % 4 == 0 ? 0x04 : 0xfc);
        }
        Files.write(wav.toPath(), audio);

        UploadWavManager.getInstance().init(context).startTestReportUploadWavThread();
        // Waits at most 150 × 100 ms = 15 s for the upload thread to delete the file.
        for (int i = 0; i < 150 && wav.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("uploaded and deleted", !wav.exists());
        // After the upload the row's score column reads "waiting".
        assertEquals("waiting", score(context, tag));
        File[] codes = new File(server.getDataDir(), "wav").listFiles();
        // The server keeps the recording in a code subfolder under its wav folder, with the same
        // file name.
        assertTrue(new File(codes[0], wav.getName()).isFile());

        final Events<List<MosBean>> checks = new Events<>();
        MosCheckManager.getInstance(context).startMosCheckThread("com.example.datiba.servey", new IMosCheckLoopListener() {
            public void onCheckFinish(List<MosBean> mosList) {
                checks.add(mosList);
            }
        });
        // The check returns the one recording with its tag, its time and the server's score of
        // 2.4.
        List<MosBean> scores = checks.next();
        assertEquals(1, scores.size());
        assertEquals(tag, scores.get(0).getMosTag());
        assertEquals(time, scores.get(0).getMosTime());
        assertEquals("2.4", scores.get(0).getMosScore());
        // getMos reads the stored score back by tag, so the poll wrote it into the database.
        assertEquals("2.4", MosCheckManager.getInstance(context).getMos(new String[]{tag}).get(0).getMosScore());
    }

    /**
     * Reads the third column of the first row selectmos returns for the tag, and closes the cursor
     * before returning.
     */
    private static String score(Context context, String tag) {
        Cursor c = Mos_Database.getInstance(context).selectmos(tag);
        c.moveToNext();
        String s = c.getString(2);
        c.close();
        return s;
    }
}
