/*
 * File helpers for the video test. They write logs only when the debug flag is on, read parameter
 * and address files as UTF-8, and load JSON rules from assets and pick the rule for an address.
 * They also capture and save screenshots and write text as GB2312. Most errors are printed rather
 * than thrown. getFromAssets is the exception: it throws IOException.
 */
package com.chinamobile.ots.videotest.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * 视频测试的文件工具类：用例参数、日志、脚本规则、地址列表、截图和资源文件
 */
public class FileUtil {

	/**
	 * 日志写入：文件为 dir/baseName+ext，Debug关闭时不写
	 */
	public static void WriteFile(String dir, String ext, String content, boolean append, String baseName) {
		// The flag is checked first, so nothing is created on disk while debug is off.
		if (!VideoTestSettings.Debug) {
			return;
		}
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// A null baseName gives a file named only by ext. With append false, an existing file
			// is overwritten.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(folder,
					(baseName == null ? "" : baseName) + ext), append), "UTF-8");
			osw.write(content);
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取用例参数文件的全部内容，读不到时返回""
	 */
	public static String ReadParamFile(File file) {
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Each line, including the last, gets "\n", so a file without a final newline
				// gains one. If reading fails partway, the lines read so far are returned.
				content.append(line).append("\n");
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}

	/**
	 * 读取地址列表文件，每个非空行一个地址
	 */
	public static List<String> ReadLocalFile(File file) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Lines are trimmed, and blank or whitespace-only lines are skipped.
				if (!"".equals(line.trim())) {
					lines.add(line.trim());
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * 读取assets中的脚本规则(JSON数组)
	 */
	public static List<TestJsonBean> getFromAssets(Context context, String assetName) throws IOException {
		StringBuilder buffer = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
		String line;
		while ((line = br.readLine()) != null) {
			// Lines are joined with no separator, so the line breaks in the JSON text are dropped.
			buffer.append(line);
		}
		br.close();
		return new Gson().fromJson(buffer.toString(), new TypeToken<List<TestJsonBean>>() {
		}.getType());
	}

	/**
	 * 按地址选规则：地址包含其domain的规则中domain最长的一条，都不匹配时返回null
	 */
	public static TestJsonBean getTestJsonBean(String url, List<TestJsonBean> testJsonBeans) {
		TestJsonBean match = null;
		for (TestJsonBean testJsonBean : testJsonBeans) {
			String domain = testJsonBean.getDomain() == null ? "" : testJsonBean.getDomain();
			if (url.contains(domain) && (match == null || domain.length() > (match.getDomain() == null ? 0 : match.getDomain().length()))) {
				match = testJsonBean;
			}
		}
		return match;
	}

	/**
	 * 截取当前界面
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Each size is at least 1 because createBitmap rejects a zero width or height, as a view
		// has before it is laid out.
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
			// PNG is lossless, so the quality value of 100 has no effect on the output.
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
			// createNewFile does nothing when the file already exists, so its content is kept.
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
			// The stream truncates the file rather than appending to it.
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
			// Characters that GB2312 cannot encode are written as the charset's replacement bytes.
			// The caller still owns the stream and must close it.
			out.write(value.getBytes("GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
