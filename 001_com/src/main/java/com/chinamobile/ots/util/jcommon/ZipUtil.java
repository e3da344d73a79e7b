package com.chinamobile.ots.util.jcommon;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Plain zip extraction (no password).
 */
public class ZipUtil {

	/**
	 * Extracts every entry of zipPath into destDir, making folders as needed and overwriting
	 * files of the same name. Returns false when the archive is missing or unreadable, or an
	 * entry cannot be written.
	 */
	public static boolean unZip(String zipPath, String destDir) {
		File zip = new File(zipPath);
		if (!zip.isFile()) {
			return false;
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			File dest = new File(destDir);
			if (!dest.exists() && !dest.mkdirs()) {
				return false;
			}
			byte[] buf = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				String outPath = out.getCanonicalPath();
				String destPath = dest.getCanonicalPath();
				if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
