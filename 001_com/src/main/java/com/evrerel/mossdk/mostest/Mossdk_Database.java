/*
 * Keeps one shared SQLite connection and turns rows of the reportdetail table into ReportDetail
 * objects. getInstance must run first: it builds the open helper and opens the writable database
 * that all other methods reach through the static db field. Each query method fills the shared
 * cursor field, maps columns by index, closes the cursor, and may then notify a
 * SelectFinishListener on the calling thread before returning.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Mossdk_Database {
	private static Mossdk_Database instance = null;
	private static SQLiteDatabase db;
	private static Mos_SqliteOpenhelper mOpenHelper;
	private Cursor cursor;
	public SelectFinishListener listener; 
	private Context con;

	private Mossdk_Database(Context context) {
		mOpenHelper = new Mos_SqliteOpenhelper(context);
	}

	/**
	 * Lazily creates the singleton under the class lock; only the first call's context reaches the
	 * open helper, and later contexts are ignored.
	 */
	public synchronized static Mossdk_Database getInstance(Context context) {
		if (instance == null) {
			instance = new Mossdk_Database(context);
			db = mOpenHelper.getWritableDatabase();
		}
		return instance;
	}

	// 往DB中插入数据
	public void insertReportdetail(double longitude, double latitude,
			String testTime, String testResult, String address,
			String testDuration, String reportpath, String netType,
			String casename, String mosScore, String requestType,
			String phonetimelong) {
		// The select methods below read columns by index, so they rely on select * returning
		// columns in this same order.
		String sql = "insert into reportdetail (longitude,latitude,testTime,testResult,address,testDuration,reportpath,netType,caseName,mosScore,requestType,phonetimelong) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { longitude, latitude, testTime, testResult,
						address, testDuration, reportpath, netType, casename,
						mosScore, requestType, phonetimelong });
	}

	public synchronized ArrayList<ReportDetail> selectMosScore() {
		String sql = "select * from reportdetail order by mosScore desc";
		cursor = db.rawQuery(sql, null);
		ArrayList<ReportDetail> reportDetails = new ArrayList<ReportDetail>();
		while (cursor.moveToNext()) {
			// Indices map columns to the constructor's order: 4 address, 6 reportpath, 7 netType,
			// 2 testTime, 5 testDuration, 3 testResult, then 8 to 11 unchanged.
			reportDetails.add(new ReportDetail(cursor.getDouble(0), cursor
					.getDouble(1), cursor.getString(4),
					cursor.getString(6), cursor.getString(7),
					cursor.getString(2), cursor.getString(5),
					cursor.getString(3), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11)));
		}
		cursor.close();
		return reportDetails;
	}

	/**
	 * Returns the last min(500, row count) rows in the order the query yields them, then calls the
	 * given listener if it is not null.
	 */
	public synchronized ArrayList<ReportDetail> selectReportdetail(SelectFinishListener listener) {
		List<ReportDetail> reportDetails = new ArrayList<ReportDetail>();
		String sql = "select * from reportdetail";
		cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			int k = cursor.getCount();
			System.out.println(k + ".................");
			int i;
			int j = 0;
			int count = 500;
			if (k < count) {
				count = k;
			}
			// 只读取最后的 count 条记录
			for (i = 0; i < count; i++) {
				if (j == 0) {
					// The cursor starts at position -1, so moving by k - (count - 1) lands on
					// index k - count, the first of the last count rows: with k = 800 it moves 301
					// to index 300, and with k = 20 it moves 1 to index 0.
					cursor.move(k - (count - 1));
					reportDetails.add(new ReportDetail(cursor.getDouble(0), cursor.getDouble(1),
							cursor.getString(4),
							cursor.getString(6),
							cursor.getString(7),
							cursor.getString(2), cursor.getString(5),
							cursor.getString(3), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11)));
					j++;
				} else {
					if (cursor.moveToNext()) {
						// A row that fails to map is skipped but still uses up one of the count
						// iterations; the first row above has no such guard, so a failure there
						// propagates to the caller.
						try {
							reportDetails.add(new ReportDetail(cursor
									.getDouble(0), cursor.getDouble(1), cursor
									.getString(4), cursor.getString(6), cursor
									.getString(7), cursor.getString(2), cursor
									.getString(5), cursor.getString(3), cursor
									.getString(8), cursor.getString(9), cursor
									.getString(10), cursor.getString(11)));
							j++;
						} catch (Exception e) {
						}
					} else {
						break;
					}
				}
			}
		}
		if(cursor!=null){
			while (cursor.moveToNext()) {
				try {
					reportDetails.add(new ReportDetail(cursor.getDouble(0), cursor.getDouble(1),
							cursor.getString(4),
							cursor.getString(6),
							cursor.getString(7),
							cursor.getString(2), cursor.getString(5),
							cursor.getString(3), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11)));
				} catch (Exception e) {
				}
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		if(listener!=null){
			listener.DataFinish();
		}
		return (ArrayList<ReportDetail>) reportDetails;
	}

	public void updateReportdetail(String testTime,String mosScore) {
		String sql = "update reportdetail set mosScore=? where testTime=?";
		db.execSQL(sql, new Object[]{mosScore,testTime});
	}
	public void insertMusicResource(String musicurl, String musicid) {
		String sql = "insert into musicresource (musicurl,musicid) values (?,?)";
		db.execSQL(sql, new Object[] { musicurl, musicid });
	}
	/**
	 * Returns ten strings: percentages for bands B, C, D, E, F, G and then A, the total row count,
	 * the average score, and the percentage at or above 3.0. The listener is called without a null
	 * check, so callers pass a non-null one.
	 */
	public ArrayList<String> getStatistics(SelectFinishListener listener){
		int j = 0; int tem = 0;
		int A = 0;
		int B = 0;
		int C = 0;
		int D = 0;
		int E = 0;
		int F = 0;
		int G = 0;
		int H = 0;
        int AllNum = 0;
        double allConut = 0;
        double num = 0;
        boolean first=true;
        
        ArrayList<String> count = new ArrayList<String>();
		String sql = "select * from reportdetail order by mosScore desc";
		cursor = db.rawQuery(sql, null);
		num = cursor.getCount();
		AllNum = (int)num;
		while (cursor.moveToNext()) {
			j ++;
			 new ReportDetail(cursor.getDouble(0), cursor
						.getDouble(1), cursor.getString(4),
						cursor.getString(6), cursor.getString(7),
						cursor.getString(2), cursor.getString(5),
						cursor.getString(3), cursor.getString(8),
						cursor.getString(9), cursor.getString(10),
						cursor.getString(11));
			try{
			    // A null or non-numeric mosScore throws here and is counted in H instead of any
			    // band.
			    double mos = Double.parseDouble(cursor.getString(9));
			    allConut += mos;
				// Band A scores are added and then removed from the sum, so they never weigh on
				// the average; tem keeps the 1-based position of the first such row.
				if (mos <= 1.01){
					allConut -= mos;
					System.out.print("JJJJJJJJJJ:::"+j+"\n");
					
			    	if(first){
			    	   tem = j;
			    	   first=false;
			        }
			    	A++;	
				}
				else if (mos > 1.01 && mos < 2.5)
					B++;
				else if (mos >= 2.5 && mos < 3.0)
					C++;
				else if (mos >= 3.0 && mos < 3.5)
					D++;
				else if (mos >= 3.5 && mos < 4.0)
					E++;
				else if (mos >= 4.0 && mos < 4.5)
					F++;
				else if (mos >= 4.5 && mos <= 5.0)
					G++;
		    } catch (Exception e) {
			  H++;
			}
		}
	    // Percentages divide by rows with a parseable score: 10 rows, one unparseable, two at 1.0,
	    // three at 3.2 and four at 4.6 give num 9, so A is 22.22, D 33.33 and G 44.44.
	    num = num - H;
		System.out.println(num + "................." + A + B + C + D + E + F + G + (A + B + C + D + E + F + G));
		// String.format uses the default locale, so the decimal separator may be a comma; with num
		// 0 the double division yields NaN.
		String BB = String.format("%.2f", (B/num)*100);
		count.add(BB);
		String CC = String.format("%.2f", (C/num)*100);
		count.add(CC);
		String DD = String.format("%.2f", (D/num)*100);
		count.add(DD);
		String EE = String.format("%.2f", (E/num)*100);
		count.add(EE);
		String FF = String.format("%.2f", (F/num)*100);
		count.add(FF);
		String GG = String.format("%.2f", (G/num)*100);
		count.add(GG);
		String AA = String.format("%.2f", (A/num)*100);
		System.out.print("tem:::"+tem+"\n");
		count.add(AA);
		// From here num excludes band A: in the example num becomes 7, up3 is 7 of 7 = 100.00 and
		// the average is (9.6 + 18.4) / 7 = 4.00.
		num -= A;
		int more3 = D+E+F+G;
		String up3 = String.format("%.2f", (more3/num)*100);
		System.out.print("up3:::"+up3+"\n");
		String AverageNum = String.format("%.2f",allConut / num);
		System.out.print("AverageNum:::"+AverageNum+"\n");
		cursor.close();
		count.add (AllNum+"");
		count.add(AverageNum);
		count.add(up3);
		listener.DataFinish();
		return count; 
	}
	
	public void setListener(SelectFinishListener listener) {
		this.listener = listener;
	}

	public static interface SelectFinishListener {
		void DataFinish();
	}
	/**
	 * Removes every row with this testTime; any exception is swallowed, so the caller learns
	 * nothing of a failure.
	 */
	public void deleteData(String date){
		try{
			String sql = "delete from reportdetail where testTime = ?";
			db.execSQL(sql,new Object[]{date});
			}catch(Exception e){}
	}
}
