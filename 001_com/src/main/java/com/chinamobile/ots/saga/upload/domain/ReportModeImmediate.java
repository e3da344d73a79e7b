/*
 * Holds the file paths, data type and delete-after-success flag of one immediate upload; getFiles
 * turns the stored paths into File objects.
 */
package com.chinamobile.ots.saga.upload.domain;

import java.io.File;
import java.util.ArrayList;

/**
 * Files uploaded at once, without the upload queue.
 */
public class ReportModeImmediate extends CompressMode {

	private ArrayList filePathes;

	/** 数据类型, "planinfo" for plan information */
	private String testMode;

	private boolean isDeleteAfterSucc;

	public ReportModeImmediate(ArrayList filePathes, String testMode, boolean isDeleteAfterSucc) {
		this.filePathes = filePathes;
		this.testMode = testMode;
		this.isDeleteAfterSucc = isDeleteAfterSucc;
	}

	public String getTestMode() {
		return testMode;
	}

	public boolean isDeleteAfterSucc() {
		return isDeleteAfterSucc;
	}

	@Override
	public ArrayList getFilePathes() {
		return filePathes;
	}

	/**
	 * Paths whose file does not exist are dropped, so the result may be shorter than
	 * getFilePathes; every element must be a String or the cast throws.
	 */
	@Override
	public ArrayList getFiles() {
		ArrayList result = new ArrayList();
		for (Object path : filePathes) {
			File f = new File((String) path);
			if (f.exists()) {
				result.add(f);
			}
		}
		return result;
	}
}
