/*
 * Tests picture-path storage in the survey database. One test saves twice through
 * TempSavePicturePathDAO for the same sample code. The other checks how a cursor from
 * DatabaseHelper.query behaves when DatabaseHelper.insert runs while it is still open.
 */
package com.cmcc.datiba.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The picture paths kept for a sample code in the survey database. */
@RunWith(RobolectricTestRunner.class)
public class TempSavePicturePathDAOTest {

    @Test
    public void aSaveReplacesAnEarlierEmptyOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The empty save comes first, so reading back the second value shows the save replaced the
        // earlier row rather than keeping it.
        TempSavePicturePathDAO.savePicturePaths(context, "71", "");
        TempSavePicturePathDAO.savePicturePaths(context, "71", "[\"/sdcard/a.jpg\"]");
        assertEquals("[\"/sdcard/a.jpg\"]", TempSavePicturePathDAO.getPicturePaths(context, "71"));
    }

    @Test
    public void aCursorStaysReadableAcrossAWrite() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        String table = DatabaseTable.TempSavePicturePathTable.NAME;
        String code = DatabaseTable.TempSavePicturePathTable.Columns.SAMPLE_CODE;
        ContentValues row = new ContentValues();
        row.put(code, "72");
        db.insert(table, row);
        Cursor cursor = db.query(table, null, code + "=?", new String[]{"72"}, null, null, null);
        // A second row with sample code 72 is inserted while the cursor is open. A count of 2
        // means the cursor still works and sees both rows.
        db.insert(table, row);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }
}
