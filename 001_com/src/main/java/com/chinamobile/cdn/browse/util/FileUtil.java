/*
 * File helpers for the CDN web test: reading a whole UTF-8 file, reading trimmed non-blank lines
 * from a file or from assets, writing debug log files, and saving bitmaps as PNG. Failures are
 * printed and swallowed. The file readers then return null, the assets reader returns the lines
 * read so far, and the writers stop.
 */
package com.chinamobile.cdn.browse.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * CDN网页测试的文件工具类：用例参数、日志、协议列表和截图
 */
public class FileUtil {

	/**
	 * 读取文件的全部内容，文件不存在时返回null
	 */
	public static String ReadFile(File file) {
		if (!file.exists()) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Every line, the last included, gets a trailing newline, so a file holding "a"
				// and "b" reads back as "a\nb\n".
				content.append(line).append("\n");
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return content.toString();
	}

	/**
	 * 日志写入：文件为 dir/namePrefix+fileName，Debug关闭时不写
	 */
	public static void WriteFile(String dir, String fileName, String content, boolean append, String namePrefix) {
		// Writes nothing at all unless BrowseCdnTestSettings.Debug is set.
		if (!BrowseCdnTestSettings.Debug) {
			return;
		}
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// When append is false the file is truncated first. A null namePrefix counts as no
			// prefix.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(folder,
					(namePrefix == null ? "" : namePrefix) + fileName), append), "UTF-8");
			try {
				osw.write(content);
			} finally {
				osw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取协议列表文件，每行一个协议，文件不存在时返回null
	 */
	public static List<String> ReadErrorUrlFile(File file) {
		if (!file.exists()) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		try {
			// Decodes with the platform default charset, while ReadFile uses UTF-8.
			readLines(new BufferedReader(new InputStreamReader(new FileInputStream(file))), lines);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return lines;
	}

	/**
	 * 读取assets中的协议列表文件，每行一个协议
	 */
	public static List<String> ReadErrorUrlFileFromAssets(Context context, String fileName) {
		List<String> lines = new ArrayList<String>();
		try {
			// Any failure, a missing asset included, returns whatever lines were read before it
			// and never null.
			readLines(new BufferedReader(new InputStreamReader(context.getAssets().open(fileName))), lines);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * Lines are trimmed and blank ones dropped, so "  http \n\n" gives the single entry "http".
	 */
	private static void readLines(BufferedReader br, List<String> lines) throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			if (!"".equals(line.trim())) {
				lines.add(line.trim());
			}
		}
		br.close();
	}

	/**
	 * 保存截图为PNG
	 */
	public static void saveBitmap(String dir, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
