/*
 * Creates a single file, a directory tree, or a uniquely named temporary file, reporting the
 * outcome as a boolean or a path and logging instead of throwing. createTempFile calls createDir
 * to make a missing target directory before it asks the JDK for a new file in it.
 */
package com.evrerel.mossdk.mostest;

import java.io.File;
import java.io.IOException;

public class CreatFile {
	/**
	 * 创建单个文件
	 * 
	 * @param destFileName
	 *            文件路径
	 * @return 成功返回true，失败返回false
	 */
	public static boolean createFile(String destFileName) {
		boolean result = false;
		File file = new File(destFileName);
		// An existing file, or a path ending in the separator, is refused with false, so nothing
		// already on disk is replaced or truncated.
		if (file.exists()) {
			System.out.println("创建单个文件" + destFileName + "失败，目标文件已存在！");
		} else if (destFileName.endsWith(File.separator)) {
			System.out.println("创建单个文件" + destFileName + "失败，目标文件不能为目录！");
		} else {
			// 判断目标文件所在的目录是否存在
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				// 如果目标文件所在的目录不存在，则创建父目录
				System.out.println("目标文件所在目录不存在，准备创建它！");
				// Parent directories are made first because createNewFile throws IOException when
				// the parent is absent; a bare file name has a null parent and skips this step.
				if (!file.getParentFile().mkdirs()) {
					System.out.println("创建目标文件所在目录失败！");
					return result;
				}
			}
			// 创建目标文件
			try {
				// createNewFile returns false if the file appeared after the exists check, and
				// that also yields false here.
				if (file.createNewFile()) {
					System.out.println("创建单个文件" + destFileName + "成功！");
					result = true;
				} else {
					System.out.println("创建单个文件" + destFileName + "失败！");
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("创建单个文件" + destFileName + "失败！"
						+ e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 创建目录
	 * 
	 * @param destDirName
	 *            目录路径
	 * @return 目录创建成功返回true，否则返回false
	 */
	public static boolean createDir(String destDirName) {
		boolean result = false;
		File dir = new File(destDirName);
		if (dir.exists()) {
			MyLog.log("创建目录" + destDirName + "失败，目标目录已经存在");
		} else {
			if (!destDirName.endsWith(File.separator)) {
				destDirName = destDirName + File.separator;
			}
			// 创建目录
			if (dir.mkdirs()) {
				MyLog.log("创建目录" + destDirName + "成功！");
				result = true;
			} else {
				MyLog.log("创建目录" + destDirName + "失败！");
			}
		}
		return result;
	}

	/**
	 * 创建临时文件
	 * 
	 * @param prefixName
	 *            临时文件名称前缀
	 * @param suffixName
	 *            临时文件后缀名称
	 * @param dirName
	 *            临时文件所在的目录，如果为null则放在系统默认的临时文件所在的目录
	 * @return 创建的临时文件完整路径
	 */
	public static String createTempFile(String prefixName, String suffixName,
			String dirName) {
		String tempPath = null;
		// With no directory the JDK default temp directory is used; a prefix shorter than three
		// characters throws IllegalArgumentException, which is not caught here.
		if (dirName == null) {
			try {
				tempPath = File.createTempFile(prefixName, suffixName)
						.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("创建临时文件失败！" + e.getMessage());
			}
		} else {
			File dir = new File(dirName);
			if (!dir.exists()) {
				if (!createDir(dirName)) {
					System.out.println("创建临时文件失败，不能创建临时文件所在的目录！");
					// Returns null, the value tempPath still holds at this point.
					return tempPath;
				}
			}
			try {
				File tempFile = File.createTempFile(prefixName, suffixName, dir);
				tempPath = tempFile.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("创建临时文件失败！" + e.getMessage());
			}
		}
		return tempPath;
	}
}
