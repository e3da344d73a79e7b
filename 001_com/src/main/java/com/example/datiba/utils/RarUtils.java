/*
 * Zips a single file or a whole directory tree with zip4j into zipPath, and throws
 * FileNotFoundException when the source does not exist.
 */
package com.example.datiba.utils;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 压缩工具
 */
public class RarUtils {

	/**
	 * 将文件或文件夹（含子目录）压缩为zip文件，已有的zip文件被替换
	 * @param srcPath 文件或文件夹
	 * @param zipPath 生成的zip文件
	 */
	public static void zipFolder(String srcPath, String zipPath) throws Exception {
		File src = new File(srcPath);
		if (!src.exists()) {
			throw new FileNotFoundException(srcPath);
		}
		File zip = new File(zipPath);
		// The old archive is deleted first so the result holds only src, because zip4j would
		// otherwise add the new entries to the existing archive.
		if (zip.exists()) {
			zip.delete();
		}
		ZipFile zipFile = new ZipFile(zip);
		if (src.isDirectory()) {
			zipFile.addFolder(src);
		} else {
			zipFile.addFile(src);
		}
		zipFile.close();
	}
}
