package com.chinamobile.ots.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file helpers of com.chinamobile.ots.jcommon.util.FileUtils, plus stream copies and the
 * cleanup of empty report folders.
 */
public class FileUtils extends com.chinamobile.ots.jcommon.util.FileUtils {

	public static boolean copyFile(File src, File dest) {
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			return copyStream(in, dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	/** Copies the stream to dest; the caller closes the stream. */
	public static boolean copyFile(InputStream in, File dest) {
		return copyStream(in, dest);
	}

	/** The rest of the stream as text; "" when it cannot be read. The caller closes it. */
	public static String readFromInputStream(InputStream in, String charset) {
		try {
			return readStream(in, charset);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Deletes every folder below path that holds no file, at any depth; path itself stays.
	 */
	public static void deleteEmptyFolders(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteEmptyFolders(f.getAbsolutePath());
				String[] left = f.list();
				if (left != null && left.length == 0) {
					f.delete();
				}
			}
		}
	}
}
