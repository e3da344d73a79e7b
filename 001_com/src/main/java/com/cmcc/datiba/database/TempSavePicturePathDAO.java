/*
 * Stores picture paths per sample code in the TempSavePicturePath table through the shared
 * DatabaseHelper. savePicturePaths deletes any rows for the code before inserting, so through this
 * class a code has at most one row; getPicturePaths reads it back and deletePicturePaths clears
 * it.
 */
package com.cmcc.datiba.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TempSavePicturePathDAO {

    private static final String TAG = TempSavePicturePathDAO.class.getSimpleName();

    private static ContentValues generateContentValues(String sampleCode,
            String picPaths) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseTable.TempSavePicturePathTable.Columns.SAMPLE_CODE, sampleCode);
        cv.put(DatabaseTable.TempSavePicturePathTable.Columns.PICTURE_PAHT, picPaths);
        return cv;
    }

    /**
     * Returns an empty string when no row matches; if several rows match, only the first in cursor
     * order is read, and a stored null path comes back as null.
     */
    public static String getPicturePaths(Context context, String sampleCode) {
        String picturePaths = "";
        String selection = DatabaseTable.TempSavePicturePathTable.Columns.SAMPLE_CODE + "=?";
        String[] selectionArgs = {sampleCode};
        Cursor cursor = DatabaseHelper.getInstance(context).query(DatabaseTable.TempSavePicturePathTable.NAME, null, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            picturePaths = cursor.getString(cursor.getColumnIndex(DatabaseTable.TempSavePicturePathTable.Columns.PICTURE_PAHT));
        }
        cursor.close();
        return picturePaths;
    }

    /**
     * Any earlier row for the code is deleted first, empty or not, so getPicturePaths reads the new
     * one.
     */
    public static void savePicturePaths(Context context, String sampleCode, String paths) {
        deletePicturePaths(context, sampleCode);
        ContentValues cv = generateContentValues(sampleCode, paths);
        DatabaseHelper.getInstance(context).insert(DatabaseTable.TempSavePicturePathTable.NAME, cv);
    }

    /**
     * Removes every row for the code, and does nothing when the code has no rows.
     */
    public static void deletePicturePaths(Context context, String sampleCode) {
        DatabaseHelper.getInstance(context).delete(DatabaseTable.TempSavePicturePathTable.NAME, DatabaseTable.TempSavePicturePathTable.Columns.SAMPLE_CODE + "=?", new String[]{sampleCode});
    }
}
