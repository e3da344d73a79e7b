package com.chinamobile.ots.saga.upload.domain;

import java.util.ArrayList;

/**
 * Files of one upload.
 */
public abstract class CompressMode {

	/**
	 * @return paths of the files, as String
	 */
	public abstract ArrayList getFilePathes();

	/**
	 * @return the files that exist, as File
	 */
	public abstract ArrayList getFiles();
}
