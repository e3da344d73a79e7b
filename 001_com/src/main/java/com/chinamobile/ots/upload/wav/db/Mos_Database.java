/*
 * Reads and writes rows of the mosstatus table in one SQLite database opened through
 * Mos_SqliteOpenhelper. Each row holds a time, tag, score, app id, audio id and test mode, all as
 * text. getInstance must run first: it builds the single instance and opens the writable database
 * into the static db field that every other method uses. The select methods return a live Cursor
 * that this class never closes. The update and insert methods bind their values to ? placeholders.
 */
package com.chinamobile.ots.upload.wav.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @ClassName: Mos_Database
 * @Description: mos数据库信息的增加 查询等操作
 * 
 */
public class Mos_Database {

	private static Mos_SqliteOpenhelper mOpenHelper;
	private static Mos_Database instance = null;
	private static SQLiteDatabase db;
	/**
	 * Holds the cursor from the most recent select call; each query overwrites it.
	 */
	private Cursor cursor;

	private Mos_Database(Context context) {
		mOpenHelper = new Mos_SqliteOpenhelper(context);
	}
	/**
	 * @Description:单例获得数据操作类
	 * @param context
	 * @return
	 */
	public static synchronized Mos_Database getInstance(Context context) {
		// Only the first call creates the helper and opens the database; later calls get that same
		// instance whatever context they pass.
		if (instance == null) {
			instance = new Mos_Database(context);
			// Comes after the constructor because the constructor is what sets the static
			// mOpenHelper read here.
			db = mOpenHelper.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * @Description:查询mos状态
	 * @return
	 */
	public Cursor selectmosstatus() {
		String sql = "select * from mosstatus";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * @Description:更新mos状态
	 * @param mosscord
	 * @param mostag
	 */
	public void updatemosstatus(String mosscord, String mostag) {
		// Changes the score of every row whose tag matches and leaves the tag itself unchanged.
		String sql = "update mosstatus set mosscore=? where mostag=?";
		db.execSQL(sql, new Object[] { mosscord, mostag });
	}

	public void updatemos(String mosscord, String mostag, String time) {
		// Rows are matched by time, so both score and tag can be rewritten; every row sharing that
		// time changes.
		String sql = "update mosstatus set mosscore=?,mostag=? where time=?";
		db.execSQL(sql, new Object[] { mosscord, mostag, time });
	}

	/**
	 * @Description:插入mos状态
	 */
	public void insertmosstatus(String time, String mostag, String mosscord, String appid, String audioid,
			String testmode) {
		String sql = "insert into mosstatus (time,mostag,mosscore,appid,audioid,testmode) values (?,?,?,?,?,?)";
		// A failing insert is only printed, so the caller gets no sign that the row was not
		// written.
		try {
			db.execSQL(sql, new Object[] { time, mostag, mosscord, appid, audioid, testmode });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:根据mostag查询mos状态
	 * @param mostag
	 * @return
	 */
	public Cursor selectmos(String mostag) {
		String sql = "select * from mosstatus where mostag=?";
		cursor = db.rawQuery(sql, new String[] { mostag });
		return cursor;
	}

	/**
	 * 
	 * @Description:根据time查询mos状态
	 * @param time
	 * @return
	 */
	public Cursor selectmostime(String time) {
		String sql = "select * from mosstatus where time=?";
		cursor = db.rawQuery(sql, new String[] { time });
		return cursor;
	}
}
