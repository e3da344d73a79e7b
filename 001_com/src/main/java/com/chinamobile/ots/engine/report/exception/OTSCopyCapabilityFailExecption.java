/*
 * Checked exception that carries only a message. Callers must catch or declare it.
 */
package com.chinamobile.ots.engine.report.exception;

/**
 * 复制能力文件失败
 */
public class OTSCopyCapabilityFailExecption extends Exception {

	private static final long serialVersionUID = 1L;

	public OTSCopyCapabilityFailExecption(String message) {
		super(message);
	}
}
