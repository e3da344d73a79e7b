/*
 * Pairs a file with the form name that UploadUtils.uploadFiles copies into the part it sends.
 */
package com.chinamobile.ots.saga.upload.domain;

import java.io.File;

/**
 * One file part of a multipart upload.
 */
public class UploadFileBean {
	private String formName;
	private File file;

	public UploadFileBean(String formName, File file) {
		this.formName = formName;
		this.file = file;
	}

	public String getFormName() {
		return formName;
	}

	public File getFile() {
		return file;
	}
}
