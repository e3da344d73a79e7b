/*
 * Static helpers send a message to the Android log under tag "mostest", to a short Toast, or to
 * standard output framed by dots.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MyLog {
	public static void log(String title){
		Log.i("mostest", title);
	}
	public static void Toast(Context ctx,String title){
		android.widget.Toast.makeText(ctx, title, Toast.LENGTH_SHORT).show();
	}
	public static void Print(String title){
		System.out.print("..."+title+"....\n");
	}
}
