package com.chinamobile.ots.util.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files packed in the app's assets to storage.
 */
public class AssertUtils {

	/**
	 * Copies the asset assetName to targetPath, making its folder and replacing a file there.
	 *
	 * @throws IOException when the asset is missing or the target cannot be written
	 */
	public static void copyDataFromAssetToPhone(Context context, String assetName, String targetPath)
			throws IOException {
		File target = new File(targetPath);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = context.getAssets().open(assetName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.flush();
		} finally {
			in.close();
			if (os != null) {
				os.close();
			}
		}
	}
}
