/*
 * Tests that the one-key CSV parsers turn a GB2312 summary report into a text of "header: cell;"
 * pairs and copy chosen cells into a OneKeyTestDataBean, which is read back through its JSON
 * output. Each test writes a report with csv() and passes the path to a CvsParser method. It then
 * checks the returned text and the bean's keys for download, upload, web scan, video and live
 * video reports, covering empty cells, missing files, reports of several rows and quoted lists.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The summary CSVs of the one-key cases, parsed into the answer text and the upload bean. */
@RunWith(RobolectricTestRunner.class)
public class CvsParserTest {
    /**
     * Most headers here end with these three network columns, so most expected texts end with
     * their three pairs in this order.
     */
    private static final String NET = "网络(1)网络制式,网络(1)信号强度(dBm),网络(1)SINR(dB)";

    /**
     * Each test gets a fresh folder, so a report written by csv() is gone after its test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins the lines with CRLF, ends the last line with CRLF too, encodes it all as GB2312 and
     * returns the file's path.
     */
    private String csv(String... lines) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes(Charset.forName("GB2312")));
        return file.getPath();
    }

    @Test
    public void downloadSummaryFillsTheTextAndTheBean() throws Exception {
        // Holds a location line, a "--" line, the header with its one row, and then a second
        // scenario block. The expected text holds only the first block's row.
        String path = csv("市,杭州,西湖区",
                "--",
                "测试时间,测试类型,下载地址,最大速率(Mbps),平均速率(Mbps),成功率,文件大小(MB),业务流程,测试流程," + NET,
                "2024-06-01 10:00:00,HTTP下载,\"http://127.0.0.1/f\",12.5,8.1,100%,10,OK,OK,LTE,-90,12",
                "--- Test Scenario ---",
                "测试时间,测试类型,下载地址,最大速率(Mbps)",
                "x,y,z,1");
        OneKeyTestDataBean bean = new OneKeyTestDataBean();
        String text = CvsParser.parseDownloadTestCsv(path, bean);

        // Each header is paired with its cell in column order. The quotes around the address are
        // gone, both here and in the bean.
        assertEquals("测试时间: 2024-06-01 10:00:00;测试类型: HTTP下载;下载地址: http://127.0.0.1/f;最大速率(Mbps): 12.5;"
                + "平均速率(Mbps): 8.1;成功率: 100%;文件大小(MB): 10;业务流程: OK;测试流程: OK;"
                + "网络(1)网络制式: LTE;网络(1)信号强度(dBm): -90;网络(1)SINR(dB): 12;", text);
        JSONObject json = bean.outputJson();
        assertEquals("http://127.0.0.1/f", json.getString("downloadWebAddress"));
        assertEquals("12.5", json.getString("downloadMaxSpeed"));
        assertEquals("8.1", json.getString("downloadAverageSpeed"));
        assertEquals("-90", json.getString("downloadStrengthValue"));
        assertEquals("12", json.getString("downloadSinr"));
        // The download parser sets no upload key, which the JSON reports as null.
        assertTrue(json.isNull("uploadMaxSpeed"));
    }

    @Test
    public void aRowWithAnEmptyLastCellKeepsItsOtherCells() throws Exception {
        // on Wi-Fi the SINR cell is empty
        String path = csv("测试时间,最大速率(Mbps)," + NET, "t1,12.5,WIFI,-60,");
        OneKeyTestDataBean bean = new OneKeyTestDataBean();
        // The trailing comma gives an empty SINR cell, written as "SINR(dB): ;" rather than
        // dropped, and the other cells keep their columns.
        assertEquals("测试时间: t1;最大速率(Mbps): 12.5;网络(1)网络制式: WIFI;网络(1)信号强度(dBm): -60;网络(1)SINR(dB): ;",
                CvsParser.parseDownloadTestCsv(path, bean));
        assertEquals("12.5", bean.outputJson().getString("downloadMaxSpeed"));
    }

    @Test
    public void onlyASingleRowReachesTheBeanAndNoFileGivesNoText() throws Exception {
        String path = csv("测试时间,上传地址,最大速率(Mbps)",
                "t1,a1,1",
                "t2,a2,2");
        OneKeyTestDataBean bean = new OneKeyTestDataBean();
        // Two data rows give two runs of pairs, one after the other.
        assertEquals("测试时间: t1;上传地址: a1;最大速率(Mbps): 1;测试时间: t2;上传地址: a2;最大速率(Mbps): 2;",
                CvsParser.parseUploadTestCsv(path, bean));
        // With two rows the bean gets no upload speed, so cells reach the bean only from a report
        // of a single row.
        assertTrue(bean.outputJson().isNull("uploadMaxSpeed"));

        // A path with nothing behind it gives an empty string, not an exception.
        assertEquals("", CvsParser.parseUploadTestCsv(new File(tmp.getRoot(), "none.csv").getPath(), bean));
        // a report with no header row
        assertEquals("", CvsParser.parseUploadTestCsv(csv("a,b", "--- Test Scenario ---")));
    }

    @Test
    public void webScanRowsArePaddedToTenAndEachBecomesAnUploadedPage() throws Exception {
        String path = csv("测试时间,网址,平均时长(ms),成功率," + NET + ",加载90%平均时长(ms)",
                "t1,http://a/,120,100%,LTE,-90,12,100",
                "t2,http://b/,240,50%,LTE,-91,11,200");
        OneKeyTestDataBean bean = new OneKeyTestDataBean();
        String text = CvsParser.parseWebScanCsv(path, bean);

        assertTrue(text, text.startsWith("测试时间: t1;网址: http://a/;平均时长(ms): 120;成功率: 100%;"));
        // Splitting on the test-time label gives one piece more than there are labels, so minus
        // one counts the rows: two real rows padded to ten.
        assertEquals(10, text.split("测试时间: ").length - 1);
        // Each padding row prints the text null for every column.
        assertTrue(text, text.endsWith("测试时间: null;网址: null;平均时长(ms): null;成功率: null;网络(1)网络制式: null;"
                + "网络(1)信号强度(dBm): null;网络(1)SINR(dB): null;加载90%平均时长(ms): null;"));
        JSONObject json = bean.outputJson();
        assertEquals("http://b/", json.getString("web2Address"));
        assertEquals("200", json.getString("web2AverageTime90Percent"));
        // Padding rows reach the bean as the string "null", and the numbered keys stop at web10.
        assertEquals("null", json.getString("web10Address"));
        assertFalse(json.has("web11Address"));
    }

    @Test
    public void videoRowsRejoinTheirQuotedListsAndLiveVideoFillsItsOwnKeys() throws Exception {
        // The video and live video reports share this header and differ only in the keys they
        // fill.
        String header = "时间,结束时间,测试类型,地址,开始播放时延(ms),缓冲次数,时延(ms),测试时长(ms),总流量(MB)," + NET;
        OneKeyTestDataBean bean = new OneKeyTestDataBean();
        // The quoted cell "1000, 2000" holds a comma. The expected text and bean value both read
        // "1000;  2000".
        String video = CvsParser.parseVideoTestCsv(csv(header,
                "10:00,10:01,点播,http://v/,800,2,\"1000, 2000\",60000,3.5,LTE,-90,12"), bean);
        assertTrue(video, video.contains("时延(ms): 1000;  2000;测试时长(ms): 60000;"));
        JSONObject json = bean.outputJson();
        assertEquals("1000;  2000", json.getString("videoDelayTimes"));
        assertEquals("3.5", json.getString("videoDataSize"));
        assertEquals("-90", json.getString("videoStrengthValue"));

        // The returned text is not checked here, only the live keys in the bean.
        CvsParser.parseLiveVideoTestCsv(csv(header, "11:00,11:05,直播,http://l/,900,3,1500,300000,7.25,LTE,-95,9"), bean);
        json = bean.outputJson();
        // The first two columns give the begin and end times.
        assertEquals("11:00", json.getString("liveBeginTime"));
        assertEquals("11:05", json.getString("liveEndTime"));
        assertEquals("http://l/", json.getString("liveWebAddress"));
        assertEquals("3", json.getString("liveBuffCount"));
        assertEquals("300000", json.getString("liveTestDurationTime"));
        assertEquals("7.25", json.getString("liveDataSize"));
        assertEquals("-95", json.getString("liveStrengthValue"));
        assertEquals("9", json.getString("liveSinr"));
    }
}
