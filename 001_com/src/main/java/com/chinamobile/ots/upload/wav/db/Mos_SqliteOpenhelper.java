/*
 * Creates the SQLite database named mossave at schema version 1, holding one mosstatus table of
 * six varchar columns; onUpgrade is empty, so raising the version changes no schema.
 */
package com.chinamobile.ots.upload.wav.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @ClassName: Mos_SqliteOpenhelper
 * @Description: mos数据库创建类
 * 
 */
public class Mos_SqliteOpenhelper extends SQLiteOpenHelper {
	public Mos_SqliteOpenhelper(Context context) {
		super(context, "mossave", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 上传状态表
		String sql = "create table mosstatus(time varchar(20),mostag varchar(30),mosscore varchar(20),appid varchar(50),audioid varchar(20),testmode varchar(20))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
