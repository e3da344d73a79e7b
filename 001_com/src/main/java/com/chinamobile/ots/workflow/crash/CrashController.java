package com.chinamobile.ots.workflow.crash;

import android.content.Context;

import com.chinamobile.ots.crash.callback.ICrashCallback;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理: an uncaught exception is written to the crash report, uploaded, and the SDK closed;
 * then the handler that was there before takes over.
 */
public class CrashController {

	private static CrashHandler crashHandler;

	public static synchronized void enable(Context context) {
		if (crashHandler == null) {
			crashHandler = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		crashHandler.callback = new CrashInitialization(context);
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {

		private Thread.UncaughtExceptionHandler previous;
		private ICrashCallback callback;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		/** Set while this thread is in the handler: a handler further down may lead back here. */
		private final ThreadLocal<Boolean> handling = new ThreadLocal<Boolean>();

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (Boolean.TRUE.equals(handling.get())) {
				return;
			}
			handling.set(Boolean.TRUE);
			try {
				StringWriter stack = new StringWriter();
				ex.printStackTrace(new PrintWriter(stack));
				String reportPath = callback.handleCrashCreateReport(stack.toString());
				callback.handleCrashUploadReport(reportPath);
				callback.handleCrashCloseSDK();
			} catch (Throwable e) {
				OTSLog.e("CrashController", "crash report failed: " + e.getMessage());
			}
			try {
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			} finally {
				handling.set(Boolean.FALSE);
			}
		}
	}
}
