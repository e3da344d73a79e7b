package com.chinamobile.ots.util.jcommon;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * zip4j helpers for archives that may be password protected.
 */
public class Zip4jUtils {

	/**
	 * Extracts every entry of zipPath into destDir (made when missing). An empty or null password
	 * opens the archive without one. Returns false when the archive is missing, not a valid zip
	 * or cannot be extracted.
	 */
	public static boolean extractAllFile(String zipPath, String destDir, String password) {
		ZipFile zipFile = null;
		try {
			if (TextUtils.isEmpty(password)) {
				zipFile = new ZipFile(zipPath);
			} else {
				zipFile = new ZipFile(zipPath, password.toCharArray());
			}
			if (!zipFile.isValidZipFile()) {
				return false;
			}
			File dest = new File(destDir);
			if (!dest.exists()) {
				dest.mkdirs();
			}
			zipFile.extractAll(destDir);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
