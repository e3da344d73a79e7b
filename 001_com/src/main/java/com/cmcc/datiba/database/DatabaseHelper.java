/*
 * Creates, versions and wraps one SQLite database with four tables, XmlPager, DataSign,
 * Questionnaire and TempSavePicturePath, whose names and columns come from DatabaseTable.
 * getInstance hands out the shared helper, and TempSavePicturePathDAO reads and writes through its
 * insert, delete and query methods. The framework calls onCreate on first open, and onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION. Both of those drop every
 * table and rebuild, so stored rows do not survive a version change. Each data method is
 * synchronized on the helper and fetches the database again on every call.
 */
package com.cmcc.datiba.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cmcc.framework.log.LogTracer;

import java.util.List;

/**
 * Single helper for "survey.db". Write methods run their statement under this instance's lock and
 * leave the shared database open, so cursors from query stay valid.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "survey.db";
    /**
     * Raising this value makes the next open of an existing database run onUpgrade, which drops
     * every table; lowering it runs onDowngrade, which does the same.
     */
    private final static int DATABASE_VERSION = 3;
    /**
     * Created lazily by getInstance and never reset in this class, so the context passed to the
     * first call is the one the helper keeps.
     */
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the one shared helper and builds it on the first call; later calls ignore their
     * context argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every statement uses create table if not exists, so calling this on a database that already
     * holds some tables only adds the missing ones.
     */
    private void createTable(SQLiteDatabase db) {
        createXmlPagerTable(db);
        createDataSignTable(db);
        createQuestionnaireTable(db);
        createTempSavePicturePahtTable(db);
    }

    /**
     * Holds the picture paths for a sample code as one text value. TempSavePicturePathDAO removes
     * an earlier row for the code before inserting.
     */
    private void createTempSavePicturePahtTable(SQLiteDatabase db) {
        StringBuilder tempSavePicturePathTable = new StringBuilder();
        tempSavePicturePathTable.append("create table if not exists ");
        tempSavePicturePathTable.append(DatabaseTable.TempSavePicturePathTable.NAME);
        tempSavePicturePathTable.append(" ( ");
        tempSavePicturePathTable.append(DatabaseTable.TempSavePicturePathTable.Columns._ID);
        tempSavePicturePathTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        tempSavePicturePathTable.append(DatabaseTable.TempSavePicturePathTable.Columns.SAMPLE_CODE);
        tempSavePicturePathTable.append(" text not null,");
        tempSavePicturePathTable.append(DatabaseTable.TempSavePicturePathTable.Columns.PICTURE_PAHT);
        tempSavePicturePathTable.append(" text );");
        db.execSQL(tempSavePicturePathTable.toString());
    }

    /**
     * PR_CODE is not null while the XML column may be null; _id uses AUTOINCREMENT, so ids of
     * deleted rows are never handed out again.
     */
    private void createXmlPagerTable(SQLiteDatabase db) {
        StringBuilder xmlPagerTable = new StringBuilder();
        xmlPagerTable.append("create table if not exists ");
        xmlPagerTable.append(DatabaseTable.XmlPagerTable.NAME);
        xmlPagerTable.append(" ( ");
        xmlPagerTable.append(DatabaseTable.XmlPagerTable.Columns._ID);
        xmlPagerTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        xmlPagerTable.append(DatabaseTable.XmlPagerTable.Columns.PR_CODE);
        xmlPagerTable.append(" text not null,");
        xmlPagerTable.append(DatabaseTable.XmlPagerTable.Columns.XML_PAGER);
        System.out.println();
        xmlPagerTable.append(" text );");
        db.execSQL(xmlPagerTable.toString());
    }

    /**
     * Here _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid, and SQLite
     * may reuse the largest id once that row is deleted; no column is not null.
     */
    private void createDataSignTable(SQLiteDatabase db) {
        StringBuilder dataSignTable = new StringBuilder();
        dataSignTable.append("create table if not exists ");
        dataSignTable.append(DatabaseTable.DataSignTable.NAME);
        dataSignTable.append(" ( ");
        dataSignTable.append(DatabaseTable.DataSignTable.Columns._ID);
        dataSignTable.append(" INTEGER PRIMARY KEY,");
        dataSignTable.append(DatabaseTable.DataSignTable.Columns.PR_CODE);
        dataSignTable.append(" text,");
        dataSignTable.append(DatabaseTable.DataSignTable.Columns.TYPE);
        dataSignTable.append(" text,");
        dataSignTable.append(DatabaseTable.DataSignTable.Columns.IS_NEW);
        dataSignTable.append(" text,");
        dataSignTable.append(DatabaseTable.DataSignTable.Columns.U_ID);
        dataSignTable.append(" INTEGER);");
        db.execSQL(dataSignTable.toString());
    }

    /**
     * In this table prcode, not _id, is the primary key, so a second insert with the same prcode
     * fails and replace swaps out the earlier row; _id is a plain integer, neither unique nor
     * generated.
     */
    private void createQuestionnaireTable(SQLiteDatabase db) {
        StringBuilder questionnaireTable = new StringBuilder();
        questionnaireTable.append("create table if not exists ");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.NAME);
        questionnaireTable.append(" ( ");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns._ID);
        questionnaireTable.append(" INTEGER,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.PR_CODE);
        questionnaireTable.append(" text PRIMARY KEY,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.TYPE);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.TITLE);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.BEGIN_WORDS);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.END_WORDS);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.MAX_COUNT);
        questionnaireTable.append(" INTEGER,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.ANSWER_COUNT);
        questionnaireTable.append(" INTEGER,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.DISCRIPTION);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.CREATE_TIME);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.END_TIME);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.FINISH_QUOTA_CONTENT);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.FINISH_ERROR_CONTENT);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.IS_CHONG_FU_DA_TI);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.LOGO_NAME);
        questionnaireTable.append(" text,");
        questionnaireTable.append(DatabaseTable.QuestionnaireTable.Columns.U_ID);
        questionnaireTable.append(" INTEGER);");
        db.execSQL(questionnaireTable.toString());
    }

    /**
     * A SQLiteException from any create statement is logged and swallowed, so the tables created
     * before the failing one remain and the open goes on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogTracer.printLogLevelCritical(TAG, "onCreate");
        try {
            createTable(db);
        } catch (SQLiteException e) {
            LogTracer.printException(e);
        }
    }

    /**
     * Drops and recreates all four tables whatever oldVersion and newVersion are, discarding every
     * stored row; unlike onCreate, an exception here is not caught.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTracer.printLogLevelCritical(TAG, "onUpgrade");
        deleteAllTables(db);
        createTable(db);
    }

    /**
     * Mirrors onUpgrade, because SQLiteOpenHelper's default onDowngrade throws, and without this
     * override a lower DATABASE_VERSION would fail to open the database.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTracer.printLogLevelCritical(TAG, "onDowngrade");
        deleteAllTables(db);
        createTable(db);
    }

    /**
     * Every drop uses if exists, so this succeeds even when some of the tables are missing.
     */
    private void deleteAllTables(SQLiteDatabase db) {
        String deleteQuestionnaireTableSql = "drop table if exists " + DatabaseTable.QuestionnaireTable.NAME;
        String deleteDataSignTableSql = "drop table if exists " + DatabaseTable.DataSignTable.NAME;
        String deleteXmlPagerTableSql = "drop table if exists " + DatabaseTable.XmlPagerTable.NAME;
        String deleteTempSavePicturePathTableSql = "drop table if exists " + DatabaseTable.TempSavePicturePathTable.NAME;
        db.execSQL(deleteDataSignTableSql);
        db.execSQL(deleteXmlPagerTableSql);
        db.execSQL(deleteQuestionnaireTableSql);
        db.execSQL(deleteTempSavePicturePathTableSql);
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure instead of throwing, for example on a duplicate
     * prcode in Questionnaire, so a failed insert shows only as -1 in this log line.
     */
    public synchronized void insert(String table, ContentValues value) {
        SQLiteDatabase db = getWritableDatabase();
        long row = db.insert(table, null, value);
        LogTracer.printLogLevelDebug(TAG, "insert row is " + row);
    }

    /**
     * Rows go in one at a time outside a transaction, so each is committed on its own, and a
     * failing row is skipped silently while the loop goes on; an empty list inserts nothing but
     * still logs completion.
     */
    public synchronized void insert(String table, List<ContentValues> values) {
        SQLiteDatabase db = getWritableDatabase();
        for (ContentValues cv : values) {
            db.insert(table, null, cv);
        }
        LogTracer.printLogLevelDebug(TAG, "insert complete!");
    }

    public synchronized void update(String table, ContentValues values,
                                    String whereClause, String[] whereArgs) {
        // The count of changed rows is not returned, and a null whereClause updates every row of
        // the table.
        SQLiteDatabase db = getWritableDatabase();
        db.update(table, values, whereClause, whereArgs);
    }

    /**
     * The caller must close the returned cursor.
     */
    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Rows are read lazily when the caller first counts or moves the cursor, which happens
        // after this method has returned and the lock is released.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        return cursor;
    }

    public synchronized void deleteUsingId(String table, int id) {
        // Matches on the _id column; in Questionnaire that column is not unique, so every row
        // carrying that id is deleted.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Delete.
     *
     * @param table       the table
     * @param whereClause the where clause
     * @param whereArgs   the where args
     */
    public synchronized void delete(String table, String whereClause,
                                    String[] whereArgs) {
        // A null whereClause deletes every row; each ? in whereClause is bound to the next entry
        // of whereArgs, as TempSavePicturePathDAO does for SampleCode.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, whereClause, whereArgs);
    }

    public synchronized void replace(String table, String nullColumnHack, ContentValues initialValues) {
        // SQLite REPLACE deletes any row that conflicts on a unique or primary key and then
        // inserts, so in Questionnaire a row with an existing prcode replaces the earlier row
        // whole, and columns absent from initialValues become null.
        SQLiteDatabase db = getWritableDatabase();
        db.replace(table, nullColumnHack, initialValues);
    }
}
