package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 报告数据库: opened by GlobalConfEngine.init when reports are to be recorded into a database, closed
 * by GlobalConfEngine.close.
 */
public class ReportDBCRUDUtil {

	private static final String DB_NAME = "ots_report.db";

	private static ReportDBCRUDUtil instance;

	private SQLiteDatabase database;

	/**
	 * @param dbName 数据库名, the default name when empty
	 */
	public static synchronized void init(Context context, String dbName) {
		if (instance == null) {
			instance = new ReportDBCRUDUtil();
		}
		if (instance.database == null || !instance.database.isOpen()) {
			instance.database = context.openOrCreateDatabase(TextUtils.isEmpty(dbName) ? DB_NAME : dbName,
					Context.MODE_PRIVATE, null);
		}
	}

	public static synchronized ReportDBCRUDUtil getInstance() {
		if (instance == null) {
			instance = new ReportDBCRUDUtil();
		}
		return instance;
	}

	private ReportDBCRUDUtil() {
	}

	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
