/*
 * Uses Mossdk_Database through its singleton. setUp empties reportdetail, each test adds rows
 * through insert(), and the rows are read back with selectReportdetail or getStatistics. Both of
 * these call the listener once when they finish, and both accept null in its place.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * MOS report DB: rows of reportdetail read back by column index, scores updated by test
 * time, the last 500 rows, and the score statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class MossdkDatabaseTest {

    private Mossdk_Database db;
    /**
     * Counts the listener's DataFinish calls.
     */
    private int finished;
    private final Mossdk_Database.SelectFinishListener listener = new Mossdk_Database.SelectFinishListener() {
        @Override
        public void DataFinish() {
            finished++;
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        db = Mossdk_Database.getInstance(context);
        // Deletes batch by batch until a select comes back empty, because one select returns at
        // most 500 rows.
        for (List<ReportDetail> rows; !(rows = db.selectReportdetail(null)).isEmpty(); ) {
            for (ReportDetail d : rows) {
                db.deleteData(d.getTestTime());
            }
        }
    }

    private void insert(String time, String score) {
        // Rows differ only in test time and score. The report path is built from the time.
        db.insertReportdetail(115.9, 28.6, time, "成功", "南昌", "9000ms", "/r/" + time + ".", "LTE", "主叫MOS测试",
                score, "0", "9000");
    }

    @Test
    public void rowsComeBackByColumnAndScoresByTestTime() {
        insert("t_1", "等待打分");
        insert("t_2", "等待打分");
        // The update is keyed on the test time, so only t_1 changes.
        db.updateReportdetail("t_1", "3.8");
        List<ReportDetail> rows = db.selectReportdetail(listener);
        assertEquals(1, finished);
        assertEquals(2, rows.size());
        // Rows come back in insertion order, and each field is read from its own column.
        ReportDetail first = rows.get(0);
        assertEquals(115.9, first.getLongitude(), 0);
        assertEquals(28.6, first.getLatitude(), 0);
        assertEquals("t_1", first.getTestTime());
        assertEquals("成功", first.getIsSuccess());
        assertEquals("南昌", first.getAddress());
        assertEquals("9000ms", first.getTesttimelong());
        assertEquals("/r/t_1.", first.getReportPath());
        assertEquals("LTE", first.getNetType());
        assertEquals("主叫MOS测试", first.getCaseName());
        assertEquals("3.8", first.getMos());
        assertEquals("0", first.getRequestType());
        assertEquals("9000", first.getPhonetimelong());
        assertEquals("等待打分", rows.get(1).getMos());

        db.deleteData("t_1");
        assertEquals(Arrays.asList("t_2"), times(db.selectReportdetail(null)));
    }

    @Test
    public void onlyTheLast500RowsAreRead() {
        for (int i = 0; i < 502; i++) {
            insert("t" + i, "4.0");
        }
        List<String> times = times(db.selectReportdetail(null));
        assertEquals(500, times.size());
        // Of t0 to t501 the oldest two are left out, and the remaining 500 come oldest first, from
        // t2 to t501.
        assertEquals("t2", times.get(0));
        assertEquals("t501", times.get(499));
    }

    @Test
    public void statisticsLeaveOutUnscoredRowsAndAverageOnlyScoresAbove101() {
        insert("a", "4.6");
        insert("b", "3.2");
        insert("c", "2.7");
        insert("d", "1.0");
        insert("e", "等待打分");
        ArrayList<String> s = db.getStatistics(listener);
        assertEquals(1, finished);
        // bands B..G, then A, over the 4 scored rows
        assertEquals(Arrays.asList("0.00", "25.00", "25.00", "0.00", "0.00", "25.00", "25.00"), s.subList(0, 7));
        assertEquals("5", s.get(7));
        // average and share >= 3.0 over the 3 rows above 1.01
        assertEquals("3.50", s.get(8));
        assertEquals("66.67", s.get(9));
    }

    @Test
    public void aFullScoreCountsInTheTopBand() {
        insert("a", "5.0");
        insert("b", "3.2");
        ArrayList<String> s = db.getStatistics(listener);
        // 5.0 falls in the band at index 5: 1 of 2 rows, or 50.00. Both rows are at least 3.0, so
        // that share is 100.00.
        assertEquals("50.00", s.get(5));
        assertEquals("100.00", s.get(9));
    }

    /**
     * Test times in the order the rows came back.
     */
    private static List<String> times(List<ReportDetail> rows) {
        List<String> times = new ArrayList<String>();
        for (ReportDetail d : rows) {
            times.add(d.getTestTime());
        }
        return times;
    }
}
