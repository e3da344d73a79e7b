/*
 * Static helpers for the live video test: appending or overwriting UTF-8 log text, reading a file
 * line by line, drawing the current window into a bitmap and saving it as PNG, creating files with
 * their folders, and writing GB2312 bytes to a stream the caller opens and closes. Failures are
 * printed and swallowed, so callers get no signal beyond a null or partial result.
 */
package com.chinamobile.ots_live_video.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 直播测试的文件工具类：用例参数、日志、截图和资源文件
 */
public class FileUtil {

	/**
	 * 日志写入：文件为 dir/baseName+ext，Debug关闭时不写
	 */
	public static void WriteFile(String dir, String ext, String content, boolean append, String baseName) {
		if (!LiveVideoTestSettings.Debug) {
			return;
		}
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// A null baseName gives a file named by ext alone, for example dir/.log;
			// try-with-resources closes the writer even when the write fails.
			try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(folder,
					(baseName == null ? "" : baseName) + ext), append), "UTF-8")) {
				osw.write(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文件的全部内容，读不到时返回""
	 */
	public static String ReadFile(File file) {
		StringBuilder content = new StringBuilder();
		try {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
				String line;
				while ((line = br.readLine()) != null) {
					// Every line gains "\n", so CRLF endings become LF and a last line without a
					// newline gets one; an error midway returns the lines read so far.
					content.append(line).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}

	/**
	 * 截取当前界面
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// createBitmap rejects zero sizes, so a window not yet laid out yields a 1x1 bitmap
		// instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存截图为PNG，文件为 dir/name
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
			// PNG is lossless, so the quality value 100 has no effect on the output.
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
			// Characters with no GB2312 mapping are written as the charset's replacement byte.
			out.write(value.getBytes("GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
