/*
 * Copies a stream into a file in 8 KB chunks, replacing any existing content.
 */
package com.example.datiba.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 将输入流的内容写入文件，完成后关闭输入流
	 */
	public static void copyFile(InputStream input, File file) throws IOException {
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
		} finally {
			if (output != null) {
				output.close();
			}
			// Closes the input on both success and failure, so the caller must not reuse the
			// stream.
			input.close();
		}
	}
}
