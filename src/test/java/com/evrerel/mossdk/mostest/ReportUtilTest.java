/*
 * Writes a call's detail, device-info and summary CSV files in GBK under one path prefix, builds a
 * report detail from that prefix, and checks the averaged position, the per-cell signal and SINR,
 * and the device and summary fields. A second test puts a MOS result text file two folders below a
 * root. It expects the lookup by tag to find and split that file, and to return null for a tag
 * with no file.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The report of one MOS piece (ReportUtil): position and signal averaged over the call's
 * samples, cells in call order, device and summary fields, and the platform's MOS result file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {

    /**
     * The Chinese headers and values are written in GBK, so the Chinese field assertions hold only
     * if the report reader decodes GBK too.
     */
    private static final Charset GBK = Charset.forName("gbk");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pieceReportAveragesSamplesPerCell() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The prefix ends with a dot, and each report file is the prefix plus its suffix;
        // getReportPath must return this same prefix string.
        String prefix = new File(tmp.getRoot(), "00000000_05006.5000_0-t_1.").getPath();
        // Three sample rows carry position, cell, network type, signal and SINR. The third has --
        // as its position, so only 115.0/28.0 and 116.0/29.0 are averaged, giving 115.5 and 28.5.
        write(prefix + "detail.csv", "时间,GPS位置\n12:00:00 正在呼叫 139\n"
                + "12:00:01 呼叫中(1),115.0 28.0,0,A,--,LTE,-90,10\n"
                + "12:00:02 通话中(1),116.0 29.0,0,A,--,LTE,-100,20\n"
                + "12:00:03 通话中(2),--,0,B,--,LTE,-80,5\n"
                + "12:00:04 挂断\n12:00:04 接通时长: 3000ms\n");
        // Device rows end in a newline then a carriage return. The network type key appears twice,
        // 4G then LTE, and the test expects LTE, so the later row wins.
        write(prefix + "deviceinfo.csv", "时间,2024_01_01_12_00_00\n\r测试位置,南昌,\n\r网络类型,4G\n\r运营商,移动\n\r网络类型,LTE\n\r");
        // The summary's second table has a header row and a data row; its 3000 and result column
        // are the expected phonetimelong and isSuccess.
        write(prefix + "summary.csv", "测试时间,2024-01-01 12:00:00\n\r\n\r时间,通话时长(s),是否成功\n\r2024,3000,成功");

        ReportDetail d = ReportUtil.buildReportDetail(context, prefix);
        // position: mean of the samples whose position parses (2 of 3)
        assertEquals(115.5, d.getLongitude(), 1e-9);
        assertEquals(28.5, d.getLatitude(), 1e-9);
        // Cells are listed once each in first-seen order, and the network type once per listed
        // cell, which is why LTE appears twice.
        assertEquals("A,B", d.getNet1cellInfo());
        assertEquals("LTE,LTE", d.getNet1type());
        // per cell, in call order: A (-90-100)/2 and (10+20)/2, then B
        assertEquals("-95.0,-80.0,", d.getNet1signal());
        assertEquals("15.0,5.0,", d.getNet1sinr());
        // The last detail line's value keeps its ms unit.
        assertEquals("3000ms", d.getTesttimelong());
        assertEquals("南昌", d.getAddress());
        assertEquals("LTE", d.getNetType());
        assertEquals("成功", d.getIsSuccess());
        assertEquals("3000", d.getPhonetimelong());
        assertEquals(prefix, d.getReportPath());
    }

    @Test
    public void mosResultFileIsFoundByTagAndRead() throws Exception {
        // The result file sits two levels below the root, so the lookup has to search subfolders.
        File dir = tmp.newFolder("mos", "sub");
        String tag = "00000000_05006.5000_0-2024_01_01_12_00_00_000_1";
        // The file name is the tag plus .mos.txt. The MOS time is expected to be the tag's part
        // after its first hyphen, and the five values come from the third line in header order.
        Files.write(new File(dir, tag + ".mos.txt").toPath(),
                "MOS\n\rMOSLQO,AvgDelay(ms),Jitter(ms),MaxDelay(ms),MinDelay(ms)\n\r3.9,120,4,200,80".getBytes("utf-8"));
        MosBean bean = ReportUtil.getMosList(tmp.getRoot().getPath(), tag);
        assertEquals(tag, bean.getMosTag());
        assertEquals("2024_01_01_12_00_00_000_1", bean.getMosTime());
        assertEquals("3.9", bean.getMosScore());
        assertEquals("120", bean.getMosAvgDelay());
        assertEquals("4", bean.getMosJitter());
        assertEquals("200", bean.getMosMaxDelay());
        assertEquals("80", bean.getMosMinDelay());
        // A tag with no matching file yields null rather than an empty bean.
        assertNull(ReportUtil.getMosList(tmp.getRoot().getPath(), "other"));
    }

    private static void write(String path, String text) throws Exception {
        Files.write(new File(path).toPath(), text.getBytes(GBK));
    }
}
