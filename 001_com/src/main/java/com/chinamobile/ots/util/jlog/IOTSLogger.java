package com.chinamobile.ots.util.jlog;

/**
 * A log sink that OTSLog hands every line to once it is added with OTSLog.addOTSLogger.
 */
public interface IOTSLogger {

	void logPringln(String tag, String msg);

	/** Called by OTSLog.addOTSLogger before the first line arrives. */
	void setup();

	/** Called by OTSLog.removeOTSLogger after the last line. */
	void teardown();
}
