/*
 * Writes UTF-8 text logs, reads whole text files, and captures and saves PNG screenshots for the
 * CDN video test; I/O errors are printed and never thrown.
 */
package com.fenvodex.ots.cdn.video.utils;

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
 * CDN视频测试的文件工具类：用例参数、日志和截图
 */
public class FileUtil {

	/**
	 * 日志写入：文件为 dir/baseName+ext，Debug关闭时不写
	 */
	public static void WriteFile(String dir, String ext, String content, boolean append, String baseName) {
		if (!CDNVideoTestSetting.Debug) {
			return;
		}
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// A null baseName gives a file named by ext alone, for example dir/.log for ext
			// ".log"; append false overwrites the file.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(folder,
					(baseName == null ? "" : baseName) + ext), append), "UTF-8");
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
	 * 读取文件的全部内容，读不到时返回""
	 */
	public static String ReadFile(File file) {
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Each line gets "\n", the last one included, so a two-line file without a final
				// newline still comes back ending in one.
				content.append(line).append("\n");
			}
			br.close();
		} catch (IOException e) {
			// If reading fails partway through, the text read so far is returned.
			e.printStackTrace();
		}
		return content.toString();
	}

	/**
	 * 截取当前界面
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Width and height are clamped to at least 1 because createBitmap rejects a zero size, as
		// happens before the view is laid out.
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
