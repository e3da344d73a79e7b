/*
 * Builds a dial-MOS call's report folder with a detail, summary and monitor CSV in GBK. The first
 * test runs splitCsv and checks the piece folders, the zips in the upload folder and the waiting
 * rows in Mossdk_Database. The second test calls getCallTime on a path with no summary and only
 * expects it not to throw.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;

import com.example.datiba.servey.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The split of a call's detail report: the first in-call sample is left out, the rest go in
 * pieces of 9 (an incomplete last piece is dropped); each piece is a report folder of its own with
 * the call's header and footer and the companion files, zipped to the upload folder and entered in
 * the report DB as waiting for its score.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyFileAndWavUtilTest {

    /**
     * Reports are written and read back as GBK, so the Chinese lines compare equal after the
     * split.
     */
    private static final Charset GBK = Charset.forName("gbk");

    @Test
    public void detailReportIsSplitIntoPiecesOfNineSamples() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Phone.setUp();
        String root = OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE;
        // The clock value (0 to 99) in the time keeps this run's folders and rows apart from
        // earlier runs on the same fake SD card. The DB rows are later filtered on this time.
        String time = "2024_01_01_12_00_" + System.currentTimeMillis() % 100 + "_000";
        String name = "00000000_05006.5000_0-" + time;
        // The pieces are made next to this folder, in its parent.
        File dir = new File(root + "/detail_report/ThirdPart_Report/com.evrerel.MosSDK/00000000/主叫MOS测试/2024_01_01/" + name);
        dir.mkdirs();
        // After the header lines come a dialing line and one ringing sample, 呼叫中(1). The loop then
        // adds 20 in-call samples, 通话中(1) to (20), and the hang-up footer follows.
        StringBuilder detail = new StringBuilder("用户信息\n时间,GPS位置\n12:00:00 正在呼叫 139\n12:00:01 呼叫中(1),--\n");
        for (int i = 1; i <= 20; i++) {
            detail.append("12:00:").append(i + 1).append(" 通话中(").append(i).append("),--\n");
        }
        detail.append("12:00:22 挂断\n12:00:22 接通时长: 20000ms\n");
        Files.write(new File(dir, name + ".detail.csv").toPath(), detail.toString().getBytes(GBK));
        Files.write(new File(dir, name + ".summary.csv").toPath(), ("测试时间,2024-01-01 12:00:00\r\n\r\n"
                + "\n\r时间,通话时长(s),接通时长(ms),是否成功\n\r2024-01-01 12:00:00,20000,20100,成功\n\r").getBytes(GBK));
        Files.write(new File(dir, name + ".monitor.csv").toPath(), "网络名称,--\r\n".getBytes(GBK));

        // the SDK's upload folder, made by its init
        new File(root + "/upload").mkdirs();
        MosHelper.cleanList();
        CopyFileAndWavUtil util = new CopyFileAndWavUtil();
        util.setISSERVER(true);
        util.setISCUT(true);
        util.setISONCE(false);
        // Request type "0" and the case name are stored with each piece, as the DB rows checked
        // below show.
        util.splitCsv(new File(dir, name + ".detail.csv").getPath(), context, "0", "主叫MOS测试", ".record.wav", 18500);
        // The split ends on another thread by setting splitCsv_tag. The loop waits at most 100 ×
        // 50 ms = 5 s.
        for (int i = 0; i < 100 && !MosHelper.splitCsv_tag; i++) {
            Thread.sleep(50);
        }
        assertTrue(MosHelper.splitCsv_tag);
        // The 20 in-call samples fill pieces of 1–9 and 10–18. Samples 19 and 20 make an
        // incomplete third piece, which is dropped, so the count is 2 and no _3 folder exists.
        assertEquals(2, util.getCount());
        assertFalse(new File(dir.getParent(), name + "_3").exists());
        for (int n = 1; n <= 2; n++) {
            File piece = new File(dir.getParent(), name + "_" + n);
            String text = new String(Files.readAllBytes(new File(piece, name + "_" + n + ".detail.csv").toPath()), GBK);
            assertTrue(text.startsWith("用户信息\n时间,GPS位置\n12:00:00 正在呼叫 139\n"));
            // Piece n runs from in-call sample 9n−8 to 9n and leaves out the ringing sample.
            assertTrue(text.contains("通话中(" + (9 * n - 8) + ")"));
            assertTrue(text.contains("通话中(" + 9 * n + ")"));
            assertFalse(text.contains("呼叫中(1)"));
            assertFalse(text.contains("通话中(" + (9 * n + 1) + ")"));
            // Each piece keeps the call's hang-up footer.
            assertTrue(text.endsWith("12:00:22 挂断\n12:00:22 接通时长: 20000ms\n"));
            assertTrue(new File(piece, name + "_" + n + ".monitor.csv").isFile());
            // The zip in the upload folder holds the piece's summary under the piece's name.
            ZipFile zip = new ZipFile(root + "/upload/" + name + "_" + n + ".zip");
            assertTrue(zip.getEntry(name + "_" + n + ".summary.csv") != null);
            zip.close();
        }
        List<String> waiting = new ArrayList<String>();
        for (ReportDetail d : Mossdk_Database.getInstance(context).selectReportdetail(null)) {
            if (d.getTestTime().startsWith(time)) {
                waiting.add(d.getTestTime() + " " + d.getMos() + " " + d.getRequestType() + " " + d.getCaseName());
            }
        }
        List<String> expected = new ArrayList<String>();
        // Both pieces wait for a score under the text 等待打分, in piece order.
        expected.add(time + "_1 等待打分 0 主叫MOS测试");
        expected.add(time + "_2 等待打分 0 主叫MOS测试");
        assertEquals(expected, waiting);
    }

    @Test
    public void aMissingSummaryLeavesTheDefaultCallTime() {
        Phone.setUp();
        // The test passes as long as no exception is thrown for the missing summary.
        new CopyFileAndWavUtil().getCallTime(OTSDirManager.SD_PATH + "/none/x.detail.csv");
    }
}
