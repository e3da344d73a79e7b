/*
 * Static file helpers for browse tests: reading a parameter file whole, reading one-entry-per-line
 * lists from disk or assets, writing debug logs, saving PNG screenshots, and creating and writing
 * files in GB2312. The disk readers return null for a missing file or a read error. The assets
 * reader instead returns whatever it read, which may be empty. The writers print failures and
 * return normally.
 */
package com.evrerel.browse.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览测试的文件工具类：用例参数、日志、协议列表、截图和资源文件
 */
public class FileUtil {

	/**
	 * 读取用例参数文件的全部内容，文件不存在时返回null
	 */
	public static String ReadParamsFile(File file) {
		if (!file.exists()) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Every line, including the last, gets "\n", so a file without a trailing newline
				// gains one.
				content.append(line).append("\n");
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(br);
		}
		return content.toString();
	}

	/**
	 * 日志写入：文件为 dir/namePrefix+fileName，Debug关闭时不写
	 */
	public static void WriteFile(String dir, String fileName, String content, boolean append, String namePrefix) {
		// When BrowseTestSettings.Debug is false nothing is created or written, not even the
		// folder.
		if (!BrowseTestSettings.Debug) {
			return;
		}
		OutputStreamWriter osw = null;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			osw = new OutputStreamWriter(new FileOutputStream(new File(folder,
					(namePrefix == null ? "" : namePrefix) + fileName), append), "UTF-8");
			osw.write(content);
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(osw);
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
			// FileReader uses the platform default charset, unlike the UTF-8 reader in
			// ReadParamsFile.
			BufferedReader br = new BufferedReader(new FileReader(file));
			readLines(br, lines);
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
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
			readLines(br, lines);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	private static void readLines(BufferedReader br, List<String> lines) throws IOException {
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// Blank lines are skipped and each kept line is trimmed, so "  http \n\n" yields
				// ["http"].
				if (!"".equals(line.trim())) {
					lines.add(line.trim());
				}
			}
		} finally {
			// Closes the reader even when readLine throws, and the exception still reaches the
			// caller.
			br.close();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件（含父目录），已存在时保留
	 */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// createNewFile returns false for an existing file, whose content is kept; the File is
			// returned even when creation failed.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 以覆盖方式打开文件输出流，失败时返回null
	 */
	public static FileOutputStream getFileOutputStream(File file) {
		try {
			// Opens without append, so an existing file is cut to zero length.
			return new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以GB2312编码写入字符串
	 */
	public static void gb2312Write(String value, FileOutputStream out) {
		if (out == null || value == null) {
			return;
		}
		try {
			// Characters that GB2312 cannot encode are written as the charset's replacement byte;
			// the stream is left open for the caller to close.
			out.write(value.getBytes("GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
