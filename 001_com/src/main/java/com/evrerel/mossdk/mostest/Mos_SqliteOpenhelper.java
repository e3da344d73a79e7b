package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * MOS SDK数据库创建类: 报告明细表 reportdetail 和语料表 musicresource。
 * Mossdk_Database reads reportdetail by column index, so the columns keep this order.
 */
public class Mos_SqliteOpenhelper extends SQLiteOpenHelper {
	public Mos_SqliteOpenhelper(Context context) {
		super(context, "mossdk", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 报告明细表
		db.execSQL("create table reportdetail(longitude REAL,latitude REAL,testTime varchar(50),testResult varchar(20),address varchar(100),testDuration varchar(20),reportpath varchar(200),netType varchar(20),caseName varchar(50),mosScore varchar(20),requestType varchar(10),phonetimelong varchar(20))");
		// 语料表
		db.execSQL("create table musicresource(musicurl varchar(200),musicid varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
