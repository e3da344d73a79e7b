/*
 * Reads a whole file as UTF-8 text by copying it into memory in 1 KB chunks and decoding once at
 * the end, so a multi-byte character split across two reads still decodes correctly.
 */
package com.chinamobile.ots.weakcover.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 文件读取
 */
public class FileUtil {

	/**
	 * @return the file's text (UTF-8), "" when it cannot be read
	 */
	public static String ReadFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
