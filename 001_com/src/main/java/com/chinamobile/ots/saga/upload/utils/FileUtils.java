/*
 * Reads, writes and deletes files by path, and absorbs their failures. ReadFile yields "" and
 * WriteFile logs through LogUtil, so callers cannot tell an empty file from one that failed.
 */
package com.chinamobile.ots.saga.upload.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * File helpers of the upload queue's status file.
 */
public class FileUtils {

	/**
	 * @return the file's text, "" when it cannot be read
	 */
	public static String ReadFile(String path, String charset) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1 at end of file.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString(charset);
		} catch (Exception e) {
			return "";
		}
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	/**
	 * With append true the text goes after the file's end, otherwise it replaces the file; dir is
	 * created first when missing, and content is written as UTF-8.
	 */
	public static void WriteFile(String dir, String name, String content, boolean append) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name), append);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtil.log("FileUtils-->error-->write " + name + " failed: " + e.getMessage());
		}
	}
}
