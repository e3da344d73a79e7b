/*
 * Two static file helpers: one reads a whole text file into a single string, and the other makes
 * sure a directory exists under external storage.
 */
package com.evrerel.ping.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtilInApk {

	public static String ReadFile(String filePath) {
		String res = "";
		BufferedReader in = null;
		try {

			File file = new File(filePath);
			// 打开文件，不存在时返回 null
			if (!file.exists())
				return null;

			FileReader fr = new FileReader(file);
			// 将数据读到内存
			in = new BufferedReader(fr);

			String readline = "";
			// 每次读到内存中的内容添加到res中
			while ((readline = in.readLine()) != null) {
				// Lines are joined with "\n\r" only between them, so lines "a" and "b" give
				// "a\n\rb"; an empty existing file returns "" rather than null.
				res += (res.equals("") ? "" : "\n\r") + readline;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * 在手机指定路径下如果没有该文件夹的话，则创建
	 * 
	 * @param path
	 * @return 文件夹已存在或创建成功时为 true
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		// Without mounted external storage nothing is created and false is returned; the path is
		// resolved relative to the external storage root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(), path);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					OTSLog.e("TravellerLog :: ", "Problem creating Image folder");
					ret = false;
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}
}
