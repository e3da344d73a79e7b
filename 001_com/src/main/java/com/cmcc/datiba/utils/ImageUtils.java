/*
 * Static helpers that convert dp to pixels, check that a file decodes as an image, and write a
 * bitmap to disk as JPEG.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcc.framework.log.LogTracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {
	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * dp转换为像素
	 */
	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 1 dp at density 1.5 gives 2.0, so 2 px,
		// where truncation would give 1.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 图片文件是否存在并能解码
	 */
	public static boolean isThisBitmapCanRead(String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read and no pixel memory is allocated; a failed decode leaves width
		// and height at -1, and the result is false.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * 将图片以JPEG格式保存到目录dir下的文件fileName
	 */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			// Quality 100 keeps the most detail; an existing file with the same name is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			LogTracer.printException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogTracer.printLogLevelDebug(TAG, "close failed: " + e.getMessage());
				}
			}
		}
	}
}
